/*
 * List adapter that shows one assigned homework per row, with its title and a labelled assign
 * time, and recycles rows through a Holder stored as the view tag.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.DecorateHomewor;

import java.util.List;

/**
 * 已布置作业列表：每行一份作业，显示标题和布置时间。
 * The list is kept by reference; the fragment fills it and calls notifyDataSetChanged.
 */
public class DecorateHomeworkAdapter extends BaseAdapter {

    private Context mContext;
    private List<DecorateHomewor> mList;

    public DecorateHomeworkAdapter(Context context, List<DecorateHomewor> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs follow list order and change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when there is no view to recycle. Reused rows take their
        // Holder from the tag and skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_decorate_homework, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        DecorateHomewor homework = mList.get(position);
        holder.tv_title.setText(homework.getTitle());
        // The createDate value is shown unchanged after the label.
        holder.tv_time.setText("布置时间:" + homework.getCreateDate());
        return convertView;
    }

    class Holder {
        TextView tv_title;
        TextView tv_time;

        public Holder(View v) {
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_time = (TextView) v.findViewById(R.id.tv_time);
        }
    }
}
