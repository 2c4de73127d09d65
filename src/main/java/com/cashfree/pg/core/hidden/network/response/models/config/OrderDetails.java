/*
 * Immutable currency code and amount of an order; ButtonStyler.apply reads both to label a pay
 * button, such as "Pay INR 100.00".
 */
package com.cashfree.pg.core.hidden.network.response.models.config;

public class OrderDetails {

    private final String orderCurrency;
    private final double orderAmount;

    public OrderDetails(String orderCurrency, double orderAmount) {
        this.orderCurrency = orderCurrency;
        this.orderAmount = orderAmount;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public double getOrderAmount() {
        return orderAmount;
    }
}
