/*
 * Renders a list of questions. The adapter owns its list, which starts empty, grows through
 * addItem, empties through clearAll and can be swapped by setSlist. Each row shows the question
 * content and its analysis as HTML; inline images load through AsynImageGetter. The favourite
 * button label comes from the isFavorite flag. The three buttons share one click listener and
 * carry different tags: the analysis layout, the row position and the question id.
 */
package com.pribelio.ebag.teacher.adapter.tihai;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.util.AsynImageGetter;

import java.util.ArrayList;

/**
 * 每个题型的adapter
 */
public class TiHaiAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Starts as an empty list; setSlist stores the caller's list itself, so later changes on
	 * either side show here, and a null list makes getCount return 0.
	 */
	private ArrayList<Question> slist;
	private View.OnClickListener mOnClickListener;

	public TiHaiAdapter(Context mContext,View.OnClickListener mOnClickListener) {
		this.mContext = mContext;
		slist = new ArrayList<Question>();
		this.mOnClickListener = mOnClickListener;
	}
	/**
	 * These methods only change the list; the caller has to tell the view to refresh afterwards.
	 */
	public void addItem(Question question) {
		slist.add(question);
	}

	public void clearAll() {
		slist.clear();
	}

	public void setSlist(ArrayList<Question> slist) {
		this.slist = slist;
	}
	public ArrayList<Question> getList(){
		return slist;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tihai_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (slist != null) {
			// The content string is the HTML source and is also given to the image getter, which
			// is bound to topic_text so loaded images can be applied to that view.
			holder.topic_text.setText(Html.fromHtml(slist.get(position).getContent(),
					new AsynImageGetter(holder.topic_text,slist.get(position).getContent()),null));
			String analysis = slist.get(position).getAnalytical();
			if(!TextUtils.isEmpty(analysis)){
				holder.parsing_text.setText(Html.fromHtml(analysis,
						new AsynImageGetter(holder.parsing_text,analysis),null));
			}
			// This pass decides the text finally shown: an empty analysis gets a fixed
			// placeholder, otherwise the HTML is parsed with no image getter.
			String isFavorite = slist.get(position).getIsFavorite();
			String analytical = slist.get(position).getAnalytical();
			if (TextUtils.isEmpty(analytical)) {
				holder.parsing_text.setText("暂无解析");
			}else {
				holder.parsing_text.setText(Html.fromHtml(analytical));
			}
			// Only the exact value "N" gives the add label; any other value, null included, gives
			// the cancel label. For example, "Y" shows the cancel text.
			if ("N".equals(isFavorite)) {
				holder.collect_btn.setText("收藏");
			}else {
				holder.collect_btn.setText("取消收藏");
			}
			// The tag is the row's analysis layout, so the listener can act on that view directly
			// without looking up the row.
			holder.check_parsing_btn.setTag(holder.layout_parsing);
			holder.check_parsing_btn.setOnClickListener(mOnClickListener);
			// The tag is the row position, which the listener can use as an index into getList().
			holder.collect_btn.setTag(position);
			holder.collect_btn.setOnClickListener(mOnClickListener);
			// The tag is the question's id, so the listener can identify the question without the
			// list.
			holder.correct_btn.setTag(slist.get(position).getId());
			holder.correct_btn.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}

	class Holder {
		TextView topic_text;
		TextView parsing_text;
		Button check_parsing_btn;
		Button collect_btn;
		Button correct_btn;

		RelativeLayout layout_parsing;
		public Holder(View v) {
			this.topic_text = (TextView) v.findViewById(R.id.topic_text);
			this.parsing_text = (TextView) v.findViewById(R.id.parsing_text);
			this.check_parsing_btn = (Button) v.findViewById(R.id.check_parsing_btn);
			this.collect_btn = (Button) v.findViewById(R.id.collect_btn);
			this.layout_parsing = (RelativeLayout) v.findViewById(R.id.layout_parsing);
			this.correct_btn = (Button) v.findViewById(R.id.correct_btn);
		}
	}
}
