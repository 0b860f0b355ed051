/*
 * Shows a list of classes through a ClassAdater, together with confirm and cancel buttons, under
 * the title 布置作业. initViews looks up the views, and bindEvents attaches click listeners to both
 * buttons. initDatas sets the title and builds the adapter from classList, so it relies on the
 * list view found in initViews.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ClassAdater;
import com.pribelio.ebag.teacher.bean.ClazzList;

import java.util.ArrayList;

public class ReleaseTaskActivity extends BaseActivity {

    private TextView release_text;
    private ListView class_list;
    private Button confirm_btn;
    private Button cancel_btn;
    private ClassAdater classAdater;
    private String flag;
    private ArrayList<ClazzList> classList;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.release_task_layout;
    }

    @Override
    protected void initViews() {
        release_text = (TextView) findViewById(R.id.release_text);
        class_list = (ListView) findViewById(R.id.class_list);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
    }

    @Override
    protected void bindEvents() {
        // Each button gets its own listener instance; both route clicks through a switch on the
        // view id.
        confirm_btn.setOnClickListener(new mOnClickListener());
        cancel_btn.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        setTitle("布置作业");
        classAdater = new ClassAdater(mContext, classList);
        class_list.setAdapter(classAdater);
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
