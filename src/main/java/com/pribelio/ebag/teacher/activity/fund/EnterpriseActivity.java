/*
 * Shows an enterprise's name, introduction and image using only the intent extras "title",
 * "introduce" and "img_path"; apart from loading that image, it makes no request of its own.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.content.Intent;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.RoundImageViewByXfermode;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class EnterpriseActivity extends BaseActivity {

    private RoundImageViewByXfermode mIv_icon;
    private TextView mTv_name, mTv_introduce;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_enterprise;
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    protected void initViews() {
        RelativeLayout layout_titleBar = (RelativeLayout) findViewById(R.id.titleBarView);
        layout_titleBar.setBackgroundColor(Color.parseColor("#4a4a4a"));
        mIv_icon = (RoundImageViewByXfermode) findViewById(R.id.iv_icon);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mTv_introduce = (TextView) findViewById(R.id.tv_introduce);
    }

    /**
     * Left empty because the screen has nothing to click.
     */
    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        // The "title" extra is used twice, as the screen title and as the shown name.
        setTitle(intent.getStringExtra("title"));
        mTv_name.setText(intent.getStringExtra("title"));
        mTv_introduce.setText(intent.getStringExtra("introduce"));
        String path = intent.getStringExtra("img_path");
        // default_image is shown while the image at path loads and stays if the load fails.
        ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.default_image)
                .setFailureDrawableId(R.drawable.default_image).build();
        x.image().bind(mIv_icon, path, options);
    }
}
