/*
 * Shows one child's profile in a detail screen. initDatas copies the name, school, class, sex and
 * mobile from the launching Intent and sends only the userId to the getUserInfo service through
 * the inherited exchangeBase. The reply arrives in onAfterUIRun: on code "200" the views are
 * filled with the Intent values plus the "eeNo" field from the reply, and any other code shows the
 * reply's message as a toast. The view fields assigned in initViews must exist before the reply is
 * handled.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildDataActivity extends BaseActivity {

	/**
	 * Both child_name and name_tv receive the same name value when the reply succeeds.
	 */
	private TextView child_name,child_ebag_No,child_sex,child_phone,
			child_className,child_schoolName,name_tv;
	/**
	 * Filled from Intent extras in initDatas; getStringExtra returns null for any extra the caller
	 * left out.
	 */
	private String id,name,schoolName,className,sex,mobile;
	private CircleImageView head_img;
	@Override
	protected int getInflateLayoutId() {
		return R.layout.activity_mychild_layout;
	}

	@Override
	protected void initViews() {
		
		head_img = (CircleImageView) findViewById(R.id.head_img);
		child_name = (TextView) findViewById(R.id.child_name);
		name_tv = (TextView) findViewById(R.id.child_name_tv);
		child_ebag_No = (TextView) findViewById(R.id.child_ebag_No);
		child_sex = (TextView) findViewById(R.id.child_sex);
		child_phone = (TextView) findViewById(R.id.child_phone);
		child_className = (TextView) findViewById(R.id.child_className);
		child_schoolName = (TextView) findViewById(R.id.child_schoolName);
	}

	@Override
	protected void bindEvents() {
		
	}

	@Override
	protected void initDatas() {
		setTitle("小孩详情");
		// Only the id goes to the server; the other extras are shown exactly as passed and are not
		// checked against the reply.
		id = getIntent().getStringExtra("userId");
		name =getIntent().getStringExtra("name");
		schoolName = getIntent().getStringExtra("schoolName");
		className = getIntent().getStringExtra("className");
		sex = getIntent().getStringExtra("sex");
		mobile = getIntent().getStringExtra("mobile");
		loadData(id);
	}
	
	@Override
	protected boolean setImmersionType() {
		return true;
	}

		/**
		 * Builds an envelope whose "body" is the inner object serialised to a string, e.g.
		 * {"millis":..., "token":"...", "body":"{\"userId\":\"42\"}"}; any exception is printed
		 * and no request is sent.
		 */
		private void loadData(String ids) {
			JSONObject json;
			try 
			{
				json=new JSONObject();
				json.put("millis", System.currentTimeMillis());
				String jsontoken=StorageUtil.getInstance().getJsonToken(mContext);
				json.put("token", jsontoken);
				JSONObject bodyJson=new JSONObject();
				bodyJson.put("userId", ids);
				json.put("body", bodyJson.toString());
				ExchangeBean mExchangeBean = new ExchangeBean();
				mExchangeBean.setUrl("https://portal.example/ebag-portal/services/user/getUserInfo");
				mExchangeBean.setPostContent(json.toString());
				// The request type is set on the shared exchangeBase on every call, before start.
				exchangeBase.setRequestType("2");
				exchangeBase.start(this, mExchangeBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	@Override
		public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
			// A null bean or null reply text leaves every view unchanged.
			if (exchangebean != null
					                && exchangebean.callBackContent != null) {
				try {
						JSONObject mJsonObject = new JSONObject(exchangebean.callBackContent);
						// optString returns "" for a missing key, so a reply with no code takes
						// the toast branch.
						String code = mJsonObject.optString("code");
						String msg = mJsonObject.optString("message");
						if (code.equals("200")) 
						{
							// The body arrives as a JSON string and is parsed a second time; a
							// missing body gives "", which makes the JSONObject constructor throw,
							// so the catch below leaves the views unchanged.
							String body = mJsonObject.optString("body");
							JSONObject json = new JSONObject(body);
							// This is the only value taken from the reply; an absent key shows as
							// empty text.
							String eBagNo = json.optString("eeNo");
							child_name.setText(name);
							name_tv.setText(name);
							child_ebag_No.setText(eBagNo);
							child_sex.setText(sex);
							child_schoolName.setText(schoolName);
							child_className.setText(className);
							child_phone.setText(mobile);
						}else{
							ToastUtils.showShort(mContext,msg);
							
						}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				              
								
			}
		
	}
	
	
}
