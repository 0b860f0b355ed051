/*
 * Shows a list of filter categories, one row per Filter in flist. Each row is inflated from
 * screening_item_layout only when no recycled view is passed in. A Holder kept in the view's tag
 * caches the row's label TextView and its GridView of options, so reused rows skip the lookups.
 * The click listener given to the constructor is stored for the rows.
 */
package com.pribelio.ebag.teacher.adapter.tihai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Filter;

import java.util.ArrayList;

/**
 * 筛选条件
 *
 */
public class ScreeningAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, and getCount then reports zero rows; getItem needs it non-null and a position
     * from 0 to size-1.
     */
    private ArrayList<Filter> flist;
    private View.OnClickListener mOnClickListener;
    private ScreeningGridViewAdapter gridViewAdapter;

    public ScreeningAdapter(Context context, ArrayList<Filter> flist,
                            View.OnClickListener mOnClickListener) {
        this.context = context;
        this.flist = flist;
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public int getCount() {
        return flist == null ? 0 : flist.size();
    }

    @Override
    public Object getItem(int position) {
        return flist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list passes back an old row as convertView when one can be reused, so inflation and
        // view lookups happen only for new rows.
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.screening_item_layout, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (flist != null) {
        }
        return convertView;
    }

    public class Holder {
        public TextView type_text;
        public GridView gridView;

        /**
         * Both views are looked up once per inflated row; later calls read them from the Holder
         * instead of searching the tree again.
         */
        private Holder(View v) {
            type_text = (TextView) v.findViewById(R.id.type_text);
            gridView = (GridView) v.findViewById(R.id.type_gridview);
        }
    }
}
