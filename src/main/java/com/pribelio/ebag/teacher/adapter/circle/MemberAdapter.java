/*
 * Shows a circle's members as a grid, each cell a round head image loaded from the member's head
 * URL plus a display name. getCount treats a null list as empty, while getItem and getView index
 * the list directly. Each new cell keeps its Holder as tag, so recycled cells skip the view
 * lookups.
 */
package com.pribelio.ebag.teacher.adapter.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.User;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.List;

/**
 * 圈子成员网格：每格一个成员的头像和名字。
 * The list is kept by reference; hosts add to it and call notifyDataSetChanged.
 */
public class MemberAdapter extends BaseAdapter {
    private Context mContext;
    private List<User> mList;

    public MemberAdapter(Context mContext, List<User> mList) {
        this.mContext = mContext;
        this.mList = mList;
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
        // Only new cells are inflated and get a Holder; a recycled cell reuses the Holder stored
        // in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_member, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        User user = mList.get(position);
        // Requested on every bind, including recycled cells, so each cell asks for this member's
        // head URL rather than keeping the previous member's.
        ImageLoadingUtil.loadingImg(holder.member_head_img, user.getHeadUrl());
        // 没有昵称时显示账号
        String name = user.getNickname();
        // TextUtils.isEmpty treats "" like null, so a member with an empty nickname also shows the
        // login id.
        holder.member_name_text.setText(TextUtils.isEmpty(name) ? user.getLoginId() : name);
        return convertView;
    }

    class Holder {
        CircleImageView member_head_img;
        TextView member_name_text;

        public Holder(View v) {
            member_head_img = (CircleImageView) v.findViewById(R.id.member_head_img);
            member_name_text = (TextView) v.findViewById(R.id.member_name_text);
        }
    }
}
