/*
 * Shows one adapter page at a time and turns pages on horizontal swipes. setAdapter clamps the
 * start position, shows that page through showPage and reports it to the OnPageTurnListener. Later
 * swipes pass through onInterceptTouchEvent, which takes a mostly horizontal drag away from the
 * page. onTouchEvent then calls turnTo on release for the next or previous page. showPage hands
 * the current page view back to the adapter for reuse, and mCurrentView and mCurrentPosition hold
 * the page on screen. While locked or without an adapter, both touch handlers return false, so the
 * page gets every touch.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 翻页控件（课本阅读）：一次显示适配器的一页，左滑到下一页、右滑到上一页，翻页后回调 OnPageTurnListener。
 * setLock(true) 时不翻页，触摸全部交给页面（如在页面上画批注）。
 */
public class PageView extends FrameLayout {

    /**
     * Null until setAdapter is called. turnTo is reached only from onTouchEvent, which first
     * checks that this is not null.
     */
    private Adapter mAdapter;
    private View mCurrentView;
    /**
     * Stays 0 when there is no adapter or the adapter is empty.
     */
    private int mCurrentPosition;

    // 锁定时不能翻页
    private boolean mLock = false;
    // 是否免费书。The reader passes false for every book, and paging does not depend on it.
    private boolean mFree = false;

    private OnPageTurnListener mOnPageTurnListener;

    /**
     * Touch-down point shared by both handlers. Drags are measured from it in view coordinates.
     */
    private float mDownX, mDownY;
    private boolean mIsTurning;
    /**
     * Minimum drag, in pixels, before a move counts as a swipe. It comes from the platform's
     * scaled touch slop.
     */
    private final int mTouchSlop;

    public PageView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置适配器并显示第一页，如翻页一样通知翻页回调。
     */
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /**
     * 设置适配器并显示第 position 页（从 0 开始，超出范围时取最近的一页），如翻页一样通知翻页回调。
     */
    public void setAdapter(Adapter adapter, int position) {
        mAdapter = adapter;
        removeAllViews();
        mCurrentView = null;
        // Reset before the empty check, so a null or empty adapter leaves no page, position 0 and
        // no callback.
        mCurrentPosition = 0;
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamps the position into 0..count-1. With 4 pages, 10 becomes 3 and -1 becomes 0.
        showPage(Math.max(0, Math.min(position, adapter.getCount() - 1)));
        if (mOnPageTurnListener != null) {
            mOnPageTurnListener.onTurn(adapter.getCount(), mCurrentPosition);
        }
    }

    // 显示某一页，旧的页面视图交给适配器复用
    private void showPage(int position) {
        View old = mCurrentView;
        // Passing the old view lets the adapter refill it. When the adapter returns that same
        // view, it stays attached and is not added again.
        View view = mAdapter.getView(position, old, this);
        if (view != old) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mCurrentView = view;
        mCurrentPosition = position;
    }

    public View getCurrentView() {
        return mCurrentView;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setLock(boolean lock) {
        mLock = lock;
    }

    public void setFree(boolean free) {
        mFree = free;
    }

    public void setOnPageTurnListener(OnPageTurnListener listener) {
        mOnPageTurnListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLock || mAdapter == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsTurning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A mostly horizontal drag is taken over as a page turn.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mIsTurning = true;
                    // Returning true sends the rest of the gesture to onTouchEvent, with
                    // mIsTurning already set.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLock || mAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the page itself does not take the touch.
                mDownX = event.getX();
                mDownY = event.getY();
                mIsTurning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is checked here. The horizontal-versus-vertical test is
                // made on release.
                if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mIsTurning = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                // dx < 0 means the finger moved left, which opens the next page. For example, on
                // position 2 of 5 pages a left swipe shows position 3.
                if (mIsTurning && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                    if (dx < 0) {
                        turnTo(mCurrentPosition + 1);
                    } else {
                        turnTo(mCurrentPosition - 1);
                    }
                }
                mIsTurning = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mIsTurning = false;
                return true;
            default:
                return true;
        }
    }

    // 翻到某一页；第一页之前和最后一页之后不翻
    private void turnTo(int position) {
        // Out-of-range targets are dropped. A left swipe on the last page asks for position count,
        // so nothing changes and the listener is not called.
        if (position < 0 || position >= mAdapter.getCount() || position == mCurrentPosition) {
            return;
        }
        showPage(position);
        if (mOnPageTurnListener != null) {
            mOnPageTurnListener.onTurn(mAdapter.getCount(), mCurrentPosition);
        }
    }

    /**
     * 翻页回调：count 为总页数，currentPosition 为翻到的页（从 0 开始）。
     */
    public interface OnPageTurnListener {
        void onTurn(int count, int currentPosition);
    }
}
