/*
 * Shows the questions of one paper and lets the teacher publish or delete it. initDatas reads
 * flag, id and title from the Intent and sets up the adapter and the class popup. loadData then
 * requests the question list through the inherited exchangeBase. loadData and deletePaper each tag
 * their request with an action string. onAfterUIRun uses that string to pick how to handle the
 * reply: fill the list, or close the screen after a successful delete.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.SJShiTiAdapter;
import com.pribelio.ebag.teacher.bean.ShiTi;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.ChooseClassPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity{
	/**
	 * Created in initDatas; the release button checks its class list and gives it the paper id
	 * before showing it.
	 */
	private ChooseClassPopupWindow chooseClassPopupWindow;
	private Button release_btn;
	private Button delete_btn;
	private TextView shijuan_title_text;
	private ListView listview;
	private SJShiTiAdapter shiTiAdapter;
	private String flag;
	private ArrayList<ShiTi> slist;
	private String title;
	/**
	 * Paper id from the Intent, sent as paperId when loading and as examPaperId when deleting.
	 */
	private String id;

	@Override
	protected boolean setImmersionType() {
		return true;
	}

	@Override
	protected int getInflateLayoutId() {
		return R.layout.shijuan_detail_layout;
	}

	@Override
	protected void initViews() {
		flag=getIntent().getStringExtra("flag");
		shijuan_title_text=(TextView) findViewById(R.id.shijuan_title_text);
		listview=(ListView) findViewById(R.id.listview);
		release_btn=(Button) findViewById(R.id.release_btn);
		delete_btn = (Button) findViewById(R.id.delete_btn);
	}

	@Override
	protected void bindEvents() {
		release_btn.setOnClickListener(new mOnClickListener());
		delete_btn.setOnClickListener(new mOnClickListener());
	}

	@Override
	protected void initDatas() {
		// flag must be present; a value other than zuoye or shijuan leaves the title as it was.
		if(flag.equals("zuoye")){
			TaskDetailActivity.this.setTitle("作业详情");
		}else if(flag.equals("shijuan")){
			TaskDetailActivity.this.setTitle("试卷详情");
		}
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		shijuan_title_text.setText(title);

		// slist starts empty here and is only appended to in onAfterUIRun.
		slist = new ArrayList<ShiTi>();
		shiTiAdapter = new SJShiTiAdapter(mContext);
		listview.setAdapter(shiTiAdapter);
		chooseClassPopupWindow=new ChooseClassPopupWindow(mContext);

		// Runs after the list and adapter are created, because onAfterUIRun writes to both.
		loadData();
	}

	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.release_btn://发布
					// An empty class list stops publishing with a toast; otherwise the popup gets
					// the paper id first and then opens at the bottom of the screen.
					if(chooseClassPopupWindow.getClassList().size()==0){
						ToastUtils.showShort(mContext,"没有可发布的班级");
					}else{
						chooseClassPopupWindow.setPaperId(id);
						chooseClassPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					}
					break;
				case R.id.delete_btn://删除
					// Sends the delete request, and its result arrives in onAfterUIRun under the
					// action DELETE_PAPER.
					deletePaper();
					break;
				default:
					break;
			}
		}
	}

	private void loadData(){
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("millis", System.currentTimeMillis());
			jsonParam.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject jsonBody = new JSONObject();
			jsonBody.put("paperId",id);
			// The parameters go as JSON text in body, inside an envelope with a timestamp and the
			// stored token.
			jsonParam.put("body", jsonBody.toString());

			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/exam/getStudentExamPaperDetail");
			exchangeBean.setPostContent(jsonParam.toString());
			// onAfterUIRun matches on this exact action string, so the two must change together.
			exchangeBean.setAction("STUDENT_EXAMPAPE_DETAIL");
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deletePaper(){
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("millis", System.currentTimeMillis());
			jsonParam.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("examPaperId",id);
			jsonParam.put("body", jsonBody.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/exam/deleteExamPaper");
			exchangeBean.setPostContent(jsonParam.toString());
			exchangeBean.setAction("DELETE_PAPER");
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		// Replies with no content are ignored; otherwise the action set when the request was built
		// picks the branch.
		if (exchangebean != null && exchangebean.callBackContent != null) {
			if (exchangebean.getAction().equals("STUDENT_EXAMPAPE_DETAIL")) {
				try {
					JSONObject json = new JSONObject(
							exchangebean.callBackContent);
					String code = json.optString("code");
					String desc = json.optString("message");
					if (code.equals("200")) {
						String bodyString = json.optString("body");
						JSONObject bodyJson = new JSONObject(bodyString);
						// optJSONArray gives null when questionList is missing or not an array;
						// then no rows are added, but the adapter is still refreshed.
						JSONArray array = bodyJson.optJSONArray("questionList");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject j = array.getJSONObject(i);
								// This local id shadows the field, which still holds the paper id
								// for publish and delete.
								int id = j.optInt("id");
								String topic = j.optString("content");
								ShiTi st = new ShiTi();
								st.id = id;
								st.topic = topic;
								slist.add(st);
							}
						}
						// The adapter receives the same slist reference and is told to redraw.
						shiTiAdapter.setShitiList(slist);
						shiTiAdapter.notifyDataSetChanged();
					}else{
						ToastUtils.showShort(mContext,desc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(exchangebean.getAction().equals("DELETE_PAPER")){
				try {
					JSONObject json = new JSONObject(
							exchangebean.callBackContent);
					String code = json.optString("code");
					String desc = json.optString("message");
					// On "200" the screen shows a toast and closes; any other code shows the
					// server's message and stays open.
					if (code.equals("200")) {
						ToastUtils.showShort(mContext,"删除成功");
						finish();
					}else{
						ToastUtils.showShort(mContext,desc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
