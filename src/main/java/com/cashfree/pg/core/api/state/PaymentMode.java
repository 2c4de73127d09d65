/*
 * Lists the four ways the checkout can start a payment.
 */
package com.cashfree.pg.core.api.state;

public enum PaymentMode {
    CARD,
    UPI_INTENT,
    UPI_COLLECT,
    QR_CODE
}
