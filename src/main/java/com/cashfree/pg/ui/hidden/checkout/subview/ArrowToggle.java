/*
 * Tints a section header's arrow once, then rotates it through ViewUtils.updateArrow: up when
 * expanded, back to 0 degrees when collapsed.
 */
package com.cashfree.pg.ui.hidden.checkout.subview;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.ui.hidden.utils.ViewUtils;

/**
 * A section header's arrow, in the theme's colour.
 */
public class ArrowToggle {

    private final ImageView arrow;

    public ArrowToggle(ImageView arrow, CFTheme theme) {
        this.arrow = arrow;
        // Color.parseColor throws IllegalArgumentException when the theme's colour string is not
        // one it can parse.
        arrow.setImageTintList(ColorStateList.valueOf(Color.parseColor(theme.getNavigationBarBackgroundColor())));
    }

    public void showExpanded() {
        ViewUtils.updateArrow(arrow, true);
    }

    public void showCollapsed() {
        ViewUtils.updateArrow(arrow, false);
    }
}
