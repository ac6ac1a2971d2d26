/*
 * All swipe handling runs in dispatchTouchEvent, before the list or its rows see an event. Each
 * gesture is classified once as a swipe, a vertical scroll or a tap, and a swiped row is moved
 * with scrollTo, which shifts its children inside it. The per-gesture fields are reset on each
 * ACTION_DOWN; only openedView lasts from one gesture to the next. With rightViewWidth at 0, every
 * event passes straight through.
 */
package com.obvaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 行可左滑的分页列表。每行是一个横向布局：第一个子视图占满行宽，第二个子视图（如删除按钮）宽为
 * rightViewWidth，位于行的右边之外。横向拖动一行时把该行向左滚动最多rightViewWidth，松手时过半则
 * 展开，否则收起；同一时间只展开一行。在ScrollView中（高度不受限）时按全部行的高度测量。
 */
public class SwipeListView extends PagingListView {

    /**
     * 右侧视图（删除按钮）的点击回调，由adapter调用
     */
    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

    private int rightViewWidth;
    /**
     * The minimum finger travel in px before a gesture counts as a swipe or a scroll.
     */
    private final int touchSlop;

    /** 当前展开的行 */
    private View openedView;
    /** 本次触摸的行 */
    private View touchedView;
    private float downX;
    private float downY;
    /**
     * Finger x and row scroll at the moment the swipe is recognised, so the row does not jump by
     * the slop distance already travelled.
     */
    private float swipeStartX;
    private int swipeStartScroll;
    /** 本次触摸已判定为横向滑动 */
    private boolean swiping;
    /** 本次触摸已判定为竖直滚动 */
    private boolean scrollingVertically;
    /** 本次触摸若是点击，只收起展开的行 */
    private boolean closeOnTap;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @param rightViewWidth 右侧视图宽度(px)，0 表示行不能滑动
     */
    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = Math.max(0, rightViewWidth);
        hiddenRight();
    }

    /**
     * 收起展开的行
     */
    public void hiddenRight() {
        if (openedView != null) {
            openedView.scrollTo(0, 0);
            openedView = null;
        }
        // 复用的行视图也可能还停在滑开的位置
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getScrollX() != 0) {
                child.scrollTo(0, 0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size Integer.MAX_VALUE >> 2 still
        // fits. As AT_MOST, it lets ListView measure every row up to that bound.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // 在ScrollView中：量出全部行的高度
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (rightViewWidth <= 0) {
            return super.dispatchTouchEvent(ev);
        }
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            swiping = false;
            scrollingVertically = false;
            touchedView = findRow(x, y);
            closeOnTap = false;
            if (openedView != null) {
                // An opened row's content ends at width - scrollX. With a 1080 px row scrolled by
                // 200, content lies at x < 880, so a press at 900 keeps closeOnTap false and
                // reaches the right view.
                boolean onOpenedRow = touchedView == openedView;
                if (!onOpenedRow) {
                    // 在其它行上按下：先收起展开的行
                    hiddenRight();
                    closeOnTap = true;
                } else if (x < openedView.getWidth() - openedView.getScrollX()) {
                    // 按在展开行的左侧内容上：点击只收起该行
                    closeOnTap = true;
                }
            }
            // The down event still goes to super, so the list and rows handle the press as usual;
            // it is cancelled later if the gesture turns into a swipe or a closing tap.
            break;
        case MotionEvent.ACTION_MOVE:
            if (!swiping && !scrollingVertically && touchedView != null) {
                float dx = x - downX;
                float dy = y - downY;
                // The direction is fixed once per gesture: with a slop of 16, dx 20 and dy 10
                // start a swipe, while dx 10 and dy 20 mark a vertical scroll.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    swipeStartX = x;
                    swipeStartScroll = touchedView.getScrollX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // 取消列表与子视图已开始的按下、点击处理
                    dispatchCancel(ev);
                } else if (Math.abs(dy) > touchSlop) {
                    scrollingVertically = true;
                }
            }
            if (swiping) {
                // Moving left raises scrollX, and the clamp keeps it within 0..rightViewWidth.
                // With a width of 200 and an opened row, moving right by 50 gives 150.
                int scrollX = swipeStartScroll - (int) (x - swipeStartX);
                touchedView.scrollTo(Math.max(0, Math.min(rightViewWidth, scrollX)), 0);
                // Consumed without calling super, so the list does not scroll while a row is being
                // dragged.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // More than half opens the row: with a width of 200, 101 opens and 100 collapses.
                if (touchedView.getScrollX() > rightViewWidth / 2) {
                    touchedView.scrollTo(rightViewWidth, 0);
                    openedView = touchedView;
                } else {
                    touchedView.scrollTo(0, 0);
                    if (openedView == touchedView) {
                        openedView = null;
                    }
                }
                return true;
            }
            // Only a real ACTION_UP without vertical scrolling ends a closing tap; CANCEL and
            // scrolls fall through to the list.
            if (closeOnTap && !scrollingVertically && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // 展开时的点击只收起，不当作行点击
                hiddenRight();
                dispatchCancel(ev);
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 坐标所在的数据行（不含头尾视图），没有时为null
     */
    private View findRow(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) {
            return null;
        }
        // pointToPosition counts headers, so the child index is the position minus the first
        // visible position, not minus the header count.
        return getChildAt(position - getFirstVisiblePosition());
    }

    private void dispatchCancel(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }
}
