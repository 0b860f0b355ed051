/*
 * Shows a list of image URLs in a ViewPager, with one dot per image and an optional title, and
 * advances automatically. setImageUris builds the dots, sets a new SlidePagerAdapter and starts
 * mPlayTask through startPlay. The task moves to the next item on a main-looper Handler and
 * reposts itself. Each page selection, by swipe or by the task, reaches selectDot through
 * onPageSelected. Attach and detach switch the timer on and off. The adapter creates an ImageView
 * per page that loads its URL with ImageLoader and reports clicks to the listener.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：按地址加载图片，左右滑动或每隔几秒自动切到下一张（最后一张后回到第一张），底部圆点指示当前图片。
 */
public class SlideShowView extends FrameLayout {

    // 自动切换间隔，毫秒
    private static final long INTERVAL = 3000;

    private final ViewPager mViewPager;
    private final LinearLayout mDotLayout;
    private final TextView mTitleText;

    /**
     * Replaced with an empty list when setImageUris gets null, so the adapter and the task can
     * always read its size.
     */
    private List<String> mImageUrls = new ArrayList<String>();
    private List<String> mImageTitles;
    private ImageCycleViewListener mListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True only between attach and detach. startPlay posts nothing while it is false.
     */
    private boolean mAttached;

    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one image, the task stops without reposting.
            if (mImageUrls.size() > 1) {
                // Wraps after the last image. With 3 images, item 2 goes to (2+1)%3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageUrls.size());
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTitleText = new TextView(context);
        mTitleText.setTextColor(0xFFFFFFFF);
        mTitleText.setTextSize(14);
        mTitleText.setVisibility(View.GONE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT);
        titleParams.setMargins((int) (10 * density), 0, 0, (int) (6 * density));
        addView(mTitleText, titleParams);

        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = (int) (8 * density);
        addView(mDotLayout, dotParams);

        // Manual swipes only update the dots and title. They do not reset the timer.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * 设置轮播图片。imageUrls 为 null 时什么也不显示；imageTitles 不为 null 时在左下角显示对应的标题。
     */
    public void setImageUris(List<String> imageUrls, List<String> imageTitles, ImageCycleViewListener listener) {
        // A null list becomes empty, so no dots or pages are shown and play does not start.
        mImageUrls = imageUrls != null ? imageUrls : new ArrayList<String>();
        mImageTitles = imageTitles;
        mListener = listener;

        float density = getResources().getDisplayMetrics().density;
        int dotSize = (int) (8 * density);
        mDotLayout.removeAllViews();
        for (int i = 0; i < mImageUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Each 8dp dot gets 4dp on both sides.
            lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            mDotLayout.addView(dot, lp);
        }
        // A new adapter replaces every page built for the previous list.
        mViewPager.setAdapter(new SlidePagerAdapter());
        mViewPager.setCurrentItem(0);
        // Sets the first dot and title explicitly rather than waiting for a page change.
        selectDot(0);
        startPlay();
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            // Each pass gives every dot a new oval: white for the current image, half-transparent
            // white for the rest.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            mDotLayout.getChildAt(i).setBackground(circle);
        }
        // The title shows only when one exists at this index. A titles list shorter than the URLs
        // hides it for the remaining images.
        if (mImageTitles != null && position < mImageTitles.size()) {
            mTitleText.setText(mImageTitles.get(position));
            mTitleText.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
    }

    private void startPlay() {
        // Removing any pending task first keeps at most one queued, whether this is called from
        // setImageUris or on attach.
        mHandler.removeCallbacks(mPlayTask);
        if (mAttached && mImageUrls.size() > 1) {
            mHandler.postDelayed(mPlayTask, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Auto play runs only while the view is on screen.
        mAttached = false;
        mHandler.removeCallbacks(mPlayTask);
        super.onDetachedFromWindow();
    }

    private class SlidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new ImageView, and its click handler captures this page's position.
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(position, imageView);
                    }
                }
            });
            // The Universal Image Loader singleton loads the image for this URL into the view.
            ImageLoader.getInstance().displayImage(mImageUrls.get(position), imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 图片点击回调：position 为图片序号（从 0 开始）。
     */
    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }
}
