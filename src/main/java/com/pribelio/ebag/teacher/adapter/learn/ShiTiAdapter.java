/*
 * Binds ShiTi questions into tihai_item rows: the topic is rendered from HTML, and each row gets
 * an analysis button, a button labelled for removing the favourite, and a correct button. The list
 * comes in through the constructor or setShitiList, and getCount gives zero while it is null. The
 * cancel and correct buttons share the single click listener and both carry the question id as
 * tag, so only the clicked view's own id separates the two actions.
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

public class ShiTiAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<ShiTi> shitiList;
	private View.OnClickListener mOnClickListener;
	
	public ArrayList<ShiTi> getShitiList() {
		return shitiList;
	}

	public void setShitiList(ArrayList<ShiTi> shitiList) {
		this.shitiList = shitiList;
	}

	public ShiTiAdapter(Context mContext,ArrayList<ShiTi> shitiList, View.OnClickListener mOnClickListener) {
		this.mContext=mContext;
		this.shitiList=shitiList;
		this.mOnClickListener=mOnClickListener;
	}

	@Override
	public int getCount() {
		return shitiList==null?0:shitiList.size();
	}

	@Override
	public Object getItem(int position) {
		return shitiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tihai_item, null);
			holder=new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder=(Holder) convertView.getTag();
		}
		
		if(shitiList!=null){
			// No image getter is passed, so images in the topic markup are not fetched; only the
			// text styling is applied.
			holder.topic_text.setText(Html.fromHtml(shitiList.get(position).topic));
			
			// A missing analysis can arrive as null, as an empty string or as the literal text
			// "null". All three disable the analysis button and give it the gray background.
			if(TextUtils.isEmpty(shitiList.get(position).analytical)||shitiList.get(position).analytical.equals("null")){
				holder.check_parsing_btn.setText("暂无解析");
				holder.check_parsing_btn.setEnabled(false);
				holder.check_parsing_btn.setBackgroundResource(R.drawable.gray_selector);
			}else{
				// The analysis text is put into parsing_text up front, so the analysis button only
				// has to reveal it.
				holder.parsing_text.setText(shitiList.get(position).analytical);
				holder.check_parsing_btn.setText("查看解析");
				holder.check_parsing_btn.setEnabled(true);
				holder.check_parsing_btn.setBackgroundResource(R.drawable.login_selector);
			}
			
			// The tag is the question id, which the listener uses to remove this question from the
			// favourites.
			holder.cancel_btn.setTag(shitiList.get(position).id);
			holder.cancel_btn.setText("取消收藏");
			holder.cancel_btn.setOnClickListener(mOnClickListener);
			
			holder.correct_btn.setTag(shitiList.get(position).id);
			holder.correct_btn.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}
	class Holder{
		TextView topic_text;
		TextView parsing_text;
		Button check_parsing_btn;
		Button cancel_btn;
		Button correct_btn;
		public Holder(View v){
			topic_text=(TextView) v.findViewById(R.id.topic_text);
			parsing_text=(TextView) v.findViewById(R.id.parsing_text);
			check_parsing_btn=(Button) v.findViewById(R.id.check_parsing_btn);
			// The layout's collect_btn view is held as cancel_btn, and getView relabels it as
			// cancel.
			cancel_btn=(Button) v.findViewById(R.id.collect_btn);
			correct_btn=(Button) v.findViewById(R.id.correct_btn);
		}
	}

}
