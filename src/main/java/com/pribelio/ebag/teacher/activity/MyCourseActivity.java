/*
 * Shows the signed-in teacher's course list and lets the teacher remove courses or open
 * AddCourseActivity to add one. The list is fetched from the portal on every resume. initDatas
 * posts a token-stamped request, and parse turns the reply into mList through Gson. MyAdapter
 * renders mList directly, so whatever list object mList points to is what the ListView shows. A
 * long press reveals that row's delete icon and swaps the Add button for Cancel; tapping the icon
 * calls delete, which on a 200 reply removes the course locally and refreshes. Cancel hides the
 * icons on visible rows and brings Add back.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTv_add;
	private TextView mTv_cacle;
	private LinearLayout mLogindView;
	private ListView mListView;
	/**
	 * Backing data for MyAdapter; parse replaces the whole list object, while delete removes from
	 * it in place.
	 */
	private List<MyCourse> mList = new ArrayList<MyCourse>();
	private MyAdapter mMyAdapter;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.activity_my_course;
	}

	@Override
	protected void initViews() {
		// The title bar's confirm view serves as the Add button; its click listener is wired in
		// bindEvents rather than here.
		mTv_add = (TextView) findViewById(R.id.tv_confirm);
		mTv_add.setVisibility(View.VISIBLE);
		mTv_add.setText("添加");
		((TextView) findViewById(R.id.title_text)).setText("我的课程");
		mTv_cacle = (TextView) findViewById(R.id.tv_release);
		mTv_cacle.setText("取消");
		mTv_cacle.setOnClickListener(this);
		mLogindView = (LinearLayout) findViewById(R.id.layout_loading);
		// The loading view stays visible until the course request either succeeds or fails.
		mLogindView.setVisibility(View.VISIBLE);

		mListView = (ListView) findViewById(R.id.listView);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Captured as final so the icon's click listener deletes the course of the pressed
				// row, even if the list changes before the tap.
				final MyCourse myCourse = mList.get(position);
				ImageView iv_delete = (ImageView) view
						.findViewById(R.id.iv_delete);
				iv_delete.setVisibility(View.VISIBLE);
				mTv_add.setVisibility(View.GONE);
				mTv_cacle.setVisibility(View.VISIBLE);
				iv_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delete(myCourse);
					}
				});
				
				// Returning false leaves the long press unconsumed, so a regular item click may
				// follow it.
				return false;
			}
		});

	}

	

	private void delete(final MyCourse myCourse) {
		// At least one course must remain, so the last one cannot be removed; no dialog or request
		// is started in that case.
		if(mList.size() == 1){
			ToastUtils.showShort(mContext, "必须有一项所教课程!");
			return;
		}
		DialogTools.showWaittingDialog(mContext);
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			// Envelope used by every portal call here: a timestamp, the stored token, and the real
			// payload serialised as a string under body.
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token",
					StorageUtil.getInstance().getJsonToken(this));
			JSONObject json = new JSONObject();
			json.put("id", myCourse.getId());
			jsonObject.put("body", json.toString());
			Log.d(TAG, " request -> " + json.toString());
			String URL = "https://portal.example/ebag-portal/services/user/deleteUserCurriculum";
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
					Request.Method.POST, URL, jsonObject,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LogApi.d(TAG, "response -> " + response.toString());
							DialogTools.closeWaittingDialog();
							String code = response.optString("code");
							// Only code "200" counts as success, and only then are the list and
							// buttons changed; the wait dialog is closed on both branches.
							if ("200".equals(code)) {
								ToastUtils.show(mContext, "删除成功", Toast.LENGTH_SHORT);
								mTv_add.setVisibility(View.VISIBLE);
								mTv_cacle.setVisibility(View.GONE);
								// Removing by object rather than index keeps this correct even if
								// rows shifted since the long press; notifyDataSetChanged then
								// rebinds rows, and getView hides each delete icon.
								mList.remove(myCourse);
								mMyAdapter.notifyDataSetChanged();
							} else {
								ToastUtils.show(mContext, "删除失败", Toast.LENGTH_SHORT);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
							DialogTools.closeWaittingDialog();
							ToastUtils.show(mContext, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
						}
					}) {
				// Overrides Volley's headers so the server receives the body as UTF-8 JSON.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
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
			DialogTools.closeWaittingDialog();
			ToastUtils.showShort(this, "加载失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void bindEvents() {
		mTv_add.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the screen comes back to the front,
		// including after AddCourseActivity closes.
		initDatas();
	}

	@Override
	protected void initDatas() {
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token",
					StorageUtil.getInstance().getJsonToken(this));

			// Empty payload: the request carries nothing beyond the token and timestamp in the
			// envelope.
			JSONObject json = new JSONObject();

			jsonObject.put("body", json.toString());
			Log.d(TAG, " request -> " + json.toString());
			String URL = "https://portal.example/ebag-portal/services/user/getUserCurriculum";
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
					Request.Method.POST, URL, jsonObject,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LogApi.d(TAG, "response -> " + response.toString());
							mLogindView.setVisibility(View.GONE);
							parse(response);		
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
							mLogindView.setVisibility(View.GONE);
							ToastUtils.show(mContext, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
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
			mLogindView.setVisibility(View.GONE);
			ToastUtils.showShort(this, "加载失败");
		}

	}

	private void parse(JSONObject response) {
		String code = response.optString("code");
		String body = response.optString("body");
		if ("200".equals(code)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<MyCourse>>() {
			}.getType();
			// Gson reads body as a JSON array of MyCourse; an empty body yields null, which the
			// next check turns into an empty list.
			mList = gson.fromJson(body, type);
			if (mList == null) {
				mList = new ArrayList<MyCourse>();
			}
			if(mList.size()>0){
				mMyAdapter.notifyDataSetChanged();
			}else{
				ToastUtils.show(mContext, "暂无数据", Toast.LENGTH_SHORT);
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Equivalent to the plain list size and element; the size check only matters for the
			// empty case.
			return mList.size() > 0 ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.size() > 0 ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_my_course,
						null);
				holder = new ViewHolder();
				holder.iv_book = (ImageView) convertView
						.findViewById(R.id.iv_book);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.iv_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows may still show a delete icon from a long press, so each bind starts
			// with it hidden.
			holder.iv_delete.setVisibility(View.GONE);
			MyCourse myCourse = mList.get(position);
			String bookTocRemark = myCourse.getBookTocRemark();
			String createDate = myCourse.getCreateDate();
			// createDate needs at least ten characters with the parts at fixed offsets, as in
			// yyyy-MM-dd: year at 0–3, month at 5–6, day at 8–9; a shorter value throws
			// StringIndexOutOfBoundsException.
			String yearStr = createDate.substring(0, 4);
			String monthStr = createDate.substring(5, 7);
			String dayStr = createDate.substring(8, 10);
			holder.tv_name.setText(bookTocRemark.replaceAll(" ", ""));
			holder.tv_time.setText("该课程添加于:" + yearStr + "年" + monthStr + "月"
					+ dayStr + "日");
			// The subject is detected by substring of the remark, checked in this order; a remark
			// matching none gets a white row and no cover image, which also clears what a recycled
			// row showed.
			if (bookTocRemark.contains("语文")) {
				convertView.setBackgroundResource(R.drawable.yuwen_cdr);
				holder.iv_book.setImageResource(R.drawable.chinese_book);
			} else if (bookTocRemark.contains("数学")) {
				convertView.setBackgroundResource(R.drawable.shuxue_cdr);
				holder.iv_book.setImageResource(R.drawable.math_book);
			} else if (bookTocRemark.contains("英语")) {
				convertView.setBackgroundResource(R.drawable.yingyu_cdr);
				holder.iv_book.setImageResource(R.drawable.english_book);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
				holder.iv_book.setImageDrawable(null);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		ImageView iv_book;
		ImageView iv_delete;
	}

	@Override
	protected boolean setImmersionType() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			Intent intent = new Intent(this, AddCourseActivity.class);
			// Request code 100 is not handled in onActivityResult; the list refresh comes from
			// onResume instead.
			startActivityForResult(intent, 100);
			break;
		case R.id.tv_release:
			// Only rows currently attached to the ListView are reached; off-screen rows get their
			// icon hidden when getView rebinds them.
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View childAt = mListView.getChildAt(i);
				childAt.findViewById(R.id.iv_delete).setVisibility(View.GONE);
				mTv_add.setVisibility(View.VISIBLE);
				mTv_cacle.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

}
