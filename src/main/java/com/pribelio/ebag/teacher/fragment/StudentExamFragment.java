/*
 * Shows a paged list of a student's homework entries fetched from the server, with pull-down to
 * reload and pull-up to load the next page. onCreateView reads the subject type from the fragment
 * arguments, wires the refresh listeners in init and loads page 1. Each load posts a JSON envelope
 * through the application's Volley queue. The success callback rebuilds or extends mList, updates
 * the unfinished-count banner and binds or refreshes StudentExamAdapter. refreshState and mPage
 * are shared between the listeners and the callbacks: the callbacks close the matching spinner,
 * and the page advances only after a successful reply.
 */
package com.pribelio.ebag.teacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.pribelio.ebag.teacher.activity.learn.HomeworkTypeActivity;
import com.pribelio.ebag.teacher.activity.learn.WorkpaperActivity;
import com.pribelio.ebag.teacher.bean.ExamPaperVo;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.bean.StudentExamList;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生作业界面
 */
public class StudentExamFragment extends Fragment {

	private TextView mTvUnfinishedSum;
	private LinearLayout mLayoutSum;
	private ListView mListView;
	private PullToRefreshView pullRefresh;
	private StudentExamAdapter mAdapter;
	/**
	 * Backing list, shared by reference with the adapter. Loads mutate it in place and row clicks
	 * read from it, so it must not be reassigned.
	 */
	private List<StudentExam> mList = new ArrayList<StudentExam>();
	/**
	 * 1 means the pending load came from the header or the first load, and 2 means it came from
	 * the footer. The callbacks use it to stop the matching spinner, so starting at 1 makes the
	 * initial load close the header.
	 */
	private int refreshState = 1;
	private String TAG = StudentExamFragment.class.getSimpleName();
	/**
	 * Last page loaded successfully. It starts at 0 and is set only in the success callback, so a
	 * failed footer load asks for the same next page again.
	 */
	private int mPage;
	/**
	 * Subject type from the "type" argument. It is sent as subjectType and forwarded to the
	 * launched activities.
	 */
	private String mType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_student_exam, container, false);
		mTvUnfinishedSum = (TextView) contextView.findViewById(R.id.tv_unfinished_sum);
		mLayoutSum = (LinearLayout) contextView.findViewById(R.id.layout_sum);
		mListView = (ListView) contextView.findViewById(R.id.listView);
		pullRefresh = (PullToRefreshView) contextView.findViewById(R.id.pullRefresh);
		// The footer starts hidden and is hidden again after each footer load completes.
		pullRefresh.mFooterView.setVisibility(View.GONE);
		// Needs arguments to have been set on the fragment; a missing "type" key leaves mType
		// null.
		mType = getArguments().getString("type");
		init();
		initData();
		return contextView;
	}

	private void init() {
		pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down restarts at page 1, which makes the success callback clear mList
				// before adding rows.
				mPage = 1;
				refreshState = 1;
				loadData(mPage);
			}
		});
		pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Asks for the page after the last successful one; for example, mPage 2 requests
				// page 3. mPage itself changes only when that page arrives.
				refreshState = 2;
				loadData(mPage + 1);
			}
		});
	}

	private void initData() {
		loadData(1);
	}

	/**
	 * Builds an envelope of millis, token and body. The fixed filters are type 2, completion 0 and
	 * isCorrect 0, with 10 rows per page. page is final so the callback can record it.
	 */
	private void loadData(final int page) {
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
			JSONObject json = new JSONObject();
			json.put("type", "2");
			json.put("completion", "0");
			json.put("isCorrect", "0");
			json.put("subjectType", mType);
			json.put("pageSize", "10");
			json.put("page", String.valueOf(page));
			// body is stored as a serialized string rather than a nested object, so it reaches the
			// server quoted inside the envelope.
			jsonObject.put("body", json.toString());

			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.example/ebag-portal/services/exam/getStudentExamPaperList", jsonObject, new Response.Listener<JSONObject>() {

						public void onResponse(JSONObject response) {
							Log.d(TAG, mType + " response -> " + response.toString());

							// The spinner is closed before parsing, so it stops even when the
							// reply is rejected or malformed.
							if (refreshState == 1) {
								pullRefresh.onHeaderRefreshComplete();
							} else if (refreshState == 2) {
								pullRefresh.onFooterRefreshComplete();
								pullRefresh.mFooterView.setVisibility(View.GONE);
							}

							try {
								JSONObject jsonObject = new JSONObject(response.toString());
								// Only a "200" code proceeds. optString yields an empty string
								// when code is absent, so such replies leave the list and banner
								// unchanged.
								if (jsonObject.optString("code").equals("200")) {
									String body = jsonObject.optString("body");
									Gson gson = new Gson();
									Type type = new TypeToken<StudentExamList>() {
									}.getType();
									StudentExamList list = gson.fromJson(body, type);

									// The page is recorded, and for page 1 the list is cleared,
									// only after a successful reply, so a failed reload keeps the
									// old rows. An empty page adds nothing but still counts as
									// loaded.
									mPage = page;
									if (page == 1) {
										mList.clear();
									}
									if (list.getStudentExamList() != null && list.getStudentExamList().size() > 0) {
										mList.addAll(list.getStudentExamList());
									}

									// The unfinished count is taken from every successful reply,
									// later pages included. The banner is revealed on the first
									// success.
									int sum = list.getUnFinishedCount();
									mTvUnfinishedSum.setText("当期学期未完成作业(" + sum + ")次");
									mLayoutSum.setVisibility(View.VISIBLE);

									// A new adapter is bound the first time, or when the list view
									// holds a different adapter. Otherwise the in-place changes to
									// mList are announced.
									if (mAdapter == null || mListView.getAdapter() != mAdapter) {
										mAdapter = new StudentExamAdapter(mList, getActivity());
										mListView.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						// A failure only stops the spinner and logs; mPage and mList are
						// untouched.
						public void onErrorResponse(VolleyError error) {
							if (refreshState == 1) {
								pullRefresh.onHeaderRefreshComplete();
							} else if (refreshState == 2) {
								pullRefresh.onFooterRefreshComplete();
								pullRefresh.mFooterView.setVisibility(View.GONE);
							}
							Log.e("TAG", error.getMessage(), error);
						}
					}) {
				// Overrides the request headers so the POST declares JSON in UTF-8.
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Binds each StudentExam to an item_student_exam row using a view holder. It holds the same
	 * list object as the fragment's mList.
	 */
	class StudentExamAdapter extends BaseAdapter {

		private List<StudentExam> mStudentExamList;
		private Context mContext;

		public StudentExamAdapter(List<StudentExam> studentExamList, Context context) {
			this.mStudentExamList = studentExamList;
			this.mContext = context;
		}

		public int getCount() {
			return mStudentExamList == null ? 0 : mStudentExamList.size();
		}

		public Object getItem(int position) {
			return mStudentExamList == null ? null : mStudentExamList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "SimpleDateFormat", "InflateParams" })
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are inflated and looked up only for a new row; a recycled convertView
			// brings its holder through the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_student_exam, null);

				holder = new ViewHolder();
				holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
				holder.mTvFinishStatus = (TextView) convertView.findViewById(R.id.tv_finish_status);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holder.mTvCheckHomework = (TextView) convertView.findViewById(R.id.tv_check_homework);
				holder.mLayoutUnFinishState = (LinearLayout) convertView.findViewById(R.id.layout_unfinish_state);
				holder.mLayoutFinish = (RelativeLayout) convertView.findViewById(R.id.layout_finish);
				holder.mLayoutFinishState = (RelativeLayout) convertView.findViewById(R.id.layout_finish_state);
				holder.mTvFinishSum = (TextView) convertView.findViewById(R.id.tv_finish_sum);
				holder.mTvDoWork = (TextView) convertView.findViewById(R.id.tv_do_work);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final StudentExam studentExam = mStudentExamList.get(position);
			ExamPaperVo examPaperVo = studentExam.getExamPaperVo();

			String endTime = studentExam.getEndTime();
			String title = examPaperVo.getTitle();
			if (!TextUtils.isEmpty(endTime)) {
				// Each branch sets the visibility of every toggled layout, so a recycled row keeps
				// nothing from its previous entry.
				holder.tvType.setText("已完成");
				holder.tvName.setText(title);
				int score = examPaperVo.getScore();
				if (score > 0) {
					holder.mTvFinishStatus.setText("已批改");
					holder.mLayoutUnFinishState.setVisibility(View.GONE);
					holder.mLayoutFinish.setVisibility(View.VISIBLE);
					holder.mLayoutFinishState.setVisibility(View.INVISIBLE);
				} else {
					holder.mTvFinishStatus.setText("未批改");

					holder.mLayoutUnFinishState.setVisibility(View.GONE);
					holder.mTvFinishSum.setText("已有" + studentExam.getFinishedCount() + "位同学完成作业");
					holder.mLayoutFinish.setVisibility(View.VISIBLE);
					holder.mLayoutFinishState.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.tvType.setText("未完成");
				holder.mLayoutUnFinishState.setVisibility(View.VISIBLE);
				holder.tvName.setText(title);
				holder.mLayoutFinish.setVisibility(View.GONE);
				holder.mTvFinishSum.setText("已有" + studentExam.getFinishedCount() + "位同学完成作业");
				holder.mLayoutFinishState.setVisibility(View.VISIBLE);
			}

			String createDate = studentExam.getCreateDate();
			String time = dateFormat(createDate);
			holder.tvDate.setText(time);

			// Listeners are reattached on every bind, so a recycled row opens the entry at its
			// current position. The entry is passed through a Serializable cast, so StudentExam
			// must implement Serializable or the click throws.
			holder.mLayoutUnFinishState.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HomeworkTypeActivity.class);
					intent.putExtra("key_role", "student");
					intent.putExtra("list", (Serializable) mList.get(position));
					intent.putExtra("type", mType);
					startActivity(intent);
				}
			});

			// Finished entries open WorkpaperActivity with the same role, entry and subject extras
			// that unfinished ones pass to HomeworkTypeActivity.
			holder.mLayoutFinish.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WorkpaperActivity.class);
					intent.putExtra("key_role", "student");
					intent.putExtra("list", (Serializable) mList.get(position));
					intent.putExtra("type", mType);
					startActivity(intent);
				}
			});

			return convertView;
		}

		// Reduces a "yyyy-MM-dd hh:mm:ss" timestamp to its "yyyy-MM-dd" date part
		@SuppressLint("SimpleDateFormat")
		private final String dateFormat(String date) {
			// Null input and unparsable input both yield an empty string: the parse exception is
			// printed and swallowed, which leaves d null. Both formatters are created on each
			// call.
			if (date == null) {
				return "";
			} else {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				Date d = null;
				try {
					d = sdf1.parse(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (d == null) {
					return "";
				}

				return sdf2.format(d);
			}
		}

		class ViewHolder {
			TextView tvType, mTvFinishStatus;
			TextView tvDate, tvName;
			TextView mTvCheckHomework, mTvDoWork;
			LinearLayout mLayoutUnFinishState;
			RelativeLayout mLayoutFinish, mLayoutFinishState;
			private TextView mTvFinishSum;
		}
	}

}
