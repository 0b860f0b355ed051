/*
 * Shows the signed-in user's children in a list and creates new child accounts from a nickname and
 * password. loadData and generate build the same envelope: millis, token, and a body serialized as
 * a string. Each sends it through the inherited exchangeBase, with an ExchangeBean tagged
 * "MY_CHILDREN" or "CREATE_BY_PARENT". onAfterUIRun reads that tag to choose the parser. Parsed
 * children are appended to childList, which the adapter shares, and a tap on a row opens
 * ChildDataActivity with that child's fields. A successful creation shows createebagNODialog with
 * the returned account. initDatas builds the list, adapter and dialog before its final loadData
 * call, because the response handling uses all three.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ChildAdapter;
import com.pribelio.ebag.teacher.bean.Child;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.CreateebagNODialog;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChildActivity extends BaseActivity {
	private ListView child_list;
	private Button generate_but;
	private ChildAdapter adapter;
	/**
	 * Backing list for the adapter and the lookup for row taps. The same object is passed to
	 * ChildAdapter and setChildList.
	 */
	private ArrayList<Child> childList;
	private EditText nickname_edt;
	private EditText pws_edt;
	private String nickName;
	private String password;
	private CreateebagNODialog createebagNODialog;
	/**
	 * Page number sent with a page size of 10. It starts at 1 and is only read here, in loadData.
	 */
	private int page=1;
	private LinearLayout ll_nickname;
	private LinearLayout ll_pws;
	
	@Override
	protected int getInflateLayoutId() {
		return R.layout.mychild_layout;
	}

	@Override
	protected void initViews() {
		child_list = (ListView) findViewById(R.id.child_list);
		generate_but = (Button) findViewById(R.id.generate_but);
		nickname_edt = (EditText) findViewById(R.id.nickname_edt);
		pws_edt = (EditText) findViewById(R.id.pws_edt);
		ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
		ll_pws = (LinearLayout) findViewById(R.id.ll_pws);
	}

	@Override
	protected void bindEvents() {
		// position indexes childList directly, which works because the adapter was built over this
		// same list.
		child_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	//跳转
            	BasicNameValuePair param_id = new BasicNameValuePair(
						"userId", childList.get(position).id );
            	
            	BasicNameValuePair param_name = new BasicNameValuePair(
						"name", childList.get(position).name );
            	
            	BasicNameValuePair param_school = new BasicNameValuePair(
						"schoolName", childList.get(position).school );
            	
            	BasicNameValuePair param_class = new BasicNameValuePair(
						"className", childList.get(position).className );
            	
            	BasicNameValuePair param_sex = new BasicNameValuePair(
						"sex", childList.get(position).sex );
            	
            	BasicNameValuePair param_phone = new BasicNameValuePair(
						"mobile", childList.get(position).phone );
            	
            	// Passes the selected child's fields as name/value extras under the keys userId,
            	// name, schoolName, className, sex and mobile.
            	IntentUtils.start_activity(mContext, ChildDataActivity.class,
            			param_id,param_name,param_school,param_class,param_sex,param_phone);

            }
        });
        //生成ebagNo.
		generate_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Both inputs are trimmed, so spaces alone count as empty. The nickname is
				 // checked first, so at most one toast appears per tap.
				 nickName = nickname_edt.getText().toString().trim();
		    	 password = pws_edt.getText().toString().trim();
		    	if (TextUtils.isEmpty(nickName)) {
		            ToastUtils.showShort(mContext,"昵称不能为空!");
		        }else if (TextUtils.isEmpty(password)) {
		            ToastUtils.showShort(mContext,"密码不能为空!");
		        }else {
		        	generate(nickName, password);
		        }
			}
		});
	}

	@Override
	protected void initDatas() {
		setTitle("我的小孩");
		// Both input rows are made visible here, so the fields the generate button reads are shown
		// when the screen opens.
		ll_nickname.setVisibility(View.VISIBLE);
		ll_pws.setVisibility(View.VISIBLE);
		childList = new ArrayList<>();
		adapter = new ChildAdapter(mContext,childList);
		child_list.setAdapter(adapter);
		
		// Created once and reused for every successful creation.
		createebagNODialog = new CreateebagNODialog(mContext);
		loadData();
	}
	
	@Override
	protected boolean setImmersionType() {
		return true;
	}
	
	
	/**
	 * 我的小孩
	 */
	private void loadData() {
		try {
            /* 最后的请求数据对象 */
            JSONObject jsonObject  = new JSONObject();  
            // Same envelope as generate. For page 1 the body string is {"pageSize":10,"page":1}.
            jsonObject.put("millis", System.currentTimeMillis());  
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));  
            
            JSONObject json = new JSONObject();
            json.put("pageSize", 10);
            json.put("page", page);
            jsonObject.put("body", json.toString());
            
            ExchangeBean exchangeBean=new ExchangeBean();
    		exchangeBean.setUrl("https://www.server.example/ebag-portal/services/user/searchMychildren");
    		exchangeBean.setAction("MY_CHILDREN");
    		exchangeBean.setPostContent(jsonObject.toString());
    		// The request type is set on exchangeBase before each start, since this one inherited
    		// object carries both requests.
    		exchangeBase.setRequestType("2");
    		exchangeBase.start(this, exchangeBean);
    		
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * 生成ebagNo
	 */
	private void generate(String nickname,String password) {
		try {
            /* 最后的请求数据对象 */
            JSONObject jsonObject  = new JSONObject();  
            jsonObject.put("millis", System.currentTimeMillis());  
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext)); 
            
            JSONObject json = new JSONObject();
            json.put("nickname", nickname);
            json.put("password", password);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean=new ExchangeBean();
    		exchangeBean.setUrl("https://www.server.example/ebag-portal/services/user/createByParent");
    		exchangeBean.setAction("CREATE_BY_PARENT");
    		exchangeBean.setPostContent(jsonObject.toString());
    		// generate also hands exchangeBase the context, which loadData does not do.
    		exchangeBase.setContext(mContext);
    		exchangeBase.setRequestType("2");
    		exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * 返回数据解析
	 */
	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		// Dispatches on the action string given to the ExchangeBean when the request was built.
		if(exchangebean.getAction().equals("MY_CHILDREN")){
			if (exchangebean!=null && exchangebean.callBackContent!=null) {
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
	                String code = jsonObject.optString("code");
	                String message = jsonObject.optString("message");
	                //判断code
	                if(code.equals("200")){
	                	// The reply's body is itself a JSON string, so it is parsed a second time,
	                	// just as the request nested it.
	                	String body = jsonObject.optString("body");
	                	JSONObject json = new JSONObject(body);
	                	JSONArray array = json.optJSONArray("childrenList");
	                	// A missing or empty childrenList leaves childList unchanged, but the
	                	// adapter below is still refreshed.
	                	if(array!=null&&array.length()>0){
	                		for(int i=0;i<array.length();i++){
	                			JSONObject obj = array.optJSONObject(i);
	                			// getString throws when userId is absent. The catch below then
	                			// ends the loop, so earlier children remain in childList but the
	                			// notify call is skipped.
	                			String id = obj.getString("userId");
	                			String name = obj.optString("nickName");
	                			String sex = obj.optString("sex");
	                			String school = obj.optString("schoolName");
	                			String className = obj.optString("className");
	                			String phone = obj.optString("mobile");
	                			Child child = new Child();
	                			child.id = id;
	                			child.name = name;
	                			child.school = school;
	                			child.className = className;
	                			child.sex = sex;
	                			child.phone = phone;
	                			// Entries are appended, never replaced, so each reply adds to what
	                			// earlier replies loaded.
	                			childList.add(child);
	                		}
	                	}
	                	// The adapter receives the same list object it already holds, and
	                	// notifyDataSetChanged redraws the rows.
	                	adapter.setChildList(childList);
	                	adapter.notifyDataSetChanged();
	                	
	                }else{
	                	// For any code other than "200", the server's own message is shown, or an
	                	// empty toast if it sent none.
	                	ToastUtils.showShort(mContext,message);
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(exchangebean.getAction().equals("CREATE_BY_PARENT")){
			if (exchangebean!=null && exchangebean.callBackContent!=null) {
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
	                String code = jsonObject.optString("code");
	                String message = jsonObject.optString("message");
	                //判断code
	                if(code.equals("200")){
	                	String body = jsonObject.optString("body");
	                	JSONObject json = new JSONObject(body);
	                	// optString gives "" when userAccount is absent, and that empty value is
	                	// still shown in the dialog.
	                	String userAccount = json.optString("userAccount");
	                	json.optString("password");
	                	// The dialog is shown first and then given the account text through
	                	// initData.
	                	createebagNODialog.show();
	                	createebagNODialog.initData(userAccount);
	                }else{
	                	ToastUtils.showLong(mContext, message);
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
