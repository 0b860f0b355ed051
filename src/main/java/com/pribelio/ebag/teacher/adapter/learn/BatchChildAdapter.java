/*
 * Lists assignments not yet graded as numbered rows, each showing how many students have not
 * finished it and when it was set. Each row view is tagged with its BatchStudentExam so click
 * handlers can read the item back from the view.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.BatchStudentExam;

import java.util.List;

public class BatchChildAdapter extends BaseAdapter {

	private Context mContext;
	private List<BatchStudentExam> mList;
	
	public BatchChildAdapter(Context context,List<BatchStudentExam> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// There is no null check here, so mList must be non-null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.homework_group_notcheck_item, null);
		}
		TextView notCheckTask = (TextView)convertView.findViewById(R.id.notcheck_task);//未批改作业序号
		TextView completedNum = (TextView)convertView.findViewById(R.id.complete_num);//已完成人数
		TextView publishTime = (TextView)convertView.findViewById(R.id.publish_time);
		// Rows are numbered from position plus one, so the first row reads 未批改作业1.
		notCheckTask.setText("未批改作业" + (position + 1 ));
		int unFinishCount = mList.get(position).getUnFinishCount();
		// A count of 0 shows "全部已完成". Otherwise the getUnFinishCount value is shown with "人未完成".
		completedNum.setText(unFinishCount == 0?"全部已完成":unFinishCount + "人未完成");
		// Shows characters 5 through 9 of getCreateDate, so that string must be at least ten
		// characters long.
		publishTime.setText(mList.get(position).getCreateDate().substring(5, 10) + "布置");
			// The tag is set on every bind, so a recycled view always carries the current row's
			// item.
			convertView.setTag(mList.get(position));
		return convertView;
	}

}
