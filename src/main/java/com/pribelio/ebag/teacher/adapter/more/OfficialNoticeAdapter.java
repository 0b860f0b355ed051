/*
 * Binds a list of OfficialNotice beans to a list view, one row per notice showing its title. Each
 * row view keeps a Holder in its tag, so recycled rows skip the view lookups. The list passed in
 * is kept by reference, and getCount treats a null list as empty.
 */
package com.pribelio.ebag.teacher.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.OfficialNotice;

import java.util.ArrayList;

/**
 * 官方公告列表：每行一条公告标题。
 */
public class OfficialNoticeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<OfficialNotice> officialNoticesList;

    public OfficialNoticeAdapter(Context mContext, ArrayList<OfficialNotice> officialNoticesList) {
        this.mContext = mContext;
        this.officialNoticesList = officialNoticesList;
    }

    /**
     * This only swaps the reference. The list view shows the new data once the caller calls
     * notifyDataSetChanged.
     */
    public void setOfficialNoticesList(ArrayList<OfficialNotice> officialNoticesList) {
        this.officialNoticesList = officialNoticesList;
    }

    @Override
    public int getCount() {
        return officialNoticesList == null ? 0 : officialNoticesList.size();
    }

    @Override
    public Object getItem(int position) {
        return officialNoticesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when there is no recycled view; a recycled view already
        // carries its Holder in the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_official_notice, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_notice_title.setText(officialNoticesList.get(position).title);
        return convertView;
    }

    class Holder {
        TextView tv_notice_title;

        public Holder(View v) {
            tv_notice_title = (TextView) v.findViewById(R.id.tv_notice_title);
        }
    }
}
