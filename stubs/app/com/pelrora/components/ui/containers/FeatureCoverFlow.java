// Stands in for com.pelrora.components.ui.containers.FeatureCoverFlow, the cover-flow carousel
// of a library that no registry serves. This is a plain horizontal carousel with the members the
// app uses: the adapter's views become covers of the set size, side by side in a horizontal
// scroller, with the first and last cover able to scroll to the centre. It uses none of the
// library's attributes or resources (com.pelrora.components.R).
package com.pelrora.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class FeatureCoverFlow extends FrameLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout coverContainer;
    private BaseAdapter adapter;
    private float spacing = 0.5f;
    private int coverWidth;
    private int coverHeight;

    public FeatureCoverFlow(Context context) {
        super(context);

        setup();
    }

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    private void setup() {
        int defaultSize = (int) (160 * getResources().getDisplayMetrics().density);
        coverWidth = defaultSize;
        coverHeight = defaultSize;

        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        coverContainer = new LinearLayout(getContext());
        coverContainer.setOrientation(LinearLayout.HORIZONTAL);
        coverContainer.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(coverContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Gap between two covers, as a fraction of the cover width.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        layoutCovers();
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
        layoutCovers();
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
        layoutCovers();
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        layoutCovers();
    }

    /**
     * Scrolls so that the cover at this position is in the centre, once the carousel is laid out.
     */
    public void scrollToPosition(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                View cover = coverContainer.getChildAt(position);
                int x = cover.getLeft() + cover.getWidth() / 2 - scrollView.getWidth() / 2;
                scrollView.scrollTo(Math.max(0, x), 0);
            }
        });
    }

    private void layoutCovers() {
        coverContainer.removeAllViews();
        if (adapter == null) {
            return;
        }
        int gap = (int) (spacing * coverWidth);
        for (int position = 0; position < adapter.getCount(); position++) {
            View cover = adapter.getView(position, null, coverContainer);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(coverWidth, coverHeight);
            params.leftMargin = gap / 2;
            params.rightMargin = gap / 2;
            coverContainer.addView(cover, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Side padding lets the first and the last cover reach the centre.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int sidePadding = Math.max(0, (width - coverWidth - (int) (spacing * coverWidth)) / 2);
        if (coverContainer.getPaddingLeft() != sidePadding) {
            coverContainer.setPadding(sidePadding, 0, sidePadding, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
