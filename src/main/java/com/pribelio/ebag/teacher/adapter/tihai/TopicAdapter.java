/*
 * Lists question types, one row per inner list of ShiTi. The row label comes from the questionType
 * of the first item in the inner list, mapped to a display name by getType. The count shown is the
 * size of that inner list. Rows whose inner list is null or empty leave their texts untouched.
 */
package com.pribelio.ebag.teacher.adapter.tihai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ShiTi;

import java.util.ArrayList;

/**
 * 题型列表adapter
 */
public class TopicAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each inner list is expected to hold questions of one type, since only its first element
	 * decides the label; null until setSlist is called.
	 */
	private ArrayList<ArrayList<ShiTi>> slist;

	public TopicAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setSlist(ArrayList<ArrayList<ShiTi>> slist) {
		this.slist = slist;
	}

	@Override
	public int getCount() {
		return slist == null ? 0 : slist.size();
	}

	@Override
	public Object getItem(int position) {
		return slist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.select_topic_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// getCount returns 0 for a null outer list, so this check is only reached with a non-null
		// list.
		if (slist.size() > 0
				&& slist.get(position) != null
				&& slist.get(position).size() > 0) {
			holder.question_type_text.setText(getType(slist.get(position).get(0).questionType));
			// The number is the inner list's size as text; for example, three questions show "3".
			holder.question_num_text.setText(slist.get(position).size() + "");
		}
		return convertView;
	}

	class Holder {
		TextView question_type_text;
		TextView question_num_text;

		public Holder(View v) {
			this.question_type_text = (TextView) v
					.findViewById(R.id.question_type_text);
			this.question_num_text = (TextView) v
					.findViewById(R.id.question_num_text);
		}
	}

	/**
	 * Maps a short type code to its display name. An unknown code is returned as it is, so "xyz"
	 * shows "xyz". The code must not be null, since equals is called on it.
	 */
	private String getType(String type) {
		String typeString = null;
		if (type.equals("dx")) {
			typeString = "单选";
		} else if (type.equals("dxs")) {
			typeString = "多选";

		} else if (type.equals("tk")) {
			typeString = "填空";

		} else if (type.equals("pd")) {
			typeString = "判断";

		} else if (type.equals("yy")) {
			typeString = "应用";

		} else if (type.equals("zw")) {
			typeString = "作文";

		} else {
			typeString = type;
		}
		return typeString;
	}
	
}
