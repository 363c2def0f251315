/*
 * Keeps the selection as currentItem plus scrollingOffset, and onDraw places each row from these
 * two values. Drags feed doScroll straight from the GestureDetector, while flings and the final
 * snap run through one Scroller whose positions scrollAnimation turns into doScroll deltas, one
 * step per frame. isJustifying tells that runnable whether it is running a fling, which ends in
 * justify, or a snap, which ends in finishScrolling. isScrollingPerformed pairs the listener
 * calls. The adapter is watched through dataObserver, so its item changes re-clamp the current
 * item and redraw.
 */
package com.zalrabex.consumer.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll picker. It shows visibleItems rows of the adapter's texts with the current item
 * in the middle row, drawn bold between two lines. Dragging or flinging scrolls the items; when
 * they stop, the nearest item snaps into the middle and becomes the current item, and the scrolling
 * listeners are told.
 */
public class WheelView extends View {
    private static final int SNAP_DURATION = 300;

    private ArrayWheelAdapter<?> viewAdapter;
    /**
     * Rows in view; must be positive, since getItemHeight divides the content height by it.
     */
    private int visibleItems = 3;
    private int currentItem = 0;
    /**
     * How far in pixels the items are moved down from where the current item sits in the middle.
     * It stays within half an item, because scrolling further makes the next item current.
     */
    private int scrollingOffset = 0;
    private boolean isScrollingPerformed = false;
    private boolean isJustifying = false;
    /**
     * Last Scroller y seen by scrollAnimation; reset to 0 whenever a fling or snap starts from y
     * 0.
     */
    private int lastScrollY;
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private Paint itemPaint;
    private Paint currentItemPaint;
    private Paint linePaint;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }
    };

    private Runnable scrollAnimation = new Runnable() {
        @Override
        public void run() {
            boolean isScrolling = scroller.computeScrollOffset();
            int currentY = scroller.getCurrY();
            // The Scroller gives positions, so the step since the previous frame is passed to
            // doScroll, which works in deltas.
            int delta = currentY - lastScrollY;
            lastScrollY = currentY;
            if (delta != 0) {
                doScroll(delta);
            }
            // A fling stops at the first and at the last item.
            if (!isJustifying && isOverEnd()) {
                scroller.forceFinished(true);
                isScrolling = false;
            }
            // A fling that runs out or hits an end snaps next; when the snap itself ends, the
            // scroll is over.
            if (isScrolling && !scroller.isFinished()) {
                ViewCompat.postOnAnimation(WheelView.this, this);
            } else if (!isJustifying) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        super(context);

        setup();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    private void setup() {
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentItemPaint.setTextAlign(Paint.Align.CENTER);
        currentItemPaint.setFakeBoldText(true);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // Runs before any adapter is set, so these are the default style until setViewAdapter
        // reads the item layout.
        applyItemStyle();

        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or snap where it is.
                scroller.forceFinished(true);
                removeCallbacks(scrollAnimation);
                isJustifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, so it is negated: the items
                // follow the finger, and moving them up raises the current item.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // The fling starts from y 0 with no y bounds; the ends are enforced frame by frame
                // through isOverEnd instead.
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                ViewCompat.postOnAnimation(WheelView.this, scrollAnimation);
                return true;
            }
        });
        // With long press on, GestureDetector sends no more scroll events once a finger has rested
        // long enough, so a slow drag would stop moving the wheel.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        // The old adapter is unhooked so that its later changes no longer redraw this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
        invalidate();
    }

    /**
     * Redraws the wheel for the adapter's present items, keeping the current item within them.
     * With clearCaches the text style is read again from the adapter's item layout.
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            applyItemStyle();
        }
        // Example: with 5 items, a current item of 7 becomes 4; with no items, min gives -1 and
        // max brings it back to 0.
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = Math.max(0, Math.min(index, getItemsCount() - 1));
        scrollingOffset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    /**
     * Text size, colour and typeface come from the text view of the adapter's item layout; other
     * rows than the current one are drawn faded.
     */
    private void applyItemStyle() {
        TextView itemTextView = viewAdapter != null ? viewAdapter.getItemTextView() : null;
        float textSize;
        int textColor;
        if (itemTextView != null) {
            textSize = itemTextView.getTextSize();
            textColor = itemTextView.getCurrentTextColor();
            itemPaint.setTypeface(itemTextView.getTypeface());
            currentItemPaint.setTypeface(itemTextView.getTypeface());
        } else {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
            textColor = Color.BLACK;
        }
        // Keeps the colour's RGB and replaces its alpha with 0x66; this is used for the other rows
        // and for the lines.
        int fadedColor = (textColor & 0x00FFFFFF) | 0x66000000;
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(fadedColor);
        currentItemPaint.setTextSize(textSize);
        currentItemPaint.setColor(textColor);
        linePaint.setColor(fadedColor);
    }

    private int getDefaultItemHeight() {
        // Twice the text's line height, used before the view has a size and for measuring.
        return (int) ((currentItemPaint.descent() - currentItemPaint.ascent()) * 2);
    }

    private int getItemHeight() {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentHeight > 0) {
            // Example: 300 px of content and 3 visible items give rows of 100 px; integer division
            // drops any remainder, and a row is never under 1 px.
            return Math.max(1, contentHeight / visibleItems);
        }
        return getDefaultItemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxTextWidth = 0;
        for (int index = 0; index < getItemsCount(); index++) {
            CharSequence text = viewAdapter.getItemText(index);
            maxTextWidth = Math.max(maxTextWidth, currentItemPaint.measureText(text, 0, text.length()));
        }
        // Width is the widest item text plus one default row height of margin; resolveSize then
        // lets the parent's measure spec limit or fix both sizes.
        int width = (int) maxTextWidth + getDefaultItemHeight() + getPaddingLeft() + getPaddingRight();
        // Example: a line height of 20 px gives 40 px rows, so 3 visible items ask for 120 px plus
        // padding.
        int height = getDefaultItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int itemHeight = getItemHeight();
        float centerX = left + (right - left) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // The lines mark the middle row, which holds the current item.
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, linePaint);

        canvas.save();
        canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
        // Draws one row more than half the visible rows on each side, so rows partly moved into
        // view by scrollingOffset are drawn; the clip cuts them at the padding.
        int range = visibleItems / 2 + 1;
        for (int row = -range; row <= range; row++) {
            int index = currentItem + row;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            Paint paint = row == 0 ? currentItemPaint : itemPaint;
            CharSequence text = viewAdapter.getItemText(index);
            float y = centerY + row * itemHeight + scrollingOffset;
            // y is the row's centre; subtracting half of descent plus ascent (ascent being
            // negative) moves the baseline so the text is centred on it.
            canvas.drawText(text, 0, text.length(), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes touches, so they do not pass to views behind
        // it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // The wheel scrolls vertically itself, so a scrolling parent must not take the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector runs first, so a fling it starts on this ACTION_UP leaves the scroller
        // unfinished, and the snap is left to scrollAnimation.
        gestureDetector.onTouchEvent(event);
        // Without a fling, releasing the wheel snaps it to the nearest item.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items by delta pixels; the item nearest the middle becomes the current item. At
     * the first and the last item the items move at most half an item further.
     */
    private void doScroll(int delta) {
        int itemsCount = getItemsCount();
        if (itemsCount == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // Example with 100 px rows, current item 5 and offset 0: a delta of +160 gives shift
        // round(1.6) = 2, item 3, and offset 160 - 200 = -40.
        int shift = Math.round((float) scrollingOffset / itemHeight);
        // Near an end the item is clamped, the leftover stays in the offset and is then limited to
        // half a row: at item 1, a delta of +300 ends at item 0 with offset 50.
        int item = Math.max(0, Math.min(itemsCount - 1, currentItem - shift));
        scrollingOffset -= (currentItem - item) * itemHeight;
        currentItem = item;
        int maxOverScroll = itemHeight / 2;
        if (currentItem == 0 && scrollingOffset > maxOverScroll) {
            scrollingOffset = maxOverScroll;
        }
        if (currentItem == itemsCount - 1 && scrollingOffset < -maxOverScroll) {
            scrollingOffset = -maxOverScroll;
        }
        invalidate();
    }

    private boolean isOverEnd() {
        return (currentItem == 0 && scrollingOffset > 0)
                || (currentItem == getItemsCount() - 1 && scrollingOffset < 0);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            // Only the first step of a scroll reports the start; onDown does not reset the flag,
            // so catching a fling midway continues the same scroll.
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Animates the current item back into the middle row, then finishes the scrolling.
     */
    private void justify() {
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        // isJustifying keeps scrollAnimation from stopping this snap at an end, since snapping
        // back from over-scroll starts with isOverEnd true.
        isJustifying = true;
        lastScrollY = 0;
        // Scrolls by minus the offset; for example, 50 px of over-scroll at the first item is
        // undone by a -50 px scroll.
        scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
        ViewCompat.postOnAnimation(this, scrollAnimation);
    }

    private void finishScrolling() {
        isJustifying = false;
        // A tap with no drag reaches here through justify with isScrollingPerformed false, so no
        // finish is reported.
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            // Iterates over a copy, so a listener may add listeners.
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
