package com.cashfree.pg.ui.hidden.checkout.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The nested EMI list's layout manager. Its card row is added with a change notice rather than an
 * insertion, so predictive (pre-layout) animations, which would see the old item count, are off.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning true brings back pre-layout passes, which the card row's change notice does
        // not account for.
        return false;
    }
}
