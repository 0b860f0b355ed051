/*
 * Shows the coin rule screen opened from the coin center: a fixed layout with its title set in
 * initDatas and no views or events wired.
 */
package com.pribelio.ebag.teacher.activity.more;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

public class YunCoinRuleActivity extends BaseActivity {
    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_yun_coin_rule;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        setTitle("云币说明");
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }
}
