/*
 * Dialog that takes a class code and posts a join request, choosing the body key by the stored
 * user's role. Teachers send the code as teacherCode and students as studentCode, both to the same
 * join service; any other role sends nothing. A reply with code "200" shows a success toast and
 * closes the dialog. Any other code shows the server's message and keeps the dialog open.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入班级
 */
public class JoinClassDialog extends BaseDialog {
	private static int default_width = 300;
	private static int default_height = 180;

	private EditText class_code_edit;

	private Button cancel_btn;
	private Button join_btn;
	/**
	 * Holds the code most recently read by the join button; it is overwritten on each join click.
	 */
	private String class_code;

	private Context mContext;

	public JoinClassDialog(Context context) {
		super(context);
		mContext = context;
		setSizeParam(R.layout.join_class_dialog, default_width, default_height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		class_code_edit = (EditText) findViewById(R.id.class_code_edit);
		join_btn = (Button) findViewById(R.id.join_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);

		join_btn.setOnClickListener(new mOnClickListener());
		cancel_btn.setOnClickListener(new mOnClickListener());
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The user entity and role are read on every click, including cancel. The role is
			// compared as an exact, case-sensitive string.
			UserEntity userEntity = StorageUtil.getInstance().getUserEntity(mContext);
			String role = userEntity.getRole();

			switch (view.getId()) {
				case R.id.join_btn: // 加入班级
					class_code = class_code_edit.getText().toString().trim();
					// A code that is empty after trimming only shows a toast, and no request is
					// built.
					if (TextUtils.isEmpty(class_code)) {
						ToastUtils.showShort(mContext, "验证码不能为空！");
					} else {
						if(role.equals("teacher")){
							joinClassAsTeacher(class_code);
						}else if(role.equals("student")){
							joinClassAsStudent(class_code);
						}
					}
					break;
				case R.id.cancel_btn: // 取消
					dismiss();
					break;
			}
		}
	}

	@Override
	public void clearData() {

	}

	/**
	 * 教师加入班级
	 */
	private void joinClassAsTeacher(String teacherCode) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			// The teacher and student requests differ only in this key: the same code goes under
			// teacherCode here and under studentCode in joinClassAsStudent.
			json.put("teacherCode", teacherCode);
			jsonObject.put("body", json.toString());

			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/clazz/joinClass");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setContext(mContext);
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			// Errors while building the request are only logged, so no request is made.
			e.printStackTrace();
		}
	}

	/**
	 * 学生加入班级
	 */
	private void joinClassAsStudent(String studentCode) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("studentCode", studentCode);
			jsonObject.put("body", json.toString());

			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/clazz/joinClass");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setContext(mContext);
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangeBean) {
		super.onAfterUIRun(exchangeBean);
		// A null bean or null content is ignored, and content that is not JSON is only logged; in
		// both cases the dialog stays open.
		if (exchangeBean != null && exchangeBean.callBackContent != null) {
			try {
				JSONObject jsonObject = new JSONObject(
						exchangeBean.callBackContent);
				String code = jsonObject.optString("code");
				String message = jsonObject.optString("message");

				// Only the exact string "200" counts as success. A missing code reads as "", and a
				// missing message shows as an empty toast.
				if (code.equals("200")) { // 加入成功
					ToastUtils.showShort(mContext, "加入成功！");
					dismiss();
				} else { // 加入失败
					ToastUtils.showShort(mContext, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
