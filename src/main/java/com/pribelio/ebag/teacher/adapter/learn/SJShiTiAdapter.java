/*
 * Shows a paper's questions as numbered rows whose topic HTML is rendered, with its images fetched
 * by AsynImageGetter. Callers pass the list through setShitiList and then notify the adapter.
 * getCount treats a null list as zero rows, while getItem and getView index it directly.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ShiTi;
import com.pribelio.ebag.teacher.util.AsynImageGetter;

import java.util.ArrayList;

/**
 * 试卷/作业详情里的试题列表：每行题号和题目内容（HTML，图片由 AsynImageGetter 加载）。
 * The list is empty until setShitiList is called.
 */
public class SJShiTiAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ShiTi> shitiList;

    public SJShiTiAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setShitiList(ArrayList<ShiTi> shitiList) {
        this.shitiList = shitiList;
    }

    @Override
    public int getCount() {
        return shitiList == null ? 0 : shitiList.size();
    }

    @Override
    public Object getItem(int position) {
        return shitiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This three-argument Html.fromHtml is deprecated from API 24 on, which the suppression
     * covers.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sj_shiti, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // 题号从 1 开始
        holder.tv_number.setText((position + 1) + ".");
        // A null topic becomes "", so fromHtml and the image getter receive an empty source and
        // the row shows no topic text.
        String topic = shitiList.get(position).topic;
        if (topic == null) {
            topic = "";
        }
        // A new getter is built on each bind with this row's TextView and topic; no TagHandler is
        // given, so fromHtml's default handling applies to tags it does not know.
        holder.tv_topic.setText(Html.fromHtml(topic, new AsynImageGetter(holder.tv_topic, topic), null));
        return convertView;
    }

    class Holder {
        TextView tv_number;
        TextView tv_topic;

        public Holder(View v) {
            tv_number = (TextView) v.findViewById(R.id.tv_number);
            tv_topic = (TextView) v.findViewById(R.id.tv_topic);
        }
    }
}
