/*
 * Fills the inherited province, city and district picker from an encrypted cache, or failing that
 * from one server request. The constructor runs loadAreaData right after the superclass is built.
 * The cached text goes to setUpData only when it decrypts and its code field is "200". Otherwise
 * requestAreaData posts to the area endpoint through the application's Volley queue. A successful
 * response goes to setUpData and is then encrypted and written back to the same cache.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pribelio.ebag.teacher.BaseApi;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.util.AESCrypt;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市区选择弹窗：和CityPopupWindow相同，但自己加载地区数据
 * (先读选择学校时缓存的地区数据，没有时向服务器请求并缓存)
 */
public class AddressPopupWindow extends CityPopupWindow {
	private static final String TAG = AddressPopupWindow.class.getSimpleName();
	/** 地区数据的缓存，与选择学校界面共用 */
	private static final String CITY_PREFERENCES = "city_list";
	private static final String CITY_KEY = "city";
	/**
	 * This key is handed to AESCrypt for both encrypting and decrypting the cache. Changing it
	 * leaves old caches unreadable, so they fall back to a new request.
	 */
	private static final String CITY_PASSWORD = "yzy_ebag_teacher_city";

	private Context mContext;

	public AddressPopupWindow(Context context, View.OnClickListener mOnClickListener) {
		super(context, mOnClickListener);
		// Set before loadAreaData, which needs it for the preferences and the token.
		mContext = context;
		loadAreaData();
	}

	public String getmCurrentProviceName() {
		return getCurrentProviceName();
	}

	public String getmCurrentCityName() {
		return getCurrentCityName();
	}

	public String getmCurrentDistrictName() {
		return getCurrentAreaName();
	}

	private void loadAreaData() {
		SharedPreferences cityPreferences = ToolSharedUtil.getDefaultSharedPreferences(mContext, CITY_PREFERENCES);
		String value = cityPreferences.getString(CITY_KEY, "");
		try {
			value = AESCrypt.decrypt(CITY_PASSWORD, value);
			// Any failure to decrypt or parse, or a code other than "200", falls through to
			// requestAreaData.
			if ("200".equals(new JSONObject(value).optString("code"))) {
				setUpData(value);
				return;
			}
		} catch (Exception e) {
			// 没有缓存或缓存不可用，从服务器加载
		}
		requestAreaData();
	}

	private void requestAreaData() {
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("millis", System.currentTimeMillis());
			jsonParams.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			// body carries an empty JSON object as a string, not as a nested object.
			jsonParams.put("body", new JSONObject().toString());
			JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST, BaseApi.GET_BASE_DATE_OF_AREA, jsonParams,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Other codes are ignored. The picker stays empty and nothing is
							// cached, so the next window asks again.
							if ("200".equals(response.optString("code"))) {
								String respString = response.toString();
								setUpData(respString);
								saveAreaData(respString);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors are only logged, and the picker stays empty.
							Log.e(TAG, "" + error.getMessage(), error);
						}
					}) {
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> header = new HashMap<String, String>();
					header.put("Accept", "application/json");
					header.put("Content-Type", "application/json; charset=UTF-8");
					return header;
				}
			};
			mQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An encryption failure is printed, and the cache keeps its old content.
	 */
	private void saveAreaData(String respString) {
		try {
			String encrypt = AESCrypt.encrypt(CITY_PASSWORD, respString);
			SharedPreferences.Editor editor = ToolSharedUtil.getDefaultSharedPreferences(mContext, CITY_PREFERENCES).edit();
			editor.putString(CITY_KEY, encrypt);
			editor.commit();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}
}
