/*
 * Adds a pull-down header and a pull-up footer around a scrollable child and reveals them by
 * scrolling this layout. Negative scrollY shows the header and positive scrollY shows the footer.
 * onFinishInflate attaches both bars and finds the content. onInterceptTouchEvent takes a vertical
 * drag once isRefreshViewScroll sees the content at its top or bottom. onTouchEvent then moves the
 * bars through moveBy and, on release, either starts a refresh or snaps back. While either state
 * is REFRESHING, dragging is blocked until the caller invokes onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多。内容（第一个 AdapterView 或 ScrollView，可在子布局里）滚到顶部后继续下拉露出头部，
 * 松开时若头部已全部露出就进入刷新并回调 OnHeaderRefreshListener；滚到底部后继续上拉露出尾部，
 * 同样回调 OnFooterRefreshListener。数据加载完后调用 onHeaderRefreshComplete / onFooterRefreshComplete 收起。
 */
public class PullToRefreshView extends LinearLayout {

    // 头部/尾部状态
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    // 当前拖动方向
    private static final int PULL_UP_STATE = 0;
    /**
     * mPullState starts as PULL_UP_STATE (0). isRefreshViewScroll sets it before any bar moves.
     */
    private static final int PULL_DOWN_STATE = 1;

    // 拖动距离与露出距离之比
    private static final float FRICTION = 0.5f;

    private View mHeaderView;
    /**
     * 尾部（加载更多）。Callers hide it when no more loading is shown; a pull-up makes it visible again.
     */
    public View mFooterView;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private ProgressBar mHeaderProgressBar;
    private ProgressBar mFooterProgressBar;
    /**
     * Both bars are 60dp in pixels. Each height sets how far its bar hides and how far it must be
     * pulled before release starts a refresh.
     */
    private int mHeaderViewHeight;
    private int mFooterViewHeight;

    // 可滚动的内容
    private AdapterView<?> mAdapterView;
    /**
     * At most one of mAdapterView and mScrollView is set. With neither, the content counts as
     * being at both top and bottom.
     */
    private ScrollView mScrollView;

    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private int mPullState;
    /**
     * Raw screen Y of the point the last applied drag started from. It only advances when a drag
     * is taken, so small moves add up until they pass the slop.
     */
    private float mLastMotionY;
    private final int mTouchSlop;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // At density 2, each bar is 120px.
        mHeaderViewHeight = (int) (60 * density);
        mFooterViewHeight = (int) (60 * density);

