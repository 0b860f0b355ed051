/*
 * Runs a small state machine. INIT becomes PREPARE on the first move away from 0. PREPARE becomes
 * LOADING when the finger is released past the refresh offset. LOADING becomes COMPLETE through
 * refreshComplete. COMPLETE, or an abandoned PREPARE, returns to INIT once the header is back at
 * 0. The pull offset lives in PtrIndicator. movePos is the only place that changes it, shifts the
 * header and content, and notifies UI handlers. Both finger drags and ScrollChecker animations go
 * through it. dispatchTouchEvent decides whether a drag is a pull or belongs to the content.
 */
package com.pribelio.ebag.teacher.widget.PullToRefresh;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新容器：布局里放一个内容子视图（ListView、ScrollView 等），代码里用 setHeaderView 设置头部。
 * <ul>
 * <li>PtrHandler.checkCanDoRefresh 为 true（内容在顶部）时向下拖动，头部从上方拉出；</li>
 * <li>头部完全露出后松开开始刷新：头部停在原高度，回调 PtrHandler.onRefreshBegin；</li>
 * <li>数据加载完后调用 refreshComplete()，头部在 durationToCloseHeader 内收起（刷新至少显示 loadingMinTime）。</li>
 * </ul>
 * 各个阶段通知 addPtrUIHandler 加入的 PtrUIHandler。setPinContent(true) 时内容不动，头部盖在内容上面。
 */
public class PtrFrameLayout extends ViewGroup {

    // 状态
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    /**
     * 手指移动距离与头部拉出距离之比
     */
    private static final float RESISTANCE = 1.7f;
    /**
     * 松开后回到刷新位置或原位的时间
     */
    private static final int DURATION_TO_CLOSE = 200;

    private byte mStatus = PTR_STATUS_INIT;
    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    /**
     * addPtrUIHandler skips handlers already present, so each one is notified once per event.
     */
    private final List<PtrUIHandler> mPtrUIHandlers = new ArrayList<PtrUIHandler>();
    /**
     * Holds the header height, set in onMeasure, and the current pull offset, which onLayout reads
     * so a relayout keeps the pulled position.
     */
    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private ScrollChecker mScrollChecker;

    private int mLoadingMinTime = 500;
    /**
     * Set when loading starts in onRelease and used by refreshComplete to keep loading for at
     * least mLoadingMinTime.
     */
    private long mLoadingStartTime;
    private int mDurationToCloseHeader = 1000;
    private boolean mPinContent = false;

    /**
     * How far the finger must move down before a drag can count as a pull.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Previous move's y, so each move applies only its own change.
     */
    private float mLastY;
    /**
     * While the finger is down, completion does not animate the header closed; onRelease does it
     * instead.
     */
    private boolean mUnderTouch = false;
    /**
     * 本次触摸由本容器处理（拉动头部），不再传给内容
     */
    private boolean mPulling = false;

    /**
     * Removed before each repost in refreshComplete, so at most one delayed completion is pending.
     */
    private final Runnable mPerformRefreshCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            performRefreshComplete();
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScrollChecker = new ScrollChecker(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里的第一个子视图是内容
        if (mContent == null && getChildCount() > 0) {
            mContent = getChildAt(0);
        }
    }

    public void setHeaderView(View header) {
        // An old header is removed only when a different one is given. The header passed in must
        // not already have a parent, since addView would reject it.
        if (mHeaderView != null && mHeaderView != header) {
            removeView(mHeaderView);
        }
        // Without params the header gets match width and wrap height, so onMeasure gets its
        // natural height.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        // 加在内容之后，画在内容上面
        addView(header);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        if (!mPtrUIHandlers.contains(ptrUIHandler)) {
            mPtrUIHandlers.add(ptrUIHandler);
        }
    }

    /**
     * 刷新状态至少保持的时间（毫秒）
     */
    public void setLoadingMinTime(int time) {
        mLoadingMinTime = time;
    }

