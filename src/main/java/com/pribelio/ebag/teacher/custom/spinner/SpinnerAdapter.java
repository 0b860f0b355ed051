/*
 * Turns a list of strings into centered text rows of fixed height and reuses a recycled TextView
 * when the list view passes one in. A null list counts as empty. setList only swaps the reference,
 * so the caller calls notifyDataSetChanged for a shown list to update.
 */
package com.pribelio.ebag.teacher.custom.spinner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;

import java.util.List;

/**
 * CustomSpinner 下拉列表的适配器：每项一行文字。
 */
public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public SpinnerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view asks getItem or getView for no position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a single view type, a recycled view is one built by this method.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // Each row is layout_x_65 high, the row height CustomSpinner uses to cap the list at
            // three rows.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) context.getResources().getDimension(R.dimen.layout_x_65)));
            textView.setGravity(Gravity.CENTER);
            // setTextSize(float) takes sp, so this is 14 sp.
            textView.setTextSize(14);
            textView.setTextColor(0xFF333333);
            textView.setBackgroundColor(0xFFFFFFFF);
        }
        // Set on every call, recycled rows included, so a reused row never keeps another item's
        // text.
        textView.setText(list.get(position));
        return textView;
    }
}
