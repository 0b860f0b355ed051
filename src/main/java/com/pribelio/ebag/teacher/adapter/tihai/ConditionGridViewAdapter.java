/*
 * Feeds a grid of plain condition strings, one cell each, reusing cell views through a Holder kept
 * in the view tag.
 */
package com.pribelio.ebag.teacher.adapter.tihai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;

import java.util.ArrayList;

/**
 * 已选筛选条件的网格：每格一个条件名称。A null list shows no cells.
 */
public class ConditionGridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> clist;

    public ConditionGridViewAdapter(Context context, ArrayList<String> clist) {
        this.context = context;
        this.clist = clist;
    }

    /**
     * This swaps the list reference only. The grid redraws with it once the caller calls
     * notifyDataSetChanged, and passing null empties the grid.
     */
    public void setClist(ArrayList<String> clist) {
        this.clist = clist;
    }

    @Override
    public int getCount() {
        return clist == null ? 0 : clist.size();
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
        Holder holder;
        if (convertView == null) {
            // A cell is inflated only when it has no recycled view; the Holder is then attached so
            // later binds skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_condition, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The string is shown as is, so an empty entry gives an empty cell rather than being
        // skipped.
        holder.tv_condition.setText(clist.get(position));
        return convertView;
    }

    class Holder {
        TextView tv_condition;

        public Holder(View v) {
            tv_condition = (TextView) v.findViewById(R.id.tv_condition);
        }
    }
}
