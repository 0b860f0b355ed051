/*
 * Loads every question of an exam paper together with all students' answers, groups the answers by
 * question id and shows them in a LazyViewPager through BatchAdapter. There is one page per
 * question, followed by a scoring page. Both server calls go through the inherited exchangeBase,
 * and onAfterUIRun tells their replies apart by the action tag "BATCH" or "BATCH_SUBMIT". The
 * "下一题" button advances the pager until the scoring page turns it into "完成"; tapping it then
 * collects each student's scores and remarks from the shared answer map and submits them. A local
 * broadcast on ACTION hides the keyboard, and the static mPlayer is released in onDestroy.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.BatchAdapter;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.StudentAnswer;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.LazyViewPager;
import com.pribelio.ebag.teacher.widget.LazyViewPager.OnPageChangeListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量批改
 * 
 * 
 */
public class BatchCorrectActivity extends BaseActivity implements
		OnClickListener {

	private List<Question> mQuestionList = new ArrayList<Question>();
	/**
	 * Maps a question id to every student's answer for it. onClick reads scores and reviews back
	 * from the StudentAnswer objects in this map, which is the same map instance given to
	 * BatchAdapter.
	 */
	private Map<String, List<StudentAnswer>> mAnswerMap = new HashMap<String, List<StudentAnswer>>();
	private LazyViewPager mViewPager;
	private BatchAdapter mBatchAdapter;

	/**
	 * Taken from the "paperId" extra, -1 when missing, and sent with both the fetch and the
	 * submission.
	 */
	private int mPaperId;
	/**
	 * Also serves as state: its text "完成" is what onClick checks to decide between advancing and
	 * submitting.
	 */
	private TextView mNextText;

	protected void hideInputMethod() {
		DisplayUtil.closeKeyboard(this);
	}

	@Override
	protected boolean setImmersionType() {
		return false;
	}

	@Override
	protected int getInflateLayoutId() {
		return R.layout.activity_batch_correct;
	}

	@Override
	protected void initViews() {
		mNextText = (TextView) findViewById(R.id.tv_confirm);
		mNextText.setVisibility(View.VISIBLE);
		mNextText.setText("下一题");
		mViewPager = (LazyViewPager) findViewById(R.id.viewpager);

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		// The receiver is registered here and unregistered in onDestroy, so it is active from
		// initViews until the activity is destroyed.
		intentFilter.addAction(ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				intentFilter);
	}

	@Override
	protected void bindEvents() {
		mNextText.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Example: with 3 questions, positions 0–2 get typed titles and position 3 is the
				// scoring page titled "评分", where the button reads "完成"; paging back resets it to
				// "下一题".
				if (position < mQuestionList.size()) {
					setTitleByType(position);
				} else {
					setTitle("评分");
				}
				if (position == mQuestionList.size()) {
					mNextText.setText("完成");
				} else {
					mNextText.setText("下一题");
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Builds the title from the question type code plus a 1-based counter. For example, a "dx"
	 * question at position 0 of 5 gives "单选题(第1/5题)"; unrecognised codes fall back to "题目".
	 */
	private void setTitleByType(int position) {
		switch (mQuestionList.get(position).getQuestionType()) {
		case "ld":
			setTitle("朗读题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "sx":
			setTitle("书写题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "mx":
			setTitle("默写题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "tx":
			setTitle("听写题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "zw":
			setTitle("作文题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "dx":
			setTitle("单选题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "dxs":
			setTitle("多选题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "pd":
			setTitle("判断题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "tk":
			setTitle("填空题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "yd":
			setTitle("阅读题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		case "yy":
			setTitle("应用题" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;

		default:
			setTitle("题目" + "(第" + (position + 1) + "/" + mQuestionList.size()
					+ "题)");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// mPlayer is static and so shared beyond this instance; stopping, releasing and nulling it
		// here keeps a destroyed activity from leaving playback running.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void initDatas() {
		mPaperId = getIntent().getIntExtra("paperId", -1);
		// 获取所有题目和全部学生的答案
		JSONObject jsonInput = new JSONObject();
		try {
			jsonInput.put("token", StorageUtil.getInstance()
					.getJsonToken(this));
			jsonInput.put("millis", System.currentTimeMillis());
			JSONObject body = new JSONObject();
			body.put("paperId", mPaperId);
			body.put("classExamPaperId",
					getIntent().getIntExtra("classExamPaperId", -1));
			// The body is embedded as a JSON string, not as a nested object, inside the envelope
			// with the token and timestamp.
			jsonInput.put("body", body.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.school-portal.example/"
					+ "ebag-portal/services/exam/getStudentAnswerList");
			// This tag routes the reply to the "BATCH" branch of onAfterUIRun.
			exchangeBean.setAction("BATCH");
			exchangeBean.setPostContent(jsonInput.toString());
			exchangeBase.setRequestType("2");
			exchangeBase.start(mContext, exchangeBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		if (exchangebean != null && exchangebean.getCallBackContent() != null) {
			if (exchangebean.getAction().equals("BATCH")) {
				try {
					JSONObject jsonObject = new JSONObject(
							exchangebean.getCallBackContent());
					String code = jsonObject.optString("code");
					String body = jsonObject.optString("body");
					String message = jsonObject.optString("message");
					if ("200".equals(code)) {
						// body arrives as a string and is parsed a second time into an object.
						JSONObject bodyJsonObject = new JSONObject(body);

						String questionListString = bodyJsonObject
								.optString("questionList");
						Gson gson = new Gson();
						Type type = new TypeToken<List<Question>>() {
						}.getType();
						List<Question> allQuestionList = gson.fromJson(
								questionListString, type);
						// Questions are appended in server order, which sets the page order and
						// the title numbering.
						mQuestionList.addAll(allQuestionList);
						// Sets the first title directly because the pager starts at position 0.
						setTitleByType(0);

						JSONArray studentAnswerList = bodyJsonObject
								.optJSONArray("studentAnswerList");
						for (int i = 0; i < studentAnswerList.length(); i++) {
							JSONObject item = studentAnswerList.getJSONObject(i);
							String answerInfo = item.optString("answerInfo");
							String nickname = item.optString("nickname");
							String headUrl = item.optString("headUrl");
							int studentId = item.optInt("studentId");
							int studentExamPaperId = item
									.optInt("studentExamPaperId");
							// This id comes from the student's row, so every answer of that
							// student carries the same id.
							int id = item.optInt("id");
							JSONObject answerInfoJsonObject = new JSONObject(
									answerInfo);
							// answerInfo is itself a JSON object string. Its keys are question ids
							// and each value deserializes into one StudentAnswer, onto which the
							// student's identity fields are copied.
							Iterator<String> iter = answerInfoJsonObject.keys();
							while (iter.hasNext()) {
								String questionId = iter.next();
								String value = answerInfoJsonObject
										.optString(questionId);
								Type type1 = new TypeToken<StudentAnswer>() {
								}.getType();
								StudentAnswer studentAnswer = gson.fromJson(
										value, type1);
								studentAnswer.setNickname(nickname);
								studentAnswer.setHeadUrl(headUrl);
								studentAnswer.setStudentId(studentId);
								studentAnswer.setQuestionId(questionId);
								studentAnswer.setId(id);
								studentAnswer
										.setStudentExamPaperId(studentExamPaperId);
								// Creates the per-question list on the first answer and appends
								// after that, so each list holds answers in the student order of
								// the response.
								if (mAnswerMap.containsKey(questionId)) {
									List<StudentAnswer> list = mAnswerMap
											.get(questionId);
									list.add(studentAnswer);
								} else {
									List<StudentAnswer> list = new ArrayList<StudentAnswer>();
									list.add(studentAnswer);
									mAnswerMap.put(questionId, list);
								}
							}

						}
						// The pager is shown and the adapter created only after both the question
						// list and the answer map are filled.
						mViewPager.setVisibility(View.VISIBLE);
						mBatchAdapter = new BatchAdapter(mContext,
								mQuestionList, mAnswerMap);
						mViewPager.setAdapter(mBatchAdapter);
					} else {
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (exchangebean.getAction().equals("BATCH_SUBMIT")) {
				try {
					JSONObject jsonObject = new JSONObject(
							exchangebean.getCallBackContent());
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if ("200".equals(code)) {
						ToastUtils.showShort(mContext, "提交成功");
						// The screen closes only when the server reports code "200"; otherwise the
						// server message is shown and the screen stays open for another attempt.
						finish();
					} else {
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
	}

	/**
	 * Any LocalBroadcastManager sender using this action makes this screen close its soft
	 * keyboard.
	 */
	public final static String ACTION = "com.pribelio.ebag.teacher.CLOSE";
	public static MediaPlayer mPlayer = null;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION)) {
				hideInputMethod();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The button text is the switch: "完成" appears only on the scoring page.
		if (mNextText.getText().toString().equals("完成")) {
			// 评分编辑数据并提交
			Map<Integer, Map<String, Integer>> scoreMap = new HashMap<Integer, Map<String, Integer>>();
			Set<String> questionIdSet = mAnswerMap.keySet();
			for (String questionId : questionIdSet) {
				// Entries under the key "last" are the per-student remark records and are kept out
				// of the score map.
				if (!questionId.equals("last")) {
					List<StudentAnswer> studentAnswerList = mAnswerMap
							.get(questionId);
					for (StudentAnswer studentAnswer : studentAnswerList) {
						int studentId = studentAnswer.getStudentId();
						String questionId1 = studentAnswer.getQuestionId();
						int score = studentAnswer.getScore();
						if (scoreMap.containsKey(studentId)) {
							Map<String, Integer> temp = scoreMap.get(studentId);
							temp.put(questionId1, score);
						} else {
							Map<String, Integer> temp = new HashMap<String, Integer>();
							temp.put(questionId1, score);
							scoreMap.put(studentId, temp);
						}
					}
				}
			}

			// One result object is built per entry in "last". It pairs that entry's remark and
			// paper id with the student's scores, which Gson writes as a JSON string such as
			// {"12":5,"13":3}.
			List<StudentAnswer> last = mAnswerMap.get("last");
			Gson gson = new Gson();
			JSONArray jsonArray = new JSONArray();
			for (StudentAnswer studentAnswer : last) {
				int studentId = studentAnswer.getStudentId();
				String reviews = studentAnswer.getReviews();
				int studentExamPaperId = studentAnswer.getStudentExamPaperId();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("studentId", studentId);
					jsonObject.put("studentPaperId", studentExamPaperId);
					jsonObject.put("remark", reviews);
					jsonObject.put("correctResult",
							gson.toJson(scoreMap.get(studentId)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObject);
			}
			submit(jsonArray.toString());
		} else {
			// Any other label moves one page forward with smooth scrolling.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
		}
	}

	/**
	 * Sends the built result array as a string inside the body, tagged "BATCH_SUBMIT" so that
	 * onAfterUIRun finishes the activity on success.
	 */
	private void submit(String resultList) {
		JSONObject jsonInput = new JSONObject();
		try {
			jsonInput.put("token", StorageUtil.getInstance()
					.getJsonToken(this));
			jsonInput.put("millis", System.currentTimeMillis());
			JSONObject body = new JSONObject();
			body.put("paperId", mPaperId);
			body.put("resultList", resultList);
			jsonInput.put("body", body.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.school-portal.example/"
					+ "ebag-portal/services/exam/batchCorrectStudentPaper");
			exchangeBean.setAction("BATCH_SUBMIT");
			exchangeBean.setPostContent(jsonInput.toString());
			exchangeBase.setRequestType("2");
			exchangeBase.start(mContext, exchangeBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
