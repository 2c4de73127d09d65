package com.cashfree.pg.ui;

/**
 * The library's R.array ids under the names the sources read.
 */
public final class ArrayRes {

    private ArrayRes() {
    }

    public static final int cf_upi_priority_apps = R.array.cf_upi_priority_apps;
}
