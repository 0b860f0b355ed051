/*
 * Lists coin bill entries passed in through the fragment arguments under the key list, showing
 * each entry's remark and count with an icon that turns yellow for positive counts. Nothing is
 * fetched here: initViews reads the list once and the adapter draws straight from it, so the
 * arguments must hold an ArrayList of YunCionItem before the view is created.
 */
package com.pribelio.ebag.teacher.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.YunCionItem;

import java.util.ArrayList;

/**
 * 云币账单的子Fragment
 */
public class YunCionBillFragment extends BaseFragment {
    private ArrayList<YunCionItem> mList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yuncionbill;
    }

    @Override
    protected void initViews(View view) {
        ListView listView = (ListView) view.findViewById(R.id.listView);
        mList = (ArrayList<YunCionItem>) getArguments().get("list");
        listView.setAdapter(new Adapter());
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Equals the list size, so an empty list shows no rows.
            return mList.size() > 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns null instead of indexing when the list is empty.
            return mList.size() > 0 ? mList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(mContext, R.layout.item_yuncion_layout, null);
                holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
                holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
                holder.iv_cion = (ImageView) view.findViewById(R.id.iv_cion);
                // The layout's own icon is saved once at inflation, because a recycled row whose
                // icon was switched to yellow needs it to restore the look for non-positive
                // counts.
                holder.defaultIcon = holder.iv_cion.getDrawable();
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_remark.setText(mList.get(position).getRemark());
            holder.tv_count.setText(mList.get(position).getCount() + "");
            // Counts above zero get the yellow icon; zero or negative counts get the saved
            // default. Both branches set the image, so a reused view never keeps the previous
            // row's icon.
            if (mList.get(position).getCount() > 0) {
                holder.iv_cion.setImageResource(R.drawable.icon_yun_cion_yellow);
            } else {
                holder.iv_cion.setImageDrawable(holder.defaultIcon);
            }
            return view;
        }
    }

    class ViewHolder {
        TextView tv_remark;
        TextView tv_count;
        ImageView iv_cion;
        Drawable defaultIcon;
    }
}