        mHeaderProgressBar = new ProgressBar(getContext());
        mHeaderTextView = new TextView(getContext());
        mHeaderView = newBar(mHeaderProgressBar, mHeaderTextView);
        mFooterProgressBar = new ProgressBar(getContext());
        mFooterTextView = new TextView(getContext());
        mFooterView = newBar(mFooterProgressBar, mFooterTextView);
        // Both states already start as PULL_TO_REFRESH. The call still runs because the label is
        // empty, and this fills in the first text.
        setHeaderState(PULL_TO_REFRESH);
        setFooterState(PULL_TO_REFRESH);
    }

    private View newBar(ProgressBar progressBar, TextView textView) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        bar.addView(progressBar, new LayoutParams(size, size));
        textView.setTextSize(14);
        textView.setTextColor(0xFF666666);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = size / 2;
        bar.addView(textView, lp);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header sits just above the content and the footer just below it; the view's own
        // scroll position shows them.
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        headerParams.topMargin = -mHeaderViewHeight;
        // Index 0 puts the header before the inflated content. The footer is appended after all
        // children.
        addView(mHeaderView, 0, headerParams);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        // Must run after inflation so the XML children exist. The search is depth-first and stops
        // at the first match.
        findScrollable(this);
    }

    // 找到第一个 AdapterView 或 ScrollView 作为判断是否到顶/到底的内容
    private boolean findScrollable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) child;
                return true;
            }
            if (child instanceof ScrollView) {
                mScrollView = (ScrollView) child;
                return true;
            }
            // Recursion lets the list or scroll view sit inside nested layouts.
            if (child instanceof ViewGroup && findScrollable((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float y = e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until this returns true, deltaY is the total drag since the down point, because
                // mLastMotionY is not advanced.
                if (isRefreshViewScroll(y - mLastMotionY)) {
                    mLastMotionY = y;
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
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list.
                mLastMotionY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaY = y - mLastMotionY;
                // While refreshing, the gesture is swallowed. At rest (scrollY 0), a drag that
                // does not qualify is ignored without moving mLastMotionY. Once a bar is partly
                // shown, every move goes to moveBy in the direction chosen earlier.
                if (mHeaderState == REFRESHING || mFooterState == REFRESHING
                        || getScrollY() == 0 && !isRefreshViewScroll(deltaY)) {
                    return true;
                }
                mLastMotionY = y;
                moveBy(deltaY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
                    return true;
                }
                int scrollY = getScrollY();
                // A release past the full bar height starts the refresh. Otherwise the bar is
                // hidden again and its label reset.
                if (mPullState == PULL_DOWN_STATE && scrollY < 0) {
                    if (mHeaderState == RELEASE_TO_REFRESH) {
                        headerRefreshing();
                    } else {
                        scrollTo(0, 0);
                        setHeaderState(PULL_TO_REFRESH);
                    }
                } else if (mPullState == PULL_UP_STATE && scrollY > 0) {
                    if (mFooterState == RELEASE_TO_REFRESH) {
                        footerRefreshing();
                    } else {
                        scrollTo(0, 0);
                        setFooterState(PULL_TO_REFRESH);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 是否由本控件处理这次拖动：内容到顶后下拉，或到底后上拉，且对应的监听已设置、不在刷新中。
     */
    private boolean isRefreshViewScroll(float deltaY) {
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            return false;
        }
        if (Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        // Sets mPullState as a side effect, and moveBy and the release branch of onTouchEvent rely
        // on it. A pull in a direction without a listener is never taken.
        if (deltaY > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
            mPullState = PULL_DOWN_STATE;
            return true;
        }
        if (deltaY < 0 && mOnFooterRefreshListener != null && isContentAtBottom()) {
            mPullState = PULL_UP_STATE;
            return true;
        }
        return false;
    }

    private boolean isContentAtTop() {
        if (mAdapterView != null) {
            View first = mAdapterView.getChildAt(0);
            // An AdapterView with no children, such as an empty list, counts as being at its top.
            if (first == null) {
                return true;
            }
            // The first item must be position 0 and must not be scrolled above the top padding.
            return mAdapterView.getFirstVisiblePosition() == 0
                    && first.getTop() >= mAdapterView.getPaddingTop();
        }
        if (mScrollView != null) {
            return mScrollView.getScrollY() <= 0;
        }
        return true;
    }

    private boolean isContentAtBottom() {
        if (mAdapterView != null) {
            View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
            if (last == null) {
                return true;
            }
            // The last item must be the adapter's last position, and its bottom must lie within
            // the bottom padding.
            return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                    && last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
        }
        if (mScrollView != null) {
            View child = mScrollView.getChildAt(0);
            // For example, a 1500px child in a 1000px ScrollView scrolled by 500 counts as being
            // at the bottom.
            return child == null || child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
        }
        return true;
    }

    // 按拖动距离露出头部或尾部
    private void moveBy(float deltaY) {
        // Half of the finger movement is applied. With a 120px header, a 240px downward drag from
        // rest gives scrollY -120, which reaches RELEASE_TO_REFRESH. The clamp stops at -240.
        int scrollY = (int) (getScrollY() - deltaY * FRICTION);
        if (mPullState == PULL_DOWN_STATE) {
            // Only the header side: from closed up to twice the header's height.
            scrollY = Math.max(-2 * mHeaderViewHeight, Math.min(0, scrollY));
            scrollTo(0, scrollY);
            setHeaderState(-scrollY >= mHeaderViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
        } else {
            if (mFooterView.getVisibility() != View.VISIBLE) {
                mFooterView.setVisibility(View.VISIBLE);
            }
            // Clamped to 0..2×footer height, so a pull-up never reveals the header side.
            scrollY = Math.min(2 * mFooterViewHeight, Math.max(0, scrollY));
            scrollTo(0, scrollY);
            setFooterState(scrollY >= mFooterViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
        }
    }

    private void headerRefreshing() {
        setHeaderState(REFRESHING);
        // Scrolling to exactly the bar height keeps the whole header shown while loading.
        scrollTo(0, -mHeaderViewHeight);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterView.setVisibility(View.VISIBLE);
        setFooterState(REFRESHING);
        scrollTo(0, mFooterViewHeight);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private void setHeaderState(int state) {
        // Repeated calls with the same state do nothing once a label is set, so moveBy can call
        // this on every move.
        if (mHeaderState == state && mHeaderTextView.getText().length() > 0) {
            return;
        }
        mHeaderState = state;
        mHeaderProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        mHeaderTextView.setText(state == REFRESHING ? "正在刷新..."
                : state == RELEASE_TO_REFRESH ? "松开后刷新" : "下拉刷新");
    }

    private void setFooterState(int state) {
        if (mFooterState == state && mFooterTextView.getText().length() > 0) {
            return;
        }
        mFooterState = state;
        mFooterProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        mFooterTextView.setText(state == REFRESHING ? "正在加载..."
                : state == RELEASE_TO_REFRESH ? "松开后加载" : "上拉加载更多");
    }

    /**
     * 显示头部刷新状态并回调 OnHeaderRefreshListener，如切换条件后重新加载。
     */
    public void refresh() {
        // A footer load in progress is marked finished first, so the header refresh can start.
        // headerRefreshing then replaces the scroll position.
        if (mFooterState == REFRESHING) {
            setFooterState(PULL_TO_REFRESH);
        }
        headerRefreshing();
    }

    /**
     * 头部刷新结束，收起头部。
     */
    public void onHeaderRefreshComplete() {
        setHeaderState(PULL_TO_REFRESH);
        // Scrolls back only when the header side is the one shown.
        if (getScrollY() < 0) {
            scrollTo(0, 0);
        }
    }

    /**
     * 尾部加载结束，收起尾部。
     */
    public void onFooterRefreshComplete() {
        setFooterState(PULL_TO_REFRESH);
        if (getScrollY() > 0) {
            scrollTo(0, 0);
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    /**
     * 下拉刷新回调
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * 上拉加载回调
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
