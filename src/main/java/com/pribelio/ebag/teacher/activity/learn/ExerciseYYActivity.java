/*
 * Shows one question type of a paper as swipeable pages, one question per page. initView reads
 * paperId, questionType, mark and exam from the launching intent. initData then posts a JSON
 * envelope (timestamp, token and a stringified body) through the application's shared Volley
 * queue. parse fills mList when the reply code is "200" and always installs a fresh
 * ExerciseDxAdapter over that list, so any other code gives an empty pager. Each page shows the
 * question content, reference answer and analysis, and its next button advances the activity's
 * pager.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.pribelio.ebag.teacher.bean.Homework;
import com.pribelio.ebag.teacher.bean.HomeworkList;
import com.pribelio.ebag.teacher.util.AsynImageGetter;
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseYYActivity extends Activity implements View.OnClickListener {
	private static final String TAG = ExerciseYYActivity.class.getSimpleName();
	private ViewPager mPager;
	private ArrayList<Homework> mList;
	private TextView title_text;
	private TextView tv_confirm;
	private Button bt_yy_next;
	/**
	 * Short type code such as "dx" or "yy"; it is sent in the request body and turned into a
	 * display name by getType.
	 */
	private String questionType;
	private String paperId;
	private String mExam;
	/**
	 * A non-empty value switches pages to marking mode, where the answer box is hidden and the
	 * score is shown.
	 */
	private String mMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_dx);
		initView();
	}

	protected void initView() {
		paperId = getIntent().getStringExtra("paperId");
		questionType = getIntent().getStringExtra("questionType");
		mMark=getIntent().getStringExtra("mark");
		mExam=getIntent().getStringExtra("exam");
		// The window title follows the type code, but the on-screen header set just below is
		// always the fixed 应用题 text.
		setTitle(getType(questionType));
		title_text = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.back_text).setOnClickListener(this);
		title_text.setText("应用题");
		mPager = (ViewPager) findViewById(R.id.contentPager);
		// Created before initData so parse can append into it; the adapter later keeps this same
		// list instance.
		mList = new ArrayList<Homework>();
		initData();
	}

	private void  initData(){
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			// 创建请求需要的jsonObject
			JSONObject jsonObject=new JSONObject();
			// The envelope holds millis and token at top level, and body holds the paper query as
			// a JSON string rather than a nested object, for example
			// "{\"paperId\":\"12\",\"questionType\":\"yy\"}".
			jsonObject.put("millis",System.currentTimeMillis());
			jsonObject.put("token",StorageUtil.getInstance().getJsonToken(this));
			JSONObject json=new JSONObject();
			json.put("paperId",paperId);
			json.put("questionType",questionType);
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
					Log.e("TAG", error.getMessage(), error);
					Toast.makeText(ExerciseYYActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}){
				// Replaces the request headers so that the server sees a JSON accept type and a
				// UTF-8 JSON content type.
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
	/**
	 * Called from the Volley success listener, which Volley delivers on the main thread, so
	 * touching mPager here is allowed.
	 */
	private void parse(JSONObject response) {
		Log.d("TAG", "response -> " + response.toString());
		try {
			JSONObject jsonObject=new JSONObject(response.toString());
			// 判断解析是否成功
			if(jsonObject.optString("code").equals("200")){
				// The body field is itself a JSON string and is decoded by Gson into the
				// HomeworkList bean.
				String body=jsonObject.optString("body");
				Gson gson = new Gson();
				Type type = new TypeToken<HomeworkList>() {}.getType();
				HomeworkList list = gson.fromJson(body, type);
				// A null bean or null question list leaves mList empty, and the pager then has
				// zero pages.
				if (list != null && list.getQuestionList() != null) {
					mList.addAll(list.getQuestionList());
				}
			}
			ExerciseDxAdapter adapter = new ExerciseDxAdapter(this, mList);
			mPager.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps each known code to its Chinese label and returns any other code unchanged; for example
	 * "yy" becomes 应用题 and "abc" stays "abc".
	 */
	private String getType(String questionType) {
		String type = questionType;
		if (questionType.equals("dx")) {
			type = "单选题";
		} else if (questionType.equals("dxs")) {
			type = "多选题";
		} else if (questionType.equals("tk")) {
			type = "填空题";
		} else if (questionType.equals("pd")) {
			type = "判断题";
		} else if (questionType.equals("yy")) {
			type = "应用题";
		}  else if(questionType.equals("zw")){
			type="作文题";
		}
		return type;
	}
	@Override
	public void onClick(View v) {
		// peekDecorView may return null while the window has no decor yet, so the keyboard is
		// hidden only when a view exists.
		View view = getWindow().peekDecorView();
		switch (v.getId()) {
			case R.id.back_text:
				if (null != view) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Inner class so it can reach the activity's mMark, mPager and bt_yy_next; it uses the
	 * View-based PagerAdapter callbacks.
	 */
	class ExerciseDxAdapter extends PagerAdapter {
		private Context mContext;
		private ArrayList<Homework> mList;
		private EditText mEditAnswer;
		private TextView mContent;
		private TextView mScore;
		private TextView mRight_answer;
		private TextView mAnswer_analytical;
		private TextView page_text;

		public ExerciseDxAdapter(Context context, ArrayList<Homework> list) {
			this.mContext = context;
			this.mList = list;
		}

		/**
		 * Undoes the addView done in instantiateItem, because the key object is the page view
		 * itself.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Reads the live size of the shared list, so the page count is whatever parse appended
			// before the adapter was set.
			return mList.size();
		}

		/**
		 * Each call inflates a fresh page, and the view fields (and the activity's bt_yy_next) are
		 * overwritten, so they point at the most recently built page; the click listener captures
		 * only position.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_exercise_yy, null);
			page_text=(TextView)view.findViewById(R.id.page_text);
			bt_yy_next = (Button) view.findViewById(R.id.btn_yy_next);
			mContent = (TextView) view.findViewById(R.id.yy_content);
			mScore = (TextView) view.findViewById(R.id.tv_score);
			mRight_answer = (TextView) view.findViewById(R.id.tv_right_answer);
			mAnswer_analytical = (TextView) view.findViewById(R.id.tv_answer_analytical);
			mEditAnswer = (EditText) view.findViewById(R.id.yy_answer);
			Homework homework = mList.get(position);
			// Attaches the question bean to the answer box so that code holding the view can find
			// its question.
			mEditAnswer.setTag(homework);
			// In marking mode the answer input is removed from layout and the score line is filled
			// in.
			if(!TextUtils.isEmpty(mMark)) {
				mEditAnswer.setVisibility(View.GONE);
				mScore.setText("分值：" + String.valueOf(homework.getScore()));
			}
			mContent.setText(Html.fromHtml(homework.getContent()));
			String right_answer = homework.getRightAnswer();
			String analytical = homework.getAnalytical();
			// TextUtils.isEmpty treats both null and "" as missing, so either case shows 暂无.
			if (TextUtils.isEmpty(right_answer)) {
				mRight_answer.setText("暂无");
			} else {
				mRight_answer.setText(right_answer);
			}
			if (TextUtils.isEmpty(analytical)) {
				mAnswer_analytical.setText("暂无");
			} else {
				// The analysis is rendered as HTML with an AsynImageGetter bound to the target
				// TextView and the source text, for any images it references.
				mAnswer_analytical.setText(Html.fromHtml(analytical, new AsynImageGetter(mAnswer_analytical, analytical), null));
			}
			// With 5 questions, positions 0 to 3 keep the next button and position 4 hides it, so
			// setCurrentItem never gets an index past the end from here.
			if (position == mList.size() - 1) {
				bt_yy_next.setVisibility(View.GONE);
			}
			bt_yy_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position + 1);
				}
			});
			// Page label is 1-based: position 2 of 5 questions reads 第3/5题.
			page_text.setText("第"+(position+1)+"/"+mList.size()+"题");

			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check works because instantiateItem returns the inflated view as its key.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
