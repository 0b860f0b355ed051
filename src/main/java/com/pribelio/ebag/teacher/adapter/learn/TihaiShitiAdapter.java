/*
 * Lists questions from a question bank so a teacher can pick them for homework or an exam paper.
 * The adapter owns slist, which addItem fills, clearAll empties and setSlist replaces. It also
 * holds selectList, the current picks, which getView checks against each question to label its add
 * button. The flag given at construction picks the wording: "zuoye" for homework, "shijuan" for a
 * paper. Nothing here refreshes the view, so after changing either list the caller invokes
 * notifyDataSetChanged for the labels to follow.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ShiTi;

import java.util.ArrayList;

public class TihaiShitiAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ShiTi> slist;
	private ArrayList<ShiTi> selectList;
	private View.OnClickListener mOnClickListener;
	/**
	 * Only "zuoye" and "shijuan" change the add button. Any other value leaves its label and
	 * background as the layout or a previous bind set them.
	 */
	private String flag;
	
	public ArrayList<ShiTi> getSelectList() {
		return selectList;
	}

	public void setSelectList(ArrayList<ShiTi> selectList) {
		this.selectList = selectList;
	}

	public TihaiShitiAdapter(Context mContext,View.OnClickListener mOnClickListener,String flag) {
		this.mContext = mContext;
		this.mOnClickListener=mOnClickListener;
		this.flag=flag;
		// Both lists start empty rather than null, so addItem, getView and the selection check
		// work before any setter is called.
		this.slist=new ArrayList<ShiTi>();
		this.selectList=new ArrayList<ShiTi>();
	}
	public void addItem(ShiTi st){
		slist.add(st);
	}
	public void clearAll(){
		slist.clear();
	}
	
	public void setSlist(ArrayList<ShiTi> slist) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tihai_shiti_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (slist.size() > 0) {
			holder.topic_text.setText(Html.fromHtml(slist.get(position).topic));
			
			if(TextUtils.isEmpty(slist.get(position).analytical)||slist.get(position).analytical.equals("null")){
				holder.check_parsing_btn.setText("暂无解析");
				holder.check_parsing_btn.setEnabled(false);
				holder.check_parsing_btn.setBackgroundResource(R.drawable.gray_selector);
			}else{
				holder.parsing_text.setText(slist.get(position).analytical);
				holder.check_parsing_btn.setText("查看解析");
				holder.check_parsing_btn.setEnabled(true);
				holder.check_parsing_btn.setBackgroundResource(R.drawable.login_selector);
			}
			// parsing_text carries the row position and is itself the analysis button's tag. From
			// the one clicked button the listener can therefore reach both the text view and the
			// question index.
			holder.parsing_text.setTag(position);
			holder.check_parsing_btn.setTag(holder.parsing_text);
			holder.check_parsing_btn.setOnClickListener(mOnClickListener);
			
			// The tag is the position, not the id, so the listener looks the question up in slist.
			// The index holds only for the list the adapter currently has.
			holder.add_task_btn.setTag(position);
			holder.add_task_btn.setOnClickListener(mOnClickListener);
			
			if(flag.equals("zuoye")){
				// contains matches through ShiTi.equals, so the picks in selectList must be the
				// same objects as those in slist, or equal by that method, for the button to show
				// "remove".
				if(selectList.contains(slist.get(position))){
					holder.add_task_btn.setText("移出作业");
					holder.add_task_btn.setBackgroundResource(R.drawable.gray_selector);
				}else{
					holder.add_task_btn.setText("加入作业");
					holder.add_task_btn.setBackgroundResource(R.drawable.login_selector);
				}
			}else if(flag.equals("shijuan")){
				if(selectList.contains(slist.get(position))){
					holder.add_task_btn.setText("移出试卷");
					holder.add_task_btn.setBackgroundResource(R.drawable.gray_selector);
				}else{
					holder.add_task_btn.setText("加入试卷");
					holder.add_task_btn.setBackgroundResource(R.drawable.login_selector);
				}
			}
		}
		return convertView;
	}
	class Holder {
		TextView topic_text;
		TextView parsing_text;
		Button check_parsing_btn;
		Button add_task_btn;

		public Holder(View v) {
			topic_text = (TextView) v.findViewById(R.id.topic_text);
			parsing_text = (TextView) v.findViewById(R.id.parsing_text);
			check_parsing_btn = (Button) v.findViewById(R.id.check_parsing_btn);
			add_task_btn = (Button) v.findViewById(R.id.add_task_btn);
		}
	}

}
