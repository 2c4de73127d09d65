package com.cashfree.pg.ui;

/**
 * The library's R.drawable ids under the names the sources read.
 */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int cf_emi_item_divider = R.drawable.cf_emi_item_divider;
    public static final int cf_ic_amex = R.drawable.cf_ic_amex;
    public static final int cf_ic_bank_placeholder = R.drawable.cf_ic_bank_placeholder;
    public static final int cf_ic_mastercard = R.drawable.cf_ic_mastercard;
    public static final int cf_ic_rupay = R.drawable.cf_ic_rupay;
    public static final int cf_ic_visa = R.drawable.cf_ic_visa;
}
