/*
 * Shows class topics, one row per Topic, with the author's name, text and avatar, up to four
 * attached pictures, and a nested reply list served by a fresh ReplyAdapter. Clicks are split
 * between two listeners. The reply icon is handled by the adapter itself, which forwards the
 * clicked view to CallBackListener.showDiscussDialog. The delete icon, tagged with the topic id,
 * goes straight to the View.OnClickListener given to the constructor. The same CallBackListener is
 * also handed to every ReplyAdapter the rows create.
 */
package com.pribelio.ebag.teacher.adapter.myclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Reply;
import com.pribelio.ebag.teacher.bean.Topic;
import com.pribelio.ebag.teacher.custom.MyListView;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;

/**
 * 班级话题
 */
public class ClassTopicAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private ArrayList<Topic> topics;
    private  CallBackListener listener;
    private View.OnClickListener mClickListener;

    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    public ClassTopicAdapter(Context mContext, ArrayList<Topic> topics,CallBackListener listener,View.OnClickListener mClickListener) {
        this.mContext = mContext;
        this.topics = topics;
        this.listener=listener;
        this.mClickListener=mClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows an empty list rather than failing.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.class_topic_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The adapter handles the reply icon itself and hands the clicked view, tagged with the
        // topic id, to listener.showDiscussDialog.
        holder.reply_img.setOnClickListener(this);
        holder.reply_img.setTag(topics.get(position).id);
        // A new ReplyAdapter is built on every bind, so the nested list matches this row's topic
        // even when the row is recycled.
        holder.replyList.setAdapter(new ReplyAdapter(mContext,topics.get(position).replys,listener));
        holder.name_text.setText(topics.get(position).user.getNickName());
        holder.content_text.setText(topics.get(position).user.getContent());
        ImageLoadingUtil.loadingImg(holder.head_img, topics.get(position).user.getPhotoUrl());
        // The delete icon is tagged with the topic id so the external listener knows which topic
        // was clicked.
        holder.delete_but.setTag(topics.get(position).id);
        holder.delete_but.setOnClickListener(mClickListener);
        // Everything is hidden first, so a recycled row never keeps the previous topic's pictures.
        holder.img_layout.setVisibility(View.GONE);
        for(ImageView image : holder.images){
            image.setVisibility(View.GONE);
        }
        if(topics.get(position).user.getImgList()!=null&&topics.get(position).user.getImgList().size()>0){
            // Pictures fill the slots in order. With two URLs, images[0] and images[1] become
            // visible while the other two stay hidden, and the picture strip appears once any one
            // is shown. The holder has exactly four slots.
            for(int i=0;i<topics.get(position).user.getImgList().size();i++){
                ImageLoadingUtil.loadingImg(holder.images[i],topics.get(position).user.getImgList().get(i));
                holder.images[i].setVisibility(View.VISIBLE);
                holder.img_layout.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the reply icon's id is handled here; any other view id is ignored.
        switch (v.getId()){
            case R.id.reply_img:
                listener.showDiscussDialog(v);
        }
    }

    /**
     * Implemented by the caller. This adapter itself calls only showDiscussDialog and passes the
     * rest on to ReplyAdapter.
     */
    public interface CallBackListener {
        void flush();
        void handReply(Reply reply);//提交回复
        void getReplyByTrendId(Object trendId);//获取评论列表
        void showDiscussDialog(View view);//显示评论框
        void saveReply(Reply reply);//编辑保存
        void getViewPosition(int position);//获取View当前位置
    }
    class Holder {
        TextView name_text,content_text;
        ImageView head_img,reply_img;
        ImageView[] images;
        ImageView delete_but;
        LinearLayout img_layout;
        MyListView replyList;
        public Holder(View v) {
            name_text = (TextView) v.findViewById(R.id.name_text);
            content_text= (TextView) v.findViewById(R.id.content_text);
            head_img= (ImageView) v.findViewById(R.id.head_img);
            reply_img= (ImageView) v.findViewById(R.id.reply_img);
            delete_but=(ImageView) v.findViewById(R.id.delete_text);
            img_layout= (LinearLayout) v.findViewById(R.id.img_layout);
            // Four fixed picture slots, matching the four image views in the row layout.
            images=new ImageView[4];
            images[0]= (ImageView) v.findViewById(R.id.posts_img1);
            images[1]= (ImageView) v.findViewById(R.id.posts_img2);
            images[2]= (ImageView) v.findViewById(R.id.posts_img3);
            images[3]= (ImageView) v.findViewById(R.id.posts_img4);
            replyList= (MyListView) v.findViewById(R.id.reply_list);
        }
    }
}
