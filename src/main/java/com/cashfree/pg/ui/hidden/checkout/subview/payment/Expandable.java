/*
 * Told, with the payment mode, each time that mode's section expands or collapses.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import com.cashfree.pg.core.api.state.PaymentMode;

public interface Expandable {
    void onPaymentModeExpanded(PaymentMode paymentMode);

    void onPaymentModeCollapsed(PaymentMode paymentMode);
}
