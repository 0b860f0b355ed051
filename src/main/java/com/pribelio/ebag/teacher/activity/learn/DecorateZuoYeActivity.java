/*
 * Inflates decorate_zuoye_layout and looks up its zuoye_list and add_img views; bindEvents and
 * initDatas are empty, so the screen shows only what the layout itself defines.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.widget.ImageView;
import android.widget.ListView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

public class DecorateZuoYeActivity extends BaseActivity {

	private ListView zuoye_list;
	private ImageView add_img;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.decorate_zuoye_layout;
	}

	@Override
	protected void initViews() {
		zuoye_list = (ListView) findViewById(R.id.zuoye_list);
		add_img = (ImageView) findViewById(R.id.add_img);
	}

	@Override
	protected void bindEvents() {
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected boolean setImmersionType() {

		return true;

	}
}
