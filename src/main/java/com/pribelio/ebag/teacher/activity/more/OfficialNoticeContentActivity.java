/*
 * Shows one notice passed in by the launching Intent: a non-empty "title" extra replaces the
 * screen title and the "content" extra fills the text view. The screen has no events and makes no
 * network calls.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.text.TextUtils;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

public class OfficialNoticeContentActivity extends BaseActivity {
    private TextView contentText;
    private String title;
    @Override
    protected int getInflateLayoutId() {
        return R.layout.officialnoticecontent_layout;
    }

    @Override
    protected void initViews() {
        contentText= (TextView) findViewById(R.id.notice_edt);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        // If the title is empty or missing, the screen keeps its default title. The content is
        // passed to the view unchanged, so contentText must already be bound when this runs.
        title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            setTitle(title);
        }
        String content=getIntent().getStringExtra("content");
        contentText.setText(content);
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

}
