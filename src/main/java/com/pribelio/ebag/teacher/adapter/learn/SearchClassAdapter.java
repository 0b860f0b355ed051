/*
 * Lists class search results, refinding each row's views on every bind rather than keeping a
 * holder. Every join button shares the one listener given at construction, and no tag or position
 * is attached to the button here.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Class;

import java.util.ArrayList;

/**
 * 搜索班级的结果：每行班级名称、人数、验证码和“加入”按钮；按钮的点击交给页面的监听。
 */
public class SearchClassAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Class> classList;
    private View.OnClickListener mOnClickListener;

    public SearchClassAdapter(Context mContext, ArrayList<Class> classList, View.OnClickListener l) {
        this.mContext = mContext;
        this.classList = classList;
        this.mOnClickListener = l;
    }

    @Override
    public int getCount() {
        // The list must not be null, since size is read directly.
        return classList.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_class, null);
        }
        Class c = classList.get(position);
        ((TextView) convertView.findViewById(R.id.class_name_text)).setText(c.getName());
        ((TextView) convertView.findViewById(R.id.class_number_text)).setText(c.getNumber());
        ((TextView) convertView.findViewById(R.id.class_no_text)).setText(c.getClassNo());
        // Set on each bind, including reused rows, with the same listener for every row.
        convertView.findViewById(R.id.join_btn).setOnClickListener(mOnClickListener);
        return convertView;
    }
}
