/*
 * Shows a list of children with a name and sex in each row, reusing inflated views through a
 * Holder tag.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Child;

import java.util.ArrayList;

public class ChildAdapter extends BaseAdapter{
	private ArrayList<Child> ChildList;
	private Context mContext;
	
	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must call it
	 * before the list view reflects the change.
	 */
	public void setChildList(ArrayList<Child> childList) {
		ChildList = childList;
	}

	public ChildAdapter(Context context,ArrayList<Child> list) {
		this.mContext = context;
		this.ChildList = list;
	}

	
	@Override
	public int getCount() {
		// A null list, whether from the constructor or the setter, shows no rows.
		return ChildList==null?0:ChildList.size();
	}

	@Override
	public Object getItem(int position) {
		return ChildList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mychild_item, null);
			holder = new Holder(convertView) ;
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// The name and sex fields are set on every bind, so recycled rows never show stale text.
		holder.names_text.setText(ChildList.get(position).name);
		holder.sex_text.setText(ChildList.get(position).sex);
		return convertView;
	}
	
	class Holder {
		ImageView head_images;
		TextView names_text;
		TextView sex_text;
		private Holder(View v) {
			head_images = (ImageView) v.findViewById(R.id.head_images);
			names_text = (TextView)v.findViewById(R.id.names_text);
			sex_text = (TextView)v.findViewById(R.id.sex_text);
		}
	}
}
