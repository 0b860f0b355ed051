/*
 * Assembles one homework from up to three parts: exercises picked in CreateTaskActivity, and
 * speaking and writing parts set up in CreateSpeakWriteActivity. The parts come back through the
 * static fields tlist, sxZuoYe and ldZuoYe that those screens fill, so onResume rereads them each
 * time this screen returns to the front and marks each finished part with a check icon. The create
 * button opens CreateTaskDialog once at least one part exists.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ShiTi;
import com.pribelio.ebag.teacher.bean.Zuoye;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.CreateTaskDialog;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class CreateZuoYeActivity extends BaseActivity {

	private RelativeLayout exercise_rl, speak_rl, write_rl;
	private ImageView exercise_img, speak_img, write_img;
	/**
	 * Shared with CreateTaskActivity, which replaces and fills it in homework mode; a non-empty
	 * list means exercises are chosen.
	 */
	public static ArrayList<ArrayList<ShiTi>> tlist;
	public static Zuoye sxZuoYe;
	public static Zuoye ldZuoYe;
	private String grade, subjectType;
	private CreateTaskDialog createDialog;
	private Button create_btn;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.create_zuoye_layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each check icon is set only when its part exists; write_img follows sxZuoYe and
		// speak_img follows ldZuoYe.
		if (tlist != null && tlist.size() > 0) {
			exercise_img.setBackgroundResource(R.drawable.icon_gou);
		}
		if (sxZuoYe != null) {
			write_img.setBackgroundResource(R.drawable.icon_gou);
		}
		if (ldZuoYe != null) {
			speak_img.setBackgroundResource(R.drawable.icon_gou);
		}
	}

	@Override
	protected void initViews() {
		exercise_rl = (RelativeLayout) findViewById(R.id.exercise_rl);
		speak_rl = (RelativeLayout) findViewById(R.id.speak_rl);
		write_rl = (RelativeLayout) findViewById(R.id.write_rl);
		exercise_img = (ImageView) findViewById(R.id.exercise_img);
		speak_img = (ImageView) findViewById(R.id.speak_img);
		write_img = (ImageView) findViewById(R.id.write_img);
		create_btn = (Button) findViewById(R.id.create_btn);
	}

	@Override
	protected void bindEvents() {
		exercise_rl.setOnClickListener(new mOnClickListener());
		speak_rl.setOnClickListener(new mOnClickListener());
		write_rl.setOnClickListener(new mOnClickListener());
		create_btn.setOnClickListener(new mOnClickListener());
	}

	@Override
	protected void initDatas() {
		setTitle("创建作业");
		grade = getIntent().getStringExtra("grade");
		subjectType = getIntent().getStringExtra("subjectType");
	}

	@Override
	protected boolean setImmersionType() {

		return true;

	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exercise_rl:
				// The flag extra picks the started screen's mode; CreateTaskActivity reads it with
				// equals, so it must be present.
				BasicNameValuePair param1 = new BasicNameValuePair("flag", "zuoye");
				IntentUtils.start_activity(mContext, CreateTaskActivity.class, param1);
				break;
			case R.id.speak_rl:
				BasicNameValuePair param2 = new BasicNameValuePair("flag", "speak");
				IntentUtils.start_activity(mContext, CreateSpeakWriteActivity.class, param2);
				break;
			case R.id.write_rl:
				BasicNameValuePair param3 = new BasicNameValuePair("flag", "write");
				IntentUtils.start_activity(mContext, CreateSpeakWriteActivity.class, param3);
				break;
			case R.id.create_btn:
				// Any one of the three parts is enough; grade and subjectType come from this
				// screen's own launch extras.
				if ((tlist != null && tlist.size() > 0) || sxZuoYe != null || ldZuoYe != null) {
					createDialog = new CreateTaskDialog(mContext);
					createDialog.initData("zuoye", grade, subjectType);
					createDialog.show();
					createDialog.initView();
				} else {
					ToastUtils.showShort(mContext, "至少布置一种作业");
				}
				break;

			default:
				break;
			}
		}
	}
}
