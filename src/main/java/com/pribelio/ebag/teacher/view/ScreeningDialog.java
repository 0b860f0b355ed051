/*
 * Builds a full-screen filter popup from `screening_pop_layout`. For each entry of `fList`, the
 * constructor adds a heading with the filter's type and a two-column grid. The grid's
 * `ScreeningAdapter` is given the filter's index and its condition list, and the adapter is stored
 * in `screeningAdapters` in the same order. Checkbox changes inside the grids reach
 * `mOnCheckedChangeListener`, which reads the grid and item indexes from the button's tag.
 * `showPop` and `dismissPop` act only when the window is not already in the target state, so
 * repeated calls are harmless.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.ScreeningAdapter;
import com.pribelio.ebag.teacher.bean.Filter;
import com.pribelio.ebag.teacher.custom.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreeningDialog extends PopupWindow {

	private View mView;
	private Context mContext;
	/**
	 * One adapter per filter: index i here matches index i in `fList` and the adapter position set
	 * on that adapter.
	 */
	private ArrayList<ScreeningAdapter> screeningAdapters;
	private LinearLayout conditions_layout;
	private TextView reset_text, confirm_text;
	private ArrayList<Filter> fList;
	
	public ScreeningDialog(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.screening_pop_layout, null);

		conditions_layout = (LinearLayout) mView.findViewById(R.id.conditions_layout);
		reset_text = (TextView) mView.findViewById(R.id.reset_text);
		confirm_text = (TextView) mView.findViewById(R.id.confirm_text);
		
		screeningAdapters = new ArrayList<ScreeningAdapter>();
		fList = new ArrayList<Filter>();
		// Headings and grids are added in pairs, so `conditions_layout` holds heading, grid,
		// heading, grid in filter order.
		for (int i = 0; i < fList.size(); i++) {

			TextView textView = new TextView(mContext);
			textView.setText(fList.get(i).getType());
			textView.setTextSize(18);
			textView.setTextColor(Color.BLACK);
			textView.setPadding(45, 0, 0, 0);
			ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewLayoutParams);
			conditions_layout.addView(textView);

			MyGridView gridView = new MyGridView(mContext);
			// Each adapter gets its own listener instance, but every instance reads only the tag
			// of the button that changed.
			ScreeningAdapter attributeAdapter = new ScreeningAdapter( mContext, new mOnCheckedChangeListener());
			screeningAdapters.add(attributeAdapter);
			// Grid height grows with the condition count using integer division. For example, 7
			// conditions give (7/3)*40+40 = 120 pixels and 2 conditions give 0*40+40 = 40.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (fList.get(i)
							.getConditions().size() / 3) * 40 + 40);
			gridView.setNumColumns(2);
			gridView.setColumnWidth(150);
			gridView.setLayoutParams(lp);
			gridView.setPadding(10, 0, 0, 0);
			gridView.setAdapter(attributeAdapter);
			conditions_layout.addView(gridView);
			// Position and list are set after `setAdapter`, so `notifyDataSetChanged` is what
			// makes the grid show the conditions.
			attributeAdapter.setAdapterPosition(i);
			attributeAdapter.setcList(fList.get(i).getConditions());
			attributeAdapter.notifyDataSetChanged();
		}
		reset_text.setOnClickListener(new mOnClickListener());
		confirm_text.setOnClickListener(new mOnClickListener());
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/**
	 * 
	 * pop显示
	 * 
	 * 
	 */
	public void showPop(View v) {
		if (!isShowing()) {
			// Only a 480×800 screen uses the larger `layout_x_30` vertical offset below the
			// anchor; every other size uses `layout_x_20`.
			if(CloudBagApplication.SCREEN_WIDTH == 480 && CloudBagApplication.SCREEN_HEIGHT == 800){
				showAsDropDown(v, 0, (int) mContext.getResources().getDimension(R.dimen.layout_x_30));
			}else{
				showAsDropDown(v, 0, (int) mContext.getResources().getDimension(R.dimen.layout_x_20));
			}
		}

	}

	public void dismissPop() {
		if (isShowing()) {
			dismiss();
		}
	}

	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			}
		}
	}
	
	private class mOnCheckedChangeListener implements
			android.widget.CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
			
			@SuppressWarnings("unchecked")
			HashMap<String, Object> data = (HashMap<String, Object>) buttonView.getTag();
			int adapterPosition = (Integer) data.get("adapterPosition");
			int attrPosition = (Integer) data.get("attrPosition");
			
			
		}
	}
}
