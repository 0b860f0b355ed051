/*
 * Shows a titled list of questions in the layout's shiti_list view through ShiTiAdapter, handing
 * the adapter the list field and a click listener. The listener's switch has only a default
 * branch, so clicks it receives change nothing.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.ListView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ShiTiAdapter;
import com.pribelio.ebag.teacher.bean.ShiTi;

import java.util.ArrayList;

public class CuoTiDetailActivity extends BaseActivity {

	private ListView cuoti_List;
	private ArrayList<ShiTi> list;
	private ShiTiAdapter adapter;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.cuoti_detail_layout;
	}

	@Override
	protected void initViews() {
		cuoti_List = (ListView) findViewById(R.id.shiti_list);
	}

	@Override
	protected void bindEvents() {

	}

	@Override
	protected void initDatas() {
		setTitle("我的错题");
		adapter = new ShiTiAdapter(mContext, list, new mOnClickListener());
		cuoti_List.setAdapter(adapter);
	}

	@Override
	protected boolean setImmersionType() {

		return true;

	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	}

}
