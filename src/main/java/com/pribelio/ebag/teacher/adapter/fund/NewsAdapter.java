/*
 * Lists news items as title-only rows from a list held by reference, with a null list counting as
 * empty. getItem returns the whole FundNews at a position, so a click handler can reach fields
 * other than the title.
 */
package com.pribelio.ebag.teacher.adapter.fund;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.FundNews;

import java.util.List;

/**
 * 企业新闻列表：每行一条新闻标题，点击由页面按位置取 url 打开。
 */
public class NewsAdapter extends BaseAdapter {

    private Context mContext;
    private List<FundNews> mList;

    public NewsAdapter(Context context, List<FundNews> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
        Holder holder;
        // New rows are inflated without a parent and tagged with their Holder; recycled rows only
        // get their title rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fund_news, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_news_title.setText(mList.get(position).getTitle());
        return convertView;
    }

    class Holder {
        TextView tv_news_title;

        public Holder(View v) {
            tv_news_title = (TextView) v.findViewById(R.id.tv_news_title);
        }
    }
}
