/*
 * Shows the questions of one exam paper as read-only multiple-choice pages in a ViewPager.
 * initView reads the paper id, question type and mark flag from the launching Intent, then
 * initData posts them to the server with Volley. When the response arrives, parse fills the shared
 * mList and attaches an ExerciseDxsAdapter, which inflates one page per question. Each page shows
 * the content, options, right answer and analysis, and the check boxes cannot be clicked.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
 * Only the back button is handled here; every other click falls through to the default branch.
 */
public class ExerciseDXSActivity extends Activity implements View.OnClickListener {
	private ViewPager mPager;
	private TextView tv_confirm;
	private TextView title_text;
	/**
	 * Filled by parse and handed by reference to the adapter, so the adapter's page count is its
	 * size.
	 */
	private List<Homework> mList;
	private String paperId;
	private String questionType;
	/**
	 * Only tested for emptiness: any non-empty value makes each page show the question score.
	 */
	private String mMark;
	private static final String TAG = ExerciseDXSActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_dx);

		initView();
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

	protected void initView() {
		paperId = (getIntent().getStringExtra("paperId"));
		questionType = (getIntent().getStringExtra("questionType"));
		mMark = (getIntent().getStringExtra("mark"));
		// The window title comes from getType, while the on-screen title_text below gets a fixed
		// label.
		setTitle(getType( questionType));
		mList = new ArrayList<Homework>();
		title_text = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.back_text).setOnClickListener(this);
		title_text.setText("多项选择题");
		mPager = (ViewPager) findViewById(R.id.contentPager);
		// Must run after the extras are read, because the request body is built from paperId and
		// questionType.
		initData();
	}

	/**
	 * 获取试卷题目
	 */
	private void initData() {
		// Any JSONException while building the request is only printed, and then no request is
		// queued and the pager stays empty.
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject _request = new JSONObject();
			_request.put("millis", System.currentTimeMillis());
			_request.put("token", StorageUtil.getInstance().getJsonToken(this));
			JSONObject _json = new JSONObject();
			_json.put("paperId", paperId);
			_json.put("questionType", questionType);
			// The inner object is stored as a JSON string, not as a nested object, so the body
			// field is a quoted string.
			_request.put("body", _json.toString());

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
							// A failed request is only logged, so no adapter is set and the pager
							// shows nothing.
							Log.e("TAG", error.getMessage(), error);
						}
					}) {
				// Overrides Volley's headers so the server receives JSON Accept and Content-Type
				// values.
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

			// The request runs asynchronously, and parse is called later on the response callback.
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析获取的试卷
	 */
	private void parse(JSONObject response) {
		Log.d("TAG", "response -> " + response.toString());
		try {
			// Copies the response by round-tripping it through its string form before reading code
			// and body.
			JSONObject object = new JSONObject(response.toString());
			// Only a code of "200" loads questions; otherwise mList stays empty, but an adapter is
			// still attached below, giving zero pages.
			if (object.optString("code").equals("200")) {
				String body = object.optString("body");
				Gson gson = new Gson();
				Type type = new TypeToken<HomeworkList>() {
				}.getType();
				// The body is itself a JSON string, so it is decoded a second time with Gson into
				// a HomeworkList.
				HomeworkList homeworkList = gson.fromJson(body, type);
				if (homeworkList != null && homeworkList.getQuestionList() != null) {
					mList.addAll(homeworkList.getQuestionList());
				}
			}
			ExerciseDxsAdapter adapter = new ExerciseDxsAdapter(this,
					mList);
			mPager.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected boolean setImmersionType() {
		return true;
	}
	/**
	 * 多选题Adapter
	 */
	class ExerciseDxsAdapter extends PagerAdapter {
		private Context mContext;
		private List<Homework> mList;
		/**
		 * These view fields are overwritten on every instantiateItem call, so they refer to the
		 * most recently inflated page only.
		 */
		private TextView mContent;
		private TextView mRight_answer;
		private TextView mAnswer_analytical;
		private LinearLayout mLayout_answer;
		private TextView mScore;
		private TextView page_text;
		private Button mBt_dxs_next;

		public ExerciseDxsAdapter(Context context, List<Homework> list) {
			mContext = context;
			mList = list;
		}

		/**
		 * Removes the page view that instantiateItem returned as the page's key object.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return mList.size();
		}

		/**
		 * Builds a fresh page each time, fills it from mList at position and adds it to the pager
		 * at child index 0.
		 */
		public Object instantiateItem(final View view, final int position) {
			View root = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.item_exercise_dxs, null);
			LinearLayout layout_check = (LinearLayout) root
					.findViewById(R.id.layout_check);
			page_text = (TextView) root.findViewById(R.id.page_text);
			mContent = (TextView) root.findViewById(R.id.content);
			mScore = (TextView) root.findViewById(R.id.tv_score);
			mBt_dxs_next = (Button) root.findViewById(R.id.bt_dxs_next);
			mBt_dxs_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured per page, so the button on page 2 (position 1) moves
					// the pager to position 2.
					mPager.setCurrentItem(position + 1);
				}
			});
			// 正确答案
			mRight_answer = (TextView) root.findViewById(R.id.tv_right_answer);

			// 题目答案解析
			mAnswer_analytical = (TextView) root
					.findViewById(R.id.tv_answer_analytical);
			// 答案解析与正确答案布局
			mLayout_answer = (LinearLayout) root
					.findViewById(R.id.layout_answer);
			// The answer and analysis block is always visible, so every page shows the solution.
			mLayout_answer.setVisibility(View.VISIBLE);

			Homework item = mList.get(position);
			layout_check.setTag(item);
			if (!TextUtils.isEmpty(mMark)) {
				mScore.setText("分值："+String.valueOf(item.getScore()));
			}
			// 解析
			String rightAnswer = item.getRightAnswer();
			String answer_analytical = item.getAnalytical();
			// An empty or null right answer shows a fixed fallback text instead.
			if (TextUtils.isEmpty(rightAnswer)) {
				mRight_answer.setText("暂无");
			} else {
				mRight_answer.setText(rightAnswer);
			}
			if (TextUtils.isEmpty(answer_analytical)) {
				mAnswer_analytical.setText("暂无");
			} else {
				// The analysis is HTML, and AsynImageGetter supplies the images referenced by its
				// img tags.
				mAnswer_analytical.setText(Html.fromHtml(answer_analytical,
						new AsynImageGetter(mAnswer_analytical,
								answer_analytical), null));
			}

			// The last page hides its next button; for 5 questions that is position 4.
			if (position == mList.size() - 1) {
				mBt_dxs_next.setVisibility(View.GONE);
			}
			CheckBox mA_cb = (CheckBox) root.findViewById(R.id.a_cb);
			CheckBox mB_cb = (CheckBox) root.findViewById(R.id.b_cb);
			CheckBox mC_cb = (CheckBox) root.findViewById(R.id.c_cb);
			CheckBox mD_cb = (CheckBox) root.findViewById(R.id.d_cb);
			CheckBox[] mCbs = { mA_cb, mB_cb, mC_cb, mD_cb };
			int id = item.getId();
			for (int i = 0; i < mCbs.length; i++) {
				// Check boxes are display-only: clicks are disabled, so the user cannot change
				// them.
				mCbs[i].setClickable(false);
				mCbs[i].setOnCheckedChangeListener(new mOnCheckedChangeListener(
						id, mCbs));
			}
			mContent.setText(Html.fromHtml(item.getContent(),
					new AsynImageGetter(mContent, item.getContent()), null));
			List<QuestionItemList> questionItemLists = item
					.getQuestionItemList();
			if (questionItemLists != null) {
				// Fills at most four options: with 6 items only the first 4 are shown, and with 2
				// items C and D keep their layout text.
				for (int i = 0; i < questionItemLists.size() && i < mCbs.length; i++) {
					mCbs[i].setText(questionItemLists.get(i).getContent());
				}
			}
			// Page counter is one-based; position 0 of 5 questions shows 1/5.
			page_text.setText("第" + (position + 1) + "/" + mList.size()
					+ "题");
			((ViewPager) view).addView(root, 0);
			return root;
		}

		private class mOnCheckedChangeListener implements
				CompoundButton.OnCheckedChangeListener {
			int id;
			CheckBox[] checkBox;

			public mOnCheckedChangeListener(int id, CheckBox[] cb) {
				this.id = id;
				this.checkBox = cb;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		}

		/**
		 * Pages are keyed by their own root view, which instantiateItem returns.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Maps a short type code to a display label; any code not listed is returned unchanged.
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
		} else if (type.equals("zw")) {
			type = "作文题";
		}
		return type;
	}
}
