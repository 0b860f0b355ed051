/*
 * Shows the signed-in teacher's own questions as a list, loaded ten at a time from a remote
 * service, and lets each row be opened to the public, deleted or added to and removed from
 * favourites. Every request is built the same way: an envelope with millis, token and a body
 * serialized to a string. Each request is handed to the inherited exchangeBase with an action tag,
 * and onAfterUIRun branches on that tag to handle the reply. The fields page and refreshState
 * carry paging state between loadData and the reply handler. openBtn and collectBtn remember which
 * row button started an open or favourite request, so its reply can update that button.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ShiTiListAdapter;
import com.pribelio.ebag.teacher.bean.ShiTi;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiTiListActivity extends BaseActivity{
	/**
	 * Backing list shared with the adapter; a successful reply for page 1 clears it, and replies
	 * for later pages append to it.
	 */
	private ArrayList<ShiTi> slist;
	private ListView shiti_list;
	private ShiTiListAdapter adapter;
	/**
	 * Next page to request; it is reset to 1 on resume, on header refresh and after a delete, and
	 * it advances after each successful list reply.
	 */
	private int page = 1;
	/**
	 * Row button of the last open request; the OPEN_QUESTION reply reads its tag as the question
	 * id, so a second tap before the reply retargets it.
	 */
	private Button openBtn;
	/**
	 * Row button of the last favourite tap; it is also attached to the request, so the reply uses
	 * the button captured when the request was sent.
	 */
	private Button collectBtn;
	private TextView tv_add;
	private RelativeLayout no_data_rl;
	private PullToRefreshView pullRefresh;
	/**
	 * 1第一次加载刷新，2滑动刷新
	 */
	private int refreshState = 1;
	@Override
	protected int getInflateLayoutId() {
		return R.layout.shiti_list_layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 every time the activity comes to the foreground, including on return
		// from the create screen started by tv_add.
		page = 1;
		loadData();
	}
	
	@Override
	protected void initViews() {
		no_data_rl = (RelativeLayout) findViewById(R.id.no_data_rl);
		tv_add = (TextView) findViewById(R.id.tv_release);
		shiti_list = (ListView) findViewById(R.id.listview);
		pullRefresh = (PullToRefreshView) findViewById(R.id.pullRefresh);
		// The footer starts hidden, and onAfterUIRun hides it again after each footer refresh.
		pullRefresh.mFooterView.setVisibility(View.GONE);
	}

	@Override
	protected void bindEvents() {
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.start_activity(mContext,CreataShiTiActivity.class);
			}
		});
		pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 1;
				// refreshState 1 tells onAfterUIRun to finish the header animation rather than the
				// footer one.
				refreshState = 1;
				loadData();
			}
		});
		pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// page is not touched here because it already points one past the last loaded
				// page.
				refreshState = 2;
				loadData();
			}
		});
	}

	
	@Override
	protected void initDatas() {
		setTitle("试题列表");
		slist = new ArrayList<ShiTi>();
		// One listener instance serves every row button and dispatches by view id; the buttons
		// carry their question id, or the analysis layout, as tags.
		adapter = new ShiTiListAdapter(mContext,slist,new mOnClickListener());
		shiti_list.setAdapter(adapter);
	}
	@Override
	protected boolean setImmersionType() {
		return false;
	}
	
	
	private void loadData(){
		// The dialog is closed in the MY_QUESTION branch of onAfterUIRun, or below if building the
		// request throws.
		DialogTools.showWaittingDialog(mContext);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			
			JSONObject json = new JSONObject();
			// The page size of 10 must match the 10 used in the "no more data" check in
			// onAfterUIRun.
			json.put("pageSize", "10");
			json.put("page", ""+page);
			
			// The body is nested as a JSON string, not as an object, in every request here.
			jsonObject.put("body", json.toString());
			
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://service.example/portal/services/question/searchMyQuestion");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("MY_QUESTION");
			// The request type is set on the shared exchangeBase before each start, so every
			// request sets it again.
			exchangeBase.setRequestType("2");
			exchangeBase.start(this,exchangeBean);
		} catch (Exception e) {
			DialogTools.closeWaittingDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a question without a waiting dialog; the reply updates openBtn, which the click
	 * handler must set before calling this.
	 */
	private void openQuestion(int questionId){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			
			JSONObject json = new JSONObject();
			json.put("questionId", questionId);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://service.example/portal/services/question/updateQuestionToOpen");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("OPEN_QUESTION");
			exchangeBase.setRequestType("2");
			exchangeBase.start(this,exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On success the reply handler reloads from page 1 instead of removing the row locally.
	 */
	private void deleteQuestion(int questionId){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			
			JSONObject json = new JSONObject();
			json.put("questionId", questionId);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://service.example/portal/services/question/deleteQuestion");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("DELETE_QUESTION");
			exchangeBase.setRequestType("2");
			exchangeBase.start(this,exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 收藏试题
	 * @param id
	 */
	private void addFavorite(int id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token",
					StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject json = new JSONObject();
			// The favourite body uses "value" for the question id and a fixed "question" type; the
			// cancel request below uses the same shape.
			json.put("value", id);
			json.put("type", "question");
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://service.example/portal/services/favorit/addFavorit");

			exchangeBean.setAction("ADD_FAVORIT");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setRequestType("2");
			exchangeBean.setOtherParameter(collectBtn);
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 取消收藏
	 * @param id
	 */
	private void cancelFavorite(int id){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token",StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("value", id);
			json.put("type", "question");
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://service.example/portal/services/favorit/deleteFavoritByUserAndRef");
			exchangeBean.setAction("DELETE_FAVORIT");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setRequestType("2");
			exchangeBean.setOtherParameter(collectBtn);
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		// This runs for every action, not only list loads, and refreshState keeps the value of the
		// last list refresh.
		if(refreshState == 1){
			pullRefresh.onHeaderRefreshComplete();
		}else if(refreshState ==2){
			pullRefresh.onFooterRefreshComplete();
			pullRefresh.mFooterView.setVisibility(View.GONE);
		}
		if (exchangebean != null && exchangebean.callBackContent != null) {
			if (exchangebean.getAction().equals("MY_QUESTION")) {
				DialogTools.closeWaittingDialog();
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if(code.equals("200")){// 请求处理成功
						// Page 1 replaces the list and later pages append, e.g. page 1 gives 10
						// items and page 2 gives 5, for 15 in all.
						if(page == 1){
							slist.clear();
						}
						String body = jsonObject.optString("body");
						JSONObject json = new JSONObject(body);
						JSONArray questionList = json.optJSONArray("questionList");
						// A missing or empty questionList adds nothing; on page 1 this leaves the
						// list empty and shows no_data_rl.
						if(questionList != null && questionList.length() > 0){
							for(int i = 0 ;i < questionList.length();i++){
								JSONObject object = questionList.getJSONObject(i);
								int id = object.optInt("id");
								String isOpen = object.optString("isOpen");
								String content = object.optString("content");
								String analytical = object.optString("analytical");
								String right_answer = object.optString("rightAnswer");
								String isFavorite = object.optString("isFavorite");
								ShiTi st = new ShiTi();
								st.id = id;
								st.isOpen = isOpen;
								st.topic = content;
								st.analytical = analytical;
								st.rightAnswer = right_answer;
								st.isCollect = isFavorite;
								slist.add(st);
							}
						}
						if(slist !=null && slist.size()>0){
							shiti_list.setVisibility(View.VISIBLE);
							no_data_rl.setVisibility(View.GONE);
						}else{
							shiti_list.setVisibility(View.GONE);
							no_data_rl.setVisibility(View.VISIBLE);
						}
						adapter.setSlist(slist);
						adapter.notifyDataSetChanged();
						// page still holds the page just loaded. Example: after page 2 the list
						// holds 15 items, and 15 < 2*10, so the toast shows. With exactly 20 items
						// there is no toast yet; the next pull asks for page 3, gets nothing, and
						// 20 < 30 triggers it. An empty list never shows it.
						if(refreshState == 2 && adapter.getCount() < (page*10) && adapter.getCount()!=0){
							ToastUtils.showShort(mContext, "已经没有更多数据了");
						}
						// Advances even when the reply held no items, so each further footer pull
						// asks for a higher page.
						page++;
					}else{
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}else if(exchangebean.getAction().equals("OPEN_QUESTION")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if(code.equals("200")){// 请求处理成功
						// The button is updated directly and the adapter is not notified; the loop
						// keeps the matching ShiTi in step with the button.
						openBtn.setText("已公开");
						openBtn.setEnabled(false);
						openBtn.setBackgroundResource(R.drawable.gray_selector);
						for (ShiTi st : slist) {
							// The tag is unboxed to int for the comparison, so it must be a
							// non-null Integer.
							if (st.id == (Integer) openBtn.getTag()) {
								st.isOpen = "Y";
							}
						}
					}else{
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(exchangebean.getAction().equals("DELETE_QUESTION")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if(code.equals("200")){// 请求处理成功
						// A successful delete reloads the first page and leaves refreshState as it
						// was.
						page = 1;
						loadData();
					}else{
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}else if(exchangebean.getAction().equals("ADD_FAVORIT")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if (code.equals("200")) {// 请求处理成功
						((Button) exchangebean.getOtherParameter()).setText("取消收藏");
						for (ShiTi st : slist) {
							if (st.id == (Integer) ((Button) exchangebean.getOtherParameter()).getTag()) {
								// Marks the matching ShiTi as favourited by comparing against the
								// tag of the button that sent the request.
								st.isCollect = "Y";
							}
						}
						ToastUtils.showShort(mContext, "收藏成功！");
					} else {
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(exchangebean.getAction().equals("DELETE_FAVORIT")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if (code.equals("200")) {// 请求处理成功
						((Button) exchangebean.getOtherParameter()).setText("收藏试题");
						for (ShiTi st : slist) {
							if (st.id == (Integer) ((Button) exchangebean.getOtherParameter()).getTag()) {
								st.isCollect = "N";
							}
						}
						ToastUtils.showShort(mContext, "取消收藏成功！");
					} else {
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * One handler for all row buttons; each case casts the tag of the clicked view to the type it
	 * stores.
	 */
	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.check_parsing_btn:
				// For this button the tag holds the analysis layout of its row, and each tap
				// toggles that layout's visibility and the button label.
				LinearLayout layout_parsing_answer = (LinearLayout)v.getTag();
				Button btn = (Button)v;
				if(layout_parsing_answer.getVisibility() == View.VISIBLE){
					layout_parsing_answer.setVisibility(View.GONE);
					btn.setText("查看解析");
				}else{
					layout_parsing_answer.setVisibility(View.VISIBLE);
					btn.setText("隐藏解析");
				}
				break;
			case R.id.open_btn:
				// Opening goes ahead at once, without the confirmation dialog that delete and
				// collect use.
				final int openId = (Integer)v.getTag();
				openBtn = (Button)v;
				openQuestion(openId);
				break;
			case R.id.delete_btn:
				// Declared final so the dialog's inner listener can capture it.
				final int deleteId =(Integer)v.getTag();
				final MaterialDialog choiceDialog_delete = new MaterialDialog(ShiTiListActivity.this);
				choiceDialog_delete.setMessage("是否删除该试题");
				choiceDialog_delete.setPositiveButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceDialog_delete.dismiss();
						deleteQuestion(deleteId);
					}
				});
				choiceDialog_delete.setNegativeButton("取消",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceDialog_delete.dismiss();
					}
				});
				choiceDialog_delete.show();
				break;
			case R.id.collect_btn:
				final int id =(Integer)v.getTag();
				collectBtn = (Button)v;
				// The label is read before the dialog opens, and that value decides both the
				// prompt and whether add or cancel runs on confirm.
				final String btn_text = collectBtn.getText().toString();
				final MaterialDialog choiceDialog = new MaterialDialog(ShiTiListActivity.this);
				
				if("收藏试题".equals(btn_text)){
					choiceDialog.setMessage("是否收藏该试题");
				}else{
					choiceDialog.setMessage("是否取消收藏该试题");
				}
				choiceDialog.setPositiveButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceDialog.dismiss();
						if("收藏试题".equals(btn_text)){
							// Both calls use collectBtn, which still refers to this button unless
							// another collect button is tapped before confirming.
							addFavorite(id);
						}else{
							cancelFavorite(id);
						}
					}
				});
				choiceDialog.setNegativeButton("取消",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceDialog.dismiss();
					}
				});
				choiceDialog.show();
				break;
			default:
				break;
			}
		}
	}
}
