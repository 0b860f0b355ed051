/*
 * Shows one row per HomeworkProgress with the subject name, a line giving a class's finished and
 * unfinished student counts, and a progress bar holding the finished share as a whole percentage.
 * Rows are reused through a ViewHolder stored as the view tag, so each bind rewrites all three
 * views.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.HomeworkProgress;
import com.pribelio.ebag.teacher.widget.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeworkProgressAdapter extends BaseAdapter {
    private List<HomeworkProgress> mList;
    private Context mContext;
    private LinkedList<Integer> mCount;
    private ArrayList<CourseType> mCourseTypeList;

    public HomeworkProgressAdapter(Context context, List<HomeworkProgress> list, ArrayList<CourseType> mCourseTypeList) {
        mContext = context;
        mList = list;
        this.mCourseTypeList = mCourseTypeList;
    }

    @Override
    public int getCount() {
        return mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.size() > 0 ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created and tagged only for a newly inflated row; recycled rows fetch it
        // back from the tag instead of searching the layout again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homework_progress, null);
            holder.mTvProgress = (TextView) convertView.findViewById(R.id.tv_progress);
            holder.mTv_subject_type = (TextView) convertView.findViewById(R.id.tv_subject_type);
            holder.mProgressBar = (RoundCornerProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeworkProgress homework = mList.get(position);
        int finished = homework.getFinishedCount();
        int unfinished = homework.getUnFinishedCount();
        // The bar's maximum is 100, so the progress set below is a percentage.
        holder.mProgressBar.setMax(100);
        String subjectType = homework.getSubjectType();
        // 科目代码转为科目名称
        switch (subjectType) {
            case "yw":
                subjectType = "语文";
                break;
            case "sx":
                subjectType = "数学";
                break;
            case "yy":
                subjectType = "英语";
                break;
        }
        holder.mTv_subject_type.setText(subjectType);
        String progressString = homework.getClassName() + ":" + "已完成人数" + finished + ",未完成人数" + unfinished;
        holder.mTvProgress.setText(progressString);
        float unFinishCount = Float.valueOf(unfinished);
        float finishCount = Float.valueOf(finished);
        float sum = unFinishCount + finishCount;

        // A zero finished count gives 0 directly, which also avoids dividing by a zero sum when no
        // student is counted.
        if (finishCount == 0) {
            holder.mProgressBar.setProgress(0);
        } else {
            // The cast truncates: 2 finished and 1 unfinished gives 2 / 3 * 100 = 66.67, shown as
            // 66.
            int progress = (int) (finishCount / sum * 100);
            holder.mProgressBar.setProgress(progress);
        }
        return convertView;
    }

    class ViewHolder {
        TextView mTvProgress;
        RoundCornerProgressBar mProgressBar;
        TextView mTv_subject_type;
    }
}
