/*
 * Displays the requirement and the text of a question passed in the launching Intent, and a short
 * type code decides which Question fields are shown. Only initViews and initDatas do any work: the
 * first binds two labels and two edit fields, and the second fills them.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;

/**
 * 查看布置详情
 */
public class ArrangeDetailActivity extends BaseActivity {
    private EditText mEdit_demand;
    private EditText mEdit_content;
    private TextView mTv_demand;
    private TextView mTv_content;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_arrange_detail;
    }

    @Override
    protected void initViews() {
        mEdit_demand = (EditText) findViewById(R.id.edit_demand);
        mEdit_content = (EditText) findViewById(R.id.edit_content);
        mTv_demand = (TextView) findViewById(R.id.tv_demand);
        mTv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void bindEvents() {
    }

    /**
     * Expects a "question" extra and a "type" string. For sx, tx and mx the main point is shown;
     * for ld the content is shown; for zw the content row is hidden and only the requirements are
     * shown. Any other type leaves both fields empty under the 内容 heading.
     */
    @Override
    protected void initDatas() {
        Question question = (Question) getIntent().getExtras().get("question");
        String type = getIntent().getStringExtra("type");
        //如果是生字，将标题内容改为生字
        if ("sx".equals(type)) {
            mTv_content.setText("生字");
        }else{
            mTv_content.setText("内容");
        }
        if ("sx".equals(type) || "tx".equals(type) || "mx".equals(type)) {
            mEdit_demand.setText(question.getRequirements());
            mEdit_content.setText(question.getMainPoint());
        }else if ("ld".equals(type)) {
            mEdit_demand.setText(question.getRequirements());
            mEdit_content.setText(question.getContent());
        }else if ("zw".equals(type)) {
            mTv_content.setVisibility(View.GONE);
            mEdit_content.setVisibility(View.GONE);
            mEdit_demand.setText(question.getRequirements());
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

}
