/*
 * Binds a list of School beans to a list view, one row per school showing its name. Rows are
 * recycled through a Holder stored in each view's tag, and a null list yields no rows.
 */
package com.pribelio.ebag.teacher.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.School;

import java.util.ArrayList;

/**
 * 学校信息列表：每行一个学校名称（School.name）。
 */
public class SchoolAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<School> slist;

    public SchoolAdapter(Context mContext, ArrayList<School> slist) {
        this.mContext = mContext;
        this.slist = slist;
    }

    /**
     * This replaces the list reference without refreshing; call notifyDataSetChanged afterwards so
     * the list view reads the new size and rows.
     */
    public void setSlist(ArrayList<School> slist) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_school, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Every row, new or recycled, gets its text set here, so a recycled view never keeps the
        // previous school's name.
        holder.tv_school_name.setText(slist.get(position).name);
        return convertView;
    }

    class Holder {
        TextView tv_school_name;

        public Holder(View v) {
            tv_school_name = (TextView) v.findViewById(R.id.tv_school_name);
        }
    }
}
