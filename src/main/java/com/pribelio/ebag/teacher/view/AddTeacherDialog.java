/*
 * Looks up a teacher by account, lets the user pick one of that teacher's courses, and adds the
 * teacher as instructor of that course for the class set through setClassId. Typing four or more
 * characters calls getCourse, which clears the list and selection, posts the account through the
 * app-wide Volley queue and fills mList if the reply still matches the field. MyAdapter shows
 * mList in a horizontal list and records the tapped course in mCourse. Confirm requires mCourse
 * and calls addTeacher, which posts class, teacher and curriculum ids and dismisses on a 200
 * reply.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.HorizontalListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTeacherDialog extends BaseDialog implements View.OnClickListener {

	private Context mContext;
	private int textSize;
	private EditText mEt_code;
	private List<MyCourse> mList;
	private HorizontalListView mCourse_list;
	private MyAdapter mAdapter;
	private MyCourse mCourse;
	/**
	 * Sent as classId by addTeacher; it stays 0 unless setClassId is called before confirm.
	 */
	private int classId;

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public AddTeacherDialog(Context context) {
		super(context);
		mContext = context;
		// getDimension returns pixels, which is why getView applies this size with
		// COMPLEX_UNIT_PX.
		textSize = (int) context.getResources().getDimension(R.dimen.layout_y_8);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This dialog sets its layout here and does not call setSizeParam, so its size comes from
		// the theme and layout rather than dp values.
		setContentView(R.layout.dialog_add_teacher);
		// mList is created here, so getCourse and the adapter depend on onCreate having run first.
		mList = new ArrayList<>();

		findViewById(R.id.tv_cancle).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		mEt_code = (EditText) findViewById(R.id.et_code);
		mEt_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Lookups start at four characters and repeat on every later edit, e.g. typing
				// 12345 sends requests for 1234 and then 12345.
				if (s.toString().length() > 3) {
					getCourse(s.toString());
				}
			}
		});

		mCourse_list = (HorizontalListView) findViewById(R.id.course_list);
		mAdapter = new MyAdapter();
		mCourse_list.setAdapter(mAdapter);
	}

	private void getCourse(final String number) {
		// Clearing the list and selection before the request means a course from an earlier
		// account can't be confirmed while the new lookup is pending.
		mList.clear();
		mCourse = null;
		mAdapter.notifyDataSetChanged();
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject body = new JSONObject();
			body.put("userAccount", number);
			jsonObject.put("body", body.toString());
			LogApi.d("AddTeacherDialog", "request--->" + body.toString());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/user/getUserCurriculumByAccount", jsonObject,
			                                                      new Response.Listener<JSONObject>() {
				                                                      @Override
				                                                      public void onResponse(JSONObject jObject) {
					                                                      LogApi.d("AddTeacherDialog", "response--->" + jObject.toString());
					                                                      String code = jObject.optString("code");
					                                                      // Any code other than 200 shows the server's message
					                                                      // and leaves the list empty.
					                                                      if ("200".equals(code)) {
						                                                      Type type = new TypeToken<List<MyCourse>>() {
						                                                      }.getType();
						                                                      Gson gson = new Gson();
						                                                      // Gson parses the body string as a JSON array of
						                                                      // MyCourse.
						                                                      List<MyCourse> list = gson.fromJson(jObject.optString("body"), type);
						                                                      // The reply is applied only if its account still
						                                                      // equals the field text, so a late reply for 1234
						                                                      // arriving after 12345 was typed is dropped; a null
						                                                      // or empty list keeps the cleared list.
						                                                      if (list != null && list.size() > 0 && number.equals(mEt_code.getText().toString())) {
							                                                      mList.clear();
							                                                      mList.addAll(list);
							                                                      mAdapter.notifyDataSetChanged();
						                                                      }
					                                                      } else {
						                                                      String message = jObject.optString("message");
						                                                      ToastUtils.showShort(mContext, message);
					                                                      }
				                                                      }
			                                                      },
			                                                      new Response.ErrorListener() {
				                                                      // Network failures are silent here; the list simply
				                                                      // stays empty.
				                                                      @Override
				                                                      public void onErrorResponse(VolleyError error) {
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
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over mList; the selection lives in the outer mCourse, not in the rows.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (mList.size() > 0 ? mList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the list is empty; otherwise position must be in range.
			return (mList.size() > 0 ? mList.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so colors, text and the click listener are set again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_add_teacher_course, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			final MyCourse course = mList.get(position);
			// The selected row is matched by getId rather than object identity and drawn with the
			// solid green background.
			if (mCourse != null && course.getId() == mCourse.getId()) {
				tv.setBackgroundResource(R.drawable.shape_rectangle_round_green);
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setTextColor(Color.parseColor("#18B167"));
				tv.setBackgroundResource(R.drawable.shape_rectangle_round_green_light);
			}
			tv.setText(course.getGradeName() + "-" + course.getCurriculumType());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Storing the tapped course and redrawing every row moves the highlight; a
					// later tap replaces the selection.
					mCourse = course;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			hideInputMethod();
			dismiss();
			break;
		case R.id.tv_confirm:
			// Confirm needs a selected course; without one it shows a prompt and keeps the dialog
			// open.
			if (mCourse == null) {
				ToastUtils.showShort(mContext, "请选择课程");
				return;
			}
			addTeacher();
			break;
		}


	}

	private void addTeacher() {
		// teacherId is taken from the course's user id, so the selected course decides which
		// teacher is added.
		int curriculumId = mCourse.getCurriculumId();
		int userId = mCourse.getUserId();
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject body = new JSONObject();
			body.put("classId", classId);
			body.put("teacherId", userId);
			body.put("curriculumId", curriculumId);
			jsonObject.put("body", body.toString());
			LogApi.d("AddTeacherDialog", "request--->" + body.toString());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/clazz/addCourseInstructor", jsonObject,
			                                                      new Response.Listener<JSONObject>() {
				                                                      @Override
				                                                      public void onResponse(JSONObject jObject) {
					                                                      LogApi.d("AddTeacherDialog", "response--->" + jObject.toString());
					                                                      String code = jObject.optString("code");
					                                                      String message = jObject.optString("message");
					                                                      if ("200".equals(code)) {
						                                                      // The keyboard is hidden before dismissing so it
						                                                      // does not stay open over the screen underneath.
						                                                      hideInputMethod();
						                                                      ToastUtils.showShort(mContext, "添加成功");
						                                                      dismiss();
					                                                      } else {
						                                                      // A non-200 reply keeps the dialog open with the
						                                                      // server's message, so the user can try again.
						                                                      ToastUtils.showShort(mContext, message);
					                                                      }
				                                                      }
			                                                      },
			                                                      new Response.ErrorListener() {
				                                                      @Override
				                                                      public void onErrorResponse(VolleyError error) {
					                                                      // Transport errors also leave the dialog open, with
					                                                      // a generic network notice.
					                                                      ToastUtils.showShort(mContext, "网络异常");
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
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearData() {

	}

	protected void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus supplies the window token the input manager needs; with no focused view
		// there is nothing to hide.
		if (getCurrentFocus() != null) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
						.HIDE_NOT_ALWAYS);
			}
		}
	}
}
