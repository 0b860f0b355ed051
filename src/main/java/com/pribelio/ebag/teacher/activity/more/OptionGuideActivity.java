/*
 * Menu screen for the operation guide. It sets its title and registers itself as the click
 * listener in initViews, then routes taps on two entries to separate guide screens: one for
 * binding a child, one for joining a class.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.content.Intent;
import android.view.View;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

public class OptionGuideActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_guide_option;
    }

    @Override
    protected void initViews() {

        setTitle("操作指南");

        findViewById(R.id.guide_bind_kid).setOnClickListener(this);
        findViewById(R.id.guide_join_class).setOnClickListener(this);

    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Only the two ids registered in initViews start an
        // activity; any other id is ignored.
        switch (v.getId()) {
            case R.id.guide_bind_kid:
                startActivity(new Intent(this, GuideBindKidActivity.class));
                break;
            case R.id.guide_join_class:
                startActivity(new Intent(this, GuideJoinClassActivity.class));
                break;
            default:
                break;
        }
    }
}
