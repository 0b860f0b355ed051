/*
 * Supplies an expandable list in which each group is a class (Clazz) and each child is a
 * StudentExam taken from that class's student list. Group and child views are inflated on demand
 * and reused, and every field is rebound on each call. Child rows take their grading state from
 * the homework type passed to the constructor. Callers can mark one group position through
 * hideGroup, and getGroupView then draws that header as invisible; the mark only shows once the
 * list redraws its headers.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Clazz;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;

public class HomeworkAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<Clazz> mClassList;
    /**
     * Homework type fixed at construction: 0 marks every child row as graded, any other value as
     * waiting to be graded.
     */
    private int mHomeworkType;

    //隐藏指定组
    private int mHideGroupPos = -1;


    public HomeworkAdapter(Context context, ArrayList<Clazz> classList, int mHomeworkType) {
        this.mContext = context;
        this.mClassList = classList;
        this.mHomeworkType = mHomeworkType;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mClassList.get(groupPosition).getStuList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a null convertView gets a fresh inflation; a reused row keeps its old contents
            // until the steps below overwrite them.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.homework_child_item, null);
        }
        CircleImageView image = (CircleImageView) convertView.findViewById(R.id.child_image);
        TextView student = (TextView) convertView.findViewById(R.id.child_text);
        TextView state = (TextView) convertView.findViewById(R.id.child_state);
        LinearLayout time_layout = (LinearLayout) convertView.findViewById(R.id.time_layout);
        TextView create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
        TextView finish_time = (TextView) convertView.findViewById(R.id.tv_finish_time);
        StudentExam studentExam = mClassList.get(groupPosition).getStuList().get(childPosition);
        student.setText(studentExam.getStudentName());
        // The time block is set back to visible on every bind because rows are recycled.
        time_layout.setVisibility(View.VISIBLE);
        //作业类型   0:已批改作业   1:需批改的作业
        if (mHomeworkType == 0) {
            state.setText("已批改");
        } else {
            state.setText("待批改");
        }
        String create_date = studentExam.getCreateDate();
        String end_time = studentExam.getEndTime();
        LogApi.d("createDate", "createDate" + create_date);
        LogApi.d("endTime", "endTime" + end_time);
        // A missing date clears the text so a recycled row does not show the previous student's
        // date; a present one is shown after its label, cut to its first ten characters, so the
        // value must be at least that long.
        if (!TextUtils.isEmpty(create_date)) {
            create_time.setText("布置时间" + studentExam.getCreateDate().substring(0, 10));
        } else {
            create_time.setText("");
        }
        if (!TextUtils.isEmpty(end_time)) {
            finish_time.setText("完成时间" + studentExam.getEndTime().substring(0, 10));
        } else {
            finish_time.setText("");
        }
        ImageLoadingUtil.loadingImg(image, studentExam.getHeadUrl());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A class with a null student list reports zero children instead of failing.
        return mClassList.get(groupPosition).getStuList() == null ? 0 : mClassList.get(groupPosition).getStuList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mClassList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mClassList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.homework_group_item, null);
        }
        ImageView arrow_img = (ImageView) convertView.findViewById(R.id.tubiao);
        TextView class_text = (TextView) convertView.findViewById(R.id.group_text);
        class_text.setText(mClassList.get(groupPosition).getClassName());
        TextView exam_num = (TextView) convertView.findViewById(R.id.group_exam_num);
        exam_num.setVisibility(View.GONE);
        // Expanded groups get the down arrow and the title colour, and collapsed ones the right
        // arrow in black, so the header matches the group's state on each redraw.
        if (isExpanded) {
            arrow_img.setImageResource(R.drawable.icon_down);
            class_text.setTextColor(mContext.getResources().getColor(R.color.title_bg));
        } else {
            arrow_img.setImageResource(R.drawable.icon_right);
            class_text.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // INVISIBLE keeps the header's space in the list while hiding its content; every other
        // position is set back to VISIBLE because the reused view may have been the hidden one.
        if (mHideGroupPos == groupPosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Takes effect only when headers are next drawn; passing -1 or any position outside the list
     * shows all groups.
     */
    public void hideGroup(int groupPos) {
        mHideGroupPos = groupPos;
    }
}
