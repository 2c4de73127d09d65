package com.cashfree.pg.ui;

/**
 * The library's R.layout ids under the names the sources read.
 */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int cf_item_payment_mode_card = R.layout.cf_item_payment_mode_card;
}
