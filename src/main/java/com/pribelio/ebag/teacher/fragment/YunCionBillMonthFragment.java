/*
 * Shows one month's coin ledger as a list. initViews reads the month from the fragment arguments
 * under "id" and attaches an adapter backed by mList. initDatas then posts that month to the
 * server through the app-wide Volley queue. The response callback hands the JSON to parse, which
 * decodes it into a YunCion, appends its entries to mList and refreshes the adapter, or swaps the
 * list for the empty-state text when there are none. parse depends on the adapter and views that
 * initViews sets up.
 */
package com.pribelio.ebag.teacher.fragment;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.pribelio.ebag.teacher.bean.YunCionItem;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YunCionBillMonthFragment extends BaseFragment {

	private static final String TAG = YunCionBillMonthFragment.class.getSimpleName();
	private ListView mListView;
	private Adapter mAdapter;
	/**
	 * Shared between parse, which appends to it, and the adapter, which reads it; it is never
	 * cleared, so each successful parse adds to the rows already shown.
	 */
	private ArrayList<YunCionItem> mList=new ArrayList<>();
	private TextView mTv_empty;
	private int mMonth;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_yuncionbill;
	}
	
	@Override
	protected void initViews(View v) {
		mListView = (ListView) v.findViewById(R.id.listView);
		mTv_empty = (TextView) v.findViewById(R.id.tv_empty);
		// Month sent to the server; getArguments() must be non-null, and an absent "id" yields 0.
		mMonth = getArguments().getInt("id");
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void bindEvents() {
		
	}
	
	@Override
	protected void initDatas() {
		try {


			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject postData = new JSONObject();
			// The request wraps a timestamp, the stored token and the body, and the body is put as
			// a JSON string rather than a nested object, so the server receives e.g.
			// "{\"month\":3}" as text.
			postData.put("millis", System.currentTimeMillis());
			postData.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject body = new JSONObject();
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
				// Adds JSON Accept and Content-Type headers to the POST that Volley sends with
				// postData as its body.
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


	private void parse(JSONObject response) {
		// optString yields an empty string for a missing key, so a response without "code" takes
		// the toast branch.
		String code=response.optString("code");
		String message=response.optString("message");
		if("200".equals(code)){
			String body=response.optString("body");
			Gson gson=new Gson();
			Type type=new TypeToken<YunCion>(){}.getType();
			// The body field is itself a JSON string, so it is decoded a second time here into the
			// YunCion bean.
			YunCion bean=gson.fromJson(body,type);
			ArrayList<YunCionItem> yuncionItemList=bean.getList();
			// A null or empty list hides the ListView and shows tv_empty instead; a non-empty one
			// is appended and the adapter notified.
			if (yuncionItemList != null && yuncionItemList.size() > 0) {
				mList.addAll(yuncionItemList);
				mAdapter.notifyDataSetChanged();
			}else {
				mListView.setVisibility(View.GONE);
				mTv_empty.setVisibility(View.VISIBLE);
			}
		}else{
			ToastUtils.showShort(mContext, message);
		}
	}


	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Both branches give mList.size(), so an empty list simply yields 0 rows.
			return mList.size() > 0 ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.size() > 0 ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_yuncion_layout, null);
				holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.iv_cion = (ImageView) convertView.findViewById(R.id.iv_cion);
				// Keeps the icon the layout inflates with, taken before any row changes it, so a
				// recycled row can restore it later.
				holder.defaultCion = holder.iv_cion.getDrawable();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Shows characters 5 to 9 of createDate, so the string must be at least 10 characters
			// long or substring throws.
			holder.tv_remark.setText(mList.get(position).getCreateDate().substring(5,10));

			holder.tv_count.setText(mList.get(position).getCount()+"");
			// Positive counts get the yellow coin, while zero or negative counts get back the
			// layout's default icon; the reset matters because convertView may still hold the
			// yellow one from an earlier row.
			if (mList.get(position).getCount()>0){
				holder.iv_cion.setImageResource(R.drawable.icon_yun_cion_yellow);
			} else {
				holder.iv_cion.setImageDrawable(holder.defaultCion);
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's views and its default icon on the row view's tag so getView skips
	 * findViewById when a row is reused.
	 */
	class ViewHolder {
		TextView tv_remark;
		TextView tv_count;
		ImageView iv_cion;
		Drawable defaultCion;
	}

}
