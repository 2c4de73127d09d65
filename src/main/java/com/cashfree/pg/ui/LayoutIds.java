package com.cashfree.pg.ui;

/**
 * The library's R.layout ids under the names the sources read.
 */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int cf_dialog_item_emi_bank = R.layout.cf_dialog_item_emi_bank;
    public static final int cf_dialog_item_emi_option_info = R.layout.cf_dialog_item_emi_option_info;
    public static final int cf_item_payment_mode_card = R.layout.cf_item_payment_mode_card;
    public static final int cf_item_payment_mode_card_emi = R.layout.cf_item_payment_mode_card_emi;
    public static final int cf_item_payment_mode_upi = R.layout.cf_item_payment_mode_upi;
    public static final int cf_item_upi_option = R.layout.cf_item_upi_option;
}
