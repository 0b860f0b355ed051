/*
 * Shows a list of homework items by title, reusing the my_task_item row layout that
 * ShiJuanManageAdapter also uses. The layout's collect button is hidden on each bound row, so
 * these rows offer no button and the adapter takes no click listener. The list comes from the
 * constructor or from setZuoYelist. After replacing it, callers refresh the view with
 * notifyDataSetChanged.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Zuoye;

import java.util.ArrayList;

public class ZuoYeAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<Zuoye> zuoYelist;
	
	public void setZuoYelist(ArrayList<Zuoye> zuoYelist) {
		this.zuoYelist = zuoYelist;
	}

	public ZuoYeAdapter(Context mContext,ArrayList<Zuoye> zuoYelist) {
		this.mContext=mContext;
		this.zuoYelist=zuoYelist;
	}
	
	
	@Override
	public int getCount() {
		return zuoYelist==null?0:zuoYelist.size();
	}

	@Override
	public Object getItem(int position) {
		return zuoYelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_task_item, null);
			holder=new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder=(Holder) convertView.getTag();
		}
		
		if(zuoYelist!=null && zuoYelist.size()>0){
			holder.name_text.setText(zuoYelist.get(position).title);
			// Homework rows have no collect action, so the button that the shared layout provides
			// for papers is hidden.
			holder.collect_btn.setVisibility(View.GONE);
		}
		return convertView;
	}
	class Holder {
		TextView name_text;
		Button collect_btn;

		public Holder(View v) {
			name_text = (TextView) v.findViewById(R.id.task_name_text);
			collect_btn = (Button) v.findViewById(R.id.collect_btn);
		}
	}

}
