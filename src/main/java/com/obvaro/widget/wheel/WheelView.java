/*
 * Draws a vertical picker that keeps currentItem in the middle row and shifts every row by
 * scrollOffset while the content moves. Touch moves feed scrollBy, which folds whole rows of
 * offset into currentItem, clamps at both ends and notifies listeners on each change. On release,
 * either a Scroller fling starts, pumped frame by frame by flingRunnable, or justify snaps to the
 * nearest row. Row views come from the adapter through getItemView and are cached per index in
 * itemViews, which is pruned after each draw to the rows just drawn. itemHeight is measured once
 * from a sample row and is reset whenever the adapter changes.
 */
package com.obvaro.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：以当前项为中心显示adapter的若干行，中间一行上下画线标出。
 * 上下拖动或快速滑动改变当前项，当前项改变时通知所有OnWheelChangedListener。
 */
public class WheelView extends View {

    /** 高度不受限时显示的行数 */
    private static final int VISIBLE_ITEMS = 5;
    /** 没有adapter时的默认行高(dp) */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter viewAdapter;
    /**
     * Index of the centred row. It is 0 when there are no items, and otherwise setViewAdapter,
     * setCurrentItem and scrollBy keep it within 0..count-1.
     */
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** 已生成的各项视图，按项号缓存 */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    /**
     * One view shared by every out-of-range row. It is created lazily and dropped when the adapter
     * changes.
     */
    private View emptyView;
    /**
     * Row height in pixels; 0 means not yet measured, in which case getItemHeight fills it in.
     */
    private int itemHeight;

    /** 拖动中内容相对当前项居中位置的偏移，正值表示内容上移 */
    private int scrollOffset;
    /**
     * Y of the previous move handled while dragging, so each move scrolls only by the change since
     * then.
     */
    private float lastTouchY;
    /**
     * Press point, used only for the touch-slop check that decides when a drag begins.
     */
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    /**
     * Scroller position at the previous fling frame, so each frame scrolls only by the difference.
     */
    private int lastScrollerY;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final Paint centerPaint;

