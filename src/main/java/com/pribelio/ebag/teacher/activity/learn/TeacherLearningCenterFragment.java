/*
 * Builds the teacher's learning-center home screen: a banner slideshow, a two-page grid of feature
 * entries with a sliding dot indicator, a homework-progress list and a share button, all inside a
 * pull-to-refresh scroll view. onCreateView wires the views, then init starts the course and class
 * requests, and onResume fetches progress plus, until it has succeeded once, the base data. Every
 * request is a Volley POST whose JSON envelope holds millis and token, and most add a body field
 * that is itself a JSON string. Response callbacks fill fields that the click listener reads:
 * isInitSuccess and isMyCourseLoaded gate most entries, while mMyCourses and mGradeEntity travel
 * into the next screens. Sharing goes through the share SDK, whose callbacks post to a Handler
 * that asks the server for a reward after a successful share.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.CheckInActivity;
import com.pribelio.ebag.teacher.activity.MyBookActivity;
import com.pribelio.ebag.teacher.activity.fund.FundActivity;
import com.pribelio.ebag.teacher.activity.teacher.TeacherHomeworkActivity;
import com.pribelio.ebag.teacher.adapter.HomeworkProgressAdapter;
import com.pribelio.ebag.teacher.adapter.teacher.CommonTextBookAdapter;
import com.pribelio.ebag.teacher.bean.BaseTypeList;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.HomeworkProgress;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.bean.Published;
import com.pribelio.ebag.teacher.bean.TextBookList;
import com.pribelio.ebag.teacher.custom.MyListView;
import com.pribelio.ebag.teacher.custom.SlideShowView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.view.CorrectRewardDialog;
import com.pribelio.ebag.teacher.view.SharePopupWindow;
import com.pribelio.ebag.teacher.widget.HorizontalListView;
import com.pribelio.ebag.teacher.widget.PullToRefresh.MaterialHeader;
import com.pribelio.ebag.teacher.widget.PullToRefresh.PtrDefaultHandler;
import com.pribelio.ebag.teacher.widget.PullToRefresh.PtrFrameLayout;
import com.pribelio.ebag.teacher.widget.PullToRefresh.PtrHandler;
import com.pribelio.ebag.teacher.widget.PullToRefresh.PtrLocalDisplay;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherLearningCenterFragment extends Fragment{
	private String TAG = TeacherLearningCenterFragment.class.getSimpleName();
	private Context mContext;
	private TextView mTitle;
	protected static final int REQUEST_CODE_1 = 0x10;
	protected static final int REQUEST_CODE_2 = 0x20;
	protected static final int REQUEST_CODE_3 = 0x30;
	/**
	 * Course types from the base-data response; parse replaces the whole list, and
	 * HomeworkProgressAdapter receives whatever list is held at that moment, so an adapter built
	 * before parse succeeds gets the initial empty one.
	 */
	private ArrayList<CourseType> mList = new ArrayList<CourseType>();
	private ArrayList<CourseType> mGradeList = new ArrayList<CourseType>();
	private HorizontalListView mListView;
	private CommonTextBookAdapter mAdapter;
	private TextBookList mTextBookList;
	private SlideShowView slideShowView;
	private ArrayList<String> imageUrlList;
	private TextView mCommonBook;// 常用课本
	/**
	 * Read once from StorageUtil in onCreateView; initProgress and the click targets use this
	 * snapshot, while loadClassData rereads storage on every call.
	 */
	private CourseType mGradeEntity;
	private TextView mGradeText;
	/**
	 * Set to true only when the base-data response carries code 200 and never cleared in this
	 * class, so onResume stops re-requesting base data after the first success.
	 */
	private boolean isInitSuccess;// 数据初始化标记位
	/**
	 * Set to true only when the curriculum response carries code 200; together with isInitSuccess
	 * it gates the entries that hand mMyCourses to the next screen.
	 */
	private boolean isMyCourseLoaded;
	private MyListView mListViewProgress;
	private ImageButton mBtn_check;
	private ImageView mIv_white_line;
	private ScrollView mScrollView;
	private ImageView mEmpty_view;
	private Button mBtn_correct_homework;
	private SharePopupWindow sharePopupWindow;// 分享窗口
	private TextView mTv_share;//分享按钮
	private LinearLayout ll_whitepoints;   //圆点放置处
	private ArrayList<View> mViewList;    //滑动视图集合
	private View v_greenpoint;    //滑动圆点
	/**
	 * mContext and mGradeEntity are assigned before initViews and init, because the listeners and
	 * requests started there read both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teacher_learn, container, false);
		mContext = getActivity();
		mTitle = (TextView) view.findViewById(R.id.common_title_text);
		mGradeEntity = StorageUtil.getInstance().getGradeEntity(getActivity());
		initViews(view);
		init();
		return view;
	}

	protected void initViews(View view) {
		slideShowView = (SlideShowView)view.findViewById(R.id.slideview);
		mListView = (HorizontalListView) view.findViewById(R.id.listView);
		mEmpty_view = (ImageView) view.findViewById(R.id.iv_current_null);
		mCommonBook = (TextView) view.findViewById(R.id.tv_common_book);
		mListViewProgress = (MyListView) view.findViewById(R.id.listview_progress);
		mTv_share = (TextView) view.findViewById(R.id.tv_release);
		mTv_share.setVisibility(View.VISIBLE);
		mTv_share.setText("分享");
		mTv_share.setOnClickListener(new MyOnClickListener());
		mIv_white_line = (ImageView) view.findViewById(R.id.white_line);
		mBtn_check = (ImageButton) view.findViewById(R.id.btn_check_in);
		mBtn_check.setOnClickListener(new MyOnClickListener());
		mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
		mBtn_correct_homework = (Button) view.findViewById(R.id.btn_correct_homework);
		ll_whitepoints = (LinearLayout) view.findViewById(R.id.ll_guid_graypoints);
		v_greenpoint = view.findViewById(R.id.v_guid_redpoint);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
		// Both feature pages are inflated once and kept in mViewList; the adapter adds these same
		// instances to the pager instead of inflating per position.
		View view_1 = mLayoutInflater.inflate(R.layout.index_item_layout_1, null);
		View view_2 = mLayoutInflater.inflate(R.layout.index_item_layout_2, null);
		mViewList = new ArrayList<>();
		mViewList.add(view_1);
		mViewList.add(view_2);
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mViewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Listeners are attached each time a page is instantiated; page 0 holds the
				// textbook, homework and exam entries, page 1 the class, collection,
				// question-creation, fund and lesson entries.
				container.addView(mViewList.get(position));
				if(position == 0){
					mViewList.get(0).findViewById(R.id.tv_my_textbook).setOnClickListener(new MyOnClickListener());
					mViewList.get(0).findViewById(R.id.tv_student_zuoye).setOnClickListener(new MyOnClickListener());
					mViewList.get(0).findViewById(R.id.tv_assign).setOnClickListener(new MyOnClickListener());
					mViewList.get(0).findViewById(R.id.tv_student_exam).setOnClickListener(new MyOnClickListener());
					mViewList.get(0).findViewById(R.id.tv_suitang).setOnClickListener(new MyOnClickListener());
					mViewList.get(0).findViewById(R.id.tv_exam_manager).setOnClickListener(new MyOnClickListener());
				}else{
					mViewList.get(1).findViewById(R.id.tv_my_class).setOnClickListener(new MyOnClickListener());
					mViewList.get(1).findViewById(R.id.tv_my_collect).setOnClickListener(new MyOnClickListener());
					mViewList.get(1).findViewById(R.id.tv_create_shiti).setOnClickListener(new MyOnClickListener());
					mViewList.get(1).findViewById(R.id.tv_education_fund).setOnClickListener(new MyOnClickListener());
					mViewList.get(1).findViewById(R.id.tv_lesson).setOnClickListener(new MyOnClickListener());
				}
				return mViewList.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		// The gap between dots exists only after layout, so it is measured on the first global
		// layout and the listener then removes itself so it runs once. Example: dots whose left
		// edges sit at 0 and 30 px give whitePoints_dis = 30. The dot container needs at least two
		// children for getChildAt(1).
		v_greenpoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				whitePoints_dis = ll_whitepoints.getChildAt(1).getLeft() - ll_whitepoints.getChildAt(0).getLeft();
				v_greenpoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) v_greenpoint.getLayoutParams();
				// The highlighted dot follows scroll progress: with whitePoints_dis = 30, position
				// 0 and positionOffset 0.5 the margin is round(30 × 0.5) = 15, and fully on page 1
				// it is 30. Before the first layout the distance is 0, so the dot stays at the
				// left.
				mParams.leftMargin = Math.round(whitePoints_dis * (position + positionOffset));
				v_greenpoint.setLayoutParams(mParams);
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mPtrFrameLayout = ( PtrFrameLayout ) view.findViewById(R.id.material_style_ptr_frame);
		final MaterialHeader header = new MaterialHeader(mContext);
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
		header.setPtrFrameLayout(mPtrFrameLayout);
		// The header stays visible at least 1000 ms and takes 1500 ms to close; pinned content
		// keeps the scroll view in place while the header is pulled.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setDurationToCloseHeader(1500);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.setPinContent(true);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh may start only when mScrollView, rather than the content view passed in,
				// cannot scroll further up, so a pull in mid-page scrolls the page instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// All four requests are reissued, but only the progress request ends the refresh,
				// through parseProgress or its error listener; the other three finish without
				// touching the header.
				loadBaseData();
				initMyCourse();
				loadClassData();
				initProgress();
			}

		});
		// The popup shares the same listener class, so its platform entries are dispatched by view
		// id alongside the page entries.
		sharePopupWindow = new SharePopupWindow(getActivity(), new MyOnClickListener());
	}

	/**
	 * Horizontal pixel distance between neighbouring dots; stays 0 until the layout listener
	 * measures it.
	 */
	private int whitePoints_dis = 0;
	protected PtrFrameLayout mPtrFrameLayout;

	/**
	 * Progress and base data are not requested here; onResume, which follows onCreateView in the
	 * fragment lifecycle, starts those.
	 */
	protected void init(){
		mTitle.setText("学习中心");
		imageUrlList = new ArrayList<>();
		imageUrlList.add("http://resources.example/images/APP%E9%A6%96%E9%A1%B5_02.png");
		imageUrlList.add("http://resources.example/images/App%E9%A6%96%E9%A1%B5-_02.png");
		// The image click callback is empty, so the banners only display.
		slideShowView.setImageUris(imageUrlList, null, new SlideShowView.ImageCycleViewListener() {
			@Override
			public void onImageClick(int position, View imageView) {
			}
		});
		initMyCourse();
		loadClassData();
	}

	/**
	 * Replaced by the curriculum response and passed as the list extra to the homework screens; it
	 * remains the empty initial list until that response succeeds.
	 */
	private ArrayList<MyCourse> mMyCourses = new ArrayList<MyCourse>();
	/**
	 * 我的课本
	 */
	private void initMyCourse() {
		// The body is an empty object serialized to a string, carried inside the envelope next to
		// millis and token, the same shape the other requests here use.
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			jsonObject.put("body", json.toString());
			Log.d(TAG,"initMyCourse request -> "+ json.toString());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST, "https://portal.example/services/user/getUserCurriculum",
					jsonObject, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogApi.d(TAG,"initMyCourse response -> " + response.toString());
					String code = response.optString("code");
					String body = response.optString("body");
					// Any other code, or a network error, leaves mMyCourses and isMyCourseLoaded
					// as they were, so the gated entries keep showing the initializing toast.
					if ("200".equals(code)) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<MyCourse>>() {
						}.getType();
						// The cast relies on Gson building an ArrayList for a List target type.
						mMyCourses = (ArrayList<MyCourse>) gson.fromJson(body, type);
						isMyCourseLoaded = true;
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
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
			mQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initProgress(){
		// Without a stored grade entity the request still sends the grade field, with an empty
		// string.
		String grade = "";
		if(mGradeEntity != null){
			grade = mGradeEntity.getKeyString();
		}
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
			JSONObject json = new JSONObject();
			json.put("grade",grade);
			jsonObject.put("body", json.toString());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/services/exam/getPaperFinishedStatus",jsonObject,
					new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					Log.d(TAG, "initProgress response -> " + response.toString());
					parseProgress(response);
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					// Ending the refresh here keeps the pull header from spinning after a failed
					// progress request.
					mPtrFrameLayout.refreshComplete();
				}
			}
					){
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};
			mQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseProgress(JSONObject response){
		try {
			// The body field is itself a JSON string, so it is parsed a second time into its own
			// object below.
			JSONObject resObject = new JSONObject(response.toString());
			String code = resObject.optString("code");
			if(code.equals("200")) {
				String body = resObject.optString("body");
				JSONObject object = new JSONObject(body);
				String isCheckIn = object.optString("isCheckIn");
				// Only an explicit N shows the check-in button and its divider line; any other
				// value, including a missing field that optString turns into an empty string,
				// hides both.
				if("N".equals(isCheckIn)){
					mIv_white_line.setVisibility(View.VISIBLE);
					mBtn_check.setVisibility(View.VISIBLE);
				}else{
					mIv_white_line.setVisibility(View.GONE);
					mBtn_check.setVisibility(View.GONE);
				}
				String pageList = object.optString("pageList");
				Gson gson = new Gson();
				Type type = new TypeToken<List<HomeworkProgress>>() {}.getType();
				List<HomeworkProgress> progressList = gson.fromJson(pageList, type);
				Map<Integer, List<HomeworkProgress>> map = new HashMap<>();
				LinkedList<Integer> classIds = new LinkedList<>();
				// A non-empty list shows the list and the correct-homework button; an empty list
				// shows the placeholder image instead and leaves the button's visibility
				// unchanged.
				if(progressList.size() > 0){
					mListViewProgress.setVisibility(View.VISIBLE);
					mEmpty_view.setVisibility(View.GONE);
					mBtn_correct_homework.setVisibility(View.VISIBLE);
					mBtn_correct_homework.setOnClickListener(new MyOnClickListener());

					// Groups entries by class: classIds keeps each class id once in first-seen
					// order and map collects the entries per id. Example: entries a, b, c with
					// class ids 3, 5, 3 give classIds [3, 5] and map {3: [a, c], 5: [b]}. The long
					// class id is narrowed to int first.
					for (HomeworkProgress hp : progressList) {
						int classId = (int) hp.getClassId();
						if (!classIds.contains(classId)) {
							classIds.add(classId);
						}
						if (map.containsKey(classId)) {
							map.get(classId).add(hp);
						} else {
							ArrayList<HomeworkProgress> hps = new ArrayList<>();
							hps.add(hp);
							map.put(classId, hps);
						}
					}
				}else{
					mListViewProgress.setVisibility(View.GONE);
					mEmpty_view.setVisibility(View.VISIBLE);
				}
				// A new adapter is built on every successful response with the current course-type
				// list, which is still empty if base data has not arrived yet.
				HomeworkProgressAdapter mHPAdapter = new HomeworkProgressAdapter(getActivity(), progressList, TeacherLearningCenterFragment.this.mList);
				mListViewProgress.setAdapter(mHPAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after every path, including a non-200 code or a JSONException, so the header closes
		// once any progress response arrives.
		mPtrFrameLayout.refreshComplete();
	}

	private void initData() {
		loadBaseData();
	}

	/**
	 * 加载基础数据，年级，课本
	 */
	private void loadBaseData() {
		// One call asks for three groups for the teacher role and parse consumes the result. A
		// failure only logs, leaving isInitSuccess false so the next onResume tries again.
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
			JSONObject json = new JSONObject();
			json.put("role", "teacher");
			json.put("groups", "grade,course_type,published");
			jsonObject.put("body", json.toString());
			LogApi.d(TAG, "base request->" + json.toString());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST, "https://portal.example/services/basedata/getBaseDataOfGorups", jsonObject,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d(TAG, "base response -> " + response.toString());
							parse(response);
						}
					}, new Response.ErrorListener() {

				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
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
			mQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载我的班级数据
	 */
	private void loadClassData() {
		// Grade is reread from storage on each call rather than taken from mGradeEntity, so a
		// grade stored after onCreateView is used here.
		CourseType gradeEntity = StorageUtil.getInstance().getGradeEntity(getActivity());
		String grade = gradeEntity != null ? gradeEntity.getKeyString() : "";
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
			jsonObject.put("millis", System.currentTimeMillis());

			JSONObject json = new JSONObject();
			// Only the first page, of at most 20 classes, is requested.
			json.put("pageSize", 20);
			json.put("page", 1);
			json.put("grade", grade);
			jsonObject.put("body", json.toString());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/services/clazz/searchMyClassDetail", jsonObject,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							Log.d(TAG, "response: " + response.toString());
							// The raw body string is stored under key_class_list without checking
							// the code field, so whatever body arrives replaces the stored value.
							ToolSharedUtil.putString(getActivity(),"key_class_list",response.optString("body"));
						}
					}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
				}
			}){
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};
			mQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills mList and mGradeList, saves the publisher list through StorageUtil, then marks base
	 * data as loaded; a non-200 code leaves all of them unchanged.
	 */
	private void parse(JSONObject response) {
		try {
			JSONObject resObject = new JSONObject(response.toString());
			String code = resObject.optString("code");
			if (code.equals("200")) {
				String body = resObject.optString("body");
				Gson gson = new Gson();
				Type type = new TypeToken<BaseTypeList>() {
				}.getType();
				BaseTypeList baseTypeList = gson.fromJson(body, type);
				// Gson builds these lists as ArrayList, which the casts depend on.
				mList = (ArrayList<CourseType>) baseTypeList.getCourse_type();//课本
				mGradeList = (ArrayList<CourseType>) baseTypeList.getGrade();
				ArrayList<Published> mPublishedList = baseTypeList.getPublished();
				StorageUtil.getInstance().savePublishedEntity(mContext,mPublishedList);
				isInitSuccess = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Progress is fetched on every resume, so the list and the check-in button are reloaded
		// whenever the fragment comes back to the front.
		initProgress();
		if(!isInitSuccess){
			loadBaseData();
		}
	}

	/**
	 * Dispatches on view id. Entries that pass mMyCourses require both loaded flags, my textbook
	 * and my class require isInitSuccess only, and the remaining entries open without any check; a
	 * gated entry that is not ready just shows the initializing toast.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_correct_homework:
					if(isInitSuccess && isMyCourseLoaded){
						Intent intent_homework = new Intent(getActivity(),
								TeacherHomeworkActivity.class);
						intent_homework.putExtra("list",mMyCourses);
						// The homework-screen entries differ only in the flag value they pass: 9
						// here, then 3, 6, 8 and 5 for the page entries below.
						intent_homework.putExtra("flag", 9);
						intent_homework.putExtra("grade", mGradeEntity);
						startActivity(intent_homework);
					}else{
						ToastUtils.showShort(getActivity(),"正在初始化数据");
					}
					break;
				case R.id.btn_check_in:
					IntentUtils.start_activity(getActivity(),
							CheckInActivity.class);
					break;
				case R.id.tv_my_textbook:
					if(isInitSuccess){// MyBookActivity names the publishers that loadBaseData stores
						IntentUtils.start_activity(getActivity(), MyBookActivity.class);
					}else{
						ToastUtils.showShort(getActivity(),"正在初始化数据");
					}
					break;
				case R.id.tv_student_zuoye:
					if(isInitSuccess && isMyCourseLoaded){
						Intent intent = new Intent(getActivity(),CorrectHomeworkActivity.class);
						intent.putExtra("list",mMyCourses);
						intent.putExtra("grade", mGradeEntity);
						startActivity(intent);
					}else{
						ToastUtils.showShort(getActivity(),"正在初始化数据");
					}
					break;
				case R.id.tv_assign:
					if(isInitSuccess && isMyCourseLoaded){
						Intent intent = new Intent(getActivity(),TeacherHomeworkActivity.class);
						intent.putExtra("list",mMyCourses);
						intent.putExtra("flag", 3);
						intent.putExtra("grade", mGradeEntity);
						startActivity(intent);
					}else{
						ToastUtils.showShort(getActivity(),"正在初始化数据");
					}
					break;
				case R.id.tv_student_exam:
					if(isInitSuccess && isMyCourseLoaded){
						Intent intent = new Intent(getActivity(),TeacherHomeworkActivity.class);
						intent.putExtra("list",mMyCourses);
						intent.putExtra("flag", 6);
						intent.putExtra("grade", mGradeEntity);
						startActivity(intent);
					}else{
						ToastUtils.showShort(getActivity(),"正在初始化数据");
					}
					break;
				case R.id.tv_suitang:
					if(isInitSuccess && isMyCourseLoaded){
						Intent intent = new Intent(getActivity(),TeacherHomeworkActivity.class);
						intent.putExtra("list",mMyCourses);
						intent.putExtra("flag", 8);
						intent.putExtra("grade", mGradeEntity);
						startActivity(intent);
					}else{
						ToastUtils.showShort(getActivity(),"正在初始化数据");
					}
					break;
				case R.id.tv_exam_manager:
					if(isInitSuccess && isMyCourseLoaded){
						Intent intent = new Intent(getActivity(),TeacherHomeworkActivity.class);
						intent.putExtra("list",mMyCourses);
						intent.putExtra("flag", 5);
						intent.putExtra("grade", mGradeEntity);
						startActivity(intent);
					}else{
						ToastUtils.showShort(getActivity(),"正在初始化数据");
					}
					break;
				case R.id.tv_create_shiti:
					IntentUtils.start_activity(getActivity(),ShiTiListActivity.class);
					break;
				case R.id.tv_my_class:
					if(isInitSuccess){
						Intent myClazz = new Intent(mContext,MyClassActivity.class);
						myClazz.putExtra("grade",mGradeEntity);
						startActivity(myClazz);
					}else{
						ToastUtils.showShort(getActivity(),"正在初始化数据");
					}
					break;
				case R.id.tv_education_fund:
					IntentUtils.start_activity(getActivity(),FundActivity.class);
					break;
				case R.id.tv_my_collect:
					// The collection screen receives flag=teacher as a name/value parameter
					// through IntentUtils.
					BasicNameValuePair param = new BasicNameValuePair("flag", "teacher");
					IntentUtils.start_activity(getActivity(), MyCollectActivity.class,param);
					break;

				case R.id.tv_lesson:
					IntentUtils.start_activity(getActivity(), PreparationLessonActivity.class);
					break;
				// Each platform entry closes the popup first, then starts a silent share aimed at
				// that platform.
				case R.id.wechat_text:
					//分享到微信
					sharePopupWindow.dismiss();
					showShare(true, Wechat.NAME, null);
					break;

				case R.id.wechat_fri_text:
					//分享到微信朋友圈
					sharePopupWindow.dismiss();
					showShare(true, WechatMoments.NAME, null);
					break;

				case R.id.qq_text:
					//分享到QQ
					sharePopupWindow.dismiss();
					showShare(true, QQ.NAME, null);
					break;

				case R.id.sina_text:
					//分享到新浪微博
					sharePopupWindow.dismiss();
					showShare(true, SinaWeibo.NAME, null);
					break;

				// The title-bar share text opens the popup anchored to the bottom of the window.
				case R.id.tv_release:
					//分享弹窗
					sharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					break;
			}
		}
	}

	// 分享
	private void showShare(boolean silent, String platform, String picPath) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle("示例教学平台");

		String text = getResources().getString(R.string.share_content);
		// Sina Weibo gets the download link appended to the text, while the other platforms
		// receive the link only through the title URL and URL fields set below.
		if(platform.equals(SinaWeibo.NAME)){
			oks.setText(text + "http://portal.example/download.dhtml");
		}else{
			oks.setText(text);
		}
		oks.setTitleUrl("http://portal.example/download.dhtml");
		oks.setUrl("http://portal.example/download.dhtml");
		oks.setImageUrl("http://resources.example/logo_teacher.png");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// Results arrive through OneKeyShareCallback, which turns success and error into messages
		// for shareHander.
		oks.setCallback(new OneKeyShareCallback());
		oks.show(mContext);
	}

	/**
	 * Share callbacks post here so the toast and the reward request run on the looper of the
	 * thread that constructed the fragment rather than on whatever thread the share SDK calls back
	 * on. what 1 is success and 2 is failure; any other value is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler shareHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 1:
					shareSuccess();
					break;
				case 2:
					ToastUtils.showShort(mContext, "分享失败！");
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Success and error each send a single message to shareHander; cancel only logs and shows
	 * nothing to the user.
	 */
	public class OneKeyShareCallback implements PlatformActionListener {

		@Override
		public void onComplete(Platform plat, int action,
							   HashMap<String, Object> res) {
			Log.e("", "--------------------分享成功---------------"
					+ plat.getName());
			shareHander.sendEmptyMessage(1);
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			shareHander.sendEmptyMessage(2);
			Log.e("", "--------------分享失败--------------" + plat.getName());
		}

		@Override
		public void onCancel(Platform plat, int action) {
			Log.e("", "-----------取消分享--------------" + plat.getName());
		}
	}

	//分享成功后，通知服务器,发放云书币
	private void shareSuccess() {
		// Reports a completed share; unlike the other requests this envelope has no body field.
		// The response body must hold remark and count; Integer.valueOf throws
		// NumberFormatException on a missing or non-numeric count, and only JSONException is
		// caught here.
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
			jsonObject.put("millis", System.currentTimeMillis());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/services/user/shareAppLink", jsonObject,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							Log.d(TAG, "response -> " + response.toString());
							try {
								JSONObject object = new JSONObject (response.optString("body"));
								String count = object.optString ("count");
								String remark = object.optString ("remark");
								// The dialog shows the server's remark as its title and count as
								// the number of coins awarded.
								CorrectRewardDialog mCorrectRewardDialog = new CorrectRewardDialog(mContext);
								mCorrectRewardDialog.setTitle(remark);
								mCorrectRewardDialog.setYun_coin_count(Integer.valueOf(count));
								mCorrectRewardDialog.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);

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
			mQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
