/*
 * Shows the user's collected items in three swipeable pages, one fragment each, under three text
 * tabs with a sliding cursor image. Tapping a tab selects its page. Selecting a page, by tap or by
 * swipe, recolours the tabs and slides the cursor from the previous tab to the new one.
 * InitImageView must run before the page-change listener is built, because that listener computes
 * its step from offset and bmpW when it is created.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.BaseFragmentActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseFragmentActivity{
    private ViewPager viewPager;
    private TextView tab1, tab2, tab3;
    private ImageView imageView;// 动画图片
    private int offset = 0;// 动画图片偏移量
    /**
     * Index of the tab the cursor sits under; onPageSelected animates from it and then updates it.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度
    private List<BaseFragment> fragments;
    private static final int pageSize = 3;
    private int selectedColor;
    private int unSelectedColor;
    /**
     * 标识进入该Activity的入口值
     */
    private String flag ;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_mycollect_layout;
    }

    @Override
    protected void initViews() {
        // Value passed by the opening screen; it is null when the extra is absent.
        flag = getIntent().getStringExtra("flag");
        selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
        unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);
        tab1 = (TextView) findViewById(R.id.collect_tab1);
        tab2 = (TextView) findViewById(R.id.collect_tab2);
        tab3 = (TextView) findViewById(R.id.collect_tab3);
        imageView = (ImageView) findViewById(R.id.cursor2);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        // 初始化动画
        InitImageView();

    }

    @Override
    protected void bindEvents() {
        tab1.setOnClickListener(new MyOnClickListener(0));
        tab2.setOnClickListener(new MyOnClickListener(1));
        tab3.setOnClickListener(new MyOnClickListener(2));
    }

    @Override
    protected void initDatas() {
        setTitle("我的收藏");
        tab1.setTextColor(selectedColor);
        tab2.setTextColor(unSelectedColor);
        tab3.setTextColor(unSelectedColor);
        // The fragment order fixes the tab index: 0, 1 and 2 map to tab1, tab2 and tab3 and to
        // MyOnClickListener's index.
        fragments = new ArrayList<>(pageSize);
        fragments.add(new BookFragment());
        fragments.add(new ShiTiFragment());
        fragments.add(new ShiJuanFragment());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // The listener is created here, after InitImageView, so offset and bmpW are already set
        // when its step fields are initialized.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * 初始化动画
     */
    private void InitImageView() {
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tab_selected_bg).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centers the cursor in the first third of the screen. With a 1080-pixel width and a
        // 200-pixel image, the offset is (360 - 200) / 2 = 80.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 头标点击监听
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            // Tapping a tab only recolours the tabs and changes the page. The cursor moves in
            // onPageSelected, which also repeats these colours when the page actually changes.
            switch (index) {
                case 0:
                    tab1.setTextColor(selectedColor);
                    tab2.setTextColor(unSelectedColor);
                    tab3.setTextColor(unSelectedColor);
                    break;
                case 1:
                    tab2.setTextColor(selectedColor);
                    tab1.setTextColor(unSelectedColor);
                    tab3.setTextColor(unSelectedColor);
                    break;
                case 2:
                    tab3.setTextColor(selectedColor);
                    tab2.setTextColor(unSelectedColor);
                    tab1.setTextColor(unSelectedColor);
                    break;
            }
            viewPager.setCurrentItem(index);
        }
    }


    /**
     * ViewPager页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * One tab step is the image plus its margin on both sides: 80 * 2 + 200 = 360, a third of
         * a 1080-pixel screen. Integer rounding in offset can leave it a pixel short of a third.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int index) {
            // Slides the cursor from the old tab's x position to the new one's. Going from tab 0
            // to tab 2 moves it from 0 to 720 pixels, and setFillAfter keeps it at the end because
            // the animation does not move the view itself.
            Animation animation = new TranslateAnimation(one * currIndex, one
                    * index, 0, 0);
            currIndex = index;
            animation.setFillAfter(true);
            animation.setDuration(300);
            imageView.startAnimation(animation);
            switch (index) {
                case 0:
                    tab1.setTextColor(selectedColor);
                    tab2.setTextColor(unSelectedColor);
                    tab3.setTextColor(unSelectedColor);
                    break;
                case 1:
                    tab2.setTextColor(selectedColor);
                    tab1.setTextColor(unSelectedColor);
                    tab3.setTextColor(unSelectedColor);
                    break;
                case 2:
                    tab3.setTextColor(selectedColor);
                    tab2.setTextColor(unSelectedColor);
                    tab1.setTextColor(unSelectedColor);
                    break;
            }
        }
    }
}
