/*
 * Shows score items as name-and-score cells from a list held by reference, with a null list
 * counting as empty. Each bind appends the unit 分 to the score, so a score of 8 reads "8分".
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Score;

import java.util.List;

/**
 * 批量批改汇总页的分数条：每项一个分项名称和得分，最后一项是总得分。
 */
public class BatchFractionAdapter extends BaseAdapter {

    private Context mContext;
    private List<Score> mList;

    public BatchFractionAdapter(Context context, List<Score> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_batch_fraction, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Score score = mList.get(position);
        // Concatenation yields a String whatever type getScore returns, so setText treats it as
        // text; a bare int would be read as a string resource id.
        holder.tv_score.setText(score.getScore() + "分");
        holder.tv_score_name.setText(score.getName());
        return convertView;
    }

    class Holder {
        TextView tv_score;
        TextView tv_score_name;

        public Holder(View v) {
            tv_score = (TextView) v.findViewById(R.id.tv_score);
            tv_score_name = (TextView) v.findViewById(R.id.tv_score_name);
        }
    }
}
