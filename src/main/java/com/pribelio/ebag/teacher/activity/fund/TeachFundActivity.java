/*
 * Sets up the fund home screen. initViews configures a vertical marquee with the fixed datas
 * strings in black 15 sp text, starts it scrolling, and finds the slide show. initDatas then hands
 * the slide show imageUrlList with an image click handler that does nothing. onDestroy stops the
 * marquee scroll after the superclass teardown.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.SlideShowView;
import com.pribelio.ebag.teacher.view.VerticalMarqueeView;

import java.util.ArrayList;

/**
 * 教研基金首页
 */
public class TeachFundActivity extends BaseActivity{
    private LinearLayout mContainer;
    private SlideShowView mSlideShowView;
    private LinearLayout ll_whitepoints;
    private View v_greenpoint;
    private VerticalMarqueeView vmView;

    private ArrayList<String> imageUrlList;
    // 测试数据
    String[] datas = {"南海又开始动荡了", "菲律宾到处都在肇事",
            "这次为了一张审判废纸，菲律宾投入了多少成本呢", "测试数据4",
            "测试数据5为了长度不一样", "就把这条当做测试数据吧"};
    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_teach_fund;
    }

    @Override
    protected void initViews() {
        setTitle("云币中心");
        vmView = (VerticalMarqueeView) findViewById(R.id.vmView);
        // The text size is converted from 15 sp to pixels for the device's font scale before being
        // passed in.
        vmView.color(Color.BLACK).textSize(sp2px(this, 15)).datas(datas)
                .commit();
        vmView.startScroll();
        mContainer=(LinearLayout)findViewById(R.id.teach_fund_ll_container);
        mSlideShowView=(SlideShowView)findViewById(R.id.slideview);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        mSlideShowView.setImageUris(imageUrlList,null,new SlideShowView.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position, View imageView) {

            }
        });
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /**
     * 转换sp为px
     */
    private int sp2px(Context context, int sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel; e.g. 15 sp at
        // scaledDensity 1.5 is 22.5, plus 0.5 gives 23.0, which becomes 23.
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * 停止滚动
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        vmView.stopScroll();
    }
}
