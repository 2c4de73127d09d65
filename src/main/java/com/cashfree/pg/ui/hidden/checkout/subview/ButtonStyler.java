/*
 * Sets a MaterialButton's label and colour lists from the order and the theme; apply only unpacks
 * OrderDetails into style.
 */
package com.cashfree.pg.ui.hidden.checkout.subview;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

/**
 * Styles a pay button: the amount with its currency, the theme's colours when enabled and grey when
 * disabled.
 */
public final class ButtonStyler {

    /**
     * Enabled comes first, then not-enabled; each colour array below lists its two colours in this
     * same order.
     */
    private static final int[][] STATES = {
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled}
    };

    private ButtonStyler() {
    }

    public static void apply(MaterialButton button, OrderDetails orderDetails, CFTheme theme) {
        style(button, orderDetails.getOrderCurrency(), orderDetails.getOrderAmount(), theme);
    }

    public static void style(MaterialButton button, String currency, double amount, CFTheme theme) {
        // Locale.US keeps a dot as the decimal mark, so "INR" and 1499.5 give "Pay INR 1499.50".
        button.setText(String.format(Locale.US, "Pay %s %.2f", currency, amount));
        // Theme colours are strings parsed on each call; one that cannot be parsed throws
        // IllegalArgumentException.
        button.setBackgroundTintList(new ColorStateList(STATES,
                new int[]{Color.parseColor(theme.getButtonBackgroundColor()), Color.LTGRAY}));
        button.setTextColor(new ColorStateList(STATES,
                new int[]{Color.parseColor(theme.getButtonTextColor()), Color.DKGRAY}));
    }
}
