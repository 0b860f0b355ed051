/*
 * Registers a new account by phone number and SMS code. Tapping the get-code view starts the
 * countdown and posts the phone number to a user-exists check. If the number is free, `parse`
 * requests an SMS code, and `parseCode` stores the returned code together with that number.
 * Tapping register validates the inputs locally, compares the typed code against the stored pair,
 * and posts the registration. `parseRegister` then saves the user and requests the course list,
 * and `parseCourse` opens the main screen or the add-course screen. Every request is a Volley JSON
 * POST whose envelope carries millis, token and a body holding JSON as a string.
 */
package com.pribelio.ebag.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.bean.User;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.custom.TimerView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.RegexUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
	/**
	 * Log tag used by the LogApi calls in parseCourse; the android Log calls elsewhere pass their
	 * own literal tag instead.
	 */
	private static final String TAG = RegisterActivity.class.getSimpleName();
	private EditText username_edit;
	private EditText nickname_edt;
	private EditText password_edit;
	private EditText reg_code_edit;
	private CheckBox protocol_check;
	private Button btn_register;
	private TextView protocol_text;
	private TimerView reg_get_code;
	private TextView back_text;
	private TextView mTitleText;

	/**
	 * Set only by parseCode after a 200 reply and null until then, so a register attempt before
	 * any successful code request fails the comparison in onClick.
	 */
	private String verifyCode;//验证码
	/**
	 * The number the stored code was sent to; register also requires the username to equal it, so
	 * editing the phone field after requesting a code makes the check fail.
	 */
	private String verifyPhone;//验证码发往的手机号
	private String reg_code;//验证码
	private String userName;
	private String nickname;
	private String password;
	/**
	 * Read from the "key_role" intent extra in onCreate; null when the extra is absent.
	 */
	private String mRoleCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		mRoleCode = getIntent().getStringExtra("key_role");
	}

	/**
	 * Binds the views from the layout set in onCreate, so it must run after setContentView; four
	 * of them share this activity as click listener and onClick tells them apart by id.
	 */
	protected void initView() {
		username_edit = (EditText) findViewById(R.id.username_edit);
		nickname_edt = (EditText) findViewById(R.id.nickname_edt);
		password_edit = (EditText) findViewById(R.id.password_edit);
		reg_code_edit = (EditText) findViewById(R.id.reg_code_edit);
		protocol_check = (CheckBox) findViewById(R.id.protocol_check);
		protocol_text = (TextView) findViewById(R.id.protocol_text);
		btn_register = (Button) findViewById(R.id.btn_register);
		reg_get_code = (TimerView) findViewById(R.id.reg_get_code);
		back_text = (TextView) findViewById(R.id.back_text);
		mTitleText = (TextView) findViewById(R.id.title_text);
		protocol_text.setOnClickListener(this);
		reg_get_code.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		back_text.setOnClickListener(this);
		mTitleText.setText("注册");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.back_text:
			finish();
			break;
		//注册
		case R.id.btn_register:
			// Stored in fields as trimmed text, so spaces at either end never count toward
			// emptiness or the password length.
			userName = username_edit.getText().toString().trim();
			nickname = nickname_edt.getText().toString().trim();
			password = password_edit.getText().toString().trim();
			reg_code = reg_code_edit.getText().toString().trim();
			if (TextUtils.isEmpty(userName)){
				ToastUtils.showShort(this, "账号不能为空！");
				return;
			}
			if (TextUtils.isEmpty(nickname)){
				ToastUtils.showShort(this, "昵称不能为空！");
				return;
			}
			// Runs after the empty checks, so a blank account shows the empty-account toast rather
			// than the phone-format one.
			if (!RegexUtil.isMobile(userName)){
				ToastUtils.showShort(this, "请输入正确的手机号码！");
				return;
			}
			if (TextUtils.isEmpty(password)){
				ToastUtils.showShort(this, "密码不能为空");
				return;
			}
			// Accepts 6 to 10 characters inclusive: "abcde" (5) is rejected, "abcdefghij" (10)
			// passes, and 11 characters are rejected.
			if (password.length() < 6 || password.length() > 10){
				ToastUtils.showShort(this, "请输入6-10位密码");
				return;
			}
			if (TextUtils.isEmpty(reg_code)){
				ToastUtils.showShort(this, "请填写验证码");
				return;
			}
			if (!protocol_check.isChecked()){
				ToastUtils.showShort(this, "请勾选服务协议");
				return;
			}
			// Both halves must match; for example, with verifyCode "123456" and verifyPhone
			// "13800000000", typing that code under a different number still shows the wrong-code
			// toast, and so does any code while verifyCode is null.
			if (!reg_code.equals(verifyCode) || !userName.equals(verifyPhone)){
				ToastUtils.showShort(this, "验证码错误");
				return;
			}
			register(userName,password,nickname);
			break;
		//获取验证码
		case R.id.reg_get_code:
			// Only emptiness is checked here; the mobile-format check happens only on register.
			String phone = username_edit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)){
				ToastUtils.showShort(this, "手机号码不能为空");
				return;
			}
			// The timer starts before the network round trip; parse and parseCode call resetTimer
			// when the number is taken or the server returns a non-200 code.
			reg_get_code.startTimer();
			checkUserIsExist(phone);
			break;
			//跳转服务协议
		case R.id.protocol_text:
			IntentUtils.start_activity(this,ProtocolActivity.class);
				break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getVerifyCode(final String phone) {
		// Asks the server to send an SMS code to phone; the reply goes to parseCode along with the
		// same phone value.
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();

			JSONObject postData = new JSONObject();
			postData.put("token", StorageUtil.getInstance().getJsonToken(this));
			postData.put("millis", System.currentTimeMillis());
			JSONObject params = new JSONObject();
			params.put("accountNum",phone);
			params.put("msgType",1);
			params.put("sendType",1);
			// body is stored as the string form of params, not as a nested object, matching every
			// other request in this class.
			postData.put("body",params.toString());

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
					"https://portal.example/ebag-portal/services/user/sendSmsCode", postData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// phone is the final parameter captured here, so verifyPhone records the
					// number the code was requested for, not whatever the field holds when the
					// reply arrives.
					parseCode(response, phone);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e("TAG", volleyError.getMessage(), volleyError);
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
			mQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On code "200" it parses the body string as JSON and records verifyCode and verifyPhone;
	 * otherwise it resets the timer and toasts the server message. A reply without "message" makes
	 * getString throw, so neither branch runs and only the stack trace is printed.
	 */
	private void parseCode(JSONObject response, String phone) {
		Log.d("TAG", "response code -> " + response.optString("code"));
		try {
			JSONObject json = new JSONObject(response.toString());
			String code = json.optString("code");
			String message = json.getString("message");
			if (code.equals("200")){
				String body = json.optString("body");
				JSONObject data = new JSONObject(body);
				verifyCode = data.optString("verifyCode");//验证码
				verifyPhone = phone;
			} else {
				reg_get_code.resetTimer();
				ToastUtils.showShort(this,message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 短信认证
	 */
	private void verification(String phone,String mVerifyCode) {
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();

			JSONObject postData = new JSONObject();
			postData.put("millis", System.currentTimeMillis());
			postData.put("token", StorageUtil.getInstance().getJsonToken(this));
			JSONObject params = new JSONObject();
			params.put("accountNum",phone);
			params.put("verifyCode",mVerifyCode);
			params.put("msgType",1);
			postData.put("body",params.toString());

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/user/checkSmsCode",
					postData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", "response -> " + response.toString());
					try {
						JSONObject mJson = new JSONObject(response.toString());
						String mCode = mJson.optString("code");
						if (mCode.equals("200")){
							String mBody = mJson.optString("body");
							JSONObject mData = new JSONObject(mBody);
							boolean result = mData.optBoolean("result");//false表示未被注册，true表示账号已经被注册
							if (result){
								reg_get_code.resetTimer();
								ToastUtils.showShort(RegisterActivity.this, "该手机号已被注册！");
							} else {
								// Reads the field at reply time rather than the phone parameter,
								// so any edit made during the request decides where the code is
								// sent.
								String phone = username_edit.getText().toString().trim();
								getVerifyCode(phone);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e("TAG", volleyError.getMessage(), volleyError);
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
			mQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查用户是否存在
	 */
	private void checkUserIsExist(String loginId){
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();

			JSONObject postData = new JSONObject();
			postData.put("millis", System.currentTimeMillis());
			postData.put("token", StorageUtil.getInstance().getJsonToken(this));
			JSONObject params = new JSONObject();
			params.put("loginId",loginId);
			postData.put("body",params.toString());

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/user/checkUserIsExist",
					postData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					parse(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e("TAG", volleyError.getMessage(), volleyError);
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
			mQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-200 reply resets the timer and toasts the server message. On 200, a true "result"
	 * means the number is already registered, and false moves on to getVerifyCode.
	 */
	private void parse(JSONObject response) {
		Log.d("TAG", "response -> " + response.toString());
		try {
			JSONObject mJson = new JSONObject(response.toString());
			String code = mJson.optString("code");
			String message = mJson.optString("message");
			if (code.equals("200")){
				String mBody = mJson.optString("body");
				JSONObject mData = new JSONObject(mBody);
				boolean result = mData.optBoolean("result");//false表示未被注册，true表示账号已经被注册
				if (result){
					reg_get_code.resetTimer();
					ToastUtils.showShort(this, "该手机号已被注册！");
				} else {
					// The phone is taken from the field again at reply time, so the number checked
					// and the number that receives the code can differ if the field was edited in
					// between.
					String phone = username_edit.getText().toString().trim();
					getVerifyCode(phone);
				}
			} else {
						reg_get_code.resetTimer();
						ToastUtils.showShort(RegisterActivity.this,message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 */
	private void register(String userName,String password,String nickname) {
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();

			JSONObject postData = new JSONObject();
			postData.put("millis", System.currentTimeMillis());
			postData.put("token", StorageUtil.getInstance().getJsonToken(this));
			JSONObject params = new JSONObject();
			params.put("loginId",userName);
			params.put("password",password);
			params.put("userType",3);
			params.put("nickname",nickname);
			params.put("roleCode","teacher");//默认登录角色为老师
			String clientId = PushManager.getInstance().getClientid(this);
			params.put("devicesId",clientId); //设备号
			params.put("devicesType",1); //设备类型
			postData.put("body",params.toString());

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/user/registerUser", postData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					parseRegister(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e("TAG", volleyError.getMessage(), volleyError);
					// Unlike the other requests in this class, a failed registration also tells
					// the user through a toast.
					ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后重试");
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
			mQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On 200 it maps the body to User with Gson, copies id, password, nickname, role, token, login
	 * id and head URL into a UserEntity, and saves it before calling initMyCourse. Any other code
	 * toasts the server message.
	 */
	private void parseRegister(JSONObject response) {
		Log.d("TAG", "response code -> " + response.optString("code"));

		try {
			JSONObject json = new JSONObject(response.toString());
			String code = json.optString("code");
			if (code.equals("200")){
				String body = json.optString("body");
				Gson gson = new Gson();
				Type type = new TypeToken<User>(){}.getType();
				User mEntity = gson.fromJson(body, type);
				UserEntity user = new UserEntity();
				user.setUserId(mEntity.getId());
				user.setPassWord(mEntity.getPassword());
				user.setNickName(mEntity.getNickname());
				user.setRole(mEntity.getRoleCode());
				user.setToken(mEntity.getToken());
				user.setLoginId(mEntity.getLoginId());
				user.setHeadUrl(mEntity.getHeadUrl());
				StorageUtil.getInstance().saveUserEntity(this, user);
				initMyCourse();
			} else {
				ToastUtils.showShort(this, json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取课程
	 */
	private void initMyCourse() {
		try {
			RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject postData = new JSONObject();
			postData.put("millis", System.currentTimeMillis());
			postData.put("token", StorageUtil.getInstance().getJsonToken(this));
			JSONObject obj = new JSONObject();
			postData.put("body", obj.toString());
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://portal.example/ebag-portal/services/user/getUserCurriculum",
					postData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The dialog is closed before parsing, so it is gone even if parseCourse opens
					// another screen.
					if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()){
						DialogTools.closeWaittingDialog();
					}
					parseCourse(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e("TAG", volleyError.getMessage(), volleyError);
					if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()){
						DialogTools.closeWaittingDialog();
					}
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
			mQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Only acts on code "200"; any other code leaves the user on this screen with no message.
	 */
	private void parseCourse(JSONObject json) {
		String code = json.optString("code");
		String body = json.optString("body");
		if ("200".equals(code)){
			// Length above 2 separates a non-empty JSON array from "[]", which has length 2; a
			// missing body gives "" and also takes the else branch.
			if (body.length()>2){
				LogApi.d(TAG, "已设置所教课程");
				Gson gson = new Gson();
				Type type = new TypeToken<List<MyCourse>>(){}.getType();
				List<MyCourse> mList = gson.fromJson(body, type);
				// Only the first course is used: its grade goes into a CourseType key, and the
				// course itself is saved as the current course.
				String grade = mList.get(0).getGrade();
				CourseType mEntity = new CourseType();
				mEntity.setKeyString(grade);
				StorageUtil.getInstance().saveCourseEntity(this, mList.get(0));
				StorageUtil.getInstance().saveGrade(this,mEntity);
				IntentUtils.start_activity(this, MainActivity.class);
			} else {
				LogApi.d(TAG, "未设置所教课程");
				// The "login" extra is passed to AddCourseActivity, and this activity finishes
				// after starting it.
				Intent intent = new Intent(RegisterActivity.this, AddCourseActivity.class);
				intent.putExtra("login", "login");
				startActivity(intent);
				finish();
			}
		}
	}

}
