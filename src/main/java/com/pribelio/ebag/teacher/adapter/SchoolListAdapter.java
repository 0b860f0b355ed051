/*
 * Grid adapter that shows one school name per cell and colors the cell at the stored selection
 * differently from the rest. Cells are recycled through a Holder kept in the view tag.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.SchoolList;

import java.util.List;

/**
 * 选择学校的网格：每格一个学校名称，选中的一格高亮。
 * The last entry may be the "创建学校" item that the activity appends; it is shown like any other.
 */
public class SchoolListAdapter extends BaseAdapter {

    private Context mContext;
    private List<SchoolList> mList;
    // 选中的位置，-1 表示未选
    private int mSelection = -1;

    public SchoolListAdapter(Context context, List<SchoolList> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Only records the position; the caller redraws with notifyDataSetChanged.
     */
    public void setSeclection(int position) {
        // Any int is accepted. A value outside 0 to count-1 leaves every cell unselected.
        mSelection = position;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_school_list, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_school_name.setText(mList.get(position).getSchoolName());
        // Both branches set the background and the text color, because a recycled cell may still
        // carry the highlight from another position. Example: with mSelection 2, cell 2 gets the
        // highlight colors and every other cell the plain ones.
        if (position == mSelection) {
            holder.tv_school_name.setBackgroundColor(Color.parseColor("#18B167"));
            holder.tv_school_name.setTextColor(Color.WHITE);
        } else {
            holder.tv_school_name.setBackgroundColor(Color.parseColor("#F2F2F2"));
            holder.tv_school_name.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    class Holder {
        TextView tv_school_name;

        public Holder(View v) {
            tv_school_name = (TextView) v.findViewById(R.id.tv_school_name);
        }
    }
}
