package com.cashfree.pg.ui.hidden.checkout.subview.payment;

/**
 * One collapsible payment mode of the checkout.
 */
public abstract class PaymentModeSection {

    /**
     * The current open state, as a header tap or expandSection leaves it.
     */
    public abstract boolean isExpanded();

    /**
     * Expands the section as a header tap does, telling its listener.
     */
    public abstract void expandSection();
}