    /**
     * 刷新完成后头部收起的时间（毫秒）
     */
    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /**
     * true 时下拉只拉出头部，内容不动
     */
    public void setPinContent(boolean pinContent) {
        mPinContent = pinContent;
        requestLayout();
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    /**
     * 刷新完成，收起头部
     */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        removeCallbacks(mPerformRefreshCompleteRunnable);
        // Example: minimum 500 ms with loading started 200 ms ago gives a 300 ms delay. Started
        // 700 ms ago gives -200, so it completes at once.
        long delay = mLoadingMinTime - (SystemClock.uptimeMillis() - mLoadingStartTime);
        if (delay > 0) {
            postDelayed(mPerformRefreshCompleteRunnable, delay);
        } else {
            performRefreshComplete();
        }
    }

    private void performRefreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        // If the finger is down, the closing scroll waits for onRelease's COMPLETE branch.
        if (!mUnderTouch) {
            mScrollChecker.tryToScrollTo(0, mDurationToCloseHeader);
        }
        // Resets now only if the header is already at 0. Otherwise movePos resets it when the
        // scroll reaches 0.
        tryToReset();
    }

    /**
     * 回到原位后（不在刷新中）恢复初始状态
     */
    private void tryToReset() {
        if (mPtrIndicator.getCurrentPosY() == 0 && (mStatus == PTR_STATUS_PREPARE || mStatus == PTR_STATUS_COMPLETE)) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler handler : mPtrUIHandlers) {
                handler.onUIReset(this);
            }
        }
    }

    /**
     * 松开手指：拉过头部高度则开始刷新，否则回到原位
     */
    private void onRelease() {
        int headerHeight = mPtrIndicator.getHeaderHeight();
        if (mStatus == PTR_STATUS_PREPARE) {
            if (mPtrIndicator.isOverOffsetToRefresh()) {
                mStatus = PTR_STATUS_LOADING;
                mLoadingStartTime = SystemClock.uptimeMillis();
                // The header is brought back to exactly its own height and held there during
                // loading.
                mScrollChecker.tryToScrollTo(headerHeight, DURATION_TO_CLOSE);
                for (PtrUIHandler handler : mPtrUIHandlers) {
                    handler.onUIRefreshBegin(this);
                }
                if (mPtrHandler != null) {
                    mPtrHandler.onRefreshBegin(this);
                }
            } else {
                mScrollChecker.tryToScrollTo(0, DURATION_TO_CLOSE);
            }
        } else if (mStatus == PTR_STATUS_LOADING) {
            // Releasing during loading snaps back to the header height, not to 0.
            mScrollChecker.tryToScrollTo(headerHeight, DURATION_TO_CLOSE);
        } else if (mStatus == PTR_STATUS_COMPLETE) {
            mScrollChecker.tryToScrollTo(0, mDurationToCloseHeader);
        }
    }

    /**
     * 头部（和不固定的内容）移动 delta 像素，向下为正
     */
    private void movePos(float delta) {
        int current = mPtrIndicator.getCurrentPosY();
        // Clamped at 0, so the header never goes above its hidden position. Example: current 10
        // and delta -25 give to 0 and change -10.
        int to = Math.max(0, current + Math.round(delta));
        int change = to - current;
        if (change == 0) {
            return;
        }
        if (current == 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : mPtrUIHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        mPtrIndicator.setCurrentPos(to);
        if (mHeaderView != null) {
            // Children are shifted without a relayout. onLayout gives the same positions from the
            // indicator if a layout happens.
            mHeaderView.offsetTopAndBottom(change);
        }
        if (!mPinContent && mContent != null) {
            mContent.offsetTopAndBottom(change);
        }
        invalidate();
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIPositionChange(this, mUnderTouch, mStatus, mPtrIndicator);
        }
        // Checked after every move, so reaching 0 after an abandoned pull or a completion returns
        // to INIT.
        tryToReset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Without a content view or a header this behaves as a plain ViewGroup.
        if (!isEnabled() || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mUnderTouch = true;
                mPulling = false;
                mDownX = e.getX();
                mDownY = e.getY();
                mLastY = mDownY;
                // A touch catches a header that is still animating.
                mScrollChecker.abort();
                super.dispatchTouchEvent(e);
                // The down goes to the children, but true is returned regardless, so this
                // container keeps getting the gesture even if no child takes it.
                return true;

            case MotionEvent.ACTION_MOVE:
                float y = e.getY();
                float dy = y - mLastY;
                mLastY = y;
                // The pull decision is made only before loading. During LOADING or COMPLETE, moves
                // go to the content.
                if (!mPulling && (mStatus == PTR_STATUS_INIT || mStatus == PTR_STATUS_PREPARE)) {
                    float totalDy = y - mDownY;
                    float totalDx = e.getX() - mDownX;
                    // A pull starts if the header is already partly out, or on a downward drag
                    // past the slop that is more vertical than horizontal and that the handler
                    // allows. Example: slop 16, totalDy 20, totalDx 5.
                    boolean canPull = mPtrIndicator.getCurrentPosY() > 0
                            || (totalDy > mTouchSlop && totalDy > Math.abs(totalDx)
                            && mPtrHandler != null && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView));
                    if (canPull) {
                        mPulling = true;
                        sendCancelEvent(e);
                    }
                }
                if (mPulling) {
                    // Example: a 17 px finger move shifts the header by 10 px.
                    movePos(dy / RESISTANCE);
                    return true;
                }
                return super.dispatchTouchEvent(e);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mUnderTouch = false;
                boolean pulled = mPulling;
                mPulling = false;
                // onRelease runs only if the header is visible.
                if (mPtrIndicator.getCurrentPosY() > 0) {
                    onRelease();
                }
                // A pulled gesture ends here; the children already got a cancel when pulling
                // began.
                if (pulled) {
                    return true;
                }
                return super.dispatchTouchEvent(e);

            default:
                return super.dispatchTouchEvent(e);
        }
    }

    /**
     * 开始拉动头部时让内容取消当前触摸（如 ScrollView 的滚动、列表项的按下）
     */
    private void sendCancelEvent(MotionEvent e) {
        // A copy is changed, so the caller's event keeps its action. The copy is recycled after
        // use.
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChildWithMargins(mHeaderView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            // Margins count toward the header height, and that height becomes the hidden offset
            // and the refresh distance.
            mPtrIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        if (mContent != null) {
            measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mPtrIndicator.getCurrentPosY();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            // At offset 0 the header sits just above the top. Example: height 120 and offset 50
            // put its top 70 px above the padding edge.
            int top = paddingTop + lp.topMargin + offset - mPtrIndicator.getHeaderHeight();
            mHeaderView.layout(left, top, left + mHeaderView.getMeasuredWidth(), top + mHeaderView.getMeasuredHeight());
        }
        if (mContent != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            // A pinned content view ignores the pull offset and stays put under the header.
            int top = paddingTop + lp.topMargin + (mPinContent ? 0 : offset);
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params are converted through generateLayoutParams(p), so the MarginLayoutParams
        // casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * 松开后把头部平滑移动到目标位置
     */
    private class ScrollChecker implements Runnable {
        private final Scroller mScroller;
        /**
         * The last y applied through movePos; each frame applies only the difference.
         */
        private int mLastY;

        ScrollChecker(Context context) {
            mScroller = new Scroller(context);
        }

        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastY;
            mLastY = y;
            if (delta != 0) {
                movePos(delta);
            }
            if (more) {
                // Reposts for the next animation frame until the Scroller reports it is done.
                postOnAnimation(this);
            }
        }

        void tryToScrollTo(int to, int duration) {
            // Any running animation is stopped first, so only one drives movePos.
            abort();
            int from = mPtrIndicator.getCurrentPosY();
            if (from == to) {
                return;
            }
            mLastY = from;
            mScroller.startScroll(0, from, 0, to - from, duration);
            postOnAnimation(this);
        }

        void abort() {
            // Removes a pending frame so a stopped animation cannot move the header once more.
            removeCallbacks(this);
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }
    }
}
