/*
 * Shows create_number_layout with setImmersionType returning false, and looks up its button and
 * grid view in initViews so that bindEvents can attach a click listener to the button.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

public class CreateNumberActivity extends BaseActivity {
    private Button button;
    private GridView gridView;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.create_number_layout;
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    protected void initViews() {
        // bindEvents dereferences button, so initViews must run before it.
        button = (Button) findViewById(R.id.number_but);
        gridView = (GridView) findViewById(R.id.create_number_gridview);
    }

    @Override
    protected void bindEvents() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void initDatas() {
    }
}