    /**
     * Runs one fling frame: it applies the Scroller's step through scrollBy and reposts itself
     * while the content still moves and the fling is not done. Reaching either end makes scrollBy
     * return false, which ends the fling at once; every way out of the frame finishes with justify
     * so the wheel settles on a row.
     */
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                boolean moved = scrollBy(y - lastScrollerY);
                lastScrollerY = y;
                if (moved && !scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
                scroller.forceFinished(true);
            }
            justify();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xFFCCCCCC);
        // Gives a stroke of at least 1px that scales with density; at density 3 the line is 3px
        // wide.
        centerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * 换adapter：当前项仍在范围内则保留，否则收到最后一项（没有项时为0）
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        // Cancels a pending fling frame so it cannot keep scrolling against the new item count.
        stopScrolling();
        viewAdapter = adapter;
        // Cached views, the blank view and the row height all came from the old adapter, so they
        // are discarded and rebuilt on demand.
        itemViews.clear();
        emptyView = null;
        itemHeight = 0;
        int count = getItemsCount();
        int old = currentItem;
        // For example, currentItem 7 with a new adapter of 5 items becomes 4 and listeners hear
        // (7, 4); with 0 items it becomes 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        if (old != currentItem) {
            notifyChangingListeners(old, currentItem);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 越界(index &lt; 0 或 &gt;= 项数)时不做任何事
     */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * animated 为 true 时同样直接跳到该项
     */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        // A running fling is stopped and the offset cleared so the chosen row sits exactly
        // centred; listeners fire only when the index actually changes.
        stopScrolling();
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, index);
        }
        invalidate();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy so a listener can register another listener during the callback
        // without a ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /* ---------------------------- 测量与绘制 ---------------------------- */

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        // Only the current row is measured, unconstrained, and the result is cached for all rows.
        // If there are no items or the row measures 0, the height becomes 40dp, for example 80px
        // at density 2.
        View sample = getItemsCount() > 0 ? getItemView(currentItem) : null;
        if (sample != null) {
            sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = sample.getMeasuredHeight();
        }
        if (itemHeight <= 0) {
            itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // 宽度取当前项附近各行的最大宽度
            int count = getItemsCount();
            // Measures rows from currentItem-5 to currentItem+5, clipped to the item range; with
            // no items the loop does not run and the width is padding only.
            int first = Math.max(0, currentItem - VISIBLE_ITEMS);
            int last = Math.min(count - 1, currentItem + VISIBLE_ITEMS);
            for (int i = first; i <= last; i++) {
                View view = getItemView(i);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            }
        }
        int width = maxWidth + getPaddingLeft() + getPaddingRight();
        // Asks for five rows plus padding; 40px rows with 10px top and bottom padding ask for
        // 220px, and resolveSize then applies the parent's limit.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rowHeight = getItemHeight();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        // Top of the middle row: the content height minus one row, halved, below the top padding.
        // With height 220, padding 10 and 10, and 40px rows this is 10 + 80 = 90.
        int centerTop = top + (getHeight() - top - getPaddingBottom() - rowHeight) / 2;

        if (getItemsCount() > 0 && contentWidth > 0) {
            // Rows drawn on each side are the rows that fit above the middle row plus two more, so
            // partly scrolled rows at the edges are filled. With the numbers above, (90 - 10) / 40
            // + 2 = 4.
            int side = (centerTop - top) / rowHeight + 2;
            canvas.save();
            canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            // Indexes outside the item range draw the shared blank view. Each row is measured and
            // laid out at the full content width and the row height before it is drawn.
            for (int i = currentItem - side; i <= currentItem + side; i++) {
                View view = getItemView(i);
                view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
                view.layout(0, 0, contentWidth, rowHeight);
                canvas.save();
                // Each row is placed by its distance from the current item, then shifted up by
                // scrollOffset.
                canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * rowHeight - scrollOffset);
                view.draw(canvas);
                canvas.restore();
            }
            canvas.restore();
            // Drops cached views outside the drawn range, so the cache holds at most 2*side+1
            // rows; this includes rows that onMeasure cached.
            trimItemViews(currentItem - side, currentItem + side);
        }

        // 标出中间一行
        canvas.drawLine(0, centerTop, getWidth(), centerTop, centerPaint);
        canvas.drawLine(0, centerTop + rowHeight, getWidth(), centerTop + rowHeight, centerPaint);
    }

    /**
     * 第index项的视图；越界时为空白行
     */
    private View getItemView(int index) {
        // Only onDraw asks for out-of-range rows, and it has already checked that items exist, so
        // viewAdapter is set here. A null empty item falls back to a bare View.
        if (index < 0 || index >= getItemsCount()) {
            if (emptyView == null) {
                emptyView = viewAdapter.getEmptyItem();
                if (emptyView == null) {
                    emptyView = new View(getContext());
                }
            }
            return emptyView;
        }
        View view = itemViews.get(index);
        if (view == null) {
            // Each in-range view is created once and reused until it is trimmed or the adapter
            // changes.
            view = viewAdapter.getItem(index);
            itemViews.put(index, view);
        }
        return view;
    }

    private void trimItemViews(int first, int last) {
        // Walks backwards so that removeAt does not shift entries that have not been visited yet.
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            int key = itemViews.keyAt(i);
            if (key < first || key > last) {
                itemViews.removeAt(i);
            }
        }
    }

    /* ---------------------------- 触摸与滚动 ---------------------------- */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or empty wheels decline the gesture, leaving it to their parents.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        // One tracker covers one gesture: it is obtained on the first event and recycled on up or
        // cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A press stops any fling so the finger catches the content where it is, and it asks
            // the parent not to take over the moves that follow.
            stopScrolling();
            downY = y;
            lastTouchY = y;
            dragging = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves within touchSlop of the press are ignored so a tap is not turned into a drag.
            // After that, each move scrolls by the finger's change, and an upward finger motion
            // gives a positive delta toward later items.
            if (!dragging && Math.abs(y - downY) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                scrollBy((int) (lastTouchY - y));
                lastTouchY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                // Velocity is in px per second. The Scroller gets the negated velocity so its Y
                // grows in the same direction as scrollOffset; it starts at 0 and is bounded by
                // ±Integer.MAX_VALUE/2.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(flingRunnable);
                } else {
                    justify();
                }
            } else {
                // 点击上下的行直接选中该行
                int rowHeight = getItemHeight();
                int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - rowHeight) / 2;
                int rows = (int) Math.floor((y - centerTop) / rowHeight);
                setCurrentItem(currentItem + rows);
            }
            recycleVelocityTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture snaps to the nearest row and never flings.
            justify();
            recycleVelocityTracker();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * 内容移动delta像素（正值向后面的项移动），越过整行时改变当前项；到两端为止。
     *
     * @return 是否还能移动（未被两端挡住）
     */
    private boolean scrollBy(int delta) {
        int rowHeight = getItemHeight();
        int count = getItemsCount();
        // Whole rows in the offset move currentItem. Integer division truncates toward zero, so
        // the remainder keeps the offset's sign: with 40px rows, an offset of 10 plus a delta of
        // 75 gives 85, that is 2 steps with 5 left over.
        scrollOffset += delta;
        int steps = scrollOffset / rowHeight;
        int target = currentItem + steps;
        boolean free = true;
        // Going before the first item, or landing on it with a negative remainder, pins the wheel
        // to item 0 with no offset and reports that the wheel is blocked.
        if (target < 0 || (target == 0 && scrollOffset - steps * rowHeight < 0)) {
            target = 0;
            scrollOffset = 0;
            free = false;
        } else if (target > count - 1 || (target == count - 1 && scrollOffset - steps * rowHeight > 0)) {
            target = count - 1;
            scrollOffset = 0;
            free = false;
        } else {
            scrollOffset -= steps * rowHeight;
        }
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            notifyChangingListeners(old, target);
        }
        invalidate();
        return free;
    }

    /**
     * 松手后把半行以上的偏移归到相邻项，使当前项居中
     */
    private void justify() {
        int rowHeight = getItemHeight();
        // More than half a row of offset completes the move to the neighbouring row through
        // scrollBy; with 40px rows an offset of 25 scrolls 15 more, one step forward. Smaller
        // offsets, or moves blocked at an end, are simply dropped.
        if (scrollOffset > rowHeight / 2) {
            scrollBy(rowHeight - scrollOffset);
        } else if (scrollOffset < -rowHeight / 2) {
            scrollBy(-rowHeight - scrollOffset);
        }
        scrollOffset = 0;
        invalidate();
    }

    private void stopScrolling() {
        // Removes the pending fling frame and finishes the Scroller, so no later frame moves the
        // content.
        removeCallbacks(flingRunnable);
        scroller.forceFinished(true);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
