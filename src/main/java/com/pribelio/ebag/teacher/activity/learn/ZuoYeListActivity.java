/*
 * Lists the current user's homework papers, filtered by status and subject, with a ListView and an
 * empty-state panel. onResume resets to page 1 and calls loadData each time the screen is shown.
 * The two tabs switch status between "1" and "2" and reload. onAfterUIRun parses every reply into
 * zuoYelist, which the adapter shares, and then chooses which view to show. The add button opens
 * CreateZuoYeActivity with grade and subjectType after resetting that class's static fields.
 * Tapping a row opens TaskDetailActivity for that paper.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ZuoYeAdapter;
import com.pribelio.ebag.teacher.bean.Zuoye;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZuoYeListActivity extends BaseActivity{
	private RelativeLayout no_data_rl;
	private ImageView add_img;
	private ListView zuoye_list;
	
	protected TextView tab1;
	protected TextView tab2;
	protected ImageView cursor_1;
	protected ImageView cursor_2;
	
	/**
	 * Sent as page. When it is 1, a reply replaces the list instead of appending to it.
	 */
	private int page=1;
	/**
	 * Status filter sent in the request: "1" for the first tab, "2" for the second.
	 */
	private String status="1";
	
	protected int selectedColor;
	protected int unSelectedColor;
	
	private ArrayList<Zuoye> zuoYelist;
	private ZuoYeAdapter adapter;
		
	private String grade,subjectType;

	
	@Override
	protected int getInflateLayoutId() {
		return R.layout.zuoye_list_layout;
	}

	@Override
	protected void initViews() {
		cursor_1 = (ImageView) findViewById(R.id.cursor_1);
		cursor_2 = (ImageView) findViewById(R.id.cursor_2);
		
		tab1 = (TextView) findViewById(R.id.tab_grade1);
		tab2 = (TextView) findViewById(R.id.tab_grade2);	
		selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
		unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);
		tab1.setTextColor(selectedColor);
		tab2.setTextColor(unSelectedColor);	
		
		no_data_rl=(RelativeLayout) findViewById(R.id.no_data_rl);
		
		add_img=(ImageView) findViewById(R.id.add_img);
		zuoye_list=(ListView) findViewById(R.id.listview);
	}

	@Override
	protected void bindEvents() {
		tab1.setOnClickListener(new MyOnClickListener(0));
		tab2.setOnClickListener(new MyOnClickListener(1));
		
		add_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BasicNameValuePair param1 = new BasicNameValuePair("grade", grade);
				BasicNameValuePair param2 = new BasicNameValuePair("subjectType", subjectType);
				CreateZuoYeActivity.tlist = new ArrayList<>(); // a new homework starts with no parts: an empty question list
				// Also clears both static part fields, so values from an earlier homework are not
				// carried into the new one.
				CreateZuoYeActivity.sxZuoYe = CreateZuoYeActivity.ldZuoYe = null;
				IntentUtils.start_activity(mContext, CreateZuoYeActivity.class, param1,param2);
			}
		});
		zuoye_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i, long arg3) {
				BasicNameValuePair param1 = new BasicNameValuePair("flag", "zuoye");
				// Position i indexes zuoYelist directly, which is the same list the adapter
				// displays.
				BasicNameValuePair param2 = new BasicNameValuePair("id", zuoYelist.get(i).id);
				BasicNameValuePair param3 = new BasicNameValuePair("title", zuoYelist.get(i).title);
				IntentUtils.start_activity(mContext, TaskDetailActivity.class, param1,param2,param3);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 each time the screen returns, for example after creating a homework.
		page=1;
		loadData();
	}

	@Override
	protected void initDatas() {
		setTitle("作业列表");
		
		// Both values come from the starting intent. subjectType filters the list and both are
		// passed on to creation.
		grade=getIntent().getStringExtra("grade");
		subjectType=getIntent().getStringExtra("subjectType");
		
		zuoYelist = new ArrayList<Zuoye>();
		adapter = new ZuoYeAdapter(mContext,zuoYelist);
		zuoye_list.setAdapter(adapter);
	}
	
	private void loadData(){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			
			JSONObject json = new JSONObject();
			// Sent as a JSON string inside the envelope's body, for example
			// {"pageSize":10,"page":1,"status":"1","type":"2",...}.
			json.put("pageSize", 10);
			json.put("page", page);
			json.put("status", status);
			json.put("type", "2");
			json.put("subjectType", subjectType);
			jsonObject.put("body", json.toString());
			
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/exam/searchMyExamPaperList");
			exchangeBean.setPostContent(jsonObject.toString());
			// No action is set, so onAfterUIRun handles any reply without checking one.
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected boolean setImmersionType() {
		return true;
	}
	
	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		if(exchangebean!=null&&exchangebean.callBackContent!=null){
			try {
				JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
				String code = jsonObject.optString("code");
				String message = jsonObject.optString("message");
				if (code.equals("200")) {					
					// Clearing happens only after a reply arrives, so the old rows stay on screen
					// until then.
					if(page==1){
						zuoYelist.clear();
					}
					// getString throws if body is missing. The catch then leaves the list and
					// views as they were.
					String body = jsonObject.getString("body");						
					JSONObject jsonObject1 = new JSONObject(body);
					JSONArray examPaperList = jsonObject1.optJSONArray("examPaperList");		
					if(examPaperList!=null&&examPaperList.length()>0){
						for(int i=0;i<examPaperList.length();i++){
							JSONObject object = examPaperList.getJSONObject(i);
							// optString gives an empty string for any missing field, so partial
							// entries are still added.
							String id = object.optString("id");
							String title = object.optString("title");
							String remark = object.optString("remark");
							
							Zuoye zy=new Zuoye();
							zy.id=id;
							zy.title=title;
							zy.note=remark;

							zuoYelist.add(zy);
						}
					}					
				} else {
					// An error reply on page 1 also empties the list, so the empty-state panel
					// appears along with the server's message.
					if(page==1){
						zuoYelist.clear();
					}
					ToastUtils.showShort(mContext, message);
				}
		
				// Exactly one of the list and the empty panel ends up visible.
				if(zuoYelist!=null&&zuoYelist.size()>0){
					zuoye_list.setVisibility(View.VISIBLE);
					no_data_rl.setVisibility(View.GONE);
				}else{
					zuoye_list.setVisibility(View.GONE);
					no_data_rl.setVisibility(View.VISIBLE);
				}
				adapter.setZuoYelist(zuoYelist);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Tab按钮监听
	 */
	protected class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				page=1;
				status="1";
				loadData();
				// Both views are hidden while the new status loads. onAfterUIRun shows one of them
				// again.
				zuoye_list.setVisibility(View.GONE);
				no_data_rl.setVisibility(View.GONE);
				
				tab1.setTextColor(selectedColor);
				tab2.setTextColor(unSelectedColor);
				cursor_1.setVisibility(View.VISIBLE);
				cursor_2.setVisibility(View.INVISIBLE);
				
				break;
			case 1:
				page=1;
				status="2";
				loadData();
				zuoye_list.setVisibility(View.GONE);
				no_data_rl.setVisibility(View.GONE);
				
				tab2.setTextColor(selectedColor);
				tab1.setTextColor(unSelectedColor);
				cursor_1.setVisibility(View.INVISIBLE);
				cursor_2.setVisibility(View.VISIBLE);
				break;			

			default:
				break;
			}
		}
	}
	
}
