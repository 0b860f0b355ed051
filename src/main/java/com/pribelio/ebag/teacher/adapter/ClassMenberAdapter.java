/*
 * Binds class members to rows that show the nickname and an avatar loaded by ImageLoadingUtil from
 * a URL built from the member id, with default_image as placeholder. The list starts empty and is
 * replaced wholesale through setList, after which the caller refreshes the view.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ClassUserInfo;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员adapter
 */
public class ClassMenberAdapter extends BaseAdapter {
    /**
     * Starts empty so the adapter works before setList; setList expects a non-null list, since
     * getCount calls size on it.
     */
    private List<ClassUserInfo> mList = new ArrayList<>();
    private Context mContext;
    public ClassMenberAdapter(Context context){
        this.mContext = context;
    }
    public void setList(List<ClassUserInfo> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return (mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields null instead of calling get; with items, position must be in range.
        return (mList.size() > 0) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and reused, with the holder stored as the view tag to skip
        // repeated findViewById.
        if (convertView == null){
            convertView = View.inflate(mContext, R.layout.item_class_menber,null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_usericon_item_class_member);
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_username_item_class_menber);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        ClassUserInfo classUserInfo = mList.get(position);
        holder.tv_name.setText(classUserInfo.getNickname());
        // The avatar URL is a fixed prefix followed by the member id, for example id 42 gives the
        // prefix ending in 42.
        String headImage = "http://resources.example/usericon/" + classUserInfo.getId();
        ImageLoadingUtil.loadingImg(holder.iv_icon,headImage, R.drawable.default_image);
        return convertView;
    }
    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
