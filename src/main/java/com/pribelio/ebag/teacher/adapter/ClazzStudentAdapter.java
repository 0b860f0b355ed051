/*
 * Feeds an animated expandable list with one group per class and one child per student exam in
 * that class's student list. Group rows show the class name, an arrow that follows the expanded
 * state, and a child count. Child rows show the student name, avatar, assignment and finish dates,
 * and a correction status that is the same for every child, chosen by the homework type passed to
 * the constructor. Children are built in getRealChildView and counted in getRealChildrenCount,
 * while the header count comes from the inherited getChildrenCount. hideGroup marks one group
 * whose header is drawn invisible until another index is set.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Clazz;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.widget.AnimatedExpandableListView;

import java.util.ArrayList;

/**
 * 班级学生列表适配器
 */
public class ClazzStudentAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context mContext;
    private ArrayList<Clazz> mClassList;
    /**
     * 0 shows 已批改 on every child; any other value shows 待批改.
     */
    private int mHomeworkType;
    /**
     * 当前隐藏的群组索引
     */
    private int mHideGroupPos = -1;

    /**
     * The list is kept by reference; setClassList swaps it later and the caller refreshes the
     * view.
     */
    public ClazzStudentAdapter(Context context, ArrayList<Clazz> List, int homeworkStatus) {
        super();
        this.mContext = context;
        this.mClassList = List;
        mHomeworkType = homeworkStatus;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setClassList(ArrayList<Clazz> list) {
        mClassList = list;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mClassList.get(groupPosition).getStuList().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, in line with hasStableIds returning false.
        return childPosition;
    }

    public View getRealChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
        // Child views are reused when given, but with no holder every child view is looked up by
        // id on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.child_item, null);
        }
        CircleImageView image = (CircleImageView) convertView.findViewById(R.id.child_image);
        TextView student = (TextView) convertView.findViewById(R.id.child_text);
        TextView state = (TextView) convertView.findViewById(R.id.child_state);
        LinearLayout time_layout = (LinearLayout) convertView.findViewById(R.id.time_layout);
        TextView create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
        TextView finish_time = (TextView) convertView.findViewById(R.id.tv_finish_time);
        StudentExam studentExam = mClassList.get(groupPosition).getStuList().get(childPosition);
        student.setText(studentExam.getStudentName());
        // The time layout is set visible on each bind so a reused view always shows both dates.
        time_layout.setVisibility(View.VISIBLE);
        if (mHomeworkType == 0) {
            state.setText("已批改");
        } else {
            state.setText("待批改");
        }
        // Only the first ten characters of each date are shown, so createDate and endTime must be
        // non-null and at least ten characters long.
        create_time.setText("布置时间" + studentExam.getCreateDate().substring(0, 10));
        finish_time.setText("完成时间" + studentExam.getEndTime().substring(0, 10));
        // Reads the same StudentExam as studentExam above, for its avatar URL.
        String headUrl = mClassList.get(groupPosition).getStuList().get(childPosition).getHeadUrl();
        ImageLoadingUtil.loadingImg(image,headUrl);
        return convertView;
    }

    public int getRealChildrenCount(int groupPosition) {
        return mClassList.get(groupPosition).getStuList().size();
    }

    public Object getGroup(int groupPosition) {
        return mClassList.get(groupPosition);
    }

    public int getGroupCount() {
        return mClassList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item, null);
        }
        ImageView arrow_img = (ImageView) convertView.findViewById(R.id.tubiao);
        TextView class_text = (TextView) convertView.findViewById(R.id.group_text);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        class_text.setText(mClassList.get(groupPosition).getClassName());
        if (isExpanded) {
            arrow_img.setImageResource(R.drawable.icon_white_down);
        } else {
            arrow_img.setImageResource(R.drawable.icon_white_right);
        }
        // Concatenated with an empty string because setText with an int would treat the number as
        // a string resource id.
        int childrenCount = getChildrenCount(groupPosition);
        tv_count.setText(childrenCount + "");
        // Only the group at mHideGroupPos is invisible; INVISIBLE keeps its space in the layout.
        // The default -1 matches no group.
        if (mHideGroupPos == groupPosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Pass a group index to hide that header, or -1 to show all; the change appears when group
     * views are next drawn.
     */
    public void hideGroup(int groupPos) {
        mHideGroupPos = groupPos;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
