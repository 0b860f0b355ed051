/*
 * Shows a teacher's exam papers, loaded from a server ten at a time, with two tabs that switch a
 * status filter between "1" and "2". Each load wraps a JSON body in an envelope with a timestamp
 * and a token and hands it to exchangeBase. The reply comes back through onAfterUIRun and is
 * sorted by its action string. The fields page and status are shared across the class: resume and
 * tab clicks set page to 1, and a footer pull raises it. The reply handler clears the list only on
 * page 1, so later pages are appended. A row's collect button sends an add-favorite request and
 * disables that button when the request succeeds.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ShiJuanManageAdapter;
import com.pribelio.ebag.teacher.bean.ShiJuan;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShijuanManageActivity extends BaseActivity{
	
	private String subjectType;
	private String grade;
	protected ImageView cursor_1;
	protected ImageView cursor_2;
	protected TextView tab1, tab2;
	private Button collectBtn;

	/**
	 * This is the 1-based page number sent to the server. It is reset to 1 on resume and on a tab
	 * click, and it goes up by one on each footer pull.
	 */
	private int page = 1;
	
	/**
	 * This is the filter sent as "status": "1" for the first tab and "2" for the second. Footer
	 * pulls and resume reuse whatever tab was last picked.
	 */
	private String status = "1";
	
	private ShiJuanManageAdapter adapter;
	private ListView shijuan_list;
	private PullToRefreshView pullRefresh;
	/**
	 * Rows pile up here across pages, and the same list is handed back to the adapter after every
	 * reply.
	 */
	private ArrayList<ShiJuan> shijuanlist;
	private ImageView add_img;
	private RelativeLayout no_data_rl;	
	protected int selectedColor;
	protected int unSelectedColor;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.shijuan_manage_layout;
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
		add_img = (ImageView) findViewById(R.id.add_img);
		shijuan_list = (ListView) findViewById(R.id.shijuan_list);
		pullRefresh = (PullToRefreshView) findViewById(R.id.pullRefresh);
		pullRefresh.mFooterView.setVisibility(View.GONE);
		no_data_rl = (RelativeLayout) findViewById(R.id.no_data_rl);
	}

	@Override
	protected void bindEvents() {
		tab1.setOnClickListener(new MyOnClickListener(0));
		tab2.setOnClickListener(new MyOnClickListener(1));
		add_img.setOnClickListener(new mOnClickListener());
		shijuan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				BasicNameValuePair param1 = new BasicNameValuePair("flag", "shijuan");
				// The position indexes shijuanlist directly, which works because that same list is
				// what the adapter is given.
				BasicNameValuePair param2 = new BasicNameValuePair("id", String.valueOf(shijuanlist.get(position).id));
				BasicNameValuePair param3 = new BasicNameValuePair("title",shijuanlist.get(position).title);
				IntentUtils.start_activity(mContext, TaskDetailActivity.class,param1, param2, param3);
			}
		});
		pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The page is raised before the request, so the reply sees a page other than 1 and
				// appends its rows instead of clearing the list.
				page++;
				loadData(status);
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Going back to page 1 on every resume makes the reply handler clear the list. Coming back
		// from the detail or create screen then reloads fresh rows instead of adding duplicates.
		page = 1;
		loadData(status);
	}

	@Override
	protected void initDatas() {
		setTitle("试卷管理");
		subjectType = getIntent().getStringExtra("subjectType");
		grade = getIntent().getStringExtra("grade");
		shijuanlist = new ArrayList<ShiJuan>();
		adapter = new ShiJuanManageAdapter(mContext, new mOnClickListener());
		shijuan_list.setAdapter(adapter);
		
	}

	/**
	 * The status parameter hides the field of the same name, and callers pass that field in. The
	 * inner body is turned into a string before it goes into the envelope, so the server gets it
	 * as JSON text. For page 2 with status "2", body is
	 * {"pageSize":10,"page":2,"status":"2","type":"1",...}. Any exception is only printed, so no
	 * reply arrives and the view stays as it is.
	 */
	private void loadData(String status) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("pageSize", 10);
			json.put("page", page);
			json.put("status", status);
			json.put("type", "1");
			json.put("subjectType", subjectType);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/exam/searchMyExamPaperList");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("PAPER_LIST");
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The id comes from the tapped button's tag. The request carries that id with type "paper".
	 * The button is attached as otherParameter, so the reply handler updates the button that was
	 * tapped.
	 */
	private void collectShiJuan(String id){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("value", id);
			json.put("type", "paper");
			
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/favorit/addFavorit");
			exchangeBean.setAction("ADD_FAVORIT");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setRequestType("2");
			exchangeBean.setOtherParameter(collectBtn);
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
		// A reply with no content is ignored, so the footer and the list are left as they were.
		if (null != exchangebean && null != exchangebean.callBackContent) {
			if (exchangebean.getAction().equals("PAPER_LIST")) {
				// The footer refresh is ended before the code is checked, so it stops on error
				// codes and on parse failures too.
				pullRefresh.onFooterRefreshComplete();
				pullRefresh.mFooterView.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if(code.equals("200")){
						// Page 1 replaces the list and later pages add to it. For example, resume
						// loads 10 rows; a footer pull asks for page 2, and its 10 rows make 20.
						if(page == 1){
							shijuanlist.clear();
						}
						String body = jsonObject.getString("body");
						JSONObject object = new JSONObject(body);
						JSONArray examPaperList = object.optJSONArray("examPaperList");
						// A missing or empty array adds nothing. On page 1 that leaves the list
						// empty, so the empty view is shown.
						if(examPaperList != null && examPaperList.length() > 0){
							for(int i = 0; i< examPaperList.length(); i++){
								JSONObject obj = examPaperList.getJSONObject(i);
								// A missing id becomes 0 and a missing text field becomes "".
								int id = obj.optInt("id");
								String title = obj.optString("title");
								String remark = obj.optString("remark");
								String isFavorite = obj.optString("isFavorite");
								ShiJuan sj = new ShiJuan();
								sj.id = id;
								sj.title = title;
								sj.note = remark;
								sj.isFavorite = isFavorite;
								shijuanlist.add(sj);
							}
						}
					}else{
						// On an error code the list is left untouched, but visibility and the
						// adapter are still refreshed below.
						ToastUtils.showShort(mContext, message);
					}
					
					if (null != shijuanlist && shijuanlist.size() > 0) {
						shijuan_list.setVisibility(View.VISIBLE);
						no_data_rl.setVisibility(View.GONE);
					} else {
						shijuan_list.setVisibility(View.GONE);
						no_data_rl.setVisibility(View.VISIBLE);
					}
					adapter.setShijuanlist(shijuanlist);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(exchangebean.getAction().equals("ADD_FAVORIT")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					// ExchangeBase returns a clone; the tapped button travels in otherParameter.
					Button button = (Button) exchangebean.getOtherParameter();
					// On success the button is relabelled and disabled so it can't add the same
					// paper twice. On an error code only a toast is shown.
					if(code.equals("200")){
						button.setText("已收藏");
						button.setEnabled(false);
						button.setBackgroundResource(R.drawable.gray_selector);
						ToastUtils.showShort(mContext, "收藏成功");
					}else{
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The index is fixed when the listener is built, 0 for tab1 and 1 for tab2, and it picks the
	 * status used by the reload.
	 */
	protected class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			int position_two = index;
			switch (position_two) {
			case 0:
				page = 1;
				status = "1";
				loadData(status);
				// Both the list and the empty view are hidden until the reply decides which one to
				// show.
				shijuan_list.setVisibility(View.GONE);
				no_data_rl.setVisibility(View.GONE);
				tab1.setTextColor(selectedColor);
				tab2.setTextColor(unSelectedColor);
				cursor_1.setVisibility(View.VISIBLE);
				cursor_2.setVisibility(View.INVISIBLE);
				break;
				
			case 1:
				page = 1;
				status = "2";
				loadData(status);
				shijuan_list.setVisibility(View.GONE);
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
	
	
	/**
	 * One class handles the add image and the per-row collect buttons that the adapter wires up,
	 * and it tells them apart by view id.
	 */
	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.collect_btn:
				// The button is stored before the request, because collectShiJuan reads this field
				// to attach it to the request.
				collectBtn = (Button) v;
				collectShiJuan(v.getTag().toString());
				break;
			case R.id.add_img:
				BasicNameValuePair param1 = new BasicNameValuePair("flag", "shijuan");
				BasicNameValuePair param2 = new BasicNameValuePair("subjectType", subjectType);
				BasicNameValuePair param3 = new BasicNameValuePair("grade", grade);
				IntentUtils.start_activity(mContext, CreateTaskActivity.class,param1, param2, param3);
				break;

			default:
				break;
			}
		}
		
	}
}
