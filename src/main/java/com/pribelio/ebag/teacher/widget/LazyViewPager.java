/*
 * Wraps the caller's adapter in LazyAdapter. The pager only ever sees empty Page placeholders. A
 * placeholder gets a real page from the wrapped adapter only in setPrimaryItem, and the previous
 * primary's real page is destroyed first. So at most one Page holds a real object at a time. The
 * other adapter calls are passed straight through.
 */
package com.pribelio.ebag.teacher.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载的 ViewPager：只有当前页由适配器真正创建（instantiateItem），相邻页不预先创建，
 * 离开的页面立即销毁（destroyItem）。因此适配器最近一次创建的页面总是当前显示的页面
 * （调用方依赖这一点：评分等操作作用于最近创建的那一页）。
 * 滑动时相邻页在成为当前页之前是空白的。
 */
public class LazyViewPager extends ViewPager {

    /**
     * 页面切换监听，与 ViewPager.OnPageChangeListener 相同。
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /**
     * Kept so the observer can be removed from the previous real adapter when setAdapter is called
     * again.
     */
    private LazyAdapter mLazyAdapter;

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (mLazyAdapter != null) {
            mLazyAdapter.mReal.unregisterDataSetObserver(mLazyAdapter.mObserver);
        }
        mLazyAdapter = adapter == null ? null : new LazyAdapter(adapter);
        super.setAdapter(mLazyAdapter);
    }

    /**
     * 页面占位：object 是真实适配器创建的页面，只在该页为当前页时不为 null。
     */
    private static class Page {
        int position;
        Object object;
    }

    /**
     * 包装调用方的适配器：ViewPager 要求的每一页先用空占位，成为当前页（setPrimaryItem）时才创建真实页面。
     */
    private static class LazyAdapter extends PagerAdapter {
        final PagerAdapter mReal;
        private Page mPrimary;
        /**
         * Passes real adapter changes to the pager through the wrapper. getItemPosition then
         * decides which placeholders get rebuilt.
         */
        final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LazyAdapter(PagerAdapter real) {
            mReal = real;
            // Registered here and unregistered only by LazyViewPager.setAdapter when the wrapper
            // is replaced.
            mReal.registerDataSetObserver(mObserver);
        }

        @Override
        public int getCount() {
            return mReal.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mReal.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The real adapter is not called here; the page stays empty until it becomes primary.
            Page page = new Page();
            page.position = position;
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            // Only a page that still holds a real object is passed to the real destroyItem.
            if (page.object != null) {
                mReal.destroyItem(container, position, page.object);
                page.object = null;
            }
            if (page == mPrimary) {
                mPrimary = null;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            // Repeated calls for the same page create nothing new. Only a change of primary
            // destroys and creates real pages.
            if (page != mPrimary) {
                // 离开的页面立即销毁
                if (mPrimary != null && mPrimary.object != null) {
                    mReal.destroyItem(container, mPrimary.position, mPrimary.object);
                    mPrimary.object = null;
                }
                mPrimary = page;
                if (page != null) {
                    page.object = mReal.instantiateItem(container, position);
                }
            }
            if (page != null) {
                // The stored position is refreshed, so a later destroy of this page uses its
                // latest index.
                page.position = position;
            }
            // The real adapter gets the real page object, or null when there is no primary.
            mReal.setPrimaryItem(container, position, page == null ? null : page.object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mReal.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Page page = (Page) object;
            // Empty placeholders match no view, so only the primary page's view belongs to any
            // page.
            return page.object != null && mReal.isViewFromObject(view, page.object);
        }

        @Override
        public int getItemPosition(Object object) {
            Page page = (Page) object;
            // 占位页没有内容，数据变化时直接重建
            return page.object == null ? POSITION_NONE : mReal.getItemPosition(page.object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mReal.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            return mReal.getPageWidth(position);
        }

        /**
         * State is saved and restored by the real adapter alone; placeholders carry none.
         */
        @Override
        public Parcelable saveState() {
            return mReal.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mReal.restoreState(state, loader);
        }
    }
}
