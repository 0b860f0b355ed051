/*
 * Shows one month's income and expenditure as two labels and a round progress bar, starting from
 * the current month. initViews sets the month and title and registers MonthChangeReceiver for two
 * local broadcasts, and onDestroy unregisters it, so those two calls must stay paired. initDatas
 * posts the month through the app-wide Volley queue, and parse fills the labels and bar from the
 * reply. Later broadcasts change the title or the label amounts in place without sending a new
 * request.
 */
package com.pribelio.ebag.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.YunCion;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.RoundProgressBar;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YunCionStatsMonthFragment extends BaseFragment {

	private static final String TAG = YunCionStatsMonthFragment.class.getSimpleName();
	private TextView mTv_cion_income,mTv_cion_expend;
	private RoundProgressBar mProgressBar;
	private int mMonth;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_yuncionstats;
	}

	@Override
	protected void initViews(View v) {

		// Date.getMonth() counts from 0, so adding 1 gives 1 to 12 for both the title and the
		// request.
		mMonth = new Date().getMonth()+1;
		mTv_cion_income = (TextView)v.findViewById(R.id.tv_income);
		mTv_cion_expend = (TextView)v.findViewById(R.id.tv_expend);
		mTv_cion_income.setTextColor(0x3cffffff);
		mTv_cion_expend.setTextColor(0x3cffffff);
		mProgressBar = (RoundProgressBar)v.findViewById(R.id.progress);
		// The title is the month number followed by a fixed suffix, and the receiver rebuilds it
		// the same way.
		mProgressBar.setTitle(mMonth+"月收支");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pribelio.ebag.MONTH_CHANGE");
		intentFilter.addAction("com.pribelio.ebag.MONTH_DETAIL");
		// Registered with LocalBroadcastManager, so only broadcasts sent within this app through
		// that manager reach it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(MonthChangeReceiver,intentFilter);
	}
	
	@Override
	protected void bindEvents() {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must pass the same receiver instance that initViews registered.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(MonthChangeReceiver);
	}

	@Override
	protected void initDatas() {
	try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject postData = new JSONObject();
			postData.put("millis", System.currentTimeMillis());
			postData.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject body = new JSONObject();
			// Unlike YunCionStatsFragment, this body carries the month.
			body.put("month", mMonth);
			postData.put("body", body.toString());
			// log only the body so the token stays out of the log
			LogApi.d(TAG, "yue request - >" +body.toString());
			JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.portal.example/ebag-portal/services/currency/getCurrencyLaundryList", postData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogApi.d(TAG, "yue response - >" + response.toString());
					parse(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					Log.e("TAG", error.getMessage(), error);
				}
			}) {
				public Map<String, String> getHeaders() {
					HashMap headers = new HashMap();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};
			requestQueue.add(jsonObjectRequest);
	}catch(JSONException e){
			e.printStackTrace();
		}
	}




	/**
	 * Decodes the doubly encoded body into YunCion and shows expenditure as a share of |income| +
	 * |expend|: income 50 and expend 150 give all 200 and progress 150*100/200 = 75; a non-"200"
	 * code shows message as a toast.
	 */
	private void parse(JSONObject response){
		String code=response.optString("code");
		String message=response.optString("message");
		if("200".equals(code)){
			String body=response.optString("body");
			Gson gson=new Gson();
			Type type=new TypeToken<YunCion>(){}.getType();
			YunCion bean=gson.fromJson(body,type);
			int expend = bean.getExpend();
			int income = bean.getIncome();
			int all = Math.abs(income)+Math.abs(expend);
			mTv_cion_expend.setText(expend+" YB");
			mTv_cion_income.setText(income+" YB");
			// Checking expend first keeps all from being 0 in the division, since a non-zero
			// expend makes all at least |expend|.
			if(expend == 0)
				mProgressBar.setProgress(0);
			else
				mProgressBar.setProgress(Math.abs(expend)*100/all);
		}else{
			ToastUtils.showShort(mContext, message);
		}
	}

	// updates the title on month change and the amounts on month detail broadcasts
	private final BroadcastReceiver MonthChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A month change only updates the title; the labels and bar keep their values until a
			// detail broadcast or a new request replaces them.
			if("com.pribelio.ebag.MONTH_CHANGE".equals(action))
			{
				int month = intent.getIntExtra("month", -1);
				if(month != -1)
					mProgressBar.changeTitle(month+"月收支");;
			}
			else if("com.pribelio.ebag.MONTH_DETAIL".equals(action))
			{
				// -1 marks an absent extra, so a genuine amount of -1 is ignored; the progress bar
				// is not recalculated here.
				int expend = intent.getIntExtra("expend", -1);
				int income = intent.getIntExtra("income", -1);
				if(expend != -1)
					mTv_cion_expend.setText(expend+" YB");
				if(income != -1)
					mTv_cion_income.setText(income+" YB");
			}
		}
	};
}
