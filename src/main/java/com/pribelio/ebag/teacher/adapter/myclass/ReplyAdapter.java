/*
 * Binds Reply records under a class topic to a list, choosing per row between a plain comment
 * layout and a reply layout by the type string. Clicks on the name view go to the CallBackListener
 * borrowed from ClassTopicAdapter. Rows are recycled through a Holder in the view tag, so every
 * visibility and text is set again on each bind.
 */
package com.pribelio.ebag.teacher.adapter.myclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Reply;

import java.util.ArrayList;

/**
 * 班级话题下的评论列表。评论（type "0"）显示“评论人: 内容”，
 * 回复（type "1"）显示“回复人 回复 被回复人: 内容”。
 * 点击名字（reply_name）交给 CallBackListener.showDiscussDialog 打开回复框。
 */
public class ReplyAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Reply> replys;
    private ClassTopicAdapter.CallBackListener listener;

    public ReplyAdapter(Context mContext, ArrayList<Reply> replys, ClassTopicAdapter.CallBackListener listener) {
        this.mContext = mContext;
        this.replys = replys;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return replys == null ? 0 : replys.size();
    }

    @Override
    public Object getItem(int position) {
        return replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_reply, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Reply reply = replys.get(position);
        // Comparing with the literal first keeps a null type from throwing. Any type other than
        // "1", null included, takes the comment branch.
        if ("1".equals(reply.type)) {
            holder.send_name.setText(reply.getReplyName());
            holder.reply_temp.setVisibility(View.VISIBLE);
            holder.reply_name.setVisibility(View.VISIBLE);
            holder.reply_name.setText(reply.getSendName() + ":");
        } else {
            holder.send_name.setText(reply.getReplyName() + ":");
            // Visibilities are set both ways in each branch because a recycled row may come from
            // the other kind.
            holder.reply_temp.setVisibility(View.GONE);
            holder.reply_name.setVisibility(View.GONE);
        }
        holder.content.setText(reply.getContent());
        // The Reply rides on the view tag so showDiscussDialog can get it back from the clicked
        // view alone. A new listener is set on each bind, replacing the one from the row's last
        // use.
        holder.reply_name.setTag(reply);
        holder.reply_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDiscussDialog(v);
            }
        });
        return convertView;
    }

    class Holder {
        TextView send_name;
        TextView reply_temp;
        TextView reply_name;
        TextView content;

        public Holder(View v) {
            send_name = (TextView) v.findViewById(R.id.send_name);
            reply_temp = (TextView) v.findViewById(R.id.reply_temp);
            reply_name = (TextView) v.findViewById(R.id.reply_name);
            content = (TextView) v.findViewById(R.id.content);
        }
    }
}
