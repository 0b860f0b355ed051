/*
 * Shows classes as expandable groups with a 收起/展开 label. Under each expanded class is one child
 * row holding a nested list of that class's student exams. The constructor installs the
 * group-expand listener on the ExpandableListView it is given, so the adapter must be built with
 * the same view it will serve. Clicks in every nested list go to the single listener passed in,
 * which receives the nested list as its parent.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.BatchExam;
import com.pribelio.ebag.teacher.custom.MyListView;

import java.util.List;

/**
 * 批量批改：按班级分组，每组一个子项，子项是该班未批改作业的列表（BatchChildAdapter）。
 * 点击作业交给页面的 OnItemClickListener，被点的行以 BatchStudentExam 为 tag。
 * 同一时间只展开一个班级。
 */
public class BatchListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<BatchExam> mList;
    /**
     * Shared by every nested list, so the listener must read the clicked row from the AdapterView
     * it is handed, not from the outer list.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private ExpandableListView mListView;

    public BatchListAdapter(Context context, List<BatchExam> list,
                            AdapterView.OnItemClickListener onItemClickListener, ExpandableListView listView) {
        this.mContext = context;
        this.mList = list;
        this.mOnItemClickListener = onItemClickListener;
        this.mListView = listView;
        // 展开一个班级时收起其他班级
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Checks every group, not only the last one opened; for example, with group 1 open
                // and group 3 being expanded, i=1 is collapsed and i=3 is skipped.
                for (int i = 0; i < getGroupCount(); i++) {
                    if (i != groupPosition && mListView.isGroupExpanded(i)) {
                        mListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    @Override
    public int getGroupCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Every class has exactly one child: the nested list of its homework.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child object is the class's whole exam collection, matching the single child per
        // group.
        return mList.get(groupPosition).getStudentExam();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0 here, since each group has one child.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_batch_list_group, null);
        }
        TextView tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
        TextView tv_arrow = (TextView) convertView.findViewById(R.id.tv_arrow);
        tv_class_name.setText(mList.get(groupPosition).getClassName());
        // The label names the action a tap would take: an open group shows 收起.
        tv_arrow.setText(isExpanded ? "收起" : "展开");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_batch_list_child, null);
        }
        MyListView lv_homework = (MyListView) convertView.findViewById(R.id.lv_homework);
        // A new BatchChildAdapter is built on each bind, so a recycled child row always shows the
        // exams of the class at groupPosition.
        lv_homework.setAdapter(new BatchChildAdapter(mContext, mList.get(groupPosition).getStudentExam()));
        // Reapplied on each bind; the same listener serves the nested list of every class.
        lv_homework.setOnItemClickListener(mOnItemClickListener);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
