/*
 * Vertical picker that keeps one created view per item index and attaches only the ones near
 * currentItem, shifted by a pixel offset. Touch moves feed scrollByPixels, which turns the offset
 * into changes of currentItem; on release, a fling or justify runs frame by frame through
 * animationStep. Every animation ends with justify bringing the offset back to 0 and then
 * finishScrolling. Row height is taken from the first item view measured, so items are expected to
 * share one height. Setting a new adapter drops the cached views, the offset and any animation.
 */
package com.dorvaren.violation.thirdparty.lib.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dorvaren.violation.thirdparty.lib.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：拖动或甩动滚动，停下后对齐到某一项；当前项在中间，上下两条分隔线标出。
 * 当前项改变时通知 OnWheelChangedListener，拖动开始与对齐结束时通知 OnWheelScrollListener。
 */
public class WheelView extends ViewGroup {

    /**
     * Length in milliseconds of the snap back to the centred position.
     */
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    /**
     * The measured height is itemHeight times this count.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    // 内容相对当前项居中位置向下的偏移（像素）
    private int scrollingOffset = 0;
    /**
     * Stays 0 until an item view is measured; layout, drawing and scrolling do nothing while it is
     * 0.
     */
    private int itemHeight = 0;

    // 已创建的各项视图，按下标缓存
    private SparseArray<View> itemViews = new SparseArray<View>();

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Last Y read from the scroller; each frame scrolls by the difference, and it is set to 0
     * before every startScroll or fling because both begin at y 0.
     */
    private int lastScrollerY;
    /**
     * Holds the Y of the pointer up to the whole pixels already applied, so a leftover fraction
     * carries into the next move.
     */
    private float lastTouchY;
    /**
     * animationStep does nothing while this is false, so clearing it stops any frame that is still
     * posted.
     */
    private boolean animating;
    /**
     * True between onScrollingStarted and onScrollingFinished, so each listener call happens once
     * per gesture.
     */
    private boolean scrolling;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private Paint linePaint;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
        // One dp in pixels, so the divider lines keep the same physical width at any density.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Cached views came from the old adapter, and itemHeight is cleared so it is measured
        // again from the new items.
        removeAllViews();
        itemViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        // Stops any running fling or snap, so a frame still queued cannot scroll the new data.
        scroller.forceFinished(true);
        animating = false;
        removeCallbacks(animationStep);
        scrolling = false;
        int count = getItemsCount();
        // Keeps currentItem inside the new count, with 0 for an empty adapter; no change listener
        // is called here.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 越界的下标取最近的一项；当前项确有改变时通知 OnWheelChangedListener
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        // The jump has no animation: any partial drag offset is dropped and the item is centred at
        // once.
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy, so a listener may add listeners from inside its callback.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Passes null as cachedView, so the adapter always builds a new view; views stay in itemViews
     * for as long as this adapter is set.
     */
    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null && viewAdapter != null) {
            view = viewAdapter.getItem(index, null, this);
            if (view != null) {
                itemViews.put(index, view);
            }
        }
        return view;
    }

    /**
     * One row beyond the visible half on each side, so a row sliding into view is already there;
     * e.g. 5 visible rows with currentItem 10 gives 7 to 13.
     */
    private int firstShownItem() {
        return Math.max(0, currentItem - visibleItems / 2 - 1);
    }

    /**
     * With no items this gives -1, so the loops over the range do not run.
     */
    private int lastShownItem() {
        return Math.min(getItemsCount() - 1, currentItem + visibleItems / 2 + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Children may be at most as wide as offered, and their height is left free so each
        // reports its natural height.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        for (int i = firstShownItem(); i <= lastShownItem(); i++) {
            View view = getItemView(i);
            if (view == null) {
                continue;
            }
            view.measure(childWidthSpec, childHeightSpec);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            // Only the first non-null item sets the row height; later items of another height are
            // still laid out at this one.
            if (itemHeight <= 0) {
                itemHeight = view.getMeasuredHeight();
            }
        }
        // Fallback of 36 dp per row before any item is measured; at density 2 with 5 rows that is
        // 72 × 5 = 360 px.
        int height = itemHeight > 0 ? itemHeight * visibleItems
                : (int) (36 * getResources().getDisplayMetrics().density) * visibleItems;
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds passed in are not used; layoutItems reads getWidth and getHeight itself.
        layoutItems();
    }

    /**
     * 只挂出当前项上下可见范围内的视图，并按偏移摆放
     */
    private void layoutItems() {
        int first = firstShownItem();
        int last = lastShownItem();
        // Rows that leave the range are detached but stay cached, so scrolling back reuses them.
        for (int k = 0; k < itemViews.size(); k++) {
            int index = itemViews.keyAt(k);
            View view = itemViews.valueAt(k);
            if ((index < first || index > last) && view.getParent() == this) {
                removeViewInLayout(view);
            }
        }
        if (itemHeight <= 0) {
            return;
        }
        int width = getWidth();
        // Puts the current row in the middle, then moves it by the offset; e.g. height 360, row
        // 72, offset 10 gives 180 − 36 + 10 = 154, and the next row starts at 226.
        int top0 = getHeight() / 2 - itemHeight / 2 + scrollingOffset;
        for (int i = first; i <= last; i++) {
            View view = getItemView(i);
            if (view == null) {
                continue;
            }
            // Added in layout, so attaching a row during scrolling does not ask for another layout
            // pass.
            if (view.getParent() == null) {
                LayoutParams params = view.getLayoutParams();
                addViewInLayout(view, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
            // Every row is forced to the full width and to itemHeight, whatever it measured
            // before.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            int top = top0 + (i - currentItem) * itemHeight;
            view.layout(0, top, width, top + itemHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemHeight > 0) {
            // The lines do not use scrollingOffset, so they stay fixed while the rows move past
            // them.
            float top = getHeight() / 2 - itemHeight / 2;
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        }
    }

    /**
     * 内容向下移动 dy 像素，经过半项时换当前项；到两端时停住并返回 false
     */
    private boolean scrollByPixels(int dy) {
        // A positive dy moves the content down and brings earlier items towards the middle. The
        // return value is false only when the wheel is stopped at an end.
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return false;
        }
        scrollingOffset += dy;
        int item = currentItem;
        // Once the offset passes half a row, the neighbouring item becomes current and the offset
        // is moved by one row; e.g. row 72, offset 30, dy 10 gives 40 > 36, so the previous item
        // becomes current with offset −32. The loops handle a dy of several rows.
        while (scrollingOffset > itemHeight / 2 && item > 0) {
            item--;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -itemHeight / 2 && item < count - 1) {
            item++;
            scrollingOffset += itemHeight;
        }
        boolean atEnd = false;
        // The first item cannot move further down and the last cannot move further up, so the
        // offset is pinned to 0 there.
        if ((item == 0 && scrollingOffset > 0) || (item == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            atEnd = true;
        }
        // Listeners get one call per step, with the start and end items, even if several items
        // were passed.
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            notifyChangingListeners(old, currentItem);
        }
        // Moves the rows straight away instead of asking for a new measure pass.
        layoutItems();
        invalidate();
        return !atEnd;
    }

    private void startScrolling() {
        // Later moves in the same gesture do not notify again.
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * 把剩余偏移滚回 0，使当前项居中
     */
    private void justify() {
        if (scrollingOffset != 0) {
            lastScrollerY = 0;
            // Scrolls by −offset from y 0; e.g. an offset of 20 is undone by a 20 px upward scroll
            // spread over the animation frames.
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            animating = true;
            postOnAnimation(animationStep);
        } else {
            // Already centred: the gesture ends at once.
            finishScrolling();
        }
    }

    /**
     * 每帧推进一次滚动动画，结束后对齐
     */
    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            // Moves the scroller to the current frame; the step is the change in Y since the last
            // frame.
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int dy = y - lastScrollerY;
            lastScrollerY = y;
            // Reaching an end cuts the fling short, so it does not keep pushing against the end.
            if (dy != 0 && !scrollByPixels(dy)) {
                scroller.forceFinished(true);
            }
            if (scroller.isFinished()) {
                animating = false;
                // After a fling this centres the row that landed in the middle; after a snap the
                // offset is 0, so justify only ends the gesture.
                justify();
            } else {
                postOnAnimation(this);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to the parent when the wheel is disabled or has no
        // items.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on the wheel stops any running fling or snap where it is.
                scroller.forceFinished(true);
                animating = false;
                removeCallbacks(animationStep);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over vertical drags meant for the
                    // wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast drops the fraction, and lastTouchY moves by the whole pixels only; e.g.
                // 100 → 103.7 scrolls 3 and keeps 0.7 for the next move.
                int dy = (int) (event.getY() - lastTouchY);
                if (dy != 0) {
                    startScrolling();
                    lastTouchY += dy;
                    scrollByPixels(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Flings only after a real drag that ends fast enough; a tap or a slow release
                // just snaps into place.
                if (scrolling && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    // The limits are so wide that in practice only the wheel's ends, through
                    // scrollByPixels, stop a fling early.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    animating = true;
                    postOnAnimation(animationStep);
                } else {
                    justify();
                }
                break;
        }
        // Consuming ACTION_DOWN is what makes the later move and up events arrive here.
        return true;
    }
}
