/*
 * Lets a teacher pick a grade from nine radio buttons and then a subject image to open the next
 * screen for the mode given by the "flag" intent extra. The flag is read in initViews, sets the
 * title in initDatas and is forwarded or switched on by the click listener. Checking a button
 * stores its grade ("1".."9") in a field, slides a marker image from the last button's left offset
 * to the new one and scrolls the strip. The offset field must hold the previous button's position
 * when a check change arrives, so it is updated only after each animation starts.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.util.IntentUtils;

import org.apache.http.message.BasicNameValuePair;

/** 学生作业/学生试卷
 * */
public class StudentTaskActivity extends BaseActivity {
	/**
	 * Holds btn1..btn9; the marker animation and scroll follow whichever one is checked.
	 */
	private RadioGroup mRadioGroup;
	private RadioButton[] mRadioButton;
	private ImageView mImageView;
	/**
	 * Left offset of the checked button, used as the start X of the next marker slide; it is 0
	 * until initDatas sets it.
	 */
	private float mCurrentCheckedRadioLeft;
	private TranslateAnimation _TranslateAnimation;
	private AnimationSet _AnimationSet;
	private HorizontalScrollView mHorizontalScrollView;

	private ImageView chinese_img,math_img,english_img,political_img,history_img,geographic_img,physical_img,
							chemical_img,biological_img;
	/**
	 * Only flag is declared without a value; grade starts as "1" to match the first button being
	 * checked.
	 */
	private String flag,grade = "1";
	
	@Override
	protected int getInflateLayoutId() {
		return R.layout.student_task_layout;
	}

	@Override
	protected boolean setImmersionType() {
		return true;
	}

	@Override
	protected void initViews() {
	    // Stays null when the extra is absent, and initDatas and the click listener call equals on
	    // it.
	    flag = getIntent().getStringExtra("flag");
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// The array indexes match button numbers minus one, which getCurrentCheckedRadioLeft
		// relies on.
		mRadioButton = new RadioButton[9];
		mRadioButton[0] = (RadioButton) findViewById(R.id.btn1);
		mRadioButton[1] = (RadioButton) findViewById(R.id.btn2);
		mRadioButton[2] = (RadioButton) findViewById(R.id.btn3);
		mRadioButton[3] = (RadioButton) findViewById(R.id.btn4);
		mRadioButton[4] = (RadioButton) findViewById(R.id.btn5);
		mRadioButton[5] = (RadioButton) findViewById(R.id.btn6);
		mRadioButton[6] = (RadioButton) findViewById(R.id.btn7);
		mRadioButton[7] = (RadioButton) findViewById(R.id.btn8);
		mRadioButton[8] = (RadioButton) findViewById(R.id.btn9);
		mImageView = (ImageView) findViewById(R.id.mark_img);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		
		chinese_img = (ImageView) findViewById(R.id.chinese_img);
		math_img = (ImageView) findViewById(R.id.math_img);
		english_img = (ImageView) findViewById(R.id.english_img);
		political_img = (ImageView) findViewById(R.id.political_img);
		history_img = (ImageView) findViewById(R.id.history_img);
		geographic_img = (ImageView) findViewById(R.id.geographic_img);
		physical_img = (ImageView) findViewById(R.id.physical_img);
		chemical_img = (ImageView) findViewById(R.id.chemical_img);
		biological_img = (ImageView) findViewById(R.id.biological_img);
	}

	@Override
	protected void bindEvents() {
		// Each subject image gets its own listener instance; all share the flag and grade fields
		// of this activity.
		mRadioGroup.setOnCheckedChangeListener(new mOnCheckedChangeListener());
		chinese_img.setOnClickListener(new mOnClickListener());
		math_img.setOnClickListener(new mOnClickListener());
		english_img.setOnClickListener(new mOnClickListener());
		political_img.setOnClickListener(new mOnClickListener());
		history_img.setOnClickListener(new mOnClickListener());
		geographic_img.setOnClickListener(new mOnClickListener());
		physical_img.setOnClickListener(new mOnClickListener());
		chemical_img.setOnClickListener(new mOnClickListener());
		biological_img.setOnClickListener(new mOnClickListener());
	}

	@Override
	protected void initDatas() {
		// Any other flag value leaves the title unchanged.
		if (flag.equals("zuoye")) {
			setTitle("学生作业");
		}else if (flag.equals("shijuan")) {
			setTitle("学生试卷");
		}else if (flag.equals("decorate")) {
			setTitle("布置作业");
		}else if (flag.equals("manage")) {
			setTitle("试卷管理");
		}
		
		
		// If btn1 is not already checked, this call runs the check-change listener, sliding the
		// marker from 0 to rdo1 before the offset is read below.
		mRadioButton[0].setChecked(true);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}
	
	/**
	 * Maps the checked button to a grade string and a target offset, then animates the marker
	 * there and scrolls the strip.
	 */
	private class mOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// A new set is built on every change; fillAfter keeps the marker drawn at the end
			// position even though its layout position never moves, which is why the next slide
			// starts from the stored offset rather than 0.
			_AnimationSet = new AnimationSet(true);
			_AnimationSet.setFillBefore(false);
			_AnimationSet.setFillAfter(true);
			// The set's duration applies to the one translate animation added below.
			_AnimationSet.setDuration(100);
			
			Log.i("zj", "checkedid="+checkedId);
			
