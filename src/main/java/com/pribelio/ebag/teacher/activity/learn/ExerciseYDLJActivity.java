/*
 * Shows the questions of one exam paper as pages in a ViewPager under a fixed title label.
 * initView reads paperId and questionType, and initData posts the query. The Volley callback parse
 * appends the returned questions to mList and only then attaches a new ExerciseDxAdapter, so
 * mPager has no pages before a response. Each page shows score, content, right answer and
 * analysis, with the answer and analysis labels written into the text itself. The adapter reads
 * the activity's list and moves the activity's mPager from its next button.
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
import com.pribelio.ebag.teacher.util.AsynImageGetter;
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseYDLJActivity extends Activity implements View.OnClickListener {
	public static final String TAG = ExerciseTKActivity.class.getSimpleName();
	private TextView title_text;
	private ViewPager mPager;
	private String paperId;//试卷id
	private String questionType;//题型
	private ArrayList<Homework> mList;//题目列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_dx);
		initView();
	}

	protected void initView() {
		//接收传过来的值
		paperId = getIntent().getStringExtra("paperId");
		questionType = getIntent().getStringExtra("questionType");
		// questionType must be non-null for getType. The activity title follows the type, while
		// title_text always shows the label set just below.
		setTitle(getType(questionType));
		// 标题
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("阅读理解");
		TextView tv_back = (TextView) findViewById(R.id.back_text);
		tv_back.setOnClickListener(this);

		mPager = (ViewPager) findViewById(R.id.contentPager);
        // mList exists before initData runs, so parse always has a list to append to.
        mList = new ArrayList<Homework>();
	       //联网请求数据
       	initData();
	}

	private void initData() {
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance()
					.getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token",
					StorageUtil.getInstance().getJsonToken(this));
			JSONObject json=new JSONObject();
			json.put("paperId", paperId);
			json.put("questionType", questionType);
			// The inner query is stored as JSON text in body. For example, paperId "p1" and type
			// "tk" send the string {"paperId":"p1","questionType":"tk"} next to millis and token.
			jsonObject.put("body",json.toString());

			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://portal.example/ebag-portal/services/exam/getStudentExamPaperDetail",
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							parse(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed request is only logged, and no adapter is set.
							Log.e("TAG", error.getMessage(), error);
						}
					}) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					return headers;
				}

			};
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// http 请求响应成功后
	private void parse(JSONObject response) {
		// Re-parses the response text and deserializes body with Gson into a HomeworkList.
		// Questions are added only when both the list object and its question list are non-null.
		Log.d("TAG", "response -> " + response.toString());

		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			// optString gives "" for a missing code and "200" for a numeric 200, so this
			// comparison never sees null.
			if (jsonObject.optString("code").equals("200")) {
				String body = jsonObject.optString("body");
				Gson gson  =   new  Gson();
				Type type = new TypeToken<HomeworkList>() {
				}.getType();
				HomeworkList homelist= gson.fromJson(body,type);
				if (homelist != null && homelist.getQuestionList() != null) {
					mList.addAll(homelist.getQuestionList());
				}
				
			}
		    // Also reached when code isn't "200", which leaves the pager over an empty list.
		    ExerciseDxAdapter adapter =   new  ExerciseDxAdapter(this,mList);
		    mPager.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    //根据题型显示标题
	private  String  getType(String flag){

		// Unknown codes fall through and are returned as given.
		String type =  flag ;

		if (flag.equals("dx")) {
			type = "单选题" ; 
		}else if (flag.equals("dxs")) {
			type = "多选题" ; 
		}else if (flag.equals("tk")) {
			type = "填空题" ; 
		}else if (flag.equals("pd")) {
			type = "判断题" ; 
		}else if (flag.equals("yy")) {
			type = "应用题" ; 
		}else if (flag.equals("zw")) {
			type = "作文题" ; 
		}
		return  type ;

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_text:
			finish();
			break;

		}

	}
	/**
	 * Builds one page per Homework from item_exercise_tk. The view fields are replaced on every
	 * instantiateItem call, so they refer to the page built last, not necessarily the one on
	 * screen.
	 */
	class ExerciseDxAdapter extends PagerAdapter{
		
		private  Context  mContext;
		private TextView page_text;
		private TextView mContent;
		private TextView mScore;
		private Button bt_tk_next;
		private  ArrayList<Homework> mList;
		private  int    count ;
		private TextView   mRight_answer;
		private LinearLayout mLayout_answer;
		private TextView mAnswer_analytical;

		// 统计 ds 在 src 中出现的次数，累加到 count
		private  void countStr(String  src, String  ds ){
			
			// Recurses on the text after each match, counting non-overlapping occurrences.
			// "a___b___" adds 2 to count. src must be non-null.
			if (src.indexOf(ds)!=-1){
				count++;
				 countStr(src.substring(src.indexOf(ds)+ds.length()), ds);
		    }
			
		}
		
		public  ExerciseDxAdapter(Context  mContext , ArrayList<Homework> list){
			this.mContext =mContext ;
			this.mList=list ;
		}

		
	
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			View contentView=((Activity) mContext).getLayoutInflater()
					.inflate(R.layout.item_exercise_tk, null);
			  page_text = (TextView) contentView.findViewById(R.id.page_text);
			  mContent = (TextView) contentView.findViewById(R.id.tv_content);
			  mScore=(TextView) contentView.findViewById(R.id.tv_score);
			  bt_tk_next = (Button) contentView.findViewById(R.id.bt_tk_next);
			  mRight_answer = (TextView) contentView.findViewById(R.id.tv_right_answer);
			  mAnswer_analytical = (TextView) contentView.findViewById(R.id.tv_answer_analytical);
			  mLayout_answer=(LinearLayout) contentView.findViewById(R.id.layout_answer);
			  mLayout_answer.setVisibility(View.VISIBLE);
            
			  // The last page hides its next button. Elsewhere a click moves to the captured
			  // position + 1.
			  if (position==mList.size()-1){
				  bt_tk_next.setVisibility(View.GONE);
			  }
			  
			  bt_tk_next.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  mPager.setCurrentItem(position+1);
					
				}
			});
			  
			 

			  Homework mHomework = mList.get(position);
			  mScore.setText("分值："+String.valueOf(mHomework.getScore()));
			  
			  final  String  mDictContent = mHomework.getContent();
			  String  str_answer =mHomework.getRightAnswer();
			  final   String  mLook_analysis = mHomework.getAnalytical();
               
			  // mDictContent must be non-null, since countStr calls indexOf on it.
			  countStr(mDictContent,"___");
			  
			  mHomework.getId();
              
				
				  
			  if (TextUtils.isEmpty(str_answer)){
				  // Here the label is part of the text, so a missing answer still shows the label
				  // followed by a placeholder.
				  mRight_answer.setText("正确答案:暂无");
			  }else{
			      mRight_answer.setText("正确答案:"+str_answer);
			  }
			

			  //判断是否有答案解析，不向后台发出请求，本地判断
			  if(TextUtils.isEmpty(mLook_analysis)){
				  mAnswer_analytical.setText("解析:暂无");
			  }else{
				 
				  // The analysis is parsed without an image getter, so its img tags are not loaded
				  // through AsynImageGetter the way the content's are.
				  mAnswer_analytical.setText(Html.fromHtml(mLook_analysis));

			  }
			  
			  
			  
			  	count=0;
				mContent.setText(Html.fromHtml(mDictContent, new AsynImageGetter(mContent, mDictContent), null));
            //当前题目显示第几页   
			page_text.setText("第" + (position+1) + "/" + mList.size() + "题");
			((ViewPager) container).addView(contentView, 0);
			return contentView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so after a restore the pages come only from mList.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
	 
	
	}
	
	 
}
