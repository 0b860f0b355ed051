/*
 * Role picker shown before registration: each handled role image opens RegisterActivity with the
 * chosen role in the "key_role" extra, and the back text closes the screen. It extends plain
 * Activity, so onCreate sets the layout and title itself and then calls initViews before
 * bindEvents, since the listeners need the views found first.
 */
package com.pribelio.ebag.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.TouchImageToDarkView;

public class ChooseRoleActivity extends Activity implements View.OnClickListener {
	private TouchImageToDarkView student_img;
	private TouchImageToDarkView teacher_img;
	private TouchImageToDarkView parents_img;
	private TouchImageToDarkView learner_img;
	private TextView back_text ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.register_role_layout);
		setTitle("选择角色");
		initViews();
		bindEvents();
	}
	protected void initViews() {
		student_img = (TouchImageToDarkView)findViewById(R.id.student_img);
		teacher_img = (TouchImageToDarkView)findViewById(R.id.teacher_img);
		parents_img = (TouchImageToDarkView)findViewById(R.id.parents_img);
		learner_img = (TouchImageToDarkView)findViewById(R.id.learner_img);
		back_text = (TextView)findViewById(R.id.back_text);
	}
	protected void bindEvents() {
		student_img.setOnClickListener(this);
		teacher_img.setOnClickListener(this);
		parents_img.setOnClickListener(this);
		learner_img.setOnClickListener(this);
		back_text.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			finish();
			break;

		case R.id.student_img:
			userRole("student");
			break;
		
		case R.id.teacher_img:
			userRole("teacher");
			break;
		case R.id.parents_img:
			userRole("parent");
			break;
		default:
			break;

		}
	}
	/**
	 * Starts RegisterActivity without finishing this screen, so Back from registration returns
	 * here to pick again.
	 */
	private void userRole(String role)
	{
		Intent in = new Intent(this,RegisterActivity.class);
		in.putExtra("key_role", role);
		startActivity(in);
	}
}