			// An id outside btn1..btn9 starts no animation, but the offset update and scroll below
			// still run.
			if (checkedId == R.id.btn1) {
				grade = "1";
				_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo1), 0f, 0f);
				_AnimationSet.addAnimation(_TranslateAnimation);
				mImageView.startAnimation(_AnimationSet);
			}else if (checkedId == R.id.btn2) {
				grade = "2";
				_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo2), 0f, 0f);
				_AnimationSet.addAnimation(_TranslateAnimation);
				mImageView.startAnimation(_AnimationSet);
			}else if (checkedId == R.id.btn3) {
				grade = "3";
				_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo3), 0f, 0f);
				_AnimationSet.addAnimation(_TranslateAnimation);
				mImageView.startAnimation(_AnimationSet);
			}else if (checkedId == R.id.btn4) {
				grade = "4";
				_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo4), 0f, 0f);
				_AnimationSet.addAnimation(_TranslateAnimation);
				mImageView.startAnimation(_AnimationSet);
			}else if (checkedId == R.id.btn5) {
				grade = "5";
				_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo5), 0f, 0f);
				_AnimationSet.addAnimation(_TranslateAnimation);
				mImageView.startAnimation(_AnimationSet);
			}else if (checkedId == R.id.btn6) {
				grade = "6";
				_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo6), 0f, 0f);
				_AnimationSet.addAnimation(_TranslateAnimation);
				mImageView.startAnimation(_AnimationSet);
			}else if (checkedId == R.id.btn7) {
				grade = "7";
				_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo7), 0f, 0f);
				_AnimationSet.addAnimation(_TranslateAnimation);
				mImageView.startAnimation(_AnimationSet);
			}else if (checkedId == R.id.btn8) {
				grade = "8";
				_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo8), 0f, 0f);
				_AnimationSet.addAnimation(_TranslateAnimation);
				mImageView.startAnimation(_AnimationSet);
			}else if (checkedId == R.id.btn9) {
				grade = "9";
				_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo9), 0f, 0f);
				_AnimationSet.addAnimation(_TranslateAnimation);
				mImageView.startAnimation(_AnimationSet);
			}
			// Reads the new position only after the animation has started, so the next change
			// slides from here.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			Log.i("zj", "getCurrentCheckedRadioLeft="+getCurrentCheckedRadioLeft());
			Log.i("zj", "getDimension="+getResources().getDimension(R.dimen.rdo2));
			// Scrolls so the checked button's offset minus the rdo2 dimension sits at the left
			// edge; for example, if rdo5 resolves to 400px and rdo2 to 100px, the strip scrolls to
			// x=300, keeping the previous slot in view.
			mHorizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft - (int)getResources().getDimension(R.dimen.rdo2), 0);
		}
	}

	/**
	 * Returns the dimension paired with the first checked button in array order, or 0 when none is
	 * checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton[0].isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton[1].isChecked()) {
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton[2].isChecked()) {
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton[3].isChecked()) {
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton[4].isChecked()) {
			return getResources().getDimension(R.dimen.rdo5);
		} else if (mRadioButton[5].isChecked()) {
			return getResources().getDimension(R.dimen.rdo6);
		} else if (mRadioButton[6].isChecked()) {
			return getResources().getDimension(R.dimen.rdo7);
		} else if (mRadioButton[7].isChecked()) {
			return getResources().getDimension(R.dimen.rdo8);
		} else if (mRadioButton[8].isChecked()) {
			return getResources().getDimension(R.dimen.rdo9);
		}
		return 0;
	}
	
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every subject passes the current mode along; only the Chinese branch also sends
			// subject and grade.
			BasicNameValuePair flag_params = new BasicNameValuePair("flag", flag);
			switch (v.getId()) {
			case R.id.chinese_img:
				BasicNameValuePair subject_params = new BasicNameValuePair("subjectType", "yw");
				BasicNameValuePair grade_params = new BasicNameValuePair("grade", grade);
				
				// In "zuoye" and "shijuan" modes the grade is not sent; other flag values open
				// nothing.
				if (flag.equals("zuoye") || flag.equals("shijuan")) {
					IntentUtils.start_activity(mContext, StudentTaskStateActivity.class, flag_params);
				}else if (flag.equals("decorate")) {
					// Sends the subject code "yw" and the grade last chosen in the radio group.
					IntentUtils.start_activity(mContext, ZuoYeListActivity.class,subject_params,grade_params);
				}else if (flag.equals("manage")) {
				IntentUtils.start_activity(mContext, ShijuanManageActivity.class,subject_params,grade_params);
				}
				
				break;
			case R.id.math_img:
				// The remaining subjects open StudentTaskStateActivity with only the flag,
				// whatever its value.
				IntentUtils.start_activity(mContext, StudentTaskStateActivity.class, flag_params);
				
				break;
			case R.id.english_img:
				IntentUtils.start_activity(mContext, StudentTaskStateActivity.class, flag_params);
				
				break;
			case R.id.physical_img:
				IntentUtils.start_activity(mContext, StudentTaskStateActivity.class, flag_params);
				
				break;
			case R.id.chemical_img:
				IntentUtils.start_activity(mContext, StudentTaskStateActivity.class, flag_params);
				
				break;
			case R.id.biological_img:
				IntentUtils.start_activity(mContext, StudentTaskStateActivity.class, flag_params);
				
				break;
			case R.id.political_img:
				IntentUtils.start_activity(mContext, StudentTaskStateActivity.class, flag_params);
				
				break;
			case R.id.history_img:
				IntentUtils.start_activity(mContext, StudentTaskStateActivity.class, flag_params);
				
				break;
			case R.id.geographic_img:
				IntentUtils.start_activity(mContext, StudentTaskStateActivity.class, flag_params);
				
				break;
	
			default:
				break;
			}
		}
		
	}

}
