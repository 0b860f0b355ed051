/*
 * Builds a horizontally scrolling row of TextView tabs, one per page of the bound ViewPager's
 * adapter, and keeps that row in step with the pager. setViewPager registers the indicator as the
 * pager's page-change listener and calls notifyDataSetChanged, which rebuilds the tabs and
 * reapplies the stored index through setCurrentItem. setCurrentItem stores mSelectedTabIndex,
 * moves the pager, recolours the tabs, scrolls the chosen tab to the centre and invalidates so
 * that onDraw paints the underline under it. Pager events come in through the listener methods:
 * onPageSelected reselects the tab, and each event is passed on to the optional listener.
 * setViewPager must run before setCurrentItem or notifyDataSetChanged, because both use
 * mViewPager.
 */
package com.pribelio.ebag.teacher.widget.viewpage.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 绑定的标签栏：每页一个标签，文字取自 PagerAdapter.getPageTitle
 * （适配器实现 IconPagerAdapter 时标签上方再显示图标）。点击标签切换到该页，
 * 当前页的标签文字变色并在下面画一条横线；标签多时可以横向滚动。
 * 页面切换事件转发给 setOnPageChangeListener 设置的监听。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Opaque ARGB colours. The first is used for the selected tab's text and for the underline
     * paint; the second is used for the text of every other tab.
     */
    private static final int COLOR_SELECTED = 0xFF2E9BE6;
    private static final int COLOR_NORMAL = 0xFF666666;

    /**
     * Holds the tabs as children in page order, so child i is page i. setCurrentItem and onDraw
     * both rely on this match.
     */
    private final LinearLayout mTabLayout;
    private final Paint mIndicatorPaint = new Paint();
    /**
     * Underline thickness in pixels, fixed at construction as 2dp.
     */
    private final int mIndicatorHeight;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the highlighted tab. It becomes -1 when the adapter has no pages. onDraw uses it
     * without a range check and relies on ViewGroup.getChildAt returning null for such an index.
     */
    private int mSelectedTabIndex;

    /**
     * Each tab's tag is its page index, set in addTab. A click only moves the pager; the pager's
     * onPageSelected callback then updates the highlight.
     */
    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mViewPager.setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // 标签少时平分宽度
        setFillViewport(true);
        // A ViewGroup skips onDraw by default. Clearing this flag is what lets onDraw paint the
        // underline.
        setWillNotDraw(false);
        mIndicatorHeight = dp(2);
        mIndicatorPaint.setColor(COLOR_SELECTED);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The tab row is the scroll view's single child. Because its width is WRAP_CONTENT, it
        // scrolls once the tabs are wider than the view.
        addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(float dp) {
        // Converts dp to pixels, rounding to nearest. At density 1.5, dp(2) = 2*1.5+0.5 = 3.5,
        // which truncates to 3; dp(16) = 24.5, which truncates to 24.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager is ignored, so the listener is not added twice and the tabs are
        // not rebuilt.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so its page events no longer move these tabs.
            mViewPager.removeOnPageChangeListener(this);
        }
        // notifyDataSetChanged needs the adapter's count and titles, so a pager without an adapter
        // is refused.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        // Takes the pager's current page before the rebuild, so the first highlight matches what
        // the pager shows.
        mSelectedTabIndex = view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setViewPager has already highlighted the pager's own page; this call then moves both the
        // pager and the tabs to initialPosition.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The index is stored before the pager moves. mViewPager.setCurrentItem can call
        // onPageSelected, which re-enters this method with the same item. That nested call finds
        // the pager already at item, so it goes no deeper.
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // The cast holds because addTab adds only TextViews.
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            if (selected) {
                animateToTab(tab);
            }
        }
        // Repaints so onDraw moves the underline to the new tab.
        invalidate();
    }

    /**
     * 滚动使选中的标签居中
     */
    private void animateToTab(final View tab) {
        // Posted so the scroll runs after pending layout, when freshly added tabs have real left
        // and width values.
        post(new Runnable() {
            @Override
            public void run() {
                // Centres the tab. For example, in a 1080px view a tab at left 900 with width 200
                // scrolls to 900-(1080-200)/2 = 460. smoothScrollTo clamps targets below 0 or past
                // the end.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds from scratch: the old tabs are dropped and one tab is added per adapter page.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // 0 means no icon, and addTab then sets no drawable.
            int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
            addTab(i, title == null ? "" : title, iconResId);
        }
        // Keeps the index in range when pages shrink. With index 4, going to 3 pages clamps it to
        // 2; going to 0 pages gives -1, and the next check skips selection.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        if (mSelectedTabIndex >= 0) {
            setCurrentItem(mSelectedTabIndex);
        }
        requestLayout();
    }

    private void addTab(int index, CharSequence text, int iconResId) {
        TextView tab = new TextView(getContext());
        // mTabClickListener reads this tag back as an Integer, the boxed form of index.
        tab.setTag(index);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setTextColor(COLOR_NORMAL);
        tab.setPadding(dp(16), 0, dp(16), 0);
        if (iconResId != 0) {
            // The icon is placed as the top drawable, so it sits above the title.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }
        tab.setOnClickListener(mTabClickListener);
        // Weight 1 with WRAP_CONTENT width: each tab keeps its text width, and any leftover width
        // from fillViewport is shared equally among the tabs.
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 选中标签下的横线
        View tab = mTabLayout.getChildAt(mSelectedTabIndex);
        if (tab != null) {
            // The rectangle spans the tab's left and right edges and the bottom mIndicatorHeight
            // pixels of this view. onDraw's canvas follows the scroll offset, so the line moves
            // with the tabs.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(),
                    mIndicatorPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tab row is updated before the outside listener hears of the page.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
