/*
 * Shows a teacher's questions in shiti_list_item rows. Each row holds the topic rendered as HTML
 * with images resolved by AsynImageGetter, a collapsed answer-and-analysis panel, and buttons to
 * reveal that panel, collect or uncollect, make public and delete. All buttons share the click
 * listener passed to the constructor. The analysis button's tag is the panel view itself, so the
 * listener can toggle its visibility directly. The collect, open and delete buttons carry the
 * question id instead.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ShiTi;
import com.pribelio.ebag.teacher.util.AsynImageGetter;

import java.util.ArrayList;

public class ShiTiListAdapter extends BaseAdapter {
	
	private static final String TAG=ShiTiListAdapter.class.getSimpleName();

	private Context mContext;
	private ArrayList<ShiTi>slist;   //试题集合
	private View.OnClickListener mOnClickListener;

	public ShiTiListAdapter(Context mContext, ArrayList<ShiTi> slist, View.OnClickListener mOnClickListener) {
		this.mContext = mContext;
		this.slist=slist;
		this.mOnClickListener=mOnClickListener;
	}

	public ArrayList<ShiTi> getSlist() {
		return slist;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shiti_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (slist != null) {
			String text=slist.get(position).topic;
			// AsynImageGetter is given the target TextView and the same topic text, so img tags in
			// the topic are resolved through it rather than left as placeholders.
			holder.shiti_text.setText(Html.fromHtml(text, new AsynImageGetter(holder.shiti_text,text), null));
			
			// && binds tighter than ||, so the panel is filled when either the analysis or the
			// right answer is present, meaning neither empty nor the text "null". For example,
			// analytical null with rightAnswer "B" passes: the answer line shows "B" and the
			// analysis line is left blank.
			if(!TextUtils.isEmpty(slist.get(position).analytical) && !slist.get(position).analytical.equals("null") || !TextUtils.isEmpty(slist.get(position).rightAnswer) && !slist.get(position).rightAnswer.equals("null")){
				// Null fields become "" before fromHtml, because the test above passes when only
				// one of the two fields is present.
				holder.right_answer.setText("试题答案:\n" + Html.fromHtml(slist.get(position).rightAnswer == null ? "" : slist.get(position).rightAnswer));
				holder.parsing_text.setText("试题解析:\n" + Html.fromHtml(slist.get(position).analytical == null ? "" : slist.get(position).analytical));
				holder.check_parsing_btn.setText("查看解析");
				holder.check_parsing_btn.setEnabled(true);
			}else{
				// Clearing both texts keeps a recycled row from showing the previous question's
				// answer.
				holder.right_answer.setText("");
				holder.parsing_text.setText("");
				holder.check_parsing_btn.setText("暂无解析");
				holder.check_parsing_btn.setEnabled(false);
			}
			// Every bind collapses the panel, so a recycled row never inherits another question's
			// open panel. Scrolling a row away and back also closes any panel the user had
			// expanded.
			holder.layout_answer_parsing.setVisibility(View.GONE);
			holder.check_parsing_btn.setTag(holder.layout_answer_parsing);
			holder.check_parsing_btn.setOnClickListener(mOnClickListener);
			
			// Both states leave the button enabled. Only the label shows whether a press collects
			// or uncollects; the listener receives just the id.
			if (slist.get(position).isCollect.equals("Y")) {
				holder.collect_btn.setText("取消收藏");
				holder.collect_btn.setEnabled(true);
			} else {
				holder.collect_btn.setText("收藏试题");
				holder.collect_btn.setEnabled(true);
			}
			holder.collect_btn.setTag(slist.get(position).id);
			holder.collect_btn.setOnClickListener(mOnClickListener);

			// A question that is already public gets a disabled button, so it can be made public
			// only once from this list.
			if (slist.get(position).isOpen.equals("Y")) {
				holder.open_btn.setText("已公开");
				holder.open_btn.setEnabled(false);
			} else {
				holder.open_btn.setText("公开");
				holder.open_btn.setEnabled(true);
			}
			holder.open_btn.setTag(slist.get(position).id);
			holder.open_btn.setOnClickListener(mOnClickListener);

			holder.delete_btn.setTag(slist.get(position).id);
			holder.delete_btn.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}

	class Holder {
		TextView shiti_text;
		LinearLayout layout_answer_parsing;
		TextView right_answer;
		TextView parsing_text;
		Button check_parsing_btn;
		Button open_btn;
		Button delete_btn;
		Button collect_btn;

		public Holder(View v) {
			shiti_text = (TextView) v.findViewById(R.id.shiti_text);
			layout_answer_parsing=(LinearLayout) v.findViewById(R.id.ll_answerandparsing);
			right_answer=(TextView) v.findViewById(R.id.right_answer);
			parsing_text = (TextView) v.findViewById(R.id.parsing_text);
			check_parsing_btn = (Button) v.findViewById(R.id.check_parsing_btn);
			open_btn = (Button) v.findViewById(R.id.open_btn);
			delete_btn = (Button) v.findViewById(R.id.delete_btn);
			collect_btn = (Button) v.findViewById(R.id.collect_btn);
		}
	}
}
