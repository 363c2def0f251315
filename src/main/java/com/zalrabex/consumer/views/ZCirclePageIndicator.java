/*
 * Sizes and paints a row of dots from the attached ViewPager's adapter count and tracks the
 * selected page in currentPage. setViewPager registers this view as the pager's page change
 * listener and removes it from any earlier pager. onPageSelected and setCurrentItem update
 * currentPage and redraw, while scroll events only pass through. setViewPager must be called
 * before setCurrentItem, which uses the pager directly.
 */
package com.zalrabex.consumer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zalrabex.consumer.R;

/**
 * Draws one dot per ViewPager page and fills the dot of the current page in the drawer colour.
 * Page events are passed on to the listener set with setOnPageChangeListener.
 */
public class ZCirclePageIndicator extends View implements ZPageIndicator {
    private Paint pagePaint;
    private Paint currentPagePaint;
    /**
     * radius and dotSpacing are in pixels, derived from the screen density in setup.
     */
    private float radius;
    private float dotSpacing;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int currentPage;

    public ZCirclePageIndicator(Context context) {
        super(context);

        setup();
    }

    public ZCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    private void setup() {
        float density = getResources().getDisplayMetrics().density;
        // A 4 dp radius with a gap of three radii between dots. At density 2 that gives an 8 px
        // radius, 16 px dots and 24 px gaps.
        radius = 4 * density;
        dotSpacing = 3 * radius;

        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(Color.LTGRAY);

        currentPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPagePaint.setStyle(Paint.Style.FILL);
        currentPagePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_drawer_color));
    }

    private int getPageCount() {
        // With no pager or no adapter the count is 0, so the view measures to its padding plus one
        // pixel and draws nothing.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // At density 2 with 3 pages and no padding, the width is 3*16 + 2*24 = 96, plus 1 = 97 px.
        // The extra pixel covers truncation of the float sum, and max(0, count - 1) keeps zero
        // pages from giving a negative gap.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * dotSpacing) + 1;
        // One dot's diameter plus vertical padding and the same extra pixel. At density 2 with no
        // padding this is 17 px.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
        // resolveSize keeps the wanted size unless the parent gives an exact size or a smaller
        // limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The row of dots is centred in the view.
        float rowWidth = count * 2 * radius + (count - 1) * dotSpacing;
        // x starts at the first dot's centre. For a 200 px wide view and a 96 px row, x = 52 + 8 =
        // 60, and each step below adds 16 + 24 = 40 px.
        float x = (getWidth() - rowWidth) / 2 + radius;
        // The dots sit halfway down the space left inside the top and bottom padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int page = 0; page < count; page++) {
            canvas.drawCircle(x, y, radius, page == currentPage ? currentPagePaint : pagePaint);
            x += 2 * radius + dotSpacing;
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaching from the earlier pager stops its page events from moving this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Starts from the pager's own current page. notifyDataSetChanged then remeasures for the
        // new page count.
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // requestLayout is needed because the page count sets the measured width, and invalidate
        // repaints the dots.
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // currentPage is also set directly, so the filled dot moves even if the pager reports no
        // page change for this call.
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll progress is only forwarded, not drawn, so the filled dot jumps when a page is
        // selected.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // This is the path that moves the filled dot when the user swipes.
        currentPage = position;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
