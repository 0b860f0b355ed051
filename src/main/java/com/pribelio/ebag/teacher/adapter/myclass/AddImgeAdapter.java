package com.pribelio.ebag.teacher.adapter.myclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;

/**
 * 添加图片的网格：前面每格一张已选图片（本地文件路径），最后总有一格“添加”。
 * The host treats position == list size as the add cell and any other position as a picture, so
 * getCount is always the list size plus one.
 */
public class AddImgeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mList;

    /**
     * The listener the hosts pass handles their popup and title buttons; no cell view carries any
     * of those ids, so the cells do not use it. Adding and deleting go through the grid's own
     * item click and long-click listeners.
     */
    public AddImgeAdapter(Context mContext, View.OnClickListener mOnClickListener) {
        this.mContext = mContext;
    }

    public void setmList(ArrayList<String> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return (mList == null ? 0 : mList.size()) + 1;
    }

    /**
     * The add cell has no picture and returns null.
     */
    @Override
    public Object getItem(int position) {
        return (mList != null && position < mList.size()) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_img, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (mList != null && position < mList.size()) {
            holder.iv_img.setVisibility(View.VISIBLE);
            holder.tv_add.setVisibility(View.GONE);
            ImageLoadingUtil.loadingImg(holder.iv_img, "file://" + mList.get(position));
        } else {
            holder.iv_img.setVisibility(View.GONE);
            holder.tv_add.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class Holder {
        ImageView iv_img;
        TextView tv_add;

        public Holder(View v) {
            iv_img = (ImageView) v.findViewById(R.id.iv_img);
            tv_add = (TextView) v.findViewById(R.id.tv_add);
        }
    }
}
