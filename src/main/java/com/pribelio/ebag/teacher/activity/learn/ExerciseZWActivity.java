/*
 * Shows the composition question of a paper in read-only form. onCreate reads exam, paperId and an
 * int id from the intent, and initData posts the usual millis/token/body envelope with
 * questionType fixed to "zw". parse keeps only the first returned question, stores its id and
 * requirements, and only then calls initView. As a result the topic view is filled only after a
 * successful reply. On a non-"200" code, an empty list or a network error, only the back button
 * set in onCreate is active.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.pribelio.ebag.teacher.bean.Homework;
import com.pribelio.ebag.teacher.bean.HomeworkList;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.view.LineEditText;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseZWActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = ExerciseZWActivity.class.getSimpleName();
	private Homework mQuestion;
	private String mContent;
	private TextView tv_topic;
	private LineEditText et_content;
	private TextView title_text;
	private TextView tv_confirm;
	/**
	 * Holds -1 when the intent has no "id" extra; after a successful parse it is replaced by the
	 * question's own id.
	 */
	private int mId;
	private String mPaperId;
	private String mExam;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_zw);
		mExam=getIntent().getStringExtra("exam");
		mPaperId=getIntent().getStringExtra("paperId");
		mId=getIntent().getIntExtra("id",-1);
		findViewById(R.id.back_text).setOnClickListener(this);
		initData();
	}
	private void initData(){

		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			// 创建请求需要的jsonObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
			JSONObject json = new JSONObject();
			// A paperId extra takes precedence; otherwise the int id is sent as text, for example
			// 37 becomes "37" and the default becomes "-1".
			if(mPaperId!=null){
				json.put("paperId", mPaperId);
			}else {
				json.put("paperId", ""+mId);
			}
			json.put("questionType","zw");
			jsonObject.put("body", json.toString());
			// 创建请求对象
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/exam/getStudentExamPaperDetail", jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					parse(response);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed request is only logged, so the screen stays unfilled without a
					// message to the user.
					Log.e("TAG", error.getMessage(), error);
				}
			}) {
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};
			// 将创建的请求，放入请求队列
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void parse(JSONObject response) {
		Log.d("TAG", "response -> " + response.toString());
		try {
			JSONObject json = new JSONObject(response.toString());
			if (json.optString("code").equals("200")) {
				String body =json.optString("body");
				Gson gson=new Gson();
				Type type=new TypeToken<HomeworkList>() {}.getType();
				HomeworkList studentQuestionList=gson.fromJson(body, type);
				// Returns before initView when there is nothing to show, which leaves the layout's
				// default content in place.
				if (studentQuestionList == null || studentQuestionList.getQuestionList() == null || studentQuestionList.getQuestionList().isEmpty()) {
					return;
				}
				// Only the first question is used; any further questions in the list are ignored.
				mQuestion=studentQuestionList.getQuestionList().get(0);
				mId = mQuestion.getId();
				mContent = mQuestion.getRequirements();
				initView();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only from parse, after mContent has been set from the first question's requirements.
	 */
	protected void initView() {
		tv_topic = (TextView) findViewById(R.id.tv_zw_topic);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		title_text = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.back_text).setOnClickListener(this);
		et_content = (LineEditText) findViewById(R.id.et_zw_content);
		title_text.setText("作文题");
		LogApi.d(TAG, "作文题目--------" + mContent);
		// Requirements are HTML text; when they are null or empty the topic view keeps its layout
		// text.
		if (!TextUtils.isEmpty(mContent)) {
			tv_topic.setText(Html.fromHtml(mContent));
		}
		// The essay box is disabled so the content cannot be edited on this screen.
		et_content.setEnabled(false);
		tv_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_text:
				finish();
				break;
		}
	}

}
