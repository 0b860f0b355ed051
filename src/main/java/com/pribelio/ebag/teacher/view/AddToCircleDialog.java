/*
 * Collects a number in a fixed-size dialog and asks the server to add it to the circle given by
 * setCircleId. Confirm checks the field, converts it to a long and calls addCircle, which wraps
 * circleId and eeNum in a JSON body string with the current time and stored token and posts it
 * through the app-wide Volley queue. A 200 reply hides the keyboard, shows a toast and dismisses.
 * Any other code shows the server's message and a network error shows a generic notice, both
 * leaving the dialog open.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子添加书包号
 */
public class AddToCircleDialog extends BaseDialog implements View.OnClickListener {

	private Context mContext;
	private EditText mEt_code;
	private static int default_width = 300;
	/**
	 * Dialog size in dp, scaled by density in setSizeParam, e.g. 250 at density 1.5 gives 375 px.
	 */
	private static int default_height = 250;
	/**
	 * Sent as circleId; it stays 0 unless setCircleId is called before confirm.
	 */
	private int mCircleId;
	private String TAG = "AddToCircleDialog";

	public void setCircleId(int circleId) {
		mCircleId = circleId;
	}

	public AddToCircleDialog(Context context) {
		super(context);
		mContext = context;
		// setSizeParam installs the layout on the window, so onCreate finds views without calling
		// setContentView.
		setSizeParam(R.layout.dialog_add_circle, default_width, default_height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.tv_cancle).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		mEt_code = (EditText) findViewById(R.id.et_code);
	}

	@Override
	public void clearData() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			hideInputMethod();
			dismiss();
			break;
		case R.id.tv_confirm:
			String s = mEt_code.getText().toString();
			// Empty input stops here with a prompt; text made only of spaces passes this check.
			if (TextUtils.isEmpty(s)) {
				ToastUtils.showShort(mContext, "请输入书包号");
				return;
			}
			// The text must parse as a decimal long; Long.valueOf throws NumberFormatException
			// otherwise, e.g. for 12a, and this method does not catch it.
			addCircle(Long.valueOf(s));
			break;
		}
	}

	private void addCircle(long eeNum) {
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject object = new JSONObject();
			object.put("circleId", mCircleId);
			object.put("eeNum", eeNum);
			// The body is stored as a JSON string inside the envelope, alongside millis and token.
			jsonObject.put("body", object.toString());
			LogApi.d(TAG, "request--->" + object.toString());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/user/invitation", jsonObject,
			                                                      new Response.Listener<JSONObject>() {
				                                                      @Override
				                                                      public void onResponse(JSONObject jObject) {
					                                                      LogApi.d(TAG, "response--->" + jObject.toString());
					                                                      String code = jObject.optString("code");
					                                                      String message = jObject.optString("message");
					                                                      // Only code 200 closes the dialog; the message is
					                                                      // read up front for the failure branch.
					                                                      if ("200".equals(code)) {
						                                                      hideInputMethod();
						                                                      ToastUtils.showShort(mContext, "添加成功");
						                                                      dismiss();
					                                                      } else {
						                                                      ToastUtils.showShort(mContext, message);
					                                                      }
				                                                      }
			                                                      },
			                                                      new Response.ErrorListener() {
				                                                      @Override
				                                                      public void onErrorResponse(VolleyError error) {
					                                                      ToastUtils.showShort(mContext, "网络异常");
				                                                      }
			                                                      }) {
				// Sends JSON Accept and Content-Type headers; Volley posts the envelope JSONObject
				// as the body.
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

	protected void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus supplies the window token; with no focused view the keyboard is left
		// alone.
		if (getCurrentFocus() != null) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
						.HIDE_NOT_ALWAYS);
			}
		}
	}

}
