package com.cashfree.pg.ui;

/**
 * The library's R.id ids under the names the sources read.
 */
public final class IdRes {

    private IdRes() {
    }

    public static final int btn_card = R.id.btn_card;
    public static final int btn_upi = R.id.btn_upi;
    public static final int cb_upi_save = R.id.cb_upi_save;
    public static final int cv_app = R.id.cv_app;
    public static final int emi_bank_img = R.id.emi_bank_img;
    public static final int emi_cost_tv = R.id.emi_cost_tv;
    public static final int emi_detail_rv = R.id.emi_detail_rv;
    public static final int emi_interest_tv = R.id.emi_interest_tv;
    public static final int emi_month_tv = R.id.emi_month_tv;
    public static final int emi_plan_tv = R.id.emi_plan_tv;
    public static final int emi_selected_rb = R.id.emi_selected_rb;
    public static final int gl_cf_upi_apps = R.id.gl_cf_upi_apps;
    public static final int iv_card_arrow = R.id.iv_card_arrow;
    public static final int iv_card_ic = R.id.iv_card_ic;
    public static final int iv_card_type = R.id.iv_card_type;
    public static final int iv_cf_upi_app = R.id.iv_cf_upi_app;
    public static final int iv_emi_detail_arrow = R.id.iv_emi_detail_arrow;
    public static final int iv_qr = R.id.iv_qr;
    public static final int iv_upi_arrow = R.id.iv_upi_arrow;
    public static final int iv_upi_ic = R.id.iv_upi_ic;
    public static final int ll_card_body = R.id.ll_card_body;
    public static final int ll_card_info_body = R.id.ll_card_info_body;
    public static final int ll_emi_detail = R.id.ll_emi_detail;
    public static final int ll_upi_body = R.id.ll_upi_body;
    public static final int mcv_qr = R.id.mcv_qr;
    public static final int rl_card_payment_mode = R.id.rl_card_payment_mode;
    public static final int rl_emi_bank_info = R.id.rl_emi_bank_info;
    public static final int rl_upi_payment_mode = R.id.rl_upi_payment_mode;
    public static final int tie_card_cvv = R.id.tie_card_cvv;
    public static final int tie_card_date = R.id.tie_card_date;
    public static final int tie_card_holder = R.id.tie_card_holder;
    public static final int tie_card_number = R.id.tie_card_number;
    public static final int tie_upi_vpa = R.id.tie_upi_vpa;
    public static final int til_card_cvv = R.id.til_card_cvv;
    public static final int til_card_date = R.id.til_card_date;
    public static final int til_card_holder = R.id.til_card_holder;
    public static final int til_card_number = R.id.til_card_number;
    public static final int til_upi_vpa = R.id.til_upi_vpa;
    public static final int tv_card = R.id.tv_card;
    public static final int tv_emi_bank_name = R.id.tv_emi_bank_name;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_qr = R.id.tv_qr;
    public static final int tv_show_more = R.id.tv_show_more;
    public static final int tv_upi = R.id.tv_upi;
    public static final int view_card_ic = R.id.view_card_ic;
    public static final int view_upi_ic = R.id.view_upi_ic;
}
