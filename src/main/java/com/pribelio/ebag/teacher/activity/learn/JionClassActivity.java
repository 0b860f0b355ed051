/*
 * Lets the user type an invitation code and ask the server to join a class. confirm wraps the code
 * in a JSON envelope that also holds a timestamp and the stored token, and posts it through the
 * application's shared Volley queue. A response whose code is "200" makes the listener send
 * message 1 to mHandler, which closes the screen. Any other code, or a network error, shows a
 * toast and leaves the screen open. onClick routes the three views that initView wires up, and the
 * confirm path also hides the soft keyboard.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JionClassActivity extends Activity implements OnClickListener {
	private static final String TAG = JionClassActivity.class.getSimpleName();
	/**
	 * The invitation-code input, bound in initView and read by confirm on each tap of the confirm
	 * button.
	 */
	private EditText mEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jion_class);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_confirm_jion).setOnClickListener(this);
		findViewById(R.id.btn_cancel_jion).setOnClickListener(this);
		findViewById(R.id.back_text).setOnClickListener(this);
		mEt = (EditText) findViewById(R.id.et_identify_jionclass);
		((TextView) findViewById(R.id.title_text)).setText("加入班级");
	}

	/**
	 * 点击确认
	 */
	private void confirm() {
		// The text is not trimmed, so input made only of spaces passes the empty check and is sent
		// as typed.
		String check_code = mEt.getText().toString();
		if(TextUtils.isEmpty(check_code)){
			ToastUtils.show(this, "请输入邀请码",Toast.LENGTH_LONG);
			return ;
		}
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

			/* 最后的请求数据对象 */
	        JSONObject jsonObject  = new JSONObject();  
	        // The outer object carries millis and token, while the request fields are serialized
	        // to a string under "body". For code ABC the server receives
	        // {"millis":…,"token":…,"body":"{\"studentCode\":\"ABC\"}"}.
	        jsonObject.put("millis", System.currentTimeMillis());  
	        jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));  
	        
	        JSONObject json = new JSONObject();
	        json.put("studentCode", check_code);
	        jsonObject.put("body", json.toString());
	        /* 最后的请求数据对象 */
			
			Log.d(TAG, "MyClassActivity request: " + json.toString());  
			
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Method.POST, "https://www.server.example/ebag-portal/services/clazz/joinClass", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogApi.d(TAG, "MyClassActivity response->" + response.toString());
							String message = response.optString("message");
							LogApi.d(TAG, "MyClassActivity message->" + message);
	    					// optString turns a numeric 200 into "200" and a missing code into "".
	    					// A response without a code therefore counts as a failure.
	    					String code = response.optString("code");
	    					if("200".equals(code)){
		    					// Closing goes through message 1 on mHandler rather than a direct
		    					// finish() call.
		    					mHandler.sendEmptyMessage(1);
	    					}else{
	    						ToastUtils.show(JionClassActivity.this, "请输入有效的验证码", Toast.LENGTH_LONG);
	    					}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Volley calls this for transport failures and for error HTTP
							// statuses, so every such case gets the same network-failure toast.
							Log.e(TAG, error.getMessage(), error);
							ToastUtils.show(JionClassActivity.this, "加入班级失败，请检查网络", Toast.LENGTH_LONG);
						}
					}) {
				// Adds JSON Accept and Content-Type headers to every join request.
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};
			// Queuing returns at once and the reply arrives later on the main thread, so onClick
			// goes on to close() before the result is known.
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only message 1, sent after a successful join, has an effect. Any other value is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				
				finish();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 关闭输入法
	 */
	private void close() {
		// peekDecorView returns null when the window has no decor view yet, and then there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The keyboard is hidden right after the request is queued, whatever the server later
		// answers.
		case R.id.btn_confirm_jion:
			confirm();
			close();
			break;
		case R.id.btn_cancel_jion:
			finish();
			break;
		case R.id.back_text:
			finish();
			close();
			break;
		default:
			break;
		}
	}
}
