/*
 * A dialog for picking a user's sex. Choosing man or woman sends the choice to the server through
 * `exchangeBase`, writes the same text into the TextView passed to the constructor, and closes the
 * dialog, while cancel only closes it. The dialog cannot be cancelled by back or outside touches,
 * so one of the three options must be used.
 */
package com.pribelio.ebag.teacher.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBase;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;

import org.json.JSONObject;

public class SexDialog extends Dialog implements View.OnClickListener {

	Context context;
	private TextView man, woman, cancel;
	private TextView sexTv;
	private int userid;
	

	/**
	 * The opener must assign this before a choice is made, because `updateUser` calls it directly.
	 */
	public ExchangeBase exchangeBase;
	public SexDialog(Context context, TextView sextv) {
		super(context);
		this.context = context;
		this.sexTv = sextv;
	}

	public SexDialog(Context context, int theme, TextView sextv) {
		super(context, theme);
		this.context = context;
		this.sexTv = sextv;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sexdialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(context );
		builder.setCancelable(false);
		man = (TextView) findViewById(R.id.sex_man);
		woman = (TextView) findViewById(R.id.sex_woman);
		cancel = (TextView) findViewById(R.id.sex_cancel);
		man.setOnClickListener(this);
		woman.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// 设置该对话框不可取消
		this.setCancelable(false);
	}
	
	/**
	 * Replaces the context that `updateUser` hands to `exchangeBase`.
	 */
	public void setContext(Context context){
		this.context = context;
	}

	// 布局控件的监听事件
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sex_man:
			// Any exception inside `updateUser` is caught there, so the label update and the
			// dismissal still happen.
			updateUser("男");
			sexTv.setText("男");
			dismiss();
			break;
		case R.id.sex_woman:
			updateUser("女");
			sexTv.setText("女");
			dismiss();
			break;
		case R.id.sex_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	// 修改用户性别
		private void updateUser(String sex) {
			try {
				// Envelope fields: the current time in milliseconds, the stored token, and the
				// body as a JSON string rather than a nested object, for example the text
				// {"sex":"男"} stored under "body".
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("millis", System.currentTimeMillis());
				jsonObject.put("token",
						StorageUtil.getInstance().getJsonToken(SexDialog.this.getContext()));
				JSONObject json = new JSONObject();
				json.put("sex", sex);
				jsonObject.put("body", json.toString());
				ExchangeBean exchangeBean = new ExchangeBean();
				exchangeBean.setUrl("https://portal.example/ebag-portal/services/user/modifyUserInfo");
				exchangeBean.setPostContent(jsonObject.toString());
				// The request type is set on the shared `exchangeBase` just before starting, so it
				// applies to this request.
				exchangeBase.setRequestType("2");
				exchangeBase.start(context, exchangeBean); // 回调交给打开本对话框的界面
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
