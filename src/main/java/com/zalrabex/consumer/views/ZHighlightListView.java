/*
 * Container view that inflates its layout in every constructor and keeps the inner LinearLayout;
 * setHighlights then appends one ZHighlightItemView per string, all sharing the application's
 * regular typeface.
 */
package com.zalrabex.consumer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalrabex.consumer.R;
import com.zalrabex.consumer.components.ZApplication;

public class ZHighlightListView extends FrameLayout {
    LinearLayout linearHighLightContainer;

    public ZHighlightListView(Context context) {
        super(context);

        setup();
    }

    public ZHighlightListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public ZHighlightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    private void setup() {

        View parentView = inflate(getContext(), R.layout.layout_view_offer_highlight_list, this);
        linearHighLightContainer = (LinearLayout) parentView.findViewById(R.id.linear_offer_detail_highlight_list_container);


    }

    /**
     * Rows are appended and never cleared, so a second call shows both sets; an empty array adds
     * nothing and a null array throws from the loop.
     */
    public void setHighlights(String[] arrayHighLights) {
        Typeface typeface = ZApplication.getInstance().getRegularTypeface();
        for (String highLight : arrayHighLights) {
            linearHighLightContainer.addView(new ZHighlightItemView(getContext(), highLight, typeface));
        }

    }
}
