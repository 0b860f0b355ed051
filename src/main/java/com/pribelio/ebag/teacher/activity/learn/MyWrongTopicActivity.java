/*
 * Shows the subject entries of the wrong-question book and opens the wrong-question list from some
 * of them. initViews looks up nine subject layouts. bindEvents gives each layout its own instance
 * of the stateless mOnClickListener, and the listener switches on the id of the clicked view.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.LinearLayout;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.util.IntentUtils;

/**
 * 我的错题本界面
 */
public class MyWrongTopicActivity extends BaseActivity {

    private LinearLayout chinese_ll;
    private LinearLayout math_ll;
    private LinearLayout english_ll;
    private LinearLayout political_ll;
    private LinearLayout history_ll;
    private LinearLayout geographic_ll;
    private LinearLayout physical_ll;
    private LinearLayout chemical_ll;
    private LinearLayout biological_ll;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_mywrongtopic_layout;
    }

    @Override
    protected void initViews() {
        chinese_ll = (LinearLayout) findViewById(R.id.chinese_ll);
        math_ll = (LinearLayout) findViewById(R.id.math_ll);
        english_ll = (LinearLayout) findViewById(R.id.english_ll);
        political_ll = (LinearLayout) findViewById(R.id.political_ll);
        history_ll = (LinearLayout) findViewById(R.id.history_ll);
        geographic_ll = (LinearLayout) findViewById(R.id.geographic_ll);
        physical_ll = (LinearLayout) findViewById(R.id.physical_ll);
        chemical_ll = (LinearLayout) findViewById(R.id.chemical_ll);
        biological_ll = (LinearLayout) findViewById(R.id.biological_ll);
    }

    @Override
    protected void bindEvents() {
        // Separate instances per view behave the same, because the listener holds no state.
        chinese_ll.setOnClickListener(new mOnClickListener());
        math_ll.setOnClickListener(new mOnClickListener());
        english_ll.setOnClickListener(new mOnClickListener());
        political_ll.setOnClickListener(new mOnClickListener());
        history_ll.setOnClickListener(new mOnClickListener());
        geographic_ll.setOnClickListener(new mOnClickListener());
        physical_ll.setOnClickListener(new mOnClickListener());
        chemical_ll.setOnClickListener(new mOnClickListener());
        biological_ll.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        setTitle("我的错题");
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only chinese_ll and math_ll have cases. Clicks on the other seven layouts match no
            // case and do nothing.
            switch (view.getId()) {
                case R.id.chinese_ll:
                    // Both subjects open the same screen, and this call passes no name-value pairs
                    // to tell them apart.
                    IntentUtils.start_activity(mContext, MyCuoTiActivity.class);
                    break;
                case R.id.math_ll:
                    IntentUtils.start_activity(mContext, MyCuoTiActivity.class);
                    break;
            }
        }
    }
}
