/*
 * Binds YunCionItem records to a list, showing each item's remark, creation date and signed count
 * in a recycled row whose three TextViews are cached in a Holder. The adapter has no setter, so
 * the rows can only change through the list object passed to the constructor.
 */
package com.pribelio.ebag.teacher.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.YunCionItem;

import java.util.List;

/**
 * 云币中心按月的账单列表：每行说明、日期和云币数（正数为收入）。
 * The activity refills the same list instance and calls notifyDataSetChanged.
 */
public class YunBiAdapter extends BaseAdapter {

    private Context mContext;
    private List<YunCionItem> mList;

    public YunBiAdapter(Context context, List<YunCionItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yunbi, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        YunCionItem item = mList.get(position);
        holder.tv_remark.setText(item.getRemark());
        holder.tv_date.setText(item.getCreateDate());
        // 收入前面加 "+"
        holder.tv_count.setText(item.getCount() > 0 ? "+" + item.getCount() : "" + item.getCount());
        return convertView;
    }

    class Holder {
        TextView tv_remark;
        TextView tv_date;
        TextView tv_count;

        public Holder(View v) {
            tv_remark = (TextView) v.findViewById(R.id.tv_remark);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_count = (TextView) v.findViewById(R.id.tv_count);
        }
    }
}
