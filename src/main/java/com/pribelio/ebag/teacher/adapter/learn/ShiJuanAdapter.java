/*
 * Lists papers by title, each with a collect button whose label, enabled state and background show
 * whether the paper is already a favourite. The button's tag is the paper's id, and its clicks go
 * to the listener passed to the constructor. Rows are recycled through a Holder stored in the
 * view's tag.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ShiJuan;

import java.util.ArrayList;

public class ShiJuanAdapter extends BaseAdapter {

    private ArrayList<ShiJuan> shiJuanList;

    /**
     * Swaps the backing list without notifying the list view; a null list shows no rows.
     */
    public void setShiJuanList(ArrayList<ShiJuan> shiJuanList) {
        this.shiJuanList = shiJuanList;
    }

    private Context mContext;
    private View.OnClickListener mOnClickListener;

    public ShiJuanAdapter(Context mContext, ArrayList<ShiJuan> shjJuanList,
                          View.OnClickListener l) {
        this.mContext = mContext;
        shiJuanList = shjJuanList;
        mOnClickListener = l;
    }

    @Override
    public int getCount() {
        return shiJuanList == null ? 0 : shiJuanList.size();
    }

    @Override
    public Object getItem(int position) {
        return shiJuanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.my_task_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name_text.setText(shiJuanList.get(position).title);
        // Only the exact string "Y" counts as collected, any other value offers collecting, and a
        // null isFavorite throws.
        if (shiJuanList.get(position).isFavorite.equals("Y")) {
            // Collected papers get a disabled grey button, so the same paper cannot be collected
            // again from this row.
            holder.collect_btn.setText("已收藏");
            holder.collect_btn.setEnabled(false);
            holder.collect_btn.setBackgroundResource(R.drawable.gray_selector);
        } else {
            // Each branch sets the text, enabled state and background together, so a recycled row
            // never keeps the other state.
            holder.collect_btn.setText("收藏");
            holder.collect_btn.setEnabled(true);
            holder.collect_btn.setBackgroundResource(R.drawable.login_selector);
        }
        // The tag is the paper's id rather than its position, so the listener receives the id
        // directly from the clicked view.
        holder.collect_btn.setTag(shiJuanList.get(position).id);
        holder.collect_btn.setOnClickListener(mOnClickListener);
        return convertView;
    }

    class Holder {
        TextView name_text, date_text;
        Button collect_btn;

        public Holder(View v) {
            name_text = (TextView) v.findViewById(R.id.task_name_text);
            date_text = (TextView) v.findViewById(R.id.date_text);
            collect_btn = (Button) v.findViewById(R.id.collect_btn);
        }
    }

}
