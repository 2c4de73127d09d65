package com.cashfree.pg.ui.hidden.utils;

import androidx.appcompat.app.AppCompatDelegate;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * "dark" when the app runs in night mode, else "light".
     */
    public static String getCurrent() {
        // MODE_NIGHT_FOLLOW_SYSTEM and the other modes give "light", even when the system is dark.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? "dark" : "light";
    }
}
