/*
 * Shows the titled screen from activity_myteacher_layout without looking up views, binding
 * listeners or loading data.
 */
package com.pribelio.ebag.teacher.activity.more;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

/**
 * 我的老师
 */
public class MyTeacherActivity extends BaseActivity {

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_myteacher_layout;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        // The title is the only thing this screen sets up, since initViews and bindEvents are
        // empty.
        setTitle("我的老师");
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }
}
