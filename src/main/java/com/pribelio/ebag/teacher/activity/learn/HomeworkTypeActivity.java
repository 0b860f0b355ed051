/*
 * Loads every question of one paper and shows an entry for each kind of work it contains. onCreate
 * reads role, mark_exam and examPaperId, shows the loading view and posts the paper id. parse
 * sorts the returned questions by type code: sx, ld, zw, tx and mx go into mQuestions_outside,
 * with the Question kept in a matching field, and all other codes go into mQuestions_inside.
 * initView then reveals the entry layout of each type found. onClick sends the practice entry to
 * ExerciseActivity with the inside codes, and the other entries to ArrangeDetailActivity with the
 * stored Question and its code.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.QuestionList;
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:选择题型
 */
public class HomeworkTypeActivity extends Activity implements View.OnClickListener {
	private TextView mTitleText;
	private LinearLayout mLayoutPractice;
	private LinearLayout mLayoutWritingPractice;
	private LinearLayout mLayoutOralPractice;
	private LinearLayout mLayoutRecitePractice;
	private LinearLayout mLayoutDictationPractice;
	private LinearLayout mLayoutWritePractice;
	/**
	 * Sets remove duplicates by code, so a paper with three "dx" questions adds "dx" once; the
	 * inside set is later passed whole to the practice screen.
	 */
	HashSet<String> mQuestions_inside;
	HashSet<String> mQuestions_outside;
	private TextView back_text;

