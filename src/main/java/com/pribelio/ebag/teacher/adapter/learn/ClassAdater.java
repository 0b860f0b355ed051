/*
 * Shows one row per class name from the list given at construction. The list is held by reference
 * with no setter, so changes made to it show once the adapter is notified. getItem returns the
 * ClazzList at a position for a click handler to use.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ClazzList;

import java.util.ArrayList;

/**
 * 布置作业时的班级列表：每行一个班级名称。A null list shows no rows.
 */
public class ClassAdater extends BaseAdapter {

    private Context mContext;
    private ArrayList<ClazzList> classList;

    public ClassAdater(Context mContext, ArrayList<ClazzList> classList) {
        this.mContext = mContext;
        this.classList = classList;
    }

    @Override
    public int getCount() {
        return classList == null ? 0 : classList.size();
    }

    @Override
    public Object getItem(int position) {
        return classList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Rows inflate once without a parent and keep their Holder as tag; rebinding only
            // rewrites the class name.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_release_class, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_class_name.setText(classList.get(position).getClassName());
        return convertView;
    }

    class Holder {
        TextView tv_class_name;

        public Holder(View v) {
            tv_class_name = (TextView) v.findViewById(R.id.tv_class_name);
        }
    }
}
