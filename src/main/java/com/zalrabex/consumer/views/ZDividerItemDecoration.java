/*
 * Lets a RecyclerView divider come from a drawable resource. setDrawable runs after super, so it
 * replaces the divider that DividerItemDecoration's constructor takes from the theme.
 */
package com.zalrabex.consumer.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Draws the given drawable as the divider between RecyclerView rows. Orientation 1 is VERTICAL.
 */
public class ZDividerItemDecoration extends DividerItemDecoration {

    public ZDividerItemDecoration(Context context, int orientation, int drawableRes) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, drawableRes));
    }
}
