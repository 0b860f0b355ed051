/*
 * Reads the "flag" extra, titles the screen for homework or paper mode, and builds a pager with
 * NoCheckFragment first and AlreadyCheckFragment second, using inherited helpers.
 */
package com.pribelio.ebag.teacher.activity.learn;

import com.pribelio.ebag.teacher.BaseFragmentActivity;
import com.pribelio.ebag.teacher.R;

import java.util.ArrayList;

/** 学生作业/学生试卷
 * */
public class StudentTaskStateActivity extends BaseFragmentActivity {
	private String flag;
	
	@Override
	protected int getInflateLayoutId() {
		return R.layout.student_task_state_layout;
	}

	@Override
	protected boolean setImmersionType() {
		return true;
	}

	@Override
	protected void initViews() {
		flag = getIntent().getStringExtra("flag");
	    initView();
	    initImageView();
	}

	@Override
	protected void bindEvents() {
		initListener();
	}

	@Override
	protected void initDatas() {
		 // A flag other than these two leaves the title unchanged; a missing one makes equals
		 // fail.
		 if (flag.equals("zuoye")) {
				setTitle("学生作业");
			}else if (flag.equals("shijuan")) {
				setTitle("学生试卷");
			}
		fragments = new ArrayList<>();
		// List order sets page order in initPager.
		fragments.add(new NoCheckFragment());
		fragments.add(new AlreadyCheckFragment());
		initPager(fragments);
	}

}
