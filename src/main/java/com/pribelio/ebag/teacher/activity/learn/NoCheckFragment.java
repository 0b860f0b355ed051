/*
 * Fills an expandable list with classes and their students, built locally rather than loaded:
 * three classes of ten students each. initViews finds the list and sets its flag to 0. initDatas
 * then builds the data and hands it, with a click listener, to a ClassStudentAdapter attached to
 * that list.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ClassStudentAdapter;
import com.pribelio.ebag.teacher.bean.Class;
import com.pribelio.ebag.teacher.bean.Student;
import com.pribelio.ebag.teacher.custom.MyExpandedListView;

import java.util.ArrayList;

public class NoCheckFragment extends BaseFragment {
    private ClassStudentAdapter classStudentAdapter;
    private MyExpandedListView myExpandedListView;
    private ArrayList<Class> classList;

    @Override
    protected int getLayoutId() {
        return R.layout.no_check_fragment;
    }

    @Override
    protected void initViews(View rootView) {
        myExpandedListView = (MyExpandedListView) rootView.findViewById(R.id.expandableListView);
        myExpandedListView.setFlag(0);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        // Must run before the adapter is built, since classList is passed to its constructor;
        // initDatas also relies on initViews having already set myExpandedListView.
        initData();
        classStudentAdapter = new ClassStudentAdapter(mContext, classList, new mOnClickListener());
        myExpandedListView.setAdapter(classStudentAdapter);
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * Replaces classList with three classes named by index 0 to 2, each holding its own list of
     * students named by index 0 to 9.
     */
    private void initData() {
        classList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Class classItem = new Class();
            classItem.setName("三年级" + i + "班");
            ArrayList<Student> stuList = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                Student student = new Student();
                student.setName("学生" + j);
                stuList.add(student);
            }
            classItem.setStuList(stuList);
            classList.add(classItem);
        }
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
