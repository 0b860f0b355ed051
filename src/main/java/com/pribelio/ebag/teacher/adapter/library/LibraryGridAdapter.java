/*
 * Shows a fixed grid of ten subject names from a static array, so the grid needs no data source
 * and never changes. getItem returns the subject name at a position, and each new cell keeps its
 * Holder as tag for reuse.
 */
package com.pribelio.ebag.teacher.adapter.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;

/**
 * 书库的学科网格：固定十个学科，顺序与 LibraryFragment 按位置取学科代码的顺序一致。
 */
public class LibraryGridAdapter extends BaseAdapter {

    /**
     * Reordering or resizing this array changes which subject every position maps to for any code
     * that looks subjects up by position.
     */
    private static final String[] SUBJECTS = {"语文", "数学", "英语", "物理", "化学", "生物", "地理", "历史", "政治", "其它"};

    private Context mContext;

    public LibraryGridAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // Always ten, so positions 0 to 9 are the only valid ones for getItem and getView.
        return SUBJECTS.length;
    }

    @Override
    public Object getItem(int position) {
        return SUBJECTS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_library_subject, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_subject.setText(SUBJECTS[position]);
        return convertView;
    }

    class Holder {
        TextView tv_subject;

        public Holder(View v) {
            tv_subject = (TextView) v.findViewById(R.id.tv_subject);
        }
    }
}
