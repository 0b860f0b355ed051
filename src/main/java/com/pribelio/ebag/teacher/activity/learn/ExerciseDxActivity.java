/*
 * Shows the questions of one exam paper as read-only single-choice pages in a ViewPager. initView
 * reads the paper id, question type, mark flag and exam value from the Intent, and initData posts
 * the paper id and type to the server through Volley. The asynchronous response goes to parse,
 * which fills the shared mList and attaches an ExerciseDxAdapter. That adapter builds one page per
 * question with up to four radio options, the right answer and the analysis.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.pribelio.ebag.teacher.bean.QuestionItemList;
import com.pribelio.ebag.teacher.util.AsynImageGetter;
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the back button is handled in onClick; all other ids do nothing.
 */
public class ExerciseDxActivity extends Activity implements View.OnClickListener {
	private String paperId;
	private String mMark;
	private TextView title_text;
	private String questionType;
	/**
	 * Shared by reference with the adapter, so the adapter's count always follows this list.
	 */
	private ArrayList<Homework> mList;
	private ViewPager mPager;
	private String mExam;
	/**
	 * The log tag is the adapter's simple class name, not the activity's.
	 */
	private String TAG = ExerciseDxAdapter.class.getSimpleName();
	/**
	 * Reassigned on each page inflation, so it holds the next button of the last inflated page.
	 */
	private Button bt_dx_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_dx);
		initView();
	}

	private void initView() {
		paperId = (getIntent().getStringExtra("paperId"));
		questionType = (getIntent().getStringExtra("questionType"));
		mMark = (getIntent().getStringExtra("mark"));
		mExam = (getIntent().getStringExtra("exam"));
		title_text = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.back_text).setOnClickListener(this);
		title_text.setText("单项选择题");
		mPager = (ViewPager) findViewById(R.id.contentPager);
		// The window title uses getType, while title_text above is set to a fixed label.
		setTitle(getType(questionType));
		mList = new ArrayList<>();
		// initData must follow the Intent reads, since the request body uses paperId and
		// questionType.
		initData();
	}

	/**
	 * 获取试卷题目
	 */
	private void initData() {
		// A JSONException while building the request is only printed, and nothing is queued.
		try {
			RequestQueue requestQueue = CloudBagApplication
					.getInstance().getRequestQueue();
			JSONObject _request = new JSONObject();
			_request.put("millis", System.currentTimeMillis());
			_request.put("token", StorageUtil.getInstance().getJsonToken(this));
			JSONObject _json = new JSONObject();
			_json.put("paperId", paperId);
			_json.put("questionType", questionType);
			// The inner object is embedded as a string, so the server receives body as a quoted
			// JSON text.
			_request.put("body", _json.toString());
			Log.d(TAG,"ExerciseDxActivity request: "+_json.toString());
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://portal.example/ebag-portal/services/exam/getStudentExamPaperDetail",
					_request, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							parse(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors are only logged; no adapter is attached, so the pager stays
							// blank.
							Log.e(TAG, error.getMessage(), error);
						}
					}) {
				// Forces JSON Accept and Content-Type headers on this request.
				@Override
				public Map<String, String> getHeaders()
						throws com.android.volley.AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					return headers;
				};
			};

			// Volley sends the request off the main thread and delivers the result to parse
			// through the listener.
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parse(JSONObject response) {
		Log.d(TAG, "ExerciseDxActivity response -> " + response.toString());
		try {
			// Re-parses the response from its string form before reading code and body.
			JSONObject object = new JSONObject(response.toString());
			// Questions are added only when code equals "200"; otherwise an adapter over an empty
			// list is still set, giving zero pages.
			if (object.optString("code").equals("200")) {
				String body = object.optString("body");
				Gson gson = new Gson();
				Type type = new TypeToken<HomeworkList>() {
				}.getType();
				// body is a JSON string, so Gson decodes it into a HomeworkList; a null result or
				// null question list adds nothing.
				HomeworkList homeworkList = gson.fromJson(body, type);
				if (homeworkList != null && homeworkList.getQuestionList() != null) {
					mList.addAll(homeworkList.getQuestionList());
				}
			}
			ExerciseDxAdapter adapter = new ExerciseDxAdapter(this, mList);
			mPager.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a type code to a display label; unlisted codes, such as any code outside the five
	 * checked here, come back unchanged.
	 */
	private String getType(String type) {
		if (type.equals("dx")) {
			type = "单选题";
		} else if (type.equals("dxs")) {
			type = "多选题";
		} else if (type.equals("tk")) {
			type = "填空题";
		} else if (type.equals("pd")) {
			type = "判断题";
		} else if (type.equals("yy")) {
			type = "应用题";
		}
		return type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			finish();
			break;

		default:
			break;
		}
	}

	class ExerciseDxAdapter extends PagerAdapter {
		private Context mContext;
		private ArrayList<Homework> mList;
		/**
		 * These view fields belong to whichever page was inflated last, because every
		 * instantiateItem call overwrites them.
		 */
		private TextView mContent;
		private TextView page_text;
		private RadioGroup mRadioOption;
		private RadioButton mRadioA;
		private RadioButton mRadioB;
		private RadioButton mRadioC;
		private RadioButton mRadioD;
		private TextView mScore;
		private TextView mRight_answer;
		private TextView mAnswer_analytical;
		private LinearLayout mLayout_answer;

		public ExerciseDxAdapter(Context context, ArrayList<Homework> list) {
			mContext = context;
			mList = list;
		}

		/**
		 * Removes the page root that instantiateItem returned as the key object.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object instantiateItem(final View view, final int position) {
			View root = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.item_exercise_dx, null);
			bt_dx_next = (Button) root.findViewById(R.id.bt_dx_next);
			page_text = (TextView) root.findViewById(R.id.page_text);
			mContent = (TextView) root.findViewById(R.id.content);
			mScore = (TextView) root.findViewById(R.id.tv_score);
			mRight_answer = (TextView) root.findViewById(R.id.tv_right_answer);
			mAnswer_analytical = (TextView) root
					.findViewById(R.id.tv_answer_analytical);
			mLayout_answer = (LinearLayout) root
					.findViewById(R.id.layout_answer);
			// The answer and analysis section is always shown.
			mLayout_answer.setVisibility(View.VISIBLE);
			mRadioOption = (RadioGroup) root.findViewById(R.id.radio_option);
			mRadioA = (RadioButton) root.findViewById(R.id.radio_a);
			mRadioB = (RadioButton) root.findViewById(R.id.radio_b);
			mRadioC = (RadioButton) root.findViewById(R.id.radio_c);
			mRadioD = (RadioButton) root.findViewById(R.id.radio_d);
			// Options are display-only: all four radio buttons ignore clicks.
			mRadioA.setClickable(false);
			mRadioB.setClickable(false);
			mRadioC.setClickable(false);
			mRadioD.setClickable(false);

			Homework item = mList.get(position);
			mRadioOption.setTag(item);
			// The score is shown only when the mark extra is non-empty.
			if (!TextUtils.isEmpty(mMark)) {
				mScore.setText("分值："+String.valueOf(item.getScore()));
			}
			String rightAnswer = item.getRightAnswer();
			String answer_analytical = item.getAnalytical();
			// An empty or null right answer falls back to a fixed text.
			if (TextUtils.isEmpty(rightAnswer)) {
				mRight_answer.setText("暂无");
			} else {
				mRight_answer.setText(rightAnswer);
			}
			if (TextUtils.isEmpty(answer_analytical)) {
				mAnswer_analytical.setText("暂无");
			} else {
				// The analysis is rendered as HTML, with AsynImageGetter supplying images for its
				// img tags.
				mAnswer_analytical.setText(Html.fromHtml(answer_analytical,
						new AsynImageGetter(mAnswer_analytical, answer_analytical), null));
			}

			// The next button is hidden on the last page; with 3 questions that is position 2.
			if (position == mList.size() - 1) {
				bt_dx_next.setVisibility(View.GONE);
			}
			bt_dx_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each listener keeps its own position, so tapping next on position 0 moves to
					// position 1.
					mPager.setCurrentItem(position + 1);

				}
			});
			mContent.setText(Html.fromHtml(item.getContent(),
					new AsynImageGetter(mContent, item.getContent()), null));
			List<QuestionItemList> questionItemLists = item
					.getQuestionItemList();
			if (questionItemLists != null) {
				// Option count decides which buttons show: with 3 items A to C get text and D is
				// hidden.
				switch (questionItemLists.size()) {
				case 1:
					mRadioA.setText(questionItemLists.get(0).getContent());
					mRadioB.setVisibility(View.GONE);
					mRadioC.setVisibility(View.GONE);
					mRadioD.setVisibility(View.GONE);
					break;
				case 2:
					mRadioA.setText(questionItemLists.get(0).getContent());
					mRadioB.setText(questionItemLists.get(1).getContent());
					mRadioC.setVisibility(View.GONE);
					mRadioD.setVisibility(View.GONE);
					break;
				case 3:
					mRadioA.setText(questionItemLists.get(0).getContent());
					mRadioB.setText(questionItemLists.get(1).getContent());
					mRadioC.setText(questionItemLists.get(2).getContent());
					mRadioD.setVisibility(View.GONE);
					break;
				case 4:
					mRadioA.setText(questionItemLists.get(0).getContent());
					mRadioB.setText(questionItemLists.get(1).getContent());
					mRadioC.setText(questionItemLists.get(2).getContent());
					mRadioD.setText(questionItemLists.get(3).getContent());
					break;

				// With 0 or more than 4 items, all four buttons stay visible with their layout
				// text.
				default:
					break;
				}
			} else {
				// A null option list shows bare letter labels on all four buttons.
				mRadioA.setText("A.");
				mRadioB.setText("B.");
				mRadioC.setText("C.");
				mRadioD.setText("D.");
			}
			// The counter is one-based: position 2 of 4 questions shows 3/4.
			page_text.setText("第" + (position + 1) + "/" + mList.size() + "题");
			((ViewPager) view).addView(root, 0);
			return root;
		}

		/**
		 * A page matches its key because instantiateItem returns the root view itself.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved, so pages are rebuilt from mList after a restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
