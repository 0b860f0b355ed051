/*
 * Loads one page of students' homework submissions for a grade and subject from a JSON POST
 * service, groups them by class and shows them in an expandable list under a header with
 * completion percentages and two ring views. onCreateView reads the arguments, binds the adapter
 * to the shared mClassList, shows the loading state and calls loadData(1). The Volley callback
 * hands the reply to parse. parse fills mList and mClassList, updates the header and rings, and
 * notifies the adapter. Tapping a student opens a grading screen chosen by mHomeworkType. When
 * that screen returns RESULT_OK, onActivityResult removes the student using the positions saved at
 * tap time.
 */
package com.pribelio.ebag.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import com.pribelio.ebag.teacher.activity.CorrectHomeworkActivity;
import com.pribelio.ebag.teacher.activity.CorrectedHomeworkActivity;
import com.pribelio.ebag.teacher.adapter.ClazzStudentAdapter;
import com.pribelio.ebag.teacher.bean.Clazz;
import com.pribelio.ebag.teacher.bean.CorrectHomework;
import com.pribelio.ebag.teacher.bean.ExamPaperVo;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DateUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.FinishView;
import com.pribelio.ebag.teacher.view.UnfinishView;
import com.pribelio.ebag.teacher.widget.AnimatedExpandableListView;
import com.pribelio.ebag.teacher.widget.LoadingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrectHomeworkFragment extends Fragment {
	private String TAG = CorrectHomeworkFragment.class.getSimpleName();
	private int refreshState = 1;
	/**
	 * Set in parse to the page number of the last reply whose code was "200".
	 */
	private int mPage;
	private AnimatedExpandableListView mHomeworkListView;
	private ClazzStudentAdapter mClassStudentAdapter;

	private LoadingView mLoadingView;
	private ViewGroup mLoadFailLayout;
	private LinearLayout mLayoutLoading;
	private TextView mEmptyView;
	/**
	 * Flat list of every student received so far. It is cleared only when page 1 arrives, and the
	 * class grouping is rebuilt from all of it on each reply.
	 */
	private ArrayList<StudentExam> mList = new ArrayList<StudentExam>();
	private String mType;
	private String mGrade;
	private TextView mTvCorrectSum;
	private TextView mTvHomeworkName;
	private TextView mTvTime;
	private UnfinishView mUnfinishView;
	private FinishView mFinishView;
	/**
	 * 0 opens the corrected-homework screen and adds a score filter to the request. Any other
	 * value opens the uncorrected screen. The value is 1 when the argument is absent.
	 */
	private int mHomeworkType = 1;
	/**
	 * Written on each child click and read in onActivityResult, so they must still index the same
	 * student when the result comes back.
	 */
	private int mgroupPosition;
	private int mchildPosition;
	private TextView mTv_finish_percentage;
	private TextView mTv_unfinish_percentage;
	/**
	 * 根据班级 分类的
	 * */
	private ArrayList<Clazz> mClassList = new ArrayList<Clazz>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(
				R.layout.fragment_correct_homework, container, false);
		mHomeworkListView = (AnimatedExpandableListView) contextView
				.findViewById(R.id.homework_list);
		mLoadFailLayout = (ViewGroup) contextView
				.findViewById(R.id.layout_load_fail);
		mLoadingView = (LoadingView) contextView
				.findViewById(R.id.img_loading);
		mLayoutLoading = (LinearLayout) contextView
				.findViewById(R.id.layout_loading);
		mEmptyView = (TextView) contextView.findViewById(R.id.tv_empty);
		mTvCorrectSum = (TextView) contextView
				.findViewById(R.id.tv_correct_sum);
		mTvHomeworkName = (TextView) contextView
				.findViewById(R.id.tv_home_name);
		mTvTime = (TextView) contextView.findViewById(R.id.tv_time);
		mUnfinishView = (UnfinishView) contextView
				.findViewById(R.id.unfinish_view);
		mFinishView = (FinishView) contextView
				.findViewById(R.id.finish_view);
		mFinishView.setEnd(182);

		mTv_finish_percentage = (TextView) contextView.findViewById(R.id.tv_finish_percentage);
		mTv_unfinish_percentage = (TextView) contextView.findViewById(R.id.tv_unfinish_percentage);

		// The fragment needs an arguments Bundle. "type" and "grade" go unchanged into the request
		// body, and "type" is also passed on to the grading screen.
		Bundle bundle = getArguments();
		mType = bundle.getString("type");
		mGrade = bundle.getString("grade");
		mHomeworkType = bundle.getInt("homework_type", 1);
		String subjectName = bundle.getString("subject_name");
		mTvHomeworkName.setText(subjectName + "作业");
		mTvTime.setText(DateUtil.getFormatDate("yyyy/MM/dd"));
		LinearLayout layout_situation = (LinearLayout) contextView.findViewById(R.id.layout_situation);
		layout_situation.setBackgroundColor(1023410175);

		// The adapter is given mClassList itself, so parse and onActivityResult can mutate that
		// list and just call notifyDataSetChanged.
		mClassStudentAdapter = new ClazzStudentAdapter(getActivity(),
				mClassList, mHomeworkType);
		mHomeworkListView.setAdapter(mClassStudentAdapter);
		mHomeworkListView.setBackgroundColor(1023410175);
		
		// Views and the adapter are bound before the request is sent, because the response
		// callbacks write to these views.
		init();
		showLoading();
		initData();
		return contextView;
	}

	private void init() {
		mHomeworkListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(
							ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						// Saved so onActivityResult can find and remove the student who was just
						// graded.
						mgroupPosition = groupPosition;
						mchildPosition = childPosition;
						Intent intent = new Intent();
						if (mHomeworkType == 0) {
							intent.setClass(getActivity(),
									CorrectedHomeworkActivity.class);// 已批改
						} else {
							intent.setClass(getActivity(),
									CorrectHomeworkActivity.class);// 未批改
						}

						StudentExam mStudent = (StudentExam) mClassStudentAdapter
								.getChild(groupPosition, childPosition);
						intent.putExtra("student", mStudent);
						intent.putExtra("homework_type", mHomeworkType);
						intent.putExtra("type", mType);
						// onActivityResult checks only resultCode, not this request code 1.
						startActivityForResult(intent, 1);
						return false;
					}
				});
		mHomeworkListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
					}
				});
		mHomeworkListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {

					}
				});
	}

	private void initData() {
		loadData(1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == android.app.Activity.RESULT_OK){
			// Drops the graded student from its class and re-expands the group so it stays open.
			// For example, after tapping group 0, child 2, index 2 of class 0's list is removed.
			// mList is not changed here.
			mClassList.get(mgroupPosition).getStuList().remove(mchildPosition);
			LogApi.d(TAG, "size"+mClassList.get(mgroupPosition).getStuList().size());
			mClassStudentAdapter.setClassList(mClassList);
			mClassStudentAdapter.notifyDataSetChanged();
			mHomeworkListView.expandGroup(mgroupPosition);
		}
	}

	/**
	 * 加载学生作业列表
	 */
	private void loadData(final int page) {
		// Builds an envelope with millis and token at the top level. The filter object is added as
		// a JSON string under "body", not as a nested object. All filter values are strings, and
		// the page size is fixed at 100.
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance()
					.getRequestQueue();
			JSONObject parame = new JSONObject();
			parame.put("millis", System.currentTimeMillis());
			parame.put("token", StorageUtil.getInstance()
					.getJsonToken(getActivity()));
			JSONObject body = new JSONObject();
			body.put("type", "2");
			body.put("grade", mGrade);
			body.put("subjectType", mType);
			if (mHomeworkType == 0) {
				body.put("score", "20");
			}
			body.put("pageSize", "100");
			body.put("page", String.valueOf(page));
			parame.put("body", body.toString());
			// 只记录请求体, 不记录 token
			Log.d(TAG, mType + " request -> " + body.toString());
			JsonRequest<JSONObject> request = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.school-portal.example/ebag-portal//services/exam/searchStudentExamList",
					parame,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							parse(response, page);
						}
					}, new Response.ErrorListener() {
						// A first-page failure replaces the screen with the failure layout. Later
						// pages keep the current list and only show a toast.
						public void onErrorResponse(VolleyError error) {
							if (page == 1) {
								showLoadFailLayout();
							} else {
								ToastUtils.showShort(getActivity(),
										error.getMessage());
							}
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
			requestQueue.add(request);

		} catch (JSONException e) {
			e.printStackTrace();
			if (page == 1) {
				showLoadFailLayout();
			} else {
				ToastUtils.showShort(getActivity(), "加载失败");
			}
		}
	}

	/**
	 * A reply counts as successful only when its "code" field is the string "200". Any other code
	 * is handled like a network failure.
	 */
	private void parse(JSONObject result, final int page) {
		String response = result.toString();
		Log.d(TAG, mType + " response -> " + response);
		try {
			JSONObject json = new JSONObject(response);
			String code = json.optString("code");
			if (code.equals("200")) {
				if (page == 1) {
					showListView();
				}
				// "body" holds the payload as a JSON string, which Gson decodes into
				// CorrectHomework.
				String insideResult = json.optString("body");

				Gson gson1 = new Gson();
				Type type1 = new TypeToken<CorrectHomework>() {
				}.getType();

				CorrectHomework correctHomework = gson1.fromJson(insideResult, type1);

				float totalSum = correctHomework.getTotalSum();
				float totalFinishCount = correctHomework.getTotalFinishCount();
				// Example: totalSum 40 and totalFinishCount 30 give 10 unfinished, 75% finished
				// and 25% unfinished. 25 × 3.6 = 90 degrees of the 360-degree ring go to
				// mUnfinishView. The int casts truncate, so 33.3% is shown as "33%".
				float totalUnfinishCount = totalSum - totalFinishCount;
				LogApi.d(TAG, "未完成数量"+totalUnfinishCount);
				float finish_percentage = (totalFinishCount/totalSum )*100;
				LogApi.d(TAG, "完成百分比"+finish_percentage);
				float unfinish_percentage = (totalUnfinishCount/totalSum )*100;
				LogApi.d(TAG, "未完成百分比"+unfinish_percentage);


				LogApi.d(TAG, "未完成转动度数" + (int)((unfinish_percentage)*3.6));
				mUnfinishView.setEnd((int)((unfinish_percentage)*3.6));
				mTv_finish_percentage.setText((int)finish_percentage+"%已完成");
				mTv_unfinish_percentage.setText((int)unfinish_percentage + "%未完成");
				mPage = page;
				// Page 1 replaces everything; a later page appends to mList.
				if (page == 1) {
					mList.clear();
					mClassList.clear();
				}
				if (correctHomework.getStudentExamList() != null
						&& correctHomework.getStudentExamList().size() > 0) {

					mList.addAll(correctHomework.getStudentExamList());
					// map groups students by class id as a string, and classMap maps the same ids
					// to class names. Both are HashMaps, so the order of classes in the list
					// follows keySet, not the server's order.
					Map<String, List<StudentExam>> map = new HashMap<String, List<StudentExam>>();
					Map<String, String> classMap = new HashMap<String, String>();
					for (StudentExam sudentExam : mList) {
						String classId = sudentExam.getClassId().toString();
						classMap.put(classId, sudentExam.getClassName());
						if (map.containsKey(classId)) {
							List<StudentExam> list = map.get(classId);
							list.add(sudentExam);
							map.put(classId, list);
						} else {
							List<StudentExam> list = new ArrayList<StudentExam>();
							list.add(sudentExam);
							map.put(classId, list);
						}
					}
					// The grouping is serialized with Gson and read back with org.json. Each
					// student is then rebuilt field by field, so only the fields copied below
					// survive in the objects the adapter shows.
					String jsonStr = gson1.toJson(map);
					System.out.println("jsonStr: " + jsonStr);
					String classStr = gson1.toJson(classMap);
					System.out.println("classStr: " + classStr);
					Set<String> set = classMap.keySet();
					JSONObject jsonObj = new JSONObject(jsonStr);

					List<String> keyList = new ArrayList<String>();
					keyList.addAll(set);
					
					
					
					for (int i = 0; i < keyList.size(); i++) {
						String key = keyList.get(i);
						JSONArray jsonArray = jsonObj.optJSONArray(key);

						// One Clazz per class id. Its id and name are set again from every student
						// in the group, and all of those students share that id.
						Clazz clazz = new Clazz();
						ArrayList<StudentExam> stuList = new ArrayList<StudentExam>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject obj = jsonArray.optJSONObject(j);

							StudentExam studentExam = new StudentExam();
							studentExam.setId(obj.optInt("id"));
							studentExam.setStudentId(obj
									.optInt("studentId"));
							studentExam
									.setExamPaperId(obj.optInt("examPaperId"));
							studentExam.setStudentName(obj
									.optString("studentName"));
							studentExam.setCreateDate(obj
									.optString("createDate"));
							studentExam.setEndTime(obj
									.optString("endTime"));
							studentExam
									.setHeadUrl(obj.optString("headUrl"));
							int classId = obj.optInt("classId");
							String className = obj.optString("className");
							// Each student's paper details are copied from its nested
							// "examPaperVo" object.
							JSONObject jso = obj.optJSONObject("examPaperVo");
							ExamPaperVo examPaper = new ExamPaperVo();
							examPaper.setDisabled(jso.optString("disabled"));
							examPaper.setGrade(jso.optString("grade"));
							examPaper.setType(jso.optString("type"));
							examPaper.setIsFavorite(jso
									.optString("isFavorite"));
							examPaper.setTitle(jso.optString("title"));
							examPaper.setSubjectType(jso
									.optString("subjectType"));
							examPaper.setRemoved(jso.optString("removed"));
							examPaper.setScore(jso.optInt("score"));
							examPaper.setTplId(jso.optInt("tplId"));
							examPaper.setId(jso.optInt("id"));

							studentExam.setExamPaperVo(examPaper);
							studentExam.setClassId(classId);
							studentExam.setClassName(className);
							clazz.setId(classId);
							clazz.setClassName(className);
							stuList.add(studentExam);

						}
						clazz.setStuList(stuList);
						mClassList.add(clazz);
					}
					setupListView();
				} else if (page == 1) {
					setupListView();
					mEmptyView.setVisibility(View.VISIBLE);
				}
				// The count is the size of mList, so it includes every page received so far.
				mTvCorrectSum.setText("待批改作业" + mList.size() + "份");
				// The unfinished ring only animates when its truncated arc is at least 1 degree.
				// The finished ring is always started.
				if((int)(unfinish_percentage*3.6) != 0){
					mUnfinishView.start();
				}
				mFinishView.start();
			} else {
				if (page == 1) {
					showLoadFailLayout();
				} else {
					ToastUtils.showShort(getActivity(), "加载失败");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (page == 1) {
				showLoadFailLayout();
			} else {
				ToastUtils.showShort(getActivity(), "加载失败");
			}
		}
	}

	/** 显示加载界面 */
	private void showLoading() {
		mHomeworkListView.setVisibility(View.GONE);
		mLoadFailLayout.setVisibility(View.GONE);
		mLayoutLoading.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}

	/** 加载失败 */
	private void showLoadFailLayout() {
		mLayoutLoading.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mHomeworkListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mLoadFailLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Only refreshes the adapter, because parse has already rebuilt mClassList, which the adapter
	 * shares.
	 */
	protected void setupListView() {
		mClassStudentAdapter.notifyDataSetChanged();
	}

	/** 隐藏后两个布局, 显示ListView */
	private void showListView() {
		mLoadFailLayout.setVisibility(View.GONE);
		mLayoutLoading.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mHomeworkListView.setVisibility(View.VISIBLE);
	}
}
