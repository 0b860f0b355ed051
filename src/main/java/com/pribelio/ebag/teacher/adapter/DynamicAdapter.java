/*
 * Binds class feed entries to rows showing the author's avatar, nickname and content text. The
 * avatar URL is a fixed prefix joined with the creator id. The list starts empty and is replaced
 * through setDynamicList, after which the caller refreshes the view.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Dynamic;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级动态adapter
 */
public class DynamicAdapter extends BaseAdapter {
    /**
     * Starts empty so the adapter works before setDynamicList; a list passed later must be
     * non-null, as getCount calls size on it.
     */
    private List<Dynamic> mDynamicList = new ArrayList<>();
    private Context mContext;

    public DynamicAdapter(Context context) {
        mContext = context;
    }

    public void setDynamicList(List<Dynamic> list) {
        this.mDynamicList = list;
    }

    @Override
    public int getCount() {
        return (mDynamicList.size() > 0) ? mDynamicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields null instead of calling get; with items, position must be in range.
        return (mDynamicList.size() > 0) ? mDynamicList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and reused, with the holder kept as the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_class_dynamic, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon_item_class_dynamic);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title_item_class_dynamic);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content_item_class_dynamic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Dynamic dynamic = mDynamicList.get(position);
        // Integer.valueOf turns the creator id into an Integer before it is appended, so id 17
        // gives the prefix ending in 17.
        String icon_src = "http://resources.example/usericon/" + Integer.valueOf(dynamic.getCreateBy());
        ImageLoadingUtil.loadingImg(holder.icon, icon_src);
        holder.title.setText(dynamic.getNickName());
        holder.content.setText(dynamic.getContent());

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
    }
}
