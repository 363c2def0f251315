/*
 * One highlight row: the constructor inflates layout_view_highlight_list_item into this frame and
 * fills its title with the given text and typeface. Instances can only be built in code, since
 * there is no XML constructor.
 */
package com.zalrabex.consumer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrabex.consumer.R;

public class ZHighlightItemView extends FrameLayout {

    public ZHighlightItemView(Context context, String highLight, Typeface typeface) {
        super(context);
        setup(highLight, typeface);

    }



    private void setup(String highLightText, Typeface typeface) {

        View parentView = inflate(getContext(), R.layout.layout_view_highlight_list_item, this);
        TextView txtHighLightTitle = (TextView) parentView.findViewById(R.id.txt_offer_detail_highlight_item_title);

        txtHighLightTitle.setTypeface(typeface);
        txtHighLightTitle.setText(highLightText);

    }
}
