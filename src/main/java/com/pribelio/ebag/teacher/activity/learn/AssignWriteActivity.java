/*
 * Lets a teacher enter a writing-assignment requirement and a set of new characters, prefilled
 * from a Question passed in the "write" extra, and returns them to the caller as a new Question.
 * Long-pressing either field launches an external speech-recognition activity. The boolean
 * isDemand records which field started it, so onActivityResult writes the recognised text back
 * into that same field. Submitting checks that both fields are filled and finishes with result
 * code 260, carrying the Question under "write".
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.util.StringUtils;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

/**
 * 布置书写作业
 * 
 */
public class AssignWriteActivity extends Activity implements OnClickListener {

	private EditText mEditDemand;
	private EditText mEditNewWord;
	private String mType;
	/**
	 * Set by the long-press listeners just before start() and read when the recognition result
	 * arrives, so it must not change in between.
	 */
	private boolean isDemand;
	/**
	 * Request code used when launching the speech-recognition activity.
	 */
	private static final int REQUEST_UI = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assign_write);

		TextView tv_back = (TextView) findViewById(R.id.back_text);
		tv_back.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.title_text);
		tv_title.setText("布置书写作业");

		findAllViewById();
	}

	private void findAllViewById() {
		mEditDemand = (EditText) findViewById(R.id.edit_demand);
		mEditNewWord = (EditText) findViewById(R.id.edit_new_word);
		mType = getIntent().getStringExtra("type");
		// getExtras() is dereferenced directly, so this activity must be started with an extras
		// bundle; a missing "write" entry just leaves both fields empty.
		Question write = (Question) this.getIntent().getExtras().get("write");
		if (write != null) {
			String demand = write.getRequirements();
			if (!TextUtils.isEmpty(demand)) {
				mEditDemand.setText(demand);
				// Moving the cursor to the end lets editing continue after the prefilled text.
				mEditDemand.setSelection(demand.length());
			}
			String newWord = write.getMainPoint();
			if (!TextUtils.isEmpty(newWord)) {
				mEditNewWord.setText(newWord);
				mEditNewWord.setSelection(newWord.length());
			}
		}
		mEditDemand.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the field's default long-press
				// handling does not also run.
				isDemand = true;
				start();
				return true;
			}
		});
		mEditNewWord.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				isDemand = false;
				start();
				return true;
			}
		});
	}

	/**
	 * Builds an implicit intent for the recognizer, passing the sample rate, language tag, mode
	 * and the paths of the offline model files under the application's voice directory, then waits
	 * for the result.
	 */
	private void start() {
		Intent intent = new Intent();
		intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");

		/** 设置音频采样率 */
		intent.putExtra("sample", 16000);

		/** 设置语音模型 */
		intent.putExtra("language", "cmn-Hans-CN");

		/** 设置识别模式 */
		intent.putExtra("prop", 20000);

		/** 离线引擎使用的声学模型和语言模型文件路径 */
		intent.putExtra("asr-base-file-path",
				CloudBagApplication.getVoicePath() + "/easr/s_1");
		intent.putExtra(
				"lm-res-file-path",
				CloudBagApplication.getVoicePath() + "/easr/s_2_InputMethod");

		this.startActivityForResult(intent, REQUEST_UI);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			ArrayList<String> results = data
					.getStringArrayListExtra("results_recognition");
			// The first recognition candidate replaces the whole field content rather than being
			// appended to it.
			String strRet = results.get(0);
			if (isDemand) {
				mEditDemand.setText(strRet);
			} else {
				mEditNewWord.setText(strRet);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String demand = mEditDemand.getText().toString();
			String newWord = mEditNewWord.getText().toString();
			// The two checks stop at the first empty field, so only one toast shows per tap.
			if (StringUtils.isEmptyPlus(demand)) {
				ToastUtils.showShort(this, "要求不能为空");
				return;
			}
			if (StringUtils.isEmptyPlus(newWord)) {
				ToastUtils.showShort(this, "生字不能为空");
				return;
			}
			Question write = new Question();
			write.setRequirements(demand);
			write.setMainPoint(newWord);
			Intent intent = new Intent();
			intent.putExtra("write", write);
			// The caller must test for 260 rather than RESULT_OK to pick up the returned Question.
			this.setResult(260, intent);
			this.finish();
			break;
		case R.id.back_text:
			this.finish();
			break;

		default:
			break;
		}

	}

}
