/*
 * Shows classes as expandable groups with a 收起/展开 label; under each class are its exam papers,
 * each row showing the paper title and a state text. The state text comes from the homework type
 * fixed at construction, so every row shows the same state. getChild builds a fresh StudentExam
 * for the chosen paper each time it is called.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Clazz;
import com.pribelio.ebag.teacher.bean.ExamPaperVo;
import com.pribelio.ebag.teacher.bean.StudentExam;

import java.util.ArrayList;
import java.util.List;

/**
 * 随堂历史：按班级分组，每组的子项是该班的试卷（Clazz.examList）。
 */
public class SuitangHistoryAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<Clazz> mClassList;
    // 作业类型   0:已批改作业   1:需批改的作业
    private int mHomeworkType;

    public SuitangHistoryAdapter(Context context, ArrayList<Clazz> classList, int homeworkType) {
        this.mContext = context;
        this.mClassList = classList;
        this.mHomeworkType = homeworkType;
    }

    @Override
    public int getGroupCount() {
        return mClassList == null ? 0 : mClassList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A class with a null exam list has no children; getChild and getChildView read the list
        // directly and are only called below this count.
        List<ExamPaperVo> examList = mClassList.get(groupPosition).getExamList();
        return examList == null ? 0 : examList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mClassList.get(groupPosition);
    }

    /**
     * The page reads the child back as a StudentExam and hands it to the correcting screen, which
     * takes the paper from getExamPaperVo(). So the paper is wrapped in a new StudentExam that
     * carries it together with its class.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ExamPaperVo examPaperVo = mClassList.get(groupPosition).getExamList().get(childPosition);
        // A new object is made on each call, so two calls for the same position return different
        // instances, and setting fields on one does not change the adapter's data.
        StudentExam studentExam = new StudentExam();
        // Id and class come from the paper itself; for example, a paper with id 12 in class 3
        // yields examPaperId 12 and classId 3.
        studentExam.setExamPaperId(examPaperVo.getId());
        studentExam.setExamPaperVo(examPaperVo);
        studentExam.setClassId(examPaperVo.getClassId());
        studentExam.setClassName(examPaperVo.getClassName());
        return studentExam;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not follow items when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are reused without a holder, so both views are looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_suitang_history_group, null);
        }
        TextView tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
        TextView tv_arrow = (TextView) convertView.findViewById(R.id.tv_arrow);
        tv_class_name.setText(mClassList.get(groupPosition).getClassName());
        // The label names the action a tap would take: 收起 while the group is open.
        tv_arrow.setText(isExpanded ? "收起" : "展开");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_suitang_history_child, null);
        }
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        ExamPaperVo examPaperVo = mClassList.get(groupPosition).getExamList().get(childPosition);
        tv_title.setText(examPaperVo.getTitle());
        // The text depends only on the list-wide type, never on the paper.
        if (mHomeworkType == 0) {
            tv_state.setText("已批改");
        } else {
            tv_state.setText("待批改");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the ExpandableListView deliver child clicks to the page.
        return true;
    }
}
