/*
 * Immutable bundle of the card form fields plus the bank and tenure, handed to onCardPay of
 * EmiPaymentListener or of its EmiCardListener; the getters return the values as they were given.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment.emi;

/**
 * The card an EMI plan is paid with, the bank and the plan's months.
 */
public class EmiCardDetails {

    /**
     * No field is checked here; callers pass whatever the form holds.
     */
    private final String cardHolderName;
    private final String cardNumber;
    /**
     * Expiry month and year stay text, so a month such as "03" keeps its leading zero.
     */
    private final String cardExpiryMonth;
    private final String cardExpiryYear;
    private final String cvv;
    private final String bankName;
    /**
     * Months of the chosen plan, as in Scheme's months.
     */
    private final int emiTenure;

    public EmiCardDetails(String cardHolderName, String cardNumber, String cardExpiryMonth,
                          String cardExpiryYear, String cvv, String bankName, int emiTenure) {
        this.cardHolderName = cardHolderName;
        this.cardNumber = cardNumber;
        this.cardExpiryMonth = cardExpiryMonth;
        this.cardExpiryYear = cardExpiryYear;
        this.cvv = cvv;
        this.bankName = bankName;
        this.emiTenure = emiTenure;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardExpiryMonth() {
        return cardExpiryMonth;
    }

    public String getCardExpiryYear() {
        return cardExpiryYear;
    }

    public String getCvv() {
        return cvv;
    }

    public String getBankName() {
        return bankName;
    }

    public int getEmiTenure() {
        return emiTenure;
    }
}
