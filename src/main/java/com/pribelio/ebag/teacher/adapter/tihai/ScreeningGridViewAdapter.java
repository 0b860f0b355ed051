/*
 * Shows one checkbox cell per Condition in a single filter row. The label comes from keyName, and
 * the checked state is rebuilt from a static selectMap. That map belongs to ScreeningTiKuActivity
 * when the context is one, and to ScreeningActivity otherwise. While the state is reset the shared
 * listener is detached, then put back. Each checkbox is tagged "row,cell" so one listener can find
 * which option was tapped.
 */
package com.pribelio.ebag.teacher.adapter.tihai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.tihai.ScreeningActivity;
import com.pribelio.ebag.teacher.activity.tihai.ScreeningTiKuActivity;
import com.pribelio.ebag.teacher.bean.Condition;

import java.util.ArrayList;
import java.util.Iterator;

public class ScreeningGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Condition> clist;
	/**
	 * One listener is shared by every cell of every row; it tells cells apart only by the checkbox
	 * tag.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
	/**
	 * The index of this row in the outer filter list; it becomes the first part of each cell's
	 * tag.
	 */
	private int adapterPosition;
	/** keyGroup of the row (grade, question_level, ...): the selectMap key whose value this row shows. */
	private String group;

	public ScreeningGridViewAdapter(Context context,ArrayList<Condition> clist,CompoundButton.OnCheckedChangeListener mCheckedChangeListener,int adapterPosition,String group) {
		this.context = context;
		this.clist = clist;
		this.mCheckedChangeListener = mCheckedChangeListener;
		this.adapterPosition = adapterPosition;
		this.group = group;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so getView is never asked for a position.
		return clist == null ? 0 : clist.size();
	}

	@Override
	public Object getItem(int position) {
		return clist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.type_gridview_layout, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
        if (clist != null) {
			holder.text_cb.setText(clist.get(position).keyName);
			// Detaching first means the reset and reapplied check state below do not call the
			// shared listener. Without it, a recycled checkbox would report a change the user
			// never made.
			holder.text_cb.setOnCheckedChangeListener(null);
			holder.text_cb.setChecked(false);
			Iterator iterator;
			// The context's type chooses which activity's static map holds the current choices;
			// any context that is not a ScreeningTiKuActivity reads ScreeningActivity.selectMap.
			if (context instanceof ScreeningTiKuActivity) {
				if (ScreeningTiKuActivity.selectMap!=null) {
					iterator = ScreeningTiKuActivity.selectMap.keySet().iterator();
					// A cell is checked if the value kept under its row's group equals its keyValue
					// (grade and question_level share values such as "1"). keyValue must not be null,
					// since equals is called on it.
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						String filterNumber = ScreeningTiKuActivity.selectMap.get(key);
						if (key.equals(group) && clist.get(position).keyValue.equals(filterNumber)) {
							holder.text_cb.setChecked(true);
							break;
						}
					}
				}else {
					holder.text_cb.setChecked(false);
				}
			}else {
				// Same matching rule as above, applied to ScreeningActivity's map; a null map
				// leaves every cell unchecked.
				if (ScreeningActivity.selectMap!=null) {
					iterator = ScreeningActivity.selectMap.keySet().iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						String filterNumber = ScreeningActivity.selectMap.get(key);
						if (key.equals(group) && clist.get(position).keyValue.equals(filterNumber)) {
							holder.text_cb.setChecked(true);
							break;
						}
					}
				}else {
					holder.text_cb.setChecked(false);
				}
			}

			// For example, the fourth cell of the row at outer index 2 gets the tag "2,3", which
			// the listener can split on the comma.
			holder.text_cb.setTag(adapterPosition+","+position);
			// Reattached only after the state is final, so from here on only user taps reach the
			// listener.
			holder.text_cb.setOnCheckedChangeListener(mCheckedChangeListener);
		}
		return convertView;
	}

	public class Holder {
		public CheckBox text_cb;

		private Holder(View v) {
			text_cb = (CheckBox) v.findViewById(R.id.text_cb);
		}
	}
}
