/*
 * Extends ListView with a header added as its first item and a footer added on the first
 * setAdapter, both stretched by touch movement. onTouchEvent turns vertical moves into header
 * visible height or footer bottom margin. On release it decides whether to start a refresh or a
 * load, then starts a Scroller animation back. computeScroll applies each animation step to
 * whichever view mScrollBack names. mPullRefreshing and mPullLoading stay set until stopRefresh or
 * stopLoadMore, and while set they keep the hint at loading during drags.
 */
package com.pribelio.ebag.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * <ul>
 * <li>列表在顶部时下拉露出头部，拉过头部高度后松开开始刷新，回调 {@link IXListViewListener#onRefresh()}；
 * 数据加载完后调用 {@link #stopRefresh()} 收起头部。</li>
 * <li>{@link #setPullLoadEnable(boolean)} 打开后显示尾部“查看更多”，点击尾部或在底部上拉一段距离后松开开始加载，
 * 回调 {@link IXListViewListener#onLoadMore()}；加载完后调用 {@link #stopLoadMore()}。</li>
 * </ul>
 * 头部是列表的第 0 项（不可点击），所以适配器第 i 项在 OnItemClickListener 里的位置是 i + 1。
 */
public class XListView extends ListView {

    /**
     * Tells computeScroll whether the current Scroller run drives header height or footer margin;
     * both animations share one Scroller, so a new one replaces the running one.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * 上拉超过这个距离（dp）松开后加载更多
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * 手指移动距离与头部/尾部拉伸距离之比
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Hint states shared by header and footer: normal, ready to release, loading.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Raw Y of the previous touch event; -1 means no gesture is in progress, and it is reset to -1
     * on up, cancel or any other non-move action.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private IXListViewListener mListViewListener;

    private HeaderView mHeaderView;
    /**
     * Header content height in pixels (60dp), which is also the pull distance past which a release
     * starts a refresh.
     */
    private int mHeaderViewHeight;
    private boolean mPullRefreshing = false;

    private FooterView mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Keeps the footer from being added again when setAdapter is called repeatedly.
     */
    private boolean mIsFooterReady = false;
    /**
     * 50dp in pixels; a footer bottom margin past this counts as pulled far enough to load.
     */
    private int mPullLoadMoreDelta;

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mHeaderViewHeight = dp(context, 60);
        mPullLoadMoreDelta = dp(context, PULL_LOAD_MORE_DELTA);
        mHeaderView = new HeaderView(context, mHeaderViewHeight);
        addHeaderView(mHeaderView, null, false);
        mFooterView = new FooterView(context, dp(context, 50));
        // The footer starts hidden with no click listener until a caller enables load more.
        setPullLoadEnable(false);
    }

    private static int dp(Context context, float dp) {
        // E.g. 60dp at density 2 gives 120.5, cast to 120 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 尾部在第一次设置适配器时加上，保证在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 打开或关闭加载更多（关闭时不显示尾部）
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Re-enabling clears mPullLoading and resets the hint, so a load started before
            // disabling no longer blocks startLoadMore.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 刷新结束，收起头部
     */
    public void stopRefresh() {
        // Extra calls do nothing; otherwise the header animates from its current height back to 0.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * 加载更多结束，尾部恢复为“查看更多”
     */
    public void stopLoadMore() {
        // Extra calls do nothing; only the flag and the hint change, and no footer animation is
        // started here.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(STATE_NORMAL);
        }
    }

    /**
     * 头部显示的最近更新时间
     */
    public void setRefreshTime(String time) {
        mHeaderView.setTime(time);
    }

    private void updateHeaderHeight(float delta) {
        // Adds the scaled finger delta to the current height; setVisibleHeight clamps a negative
        // sum to 0.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (!mPullRefreshing) {
            // While refreshing the hint stays at loading; otherwise it switches to ready once the
            // header is taller than its content, e.g. 121px against 120.
            mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list at its first item so the growing header stays in view.
        setSelection(0);
    }

    /**
     * 头部回到原位：刷新中停在头部高度，否则收起
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        // Nothing to animate when the header is already closed.
        if (height == 0) {
            return;
        }
        // A refreshing header that is not taller than its content stays where it is instead of
        // animating.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        // E.g. while refreshing, a height of 200 with 120px of content animates by -80 to 120;
        // when not refreshing it animates by -height to 0.
        int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // Delta is positive for an upward pull, so the margin grows; the hint is judged on the new
        // sum even when that sum is negative.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (!mPullLoading) {
            mFooterView.setState(height > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
        mFooterView.setBottomMargin(height);
    }

    /**
     * Only a positive margin is animated back to 0, using the shared Scroller.
     */
    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * There is no repeat guard here; its one caller checks mPullRefreshing before calling.
     */
    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Blocks a second load, whether from a footer click or a pull, while one is running.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no previous position known, the current one is used, so the first move yields a
        // zero delta.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch wins when both apply; it runs at position 0 while the header
                // is open or the finger moves down. Dividing by 1.8 means 90px of finger travel
                // stretches the header or footer by 50px.
                if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部上拉
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Up, cancel and every other action end the gesture; header and footer are checked
            // independently, so a short list that shows both runs both checks.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts once per pull; e.g. releasing at 130px with 120px of
                    // content starts it, and resetHeaderHeight then animates the header down to
                    // 120.
                    if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // Loading needs load more enabled and a pull past the 50dp threshold;
                    // startLoadMore ignores a repeat.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Every event is also passed to ListView, so normal scrolling and item clicks still happen
        // during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame advances the shared Scroller, applies its value and requests another frame
        // until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 头部：可见高度从 0 拉伸，内容（提示文字、最近更新时间、加载圈）贴在底部。
     */
    private static class HeaderView extends LinearLayout {
        /**
         * The container's layout height is the visible header height, starting at 0; the content
         * inside has a fixed height and gravity bottom, so it stays against the bottom edge as the
         * container grows.
         */
        private final LinearLayout mContainer;
        private final ProgressBar mProgressBar;
        private final TextView mHintTextView;
        private final TextView mTimeTextView;

        HeaderView(Context context, int contentHeight) {
            super(context);
            setOrientation(VERTICAL);

            mContainer = new LinearLayout(context);
            mContainer.setOrientation(VERTICAL);
            mContainer.setGravity(Gravity.BOTTOM);
            addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            mContainer.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));

            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgressBar.setVisibility(View.GONE);
            LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.rightMargin = dp(context, 10);
            content.addView(mProgressBar, progressParams);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            content.addView(texts, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            mHintTextView = new TextView(context);
            mHintTextView.setTextColor(0xFF666666);
            mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(mHintTextView);

            mTimeTextView = new TextView(context);
            mTimeTextView.setTextColor(0xFF999999);
            mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTimeTextView.setVisibility(View.GONE);
            texts.addView(mTimeTextView);

            setState(STATE_NORMAL);
        }

        /**
         * Any value other than ready or loading shows the normal hint.
         */
        void setState(int state) {
            mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
            if (state == STATE_READY) {
                mHintTextView.setText("松开刷新数据");
            } else if (state == STATE_LOADING) {
                mHintTextView.setText("正在加载...");
            } else {
                mHintTextView.setText("下拉刷新");
            }
        }

        void setTime(String time) {
            mTimeTextView.setText("最近更新：" + time);
            mTimeTextView.setVisibility(View.VISIBLE);
        }

        /**
         * Negative heights from pulling back up are clamped to 0.
         */
        void setVisibleHeight(int height) {
            if (height < 0) {
                height = 0;
            }
            ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
            lp.height = height;
            mContainer.setLayoutParams(lp);
        }

        int getVisibleHeight() {
            // Reads the layout height set by setVisibleHeight rather than the measured height, so
            // it is current before the next layout pass.
            return mContainer.getLayoutParams().height;
        }
    }

    /**
     * 尾部：“查看更多”，上拉时底部留白（bottomMargin）变大。
     */
    private static class FooterView extends LinearLayout {
        private final LinearLayout mContentView;
        private final ProgressBar mProgressBar;
        private final TextView mHintView;
        /**
         * Fixed content height that show restores after hide has set it to 0.
         */
        private final int mContentHeight;

        FooterView(Context context, int contentHeight) {
            super(context);
            setOrientation(VERTICAL);
            mContentHeight = contentHeight;

            mContentView = new LinearLayout(context);
            mContentView.setOrientation(HORIZONTAL);
            mContentView.setGravity(Gravity.CENTER);
            addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));

            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgressBar.setVisibility(View.GONE);
            LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.rightMargin = dp(context, 10);
            mContentView.addView(mProgressBar, progressParams);

            mHintView = new TextView(context);
            mHintView.setTextColor(0xFF666666);
            mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mContentView.addView(mHintView);

            setState(STATE_NORMAL);
        }

        void setState(int state) {
            mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
            if (state == STATE_READY) {
                mHintView.setText("松开载入更多");
            } else if (state == STATE_LOADING) {
                mHintView.setText("正在加载...");
            } else {
                mHintView.setText("查看更多");
            }
        }

        void setBottomMargin(int height) {
            if (height < 0) {
                // Negative values are ignored, leaving the previous margin in place.
                return;
            }
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            lp.bottomMargin = height;
            mContentView.setLayoutParams(lp);
        }

        int getBottomMargin() {
            return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
        }

        /**
         * Setting height and margin to 0 and visibility to GONE makes the footer take no space
         * while load more is off.
         */
        void hide() {
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            lp.height = 0;
            lp.bottomMargin = 0;
            mContentView.setLayoutParams(lp);
            mContentView.setVisibility(View.GONE);
        }

        void show() {
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            // show restores only the height; the bottom margin stays at the 0 that hide set.
            lp.height = mContentHeight;
            mContentView.setLayoutParams(lp);
            mContentView.setVisibility(View.VISIBLE);
        }
    }
}
