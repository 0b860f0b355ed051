/*
 * Shows a table of contents in which each Catalog entry's type sets its indent and text size. The
 * title is optionally prefixed by its serial number, and the page number is shown alongside. Rows
 * reuse their views through a Holder tag.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Catalog;

import java.util.ArrayList;

public class CatalogAdapter extends BaseAdapter{
	private ArrayList<Catalog> clist;
	private Context mContext;

	public CatalogAdapter(Context context,ArrayList<Catalog> clist) {
		this.mContext = context;
		this.clist = clist;
	}


	@Override
	public int getCount() {
		return clist==null?0:clist.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.catalog_item, null);
			holder = new Holder(convertView) ;
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		if(clist!=null&&clist.size()>0){
			// A fresh LayoutParams is built on each bind, so a recycled row never keeps the
			// previous entry's margin. The height comes from the layout_y_60 dimension, in pixels.
			LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) mContext.getResources().getDimension(R.dimen.layout_y_60));
			// Type 0 gets the largest indent and the smallest text (180 px, 14 sp), and type 2 the
			// smallest indent and the largest text (20 px, 18 sp). Any other type keeps a zero
			// left margin.
			if(clist.get(position).type==0){
				lp.leftMargin=180;
				holder.catalog_text.setTextSize(14);
			}else if(clist.get(position).type==1){
				lp.leftMargin=100;
				holder.catalog_text.setTextSize(16);
			}else if(clist.get(position).type==2){
				lp.leftMargin=20;
				holder.catalog_text.setTextSize(18);
			}
			holder.catalog_text.setLayoutParams(lp);
			// With a serial number, the label reads serialNo, a dot, then the title, for example
			// "3.Title"; with an empty or null one, only the title shows.
			if(TextUtils.isEmpty(clist.get(position).serialNo)) {
				holder.catalog_text.setText(clist.get(position).title);
			}else{
				holder.catalog_text.setText(clist.get(position).serialNo+"."+clist.get(position).title);
			}
			holder.page_text.setText(""+clist.get(position).page);
		}
		return convertView;
	}

	class Holder {
		TextView catalog_text;
		TextView page_text;
		public Holder(View v) {
			catalog_text = (TextView)v.findViewById(R.id.catalog_text);
			page_text = (TextView)v.findViewById(R.id.page_text);
		}
	}
}
