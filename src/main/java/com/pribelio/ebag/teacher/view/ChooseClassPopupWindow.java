/*
 * Shows a popup that lists the teacher's classes, parsed from a JSON string cached in shared
 * preferences, lets the user tick one, and sends a request assigning the current paper to that
 * class. The constructor parses the cache and fills a single-choice list with class names in the
 * same order as mClassList, so a checked list position indexes mClassList directly. The confirm
 * button passes the chosen class id to releasePaper. releasePaper sends a Volley POST and shows
 * the shared DialogTools waiting dialog until the response or the error arrives. setPaperId should
 * be called before confirm, otherwise mPaperId is still null when the request body is built.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.pribelio.ebag.teacher.BaseApi;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.ClazzListList;
import com.pribelio.ebag.teacher.common.PreferenceKeys;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择班级发布试卷的弹窗：列出老师的班级(缓存的我的班级列表)，选中一个后布置试卷
 */
public class ChooseClassPopupWindow extends PopupWindow {
	private static final String TAG = ChooseClassPopupWindow.class.getSimpleName();

	private Context mContext;
	private ListView mListView;
	private List<ClazzList> mClassList = new ArrayList<ClazzList>();
	/** 要发布的试卷ID */
	private String mPaperId;

	public ChooseClassPopupWindow(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_choose_class, null);
		mListView = (ListView) view.findViewById(R.id.lv_choose_class);
		View emptyView = view.findViewById(R.id.tv_choose_class_empty);

		// The names are built in the same order as mClassList, so adapter positions and class
		// indexes match.
		mClassList.addAll(readClassList(context));
		List<String> names = new ArrayList<String>();
		for (ClazzList clazz : mClassList) {
			names.add(clazz.getClassName());
		}
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
		// The empty hint appears whenever readClassList returns no classes. This covers a missing
		// cache and a cache that failed to parse, since both produce an empty list.
		emptyView.setVisibility(mClassList.size() == 0 ? View.VISIBLE : View.GONE);

		view.findViewById(R.id.btn_choose_class_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.btn_choose_class_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mListView.getCheckedItemPosition();
				// getCheckedItemPosition returns INVALID_POSITION when nothing is ticked, and the
				// size check keeps the index inside mClassList.
				if (position == ListView.INVALID_POSITION || position >= mClassList.size()) {
					ToastUtils.showShort(mContext, "请选择班级");
					return;
				}
				// The popup stays open here and is dismissed only in the success branch of
				// releasePaper, so after a failure the user can retry.
				releasePaper(mClassList.get(position).getId());
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	/**
	 * 可发布的班级
	 */
	public List<ClazzList> getClassList() {
		// This returns the live list. Changing it does not change the names on screen, which were
		// copied once in the constructor.
		return mClassList;
	}

	public void setPaperId(String paperId) {
		mPaperId = paperId;
	}

	/**
	 * 读取缓存的我的班级列表(我的班级界面和学习中心加载后保存的)
	 */
	private static List<ClazzList> readClassList(Context context) {
		// Any exception from Gson is swallowed, so a malformed or missing cache yields an empty
		// list instead of an error.
		List<ClazzList> list = new ArrayList<ClazzList>();
		String body = ToolSharedUtil.getString(context, PreferenceKeys.CLASS_LIST);
		if (!TextUtils.isEmpty(body)) {
			try {
				ClazzListList clazzListList = new Gson().fromJson(body, ClazzListList.class);
				if (clazzListList != null && clazzListList.getClazzList() != null) {
					list.addAll(clazzListList.getClazzList());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 布置试卷到班级
	 */
	private void releasePaper(int classId) {
		try {
			RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			// The outer object carries millis and token. The class and paper ids go into a nested
			// object that is serialised to a string under "body", not stored as a JSON object.
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject body = new JSONObject();
			body.put("classId", classId);
			body.put("examPaperId", mPaperId);
			jsonObject.put("body", body.toString());
			Log.d(TAG, "request -> " + body.toString());
			// The dialog is shown only once the JSON is built. Both listeners close it, so every
			// queued request ends with it closed.
			DialogTools.showWaittingDialog(mContext);
			JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST, BaseApi.RELEASE_PAPER, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							DialogTools.closeWaittingDialog();
							Log.d(TAG, "response -> " + response.toString());
							// Success is judged by the "code" field read as text. optString turns
							// a numeric 200 into "200" as well, so either form counts as success.
							if ("200".equals(response.optString("code"))) {
								ToastUtils.showShort(mContext, "发布成功");
								dismiss();
							} else {
								ToastUtils.showShort(mContext, "发布失败" + response.optString("message"));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogTools.closeWaittingDialog();
							Log.e(TAG, "" + error.getMessage(), error);
							ToastUtils.showShort(mContext, "发布失败");
						}
					}) {
				// Overrides Volley's default headers so the server is told that the request and
				// response are JSON in UTF-8.
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};
			queue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showShort(mContext, "发布失败");
		}
	}
}
