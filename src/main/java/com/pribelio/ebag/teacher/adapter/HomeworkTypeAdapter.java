/*
 * Lists question groups as rows. Each item is a list of Question objects that share one type, and
 * its row gives the type name, the question count and, outside SetVolumeActivity, the summed
 * score. getView takes the type from the group's first question and translates its code through
 * getType.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.SetVolumeActivity;
import com.pribelio.ebag.teacher.bean.Question;

import java.util.ArrayList;

public class HomeworkTypeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ArrayList<Question>> mList;

    public HomeworkTypeAdapter(Context mContext, ArrayList<ArrayList<Question>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Only replaces the reference; the caller has to request a redraw for the list to show the new
     * groups.
     */
    public void setList(ArrayList<ArrayList<Question>> mList) {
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homework_type, null);
            holder = new ViewHolder();
            holder.tvQuestionType = (TextView) convertView.findViewById(R.id.tv_question_type);
            holder.tvQuestionNum = (TextView) convertView.findViewById(R.id.tv_question_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows whose group is null or empty get no text update, and the check also keeps
        // list.get(0) from failing.
        if (mList != null && mList.size() > 0 && mList.get(position) != null && mList.get(position).size() > 0) {
            ArrayList<Question> list = mList.get(position);
            holder.tvQuestionType.setText(getType(list.get(0).getQuestionType()));
            int score = 0;
            // Scores add up over every question in the group: three questions worth 5, 5 and 10
            // give the label ( 3 ) 20分.
            for (int i = 0; i < list.size(); i++) {
                score += list.get(i).getScore();
            }
            // Inside SetVolumeActivity only the count is shown, without the score.
            if(mContext instanceof SetVolumeActivity){
                holder.tvQuestionNum.setText("( " + list.size() + " )");
            }else{
                holder.tvQuestionNum.setText("( " + list.size() + " ) " + score + "分");
            }
        }
        return convertView;
    }

    /**
     * Maps short type codes to display names; an unrecognised code is returned as it is, and a
     * null code throws at the first equals call.
     */
    private String getType(String questionType) {
        String type;
        if (questionType.equals("dx")) {
            type = "单选";
        } else if (questionType.equals("dxs")) {
            type = "多选";
        } else if (questionType.equals("tk")) {
            type = "填空";
        } else if (questionType.equals("pd")) {
            type = "判断";
        } else if (questionType.equals("yy")) {
            type = "应用";
        } else if (questionType.equals("zw")) {
            type = "作文";
        } else if (questionType.equals("yd")) {
            type = "阅读理解";
        } else {
            type = questionType;
        }
        return type;
    }

    class ViewHolder {
        TextView tvQuestionType;
        TextView tvQuestionNum;
    }
}
