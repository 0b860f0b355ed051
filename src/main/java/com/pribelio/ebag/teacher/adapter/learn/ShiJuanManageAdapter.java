/*
 * Feeds a list view with one row per ShiJuan, showing its title and a collect button. The list is
 * supplied after construction through setShijuanlist, and getCount reports zero until then. The
 * setter only swaps the reference, so the caller calls notifyDataSetChanged afterwards. Every
 * row's button shares the one click listener passed to the constructor, which tells rows apart by
 * the ShiJuan id stored as the button's tag.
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
import com.pribelio.ebag.teacher.bean.ShiJuan;

import java.util.ArrayList;

/**
 * 试卷管理适配器
 */
public class ShiJuanManageAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<ShiJuan> shijuanlist;
	private View.OnClickListener mOnClickListener;
	public ShiJuanManageAdapter(Context context,View.OnClickListener mOnClickListener) {
		super();
		this.context = context;
		this.mOnClickListener=mOnClickListener;
	}

	public void setShijuanlist(ArrayList<ShiJuan> shijuanlist) {
		this.shijuanlist = shijuanlist;
	}
	@Override
	public int getCount() {
		return shijuanlist==null?0:shijuanlist.size();
	}

	@Override
	public Object getItem(int position) {
		return shijuanlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// A new row is inflated only when the list offers no recycled view, and its Holder is
			// kept as the view's tag so later binds skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.my_task_item, null);
			holder=new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder=(Holder) convertView.getTag();
		}
		if(shijuanlist.size()>0){
			holder.name_text.setText(shijuanlist.get(position).title);
			
			// When isFavorite is "Y" the button is disabled and grayed so the paper can't be
			// collected twice. Any other value re-enables it, which matters because a recycled row
			// may still hold the disabled state of another item.
			if(shijuanlist.get(position).isFavorite.equals("Y")){
				holder.collect_btn.setText("已收藏");
				holder.collect_btn.setEnabled(false);
				holder.collect_btn.setBackgroundResource(R.drawable.gray_selector);
			}else{
				holder.collect_btn.setText("收藏");
				holder.collect_btn.setEnabled(true);
				holder.collect_btn.setBackgroundResource(R.drawable.login_selector);
			}
			// The tag carries the item id, so the shared listener reads getTag() on the clicked
			// button to learn which paper to collect.
			holder.collect_btn.setTag(shijuanlist.get(position).id);
			holder.collect_btn.setOnClickListener(mOnClickListener);
			
		}
		return convertView;
	}
	class Holder{
		TextView name_text;
		TextView date_text;
		Button collect_btn;
		public Holder(View v){
			name_text=(TextView) v.findViewById(R.id.task_name_text);
			date_text=(TextView) v.findViewById(R.id.date_text);
			collect_btn=(Button) v.findViewById(R.id.collect_btn);
		}
	}

}
