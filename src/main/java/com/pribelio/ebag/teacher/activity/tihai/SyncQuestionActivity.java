/*
 * Shows one page of questions for a catalog and lets the user change each question's favorite
 * state or show its explanation. initDatas takes the title and catalog id from the Intent, shows a
 * wait dialog and posts a search. parse fills TiHaiAdapter from the reply's questionList, or
 * switches to the no-data view. A favorite tap stores the row and the button, toggleFavorite sends
 * both along with the request through ExchangeBean, and onAfterUIRun reads them back to update
 * that row and its label.
 */
package com.pribelio.ebag.teacher.activity.tihai;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.tihai.TiHaiAdapter;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步教材
 *
 */
public class SyncQuestionActivity extends BaseActivity {
	private TextView 	 mTv_title;
	private ListView	 mListView;
	private TiHaiAdapter mTiHaiAdapter;
	private RelativeLayout mLayout_no_data;
	@Override
	protected int getInflateLayoutId() {
		return R.layout.activity_sync_question;
	}

	@Override
	protected void initViews() {
		mTv_title 	  = (TextView) findViewById(R.id.title_text);
		mListView 	  = (ListView)findViewById(R.id.listview);
		mLayout_no_data = (RelativeLayout) findViewById(R.id.no_data_rl);
		mTiHaiAdapter = new TiHaiAdapter(mContext,new mOnClickListener());
		mListView.setAdapter(mTiHaiAdapter);
	}
	/**
	 * Row index and button of the last favorite tap; toggleFavorite reads both and packs them into
	 * the request, so the reply updates the row that was tapped.
	 */
	private Integer btn_position;
	private Button	collectBtn;
	/**
	 * The button's current text picks the endpoint: 收藏 adds a favorite, any other text removes it.
	 * The body names the question id with type "question", and any exception is only printed.
	 */
	private void toggleFavorite(int id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance()
					.getJsonToken(mContext));
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("value", id);
			jsonBody.put("type", "question");
			jsonObject.put("body", jsonBody.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			if("收藏".equals(collectBtn.getText())){
				exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/favorit/addFavorit");
			}else{
				exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/favorit/deleteFavoritByUserAndRef");
			}
			exchangeBean.setAction("FAVORIT");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setRequestType("2");
			exchangeBean.setOtherParameter(new Object[]{btn_position, collectBtn});
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		if (exchangebean.getAction().equals("FAVORIT")) {
			// ExchangeBase returns a clone; the tapped row travels in otherParameter.
			Object[] sent = (Object[]) exchangebean.getOtherParameter();
			Integer position = (Integer) sent[0];
			Button button = (Button) sent[1];
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(exchangebean.callBackContent);
				String code = jsonObj.optString("code");
				String message = jsonObj.optString("message");
				if (code.equals("200")) {
					if("收藏".equals(button.getText())){
						mTiHaiAdapter.getList().get(position).setIsFavorite("Y");
						button.setText("取消收藏");
						ToastUtils.showShort(mContext,"收藏成功");
					}else{
						mTiHaiAdapter.getList().get(position).setIsFavorite("N");
						button.setText("收藏");
						ToastUtils.showShort(mContext,"取消收藏成功");
					}
				} else {
					ToastUtils.showShort(mContext, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void bindEvents() {
		
	}

	@Override
	protected void initDatas() {
		Intent intent=getIntent();
		String title=intent.getStringExtra("title");	
		mTv_title.setText(title);
		// A missing id becomes -1 and is still sent to the server.
		int catalogId=intent.getIntExtra("id",-1);
		// The dialog is closed in both listeners and when building the request fails.
		DialogTools.showWaittingDialog(mContext);
		loadData(catalogId);
	}
	/**
	 * Always requests page 1 with 10 items and questionDataType 2; no further pages are loaded.
	 */
	private void loadData(int id) {
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));

			JSONObject json_obj = new JSONObject();
			json_obj.put("catalogId",id);
			json_obj.put("page",1);
			json_obj.put("pageSize",10);
			json_obj.put("questionDataType",2);
			jsonObject.put("body", json_obj.toString());
			// the token stays out of the log
			LogApi.d(TAG, "request ->"+json_obj.toString());
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://www.portal.example/ebag-portal/services/question/searchQuestion",
					jsonObject,
					mOnListenerSuccess(), mOnListenerError()) {

				/**
				 * Passing some request headers
				 */
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};

			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			DialogTools.closeWaittingDialog();
			e.printStackTrace();
		}
	}
	private Response.Listener<JSONObject> mOnListenerSuccess() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response -> " + response.toString());
				DialogTools.closeWaittingDialog();
				parse(response);
			}
		};
	}

	private Response.ErrorListener mOnListenerError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogTools.closeWaittingDialog();
				Log.e(TAG, error.getMessage(), error);
			}
		};
	}

	/**
	 * The body is a JSON string whose questionList Gson decodes into Question objects. A null or
	 * empty list hides the list and shows the no-data layout. A code other than 200 only shows a
	 * try-again toast.
	 */
	private void parse(JSONObject response) {
		String code=response.optString("code");
		String body=response.optString("body");
		if("200".equals(code)){
			Gson gson=new Gson();
			Type type=new TypeToken<ArrayList<Question>>(){}.getType();
			try {
				JSONObject jsonObject=new JSONObject(body);
				String list=jsonObject.optString("questionList");
				ArrayList<Question> qlist =gson.fromJson(list,type);
				if(qlist!=null&&qlist.size()>0){
					mTiHaiAdapter.setSlist(qlist);
					mTiHaiAdapter.notifyDataSetChanged();
				}else{
					mListView.setVisibility(View.GONE);
					mLayout_no_data.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			ToastUtils.showShort(mContext, "请稍后重试");
		}
	}
	@Override
	protected boolean setImmersionType() {
		return false;
	}
	/**
	 * collect_btn carries its row index as an Integer tag; check_parsing_btn carries the
	 * explanation layout as its tag, and its text decides whether that layout is shown or hidden.
	 */
	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//收藏
			case R.id.collect_btn:
				// The tag is unboxed to int; a tag that is not an Integer throws here.
				btn_position=(int) v.getTag();
				int id=mTiHaiAdapter.getList().get(btn_position).getId();
				collectBtn=(Button) v;
				toggleFavorite(id);
				break;
			//查看解析
			case R.id.check_parsing_btn:
				Button btn=(Button) v;
				RelativeLayout layoutParsing=(RelativeLayout) v.getTag();
				String text=btn.getText().toString();
				if("查看解析".equals(text)){
					btn.setText("隐藏解析");
					layoutParsing.setVisibility(View.VISIBLE);
				}else{
					btn.setText("查看解析");
					layoutParsing.setVisibility(View.GONE);
				}
				break;
			}
		}	
	}
}
