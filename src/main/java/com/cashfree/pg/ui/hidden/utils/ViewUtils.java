package com.cashfree.pg.ui.hidden.utils;

import android.widget.ImageView;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The down arrow points up while its section is expanded.
     */
    public static void updateArrow(ImageView arrow, boolean expanded) {
        // Sets an absolute rotation, so repeated calls do not add up.
        arrow.setRotation(expanded ? 180 : 0);
    }
}
