/*
 * Shows a paged list of a student's exams with title, start date and end date, loaded page by page
 * with pull-to-refresh. onCreateView reads the subject type, wires the header and footer listeners
 * and loads page 1. loadData posts the request, and its success callback hands the reply to parse,
 * which updates mList and the adapter. refreshState and mPage are shared between the listeners and
 * the callbacks; mPage advances only when a page arrives. Tapping a row opens ExamPaperActivity
 * for that paper.
 */
package com.pribelio.ebag.teacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.pribelio.ebag.teacher.activity.learn.ExamPaperActivity;
import com.pribelio.ebag.teacher.bean.ExamPaperVo;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.bean.StudentExamList;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.util.StorageUtil;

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
 * 学生考试界面
 */
public class StudentExaminationFragment extends Fragment implements View.OnClickListener {

	private ListView mListView;
	private PullToRefreshView pullRefresh;
	private StudentExamAdapter mAdapter;
	/**
	 * Backing list, held by reference by the adapter and changed in place by parse.
	 */
	private List<StudentExam> mList = new ArrayList<StudentExam>();
	/**
	 * Records whether the pending load is a header load (1, also the first load) or a footer load
	 * (2), so the callbacks stop the matching spinner.
	 */
	private int refreshState = 1;
	private String TAG = StudentExaminationFragment.class.getSimpleName();
	/**
	 * Last successfully parsed page, starting at 0. Footer loads request mPage + 1.
	 */
	private int mPage;
	private String mType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_student_examination, container, false);
		mListView = (ListView) contextView.findViewById(R.id.listView);
		pullRefresh = (PullToRefreshView) contextView.findViewById(R.id.pullRefresh);
		pullRefresh.mFooterView.setVisibility(View.GONE);

		// Routes taps on check_examed to this fragment's onClick.
		contextView.findViewById(R.id.check_examed).setOnClickListener(this);
		// Needs fragment arguments; a missing "type" leaves subjectType null in requests.
		mType = getArguments().getString("type");
		init();
		initData();
		return contextView;
	}

	private void init() {
		pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down resets to page 1, so parse clears the list before adding rows.
				mPage = 1;
				refreshState = 1;
				loadData(mPage);
			}
		});
		pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				refreshState = 2;
				// Requests the next page, for example page 4 after mPage 3. The stored page
				// changes only in parse.
				loadData(mPage + 1);
			}
		});
	}

	private void initData() {
		loadData(1);
	}

	/**
	 * The envelope has millis, token and a stringified body. The filters are type 1, completion 1
	 * and isCorrect 0, with 10 rows per page.
	 */
	private void loadData(final int page) {
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
			JSONObject json = new JSONObject();
			json.put("type", "1");
			json.put("completion", "1");
			json.put("isCorrect", "0");
			json.put("subjectType", mType);
			json.put("pageSize", "10");
			json.put("page", String.valueOf(page));
			jsonObject.put("body", json.toString());

			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.example/ebag-portal/services/exam/getStudentExamPaperList", jsonObject, new Response.Listener<JSONObject>() {

						public void onResponse(JSONObject response) {
							Log.d(TAG, mType + " response -> " + response.toString());

							// The spinner is closed before parse, so it stops whatever the reply
							// contains.
							if (refreshState == 1) {
								pullRefresh.onHeaderRefreshComplete();
							} else if (refreshState == 2) {
								pullRefresh.onFooterRefreshComplete();
								pullRefresh.mFooterView.setVisibility(View.GONE);
							}
							// page is the value captured when the request was built, not the
							// current mPage.
							parse(page, response);
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							// A failure stops the spinner and logs, leaving mPage and mList as
							// they were.
							if (refreshState == 1) {
								pullRefresh.onHeaderRefreshComplete();
							} else if (refreshState == 2) {
								pullRefresh.onFooterRefreshComplete();
								pullRefresh.mFooterView.setVisibility(View.GONE);
							}
							Log.e("TAG", error.getMessage(), error);
						}
					}) {
				// Forces JSON Accept and Content-Type headers on the POST.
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
	 * Only a "200" code changes state. Page 1 clears mList and later pages append; for example,
	 * two full pages leave 20 rows. An empty page still sets mPage.
	 */
	private void parse(final int page, JSONObject response) {
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			if (jsonObject.optString("code").equals("200")) {
				String body = jsonObject.optString("body");
				Gson gson = new Gson();
				Type type = new TypeToken<StudentExamList>() {
				}.getType();
				StudentExamList list = gson.fromJson(body, type);

				mPage = page;
				if (page == 1) {
					mList.clear();
				}
				if (list.getStudentExamList() != null && list.getStudentExamList().size() > 0) {
					mList.addAll(list.getStudentExamList());
				}

				// Binds a new adapter on first use or when the list view holds another one;
				// otherwise it only notifies the existing adapter.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}

	/**
	 * Binds each StudentExam to an item_student_examination row using a view holder, reading the
	 * same list object as mList.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only when a row is inflated; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_student_examination, null);
				holder = new ViewHolder();
				holder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_end_time);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_start_time);
				holder.mLayoutExam = (RelativeLayout) convertView.findViewById(R.id.layout_exam);
				holder.mTvTimeSum = (TextView) convertView.findViewById(R.id.tv_time_sum);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final StudentExam studentExam = mStudentExamList.get(position);
			// Final so the click listener captures the paper bound in this call.
			final ExamPaperVo examPaperVo = studentExam.getExamPaperVo();
			String title = examPaperVo.getTitle();
			holder.tvName.setText(title);

			String createDate = studentExam.getCreateDate();
			createDate = dateFormat(createDate);
			holder.tvStartTime.setText(createDate);

			String endDate = studentExam.getEndTime();
			endDate = dateFormat(endDate);
			holder.tvEndTime.setText(endDate);

			// Reattached on every bind, so a recycled row opens its current paper. The id is
			// passed as a string through concatenation, together with the title.
			holder.mLayoutExam.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ExamPaperActivity.class);
					intent.putExtra("id", examPaperVo.getId() + "");
					intent.putExtra("title", examPaperVo.getTitle());
					startActivity(intent);
				}
			});

			return convertView;
		}

		// Reduces a "yyyy-MM-dd hh:mm:ss" timestamp to its "yyyy-MM-dd" date part
		@SuppressLint("SimpleDateFormat")
		private final String dateFormat(String date) {
			// Null input and unparsable input both return an empty string, because the parse
			// exception is printed and swallowed, leaving d null.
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
			RelativeLayout mLayoutExam;
			TextView tvEndTime;
			TextView tvName;
			TextView tvStartTime;
			private TextView mTvTimeSum;
		}
	}

}
