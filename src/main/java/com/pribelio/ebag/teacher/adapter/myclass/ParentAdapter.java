/*
 * Lists guardians followed by one trailing add cell, so the count is the list size plus one. Each
 * guardian cell shows the name and an avatar loaded from a URL built with the guardian's id; the
 * last cell shows the add label with no image. getItem returns the position itself rather than a
 * Parent, so a Parent has to be looked up through getPlist.
 */
package com.pribelio.ebag.teacher.adapter.myclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Parent;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;

/**
 * 监护人适配器
 */
public class ParentAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<Parent> plist;

    public ArrayList<Parent> getPlist() {
        return plist;
    }

    public void setPlist(ArrayList<Parent> plist) {
        this.plist = plist;
    }

    public ParentAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list still yields one cell, the add entry; three guardians give four cells.
        return plist==null?1:plist.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.parents_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ParentAdapter.Holder) convertView.getTag();
        }
        // the last item is the "add" entry: a recycled parent cell gets its text and image back
        if(position!=getCount()-1&&position!=plist.size()){
            holder.relation_text.setText(plist.get(position).name);
            // The avatar URL is built from the parent's own user id.
            String headImage="http://cdn.example/usericon/"+ plist.get(position).id;
            ImageLoadingUtil.loadingImg(holder.head_img,headImage);
        }else{
            holder.relation_text.setText("添加");
            // The image call gets a null URL, so a recycled guardian cell drops its avatar.
            ImageLoadingUtil.loadingImg(holder.head_img,null,0);
        }
        return convertView;
    }
    class Holder{
        ImageView head_img;
        TextView relation_text;
        public Holder(View v) {
            head_img=(ImageView) v.findViewById(R.id.head_img);
            relation_text=(TextView) v.findViewById(R.id.relation_text);
        }
    }
}
