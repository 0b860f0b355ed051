/*
 * Builds one grid cell per condition of a single group, each cell a CheckBox labelled with the
 * condition's keyName. The host sets the group index with setAdapterPosition and the conditions
 * with setcList before the grid draws. One OnCheckedChangeListener, given at construction, is
 * attached to every cell. To learn which group and which condition changed, that listener must
 * read the tag map of the CheckBox it receives.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Condition;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选弹窗（ScreeningDialog）里一组条件的网格：每格一个可勾选的条件。
 * 每个 CheckBox 的 tag 是 HashMap，"adapterPosition" 为组的序号，"attrPosition" 为条件的序号（都是 Integer）。
 */
public class ScreeningAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Condition> cList;
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
    /**
     * Copied into every cell's tag on each bind; it stays 0 until setAdapterPosition is called.
     */
    private int adapterPosition;

    public ScreeningAdapter(Context mContext, CompoundButton.OnCheckedChangeListener mCheckedChangeListener) {
        this.mContext = mContext;
        this.mCheckedChangeListener = mCheckedChangeListener;
    }

    public void setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }

    public void setcList(ArrayList<Condition> cList) {
        this.cList = cList;
    }

    @Override
    public int getCount() {
        // A null list, before setcList is called, gives an empty grid; getItem and getView index
        // the list directly, so they are only valid below this count.
        return cList == null ? 0 : cList.size();
    }

    @Override
    public Object getItem(int position) {
        return cList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the grid's default layout params apply instead of
            // those on the layout's root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.type_gridview_layout, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.text_cb.setText(cList.get(position).keyName);
        // A fresh map is built on each bind, so a recycled CheckBox never keeps the positions of
        // the cell it showed before; for example, cell 3 of group 1 gets adapterPosition=1 and
        // attrPosition=3.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("adapterPosition", adapterPosition);
        data.put("attrPosition", position);
        holder.text_cb.setTag(data);
        // Reattached on every bind; the same listener instance serves every cell of every group
        // using this adapter.
        holder.text_cb.setOnCheckedChangeListener(mCheckedChangeListener);
        return convertView;
    }

    class Holder {
        CheckBox text_cb;

        public Holder(View v) {
            text_cb = (CheckBox) v.findViewById(R.id.text_cb);
        }
    }
}