	/**
	 * Each of these fields holds the last question of its type seen in the loop, or null when the
	 * paper has none.
	 */
	private Question mWriteQuestion;//写字
	private Question mSpokenQuestion;//朗读
	private Question mReciteQuestion;//默写
	private Question mDictationQuestion;//听写
	private Question mZwQuestion;//作文
	private String TAG=HomeworkTypeActivity.class.getSimpleName();
	private LinearLayout mLoadingView;
	private String mark_exam;
	private String mRoleCode;
	/**
	 * Paper id from the "examPaperId" extra, -1 when absent; it is sent in the request and passed
	 * on as "id" to the practice screen.
	 */
	private int mId;
	List<Question> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_type);

		mTitleText = (TextView) findViewById(R.id.title_text);
		mLayoutPractice = (LinearLayout) findViewById(R.id.layout_practice);
		mLayoutWritingPractice = (LinearLayout) findViewById(R.id.layout_writing_practice);
		mLayoutOralPractice = (LinearLayout) findViewById(R.id.layout_oral_practice);
		mLayoutWritePractice = (LinearLayout) findViewById(R.id.layout_write_practice);
		mLayoutRecitePractice = (LinearLayout) findViewById(R.id.layout_recite_practice);
		mLayoutDictationPractice = (LinearLayout) findViewById(R.id.layout_dictation_practice);
		back_text=(TextView)findViewById(R.id.back_text);
		mLoadingView = (LinearLayout) findViewById(R.id.layout_loading);
		Intent intent = getIntent();
		mRoleCode = intent.getStringExtra("key_role");
		mark_exam=getIntent().getStringExtra("mark_exam");
		// Presence of mark_exam picks the header: 试卷详情 when set, 作业详情 otherwise.
		if(!TextUtils.isEmpty(mark_exam)){
			mTitleText.setText("试卷详情");
		}else{
			mTitleText.setText("作业详情");
		}
		mId = intent.getIntExtra("examPaperId", -1);
		mList=new ArrayList<Question>();
		mQuestions_inside = new HashSet<String>();
		mQuestions_outside = new HashSet<String>();
		// The loading view is hidden again on a network error, on a non-"200" code, or after a
		// successful parse.
		mLoadingView.setVisibility(View.VISIBLE);
		initData();
		// Listeners are attached right after the request is queued; the reply arrives
		// asynchronously, and initView only ever sets entry layouts visible and never hides them.
		mLayoutPractice.setOnClickListener(this);
		mLayoutWritingPractice.setOnClickListener(this);
		mLayoutOralPractice.setOnClickListener(this);
		mLayoutWritePractice.setOnClickListener(this);
		mLayoutRecitePractice.setOnClickListener(this);
		mLayoutDictationPractice.setOnClickListener(this);
		back_text.setOnClickListener(this);
	}
	private void initView(){

		// Any single inside type, whatever its code, is enough to show the general practice entry.
		if (mQuestions_inside.size() > 0) {
			mLayoutPractice.setVisibility(View.VISIBLE);
		}
		if(mQuestions_outside.contains("sx")){
			mLayoutWritingPractice.setVisibility(View.VISIBLE);
		}
		if(mQuestions_outside.contains("ld")){
			mLayoutOralPractice.setVisibility(View.VISIBLE);
		}
		if(mQuestions_outside.contains("zw")){
			mLayoutWritePractice.setVisibility(View.VISIBLE);
		}
		if(mQuestions_outside.contains("mx")){
			mLayoutRecitePractice.setVisibility(View.VISIBLE);
		}
		if(mQuestions_outside.contains("tx")){
			mLayoutDictationPractice.setVisibility(View.VISIBLE);
		}

	}
	private void initData(){
		try {

			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			// 创建请求需要的jsonObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
			JSONObject json = new JSONObject();
			// The int id is sent as a string, so the default -1 goes out as "-1".
			json.put("paperId", String.valueOf(mId));
			jsonObject.put("body", json.toString());
			// 创建请求对象
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/exam/getStudentExamPaperDetail", jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.d(TAG, "response -> " + response.toString());
					parse(response);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					// On a network failure the spinner is removed and a retry message is shown; no
					// layout is made visible.
					mLoadingView.setVisibility(View.GONE);
					Toast.makeText(HomeworkTypeActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}) {
			};
			// 将创建的请求，放入请求队列
			requestQueue.add(jsonRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void parse(JSONObject response){
		try {
			JSONObject json = new JSONObject(response.toString());
			String code = json.optString("code");
			if("200".equals(code)){
				// Reads body from the original response; it matches json, which was parsed from
				// the same text.
				String body=response.optString("body");
				Gson gson=new Gson();
				Type type=new TypeToken<QuestionList>() {}.getType();
				QuestionList questionList=gson.fromJson(body, type);
				// Replaces the empty list created in onCreate with the bean's list.
				mList=questionList.getQuestionList();
				mLoadingView.setVisibility(View.GONE);
				for (int i = 0; i < mList.size(); i++) {
					Question question = mList.get(i);
					String mQuestionType = question.getQuestionType();
					// sx、tx、mx、zw、ld为单独处理的题型，其余都作为内部题型，作为练习
					if ("sx".equals(mQuestionType) || "ld".equals(mQuestionType) || "zw".equals(mQuestionType) || "tx".equals(mQuestionType) || "mx".equals(mQuestionType)) {
						mQuestions_outside.add(mQuestionType);
						if ("sx".equals(mQuestionType)) {
							mWriteQuestion = question;
						}
						if ("tx".equals(mQuestionType)) {
							mDictationQuestion = question;
						}
						if ("mx".equals(mQuestionType)) {
							mReciteQuestion = question;
						}
						if ("ld".equals(mQuestionType)) {
							mSpokenQuestion = question;
						}
						if ("zw".equals(mQuestionType)) {
							mZwQuestion = question;
						}

					} else {
						mQuestions_inside.add(mQuestionType);
					}
				}
				// Runs after the loop so both sets are complete before any entry visibility is
				// decided.
				initView();
			} else {
				mLoadingView.setVisibility(View.GONE);
				Toast.makeText(HomeworkTypeActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// Built for every click but used only by the five single-type cases; back and practice
		// ignore it.
		Intent intent = new Intent(HomeworkTypeActivity.this, ArrangeDetailActivity.class);
		switch (v.getId()) {
			case R.id.back_text:
				finish();
				break;
			case R.id.layout_practice:
				Intent intent2 = new Intent(HomeworkTypeActivity.this, ExerciseActivity.class);
				intent2.putExtra("key_role", mRoleCode);
				intent2.putExtra("id", mId);
				// The HashSet is passed as a Serializable extra, with mark_exam forwarded so the
				// practice screen can tell exam mode.
				intent2.putExtra("questions", mQuestions_inside);
				intent2.putExtra("mark_exam", mark_exam);
				startActivity(intent2);
				break;
			case R.id.layout_writing_practice://写字
				// initView shows this entry only when sx was seen, and the loop sets
				// mWriteQuestion for the same condition; the other single-type entries follow the
				// same pairing.
				intent.putExtra("question", mWriteQuestion);
				intent.putExtra("type", "sx");
				startActivity(intent);
				break;
			case R.id.layout_oral_practice://朗读
				intent.putExtra("question", mSpokenQuestion);
				intent.putExtra("type", "ld");
				startActivity(intent);
				break;
			case R.id.layout_write_practice://作文
				intent.putExtra("question", mZwQuestion);
				intent.putExtra("type", "zw");
				startActivity(intent);
				break;
			case R.id.layout_recite_practice://默写
				intent.putExtra("question", mReciteQuestion);
				intent.putExtra("type", "mx");
				startActivity(intent);
				break;
			case R.id.layout_dictation_practice://听写
				intent.putExtra("question", mDictationQuestion);
				intent.putExtra("type", "tx");
				startActivity(intent);
				break;
		}
	}
}
