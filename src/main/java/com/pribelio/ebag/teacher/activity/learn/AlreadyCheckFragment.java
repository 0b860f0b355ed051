/*
 * Shows an expandable list of classes and their students, filled from sample data built in code.
 * initViews finds the list view, then initDatas builds classList and hands it, with a click
 * listener, to ClassStudentAdapter, which the list then renders.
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

/**
 * 已检查
 */
public class AlreadyCheckFragment extends BaseFragment {
    private MyExpandedListView myExpandedListView;
    private ArrayList<Class> classList;
    private ClassStudentAdapter classStudentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.already_check_fragment;
    }

    @Override
    protected void initViews(View view) {
        myExpandedListView = (MyExpandedListView) view.findViewById(R.id.expandableListView);
        myExpandedListView.setFlag(0);
    }

    @Override
    protected void bindEvents() {

    }

    /**
     * Relies on initViews having already set myExpandedListView, and calls initData first so that
     * the adapter receives a filled list.
     */
    @Override
    protected void initDatas() {
        initData();
        classStudentAdapter = new ClassStudentAdapter(mContext, classList,new mOnClickListener());
        myExpandedListView.setAdapter(classStudentAdapter);
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * Builds 3 classes named 三年级0班 to 三年级2班, each holding 10 students named 学生0 to 学生9, for 30
     * students in all. Each call replaces classList with a new list.
     */
    private void initData(){
        classList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Class c = new Class();
            c.setName("三年级"+i+"班");
            ArrayList<Student> stuList = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                Student stu = new Student();
                stu.setName("学生" + j);
                stuList.add(stu);
            }
            c.setStuList(stuList);
            classList.add(c);
        }

    }
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }
}
