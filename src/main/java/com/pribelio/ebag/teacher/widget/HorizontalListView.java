/*
 * Shows adapter items in one row, left to right, and creates views only for the items that overlap
 * the view's width. Touch input goes through a GestureDetector. A drag moves mNextX, and a fling
 * starts the Scroller. Both then request a layout. Each onLayout clamps mNextX to the range 0 to
 * mMaxX and turns the change into a shift dx. It then drops children that the shift would push
 * fully off either edge, adds adapter items to fill the gaps on the right and then the left, and
 * lays out all children. Children dropped this way are queued for reuse as convertView.
 */
package com.pribelio.ebag.teacher.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向列表：按适配器的顺序从左到右排列子项，可左右拖动和快速滑动；只创建可见的子项，
 * 移出屏幕的子项作为 convertView 复用。点击子项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * 第一个子项左边那一项的位置（还没有创建）
     */
    private int mLeftViewIndex = -1;
    /**
     * 最后一个子项右边那一项的位置（还没有创建）
     */
    private int mRightViewIndex = 0;
    /**
     * 上次布局时的滚动距离
     */
    private int mCurrentX;
    /**
     * 要滚动到的距离
     */
    private int mNextX;
    /**
     * Largest allowed scroll distance. It stays Integer.MAX_VALUE until fillListRight creates the
     * last adapter item, so dragging right is unbounded until then. It is also the upper bound
     * passed to fling.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * 第一个子项左边相对本视图左边的位置
     */
    private int mDisplayOffset = 0;
    /**
     * Set by the data observer and cleared by the next onLayout, which rebuilds every child at the
     * old scroll distance.
     */
    private boolean mDataChanged = false;

    private Scroller mScroller;
    private GestureDetector mGesture;
    /**
     * Filled by removeNonVisibleItems from both edges and drained by pollConvertView. A view
     * dropped on the left can therefore be reused on the right.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<View>();

    /**
     * onChanged keeps the scroll position and leaves the rebuild to onLayout. onInvalidated goes
     * through reset, which returns to the start.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    /**
     * Posted from onLayout while the Scroller is still running, so each frame of a fling gets one
     * more layout pass.
     */
    private final Runnable mRequestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * mOnGesture is a field initializer, and field initializers run right after super(), so it is
     * already set when the detector is built here.
     */
    private void init(Context context) {
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
        initView();
    }

    /**
     * A left index of -1 with a right index of 0 means no adapter items are held. Children are not
     * removed here; reset and onLayout remove them after calling this.
     */
    private void initView() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
    }

    private void reset() {
        initView();
        removeAllViewsInLayout();
        mRemovedViewQueue.clear();
        invalidate();
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is detached from the old adapter first, so its later changes no longer
        // trigger layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        // 横向列表没有选中项
        return null;
    }

    @Override
    public void setSelection(int position) {
        // 横向列表没有选中项
    }

    /**
     * viewPos -1 appends a child and 0 prepends one. Width is measured AT_MOST this view's width.
     * Height is fitted EXACTLY to this view's height minus vertical padding. The true flag adds
     * the child without requesting another layout, because this runs inside onLayout.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                0, params.width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
                getPaddingTop() + getPaddingBottom(), params.height);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // 数据变化后重新创建子项，保持原来的滚动位置
            int oldCurrentX = mCurrentX;
            initView();
            removeAllViewsInLayout();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        // While a fling runs, the Scroller's current x replaces the target.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Both clamps stop the fling, so it ends at the first or last item instead of running on
        // past the edge.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // Positive when scrolling back toward the start. Example: mCurrentX 100 and mNextX 130
        // give dx -30, so every child moves 30 px to the left.
        int dx = mCurrentX - mNextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        if (!mScroller.isFinished()) {
            post(mRequestLayoutRunnable);
        }
    }

    /**
     * Edges are read before dx is applied. With no children both edges are 0, so the right fill
     * starts from the view's left edge.
     */
    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        int count = mAdapter.getCount();
        // Example: width 300, last child's right edge 250, dx -30. Then 220 < 300, so one more
        // item is added.
        while (rightEdge + dx < getWidth() && mRightViewIndex < count) {
            View child = mAdapter.getView(mRightViewIndex, pollConvertView(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == count - 1) {
                // 最后一项已创建，能滚动的最大距离随之确定
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Each prepended child moves mDisplayOffset left by its width, so positionItems starts
        // from the new first child.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, pollConvertView(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    /**
     * 只有一种子项类型时才复用移出屏幕的子项
     */
    private View pollConvertView() {
        // With several view types, a queued view could be the wrong type, so the queue is emptied
        // and the adapter builds a fresh view.
        if (mAdapter.getViewTypeCount() != 1) {
            mRemovedViewQueue.clear();
            return null;
        }
        return mRemovedViewQueue.poll();
    }

    /**
     * A left child whose right edge after the shift is at or before 0 is off screen.
     * mDisplayOffset grows by its width, so the remaining children keep their place. A right child
     * is dropped once its shifted left edge reaches the width.
     */
    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Children are placed edge to edge from mDisplayOffset, which now includes dx. Their tops sit
     * at the top padding.
     */
    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            int top = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, including those a child consumed, so dragging still works
        // over clickable children.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Catching the list stops a running fling. Returning true marks the gesture as handled
            // by this view.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward swipe has negative velocity, so it is negated to increase the scroll
            // distance. The scroll range is 0 to mMaxX.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                // 横向拖动时不让外层（ScrollView、ListView）拦截
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is positive when the finger moves left. The result is clamped later in
            // onLayout, not here.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(viewRect);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    // Example: mLeftViewIndex 4 and tapped child i 2 give adapter position 7.
                    int position = mLeftViewIndex + 1 + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    break;
                }
            }
            return true;
        }
    };
}
