package com.cashfree.pg.core.hidden.network.response.models.config;

/**
 * One EMI plan of a bank: the monthly amount, the months, the interest rate and the total to pay.
 */
public class Scheme {

    private final double emiAmount;
    private final int months;
    private final double interest;
    private final double totalAmount;

    /**
     * Values are kept as given; nothing here checks that the monthly amount times months equals
     * totalAmount.
     */
    public Scheme(double emiAmount, int months, double interest, double totalAmount) {
        this.emiAmount = emiAmount;
        this.months = months;
        this.interest = interest;
        this.totalAmount = totalAmount;
    }

    public double getEmiAmount() {
        return emiAmount;
    }

    public int getMonths() {
        return months;
    }

    public double getInterest() {
        return interest;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
