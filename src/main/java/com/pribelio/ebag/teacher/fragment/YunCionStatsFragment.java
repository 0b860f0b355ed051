/*
 * Shows income and expenditure totals as text and as a round progress bar. initDatas posts an
 * empty body to the server through the app-wide Volley queue. The response callback passes the
 * JSON to parse, which fills the two labels and sets the bar to expenditure's share of all
 * movement.
 */
package com.pribelio.ebag.teacher.fragment;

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
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.RoundProgressBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YunCionStatsFragment extends BaseFragment{

	private TextView mTv_cion_income,mTv_cion_expend;
	private RoundProgressBar mProgressBar;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_yuncionstats;
	}
	
	@Override
	protected void initViews(View v) {
		mTv_cion_income = (TextView)v.findViewById(R.id.tv_income);
		mTv_cion_expend = (TextView)v.findViewById(R.id.tv_expend);
		// ARGB 0x3cffffff is white at alpha 60 of 255, so both labels start faint.
		mTv_cion_income.setTextColor(0x3cffffff);
		mTv_cion_expend.setTextColor(0x3cffffff);
		mProgressBar = (RoundProgressBar)v.findViewById(R.id.progress);
		mProgressBar.setTitle("近期收支");
	}
	
	@Override
	protected void bindEvents() {
		
	}
	
	@Override
	protected void initDatas() {
		
	try {

			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject postData = new JSONObject();
			postData.put("millis", System.currentTimeMillis());
			postData.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject body = new JSONObject();
			// No month is set here, so the body is sent as the string "{}".
			postData.put("body", body.toString());
			JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.portal.example/ebag-portal/services/currency/getCurrencyLaundryList", postData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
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
	 * Reads code and message; any code other than the string "200", including a missing one read
	 * as empty, shows message as a toast instead.
	 */
	private void parse(JSONObject response) {
		String code=response.optString("code");
		String message=response.optString("message");
		if("200".equals(code)){
			String body=response.optString("body");
			Gson gson=new Gson();
			Type type=new TypeToken<YunCion>(){}.getType();
			YunCion yunCion=gson.fromJson(body,type);
			int expend = yunCion.getExpend();
			int income = yunCion.getIncome();
			// Absolute values are summed so a negative expenditure still counts toward the total;
			// for income 300 and expend -100, all is 400 and the bar shows 100*100/400 = 25.
			int all = Math.abs(income)+Math.abs(expend);
			mTv_cion_expend.setText(expend+" YB");
			mTv_cion_income.setText(income+" YB");
			// The zero check also guards the division: a non-zero expend makes all at least
			// |expend| and so never 0, while both being 0 would make all 0.
			if(expend == 0)
				mProgressBar.setProgress(0);
			else
				mProgressBar.setProgress(Math.abs(expend)*100/all);
		}else{
			ToastUtils.showShort(mContext, message);
		}
	}
}
