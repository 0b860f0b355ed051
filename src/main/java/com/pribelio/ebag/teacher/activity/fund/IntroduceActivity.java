/*
 * Shows a titled block of introduction text passed in by the launching screen. The title bar is
 * recoloured, the intent's "title" extra becomes the screen title, and its "introduce" extra fills
 * the text view.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

/**
 * 项目介绍Activity
 */
public class IntroduceActivity extends BaseActivity{
    private TextView mTv_introduce;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_introduce;
    }

    @Override
    protected void initViews() {
        RelativeLayout layout_titleBar = (RelativeLayout) findViewById(R.id.titleBarView);
        layout_titleBar.setBackgroundColor(Color.parseColor("#4a4a4a"));
        mTv_introduce=(TextView)findViewById(R.id.tv_introduce);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        Intent intent=getIntent();
        setTitle(intent.getStringExtra("title"));
        String content =intent.getStringExtra("introduce");
        // A null or empty "introduce" extra leaves whatever text the layout already gives the
        // view.
        if (!TextUtils.isEmpty(content)) {
            mTv_introduce.setText(content);
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }
}
