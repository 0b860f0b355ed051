/*
 * Shows a class's announcements and notices in a pull-to-refresh list. The list is seeded from
 * data passed in the launching Intent, then refreshed or extended page by page from the server.
 * Refresh, load-more and the return from the add screen all call getClassDynamic.
 * parseClassDynamic merges each successful reply into mList, and setupListView then updates the
 * list's state. mList is the single store the adapter reads, while mHasMore and currentPage carry
 * paging state between requests. Pages hold 10 items, and a page of 10 or more is taken to mean
 * another page may follow.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ClassDynamic;
import com.pribelio.ebag.teacher.bean.Dynamic;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.XListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告与通知
 * 	1.下拉刷新、加载更多
 *	2.创建公告、通知
 *	3.当界面没有数据时，显示文字
 */
public class NoticeActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	//属性
	private XListView mListView;
	/**
	 * Reads mList directly, so every change to mList must be followed by notifyDataSetChanged
	 * before the list redraws.
	 */
	private DynamicAdapter mDynamicAdapter; 
	private ArrayList<Dynamic> mList = new ArrayList<Dynamic>();
	
	/**
	 * Class id from the Intent extra "id", defaulting to 0; it is sent with every request and
	 * passed on to the add screen.
	 */
	private int mClassId;
	private TextView mTv_empty;
	
	
	/**
	 * True when the last page loaded held at least 10 items; setupListView uses it to switch the
	 * list's pull-up load-more on or off.
	 */
	private boolean mHasMore;
	
	/**
	 * Last page that parsed successfully; load-more asks for currentPage + 1, and it only changes
	 * after a reply with code 200, so a page that failed is requested again next time.
	 */
	private int currentPage = 1;
	
	@Override
	protected int getInflateLayoutId() {
		return R.layout.activity_notice;
	}
	@Override
	protected void initViews() {
		//设置标题
		RelativeLayout titleBarView = (RelativeLayout) findViewById(R.id.titleBarView);
		titleBarView.setBackgroundColor(Color.parseColor("#2fbac4"));
		((TextView)findViewById(R.id.title_text)).setText("公告与通知");
		
		//具有提交功能的标题
		TextView tv_add = (TextView) findViewById(R.id.tv_release);
		tv_add.setVisibility(View.VISIBLE);
		tv_add.setText("添加");
		tv_add.setOnClickListener(this);
		
		//数据列表
		mListView = (XListView) findViewById(R.id.listview);
		// The activity itself receives onRefresh and onLoadMore from the list.
		mListView.setXListViewListener(this);
		//无数据显示文字的控件
		mTv_empty = (TextView) findViewById(R.id.tv_empty);
		//需要在内部设置适配器
		mDynamicAdapter = new DynamicAdapter();
		mListView.setAdapter(mDynamicAdapter);  
	}

	@Override
	protected void bindEvents() {
	}

	@Override
	protected void initDatas() {
		//获取数据
		Intent intent = getIntent();
		
		mClassId = intent.getIntExtra("id", 0);
		// The initial page arrives as a serializable extra under "list"; it is read through
		// getExtras, so the Intent must carry an extras bundle.
		@SuppressWarnings("unchecked")
		ArrayList<Dynamic> list = (ArrayList<Dynamic>) intent.getExtras().get("list");
		
		// With no initial data the empty text replaces the list; a later refresh brings the list
		// back through setupListView.
		if (list == null || list.size() == 0) {
			mTv_empty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			// Example: 10 items passed in give mHasMore true, so pulling up requests page 2; 6
			// items give false and load-more stays off.
			mList.addAll(list);
			//当第一次加载数据等于这个数时---认为还可以加载更多
			if (mList.size() >= 10) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}
			setupListView();
		}
	}



	@Override
	public void onClick(View v) {
		// Each click on the add button opens the add screen for this class under request code 1.
		Intent intent = new Intent(this, AddEventActivity.class);
		intent.putExtra("id", mClassId);
		intent.putExtra("title", "发布通知");
		
		startActivityForResult(intent, 1);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 刷新动态
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK reloads page 1, which clears mList and fills it with the
		// newest entries.
		if (Activity.RESULT_OK == resultCode) {
			getClassDynamic(1);//新增的公告 拉取最新的数据
		}
	}
	
	/**
	 * 加载班级动态
	 */
	private void getClassDynamic(final int page) {
		// The waiting dialog opened here is closed in the success listener, the error listener and
		// the JSONException path.
		DialogTools.showWaittingDialog(mContext);
		try {
			// 1.请求队列
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			//访问接口
			String url = "https://www.school-portal.example/portal/services/clazz/dynamic";
			// 2.请求参数
			JSONObject jsonObject = new JSONObject();
			// Request envelope: timestamp and token at top level, with the query itself placed in
			// body as a JSON string rather than a nested object.
			jsonObject.put("millis", System.currentTimeMillis());
			
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
			//body 部分
			JSONObject json = new JSONObject();
			// classId and page go as strings, pageSize and type as numbers; pageSize 10 matches
			// the 10-item threshold used for mHasMore.
			json.put("classId",mClassId+"");  
			json.put("page", String.valueOf(page));
			json.put("pageSize", 10);
			json.put("type", 1);
			
			jsonObject.put("body", json.toString());
			Log.d(TAG, "ClassDynamicFragment request: " + json.toString());
			
			/*
			 * 3.创建请求 4.请求成功 5.请求失败
			 */
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST, url, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							LogApi.d(TAG, "ClassDynamicFragment response->" + jsonObject.toString());
							DialogTools.closeWaittingDialog();
							parseClassDynamic(page,jsonObject);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							DialogTools.closeWaittingDialog();
							// On a network failure only the refresh and load-more indicators are
							// stopped; mList, currentPage and mHasMore keep their values.
							mListView.stopRefresh();
							mListView.stopLoadMore();
							LogApi.e("TAG", volleyError.getMessage(), volleyError);
						}
					}) {
				// Headers tell the server that both the body and the expected reply are JSON in
				// UTF-8.
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};
			requestQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			DialogTools.closeWaittingDialog();
			e.printStackTrace();
		}
	}
	/**
	 * 解析数据
	 * @param page
	 * @param jsonObject
	 */
	private void parseClassDynamic(int page, JSONObject jsonObject) {
		try {
			jsonObject = new JSONObject(jsonObject.toString());
			// Only code "200" counts as success; any other code shows the server's message and
			// stops the indicators without touching the data.
			if (jsonObject.optString("code").equals("200")) {//访问接口成功
				//类动态
				String body = jsonObject.optString("body");
				Gson gson = new Gson();
				Type type = new TypeToken<ClassDynamic>() {}.getType();
				// The reply's body field is itself a JSON string, decoded by Gson into
				// ClassDynamic.
				ClassDynamic classDynamic = gson.fromJson(body,type);
				//2.获取响应数据
				ArrayList<Dynamic> list = classDynamic.getDynamicList();
				//设置当前的页码
				currentPage = page;
				// Page 1 means refresh, so old items are dropped before new ones are appended;
				// later pages append. Example: page 2 returning 7 items after a full first page
				// leaves 17 items and sets mHasMore false, so load-more is turned off.
				if (page == 1) {
					mList.clear();
				}
				//数据
				if (list != null && list.size() > 0) {
					//显示本次全部的数据
					mList.addAll(list);
					//显示加载更多
					if (list.size() >= 10) {
						mHasMore = true;
					} else {
						mHasMore = false;
					}
				} else {
					// An empty or missing page ends paging.
					mHasMore = false;
				}
				mDynamicAdapter.notifyDataSetChanged();
				//设置列表空布局是否显示
				mTv_empty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
				//设置列表
				setupListView();
			} else {//访问接口失败
				ToastUtils.showShort(mContext, jsonObject.optString("message"));
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		} catch (JSONException e) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			e.printStackTrace();
		}
	}
	/**
	 * 设置ListView
	 */
	protected void setupListView() {
		mDynamicAdapter.notifyDataSetChanged();
		// Pull-up load-more is enabled only while mHasMore is true.
		if (mHasMore) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		mListView.setVisibility(View.VISIBLE);
		// Stamps the current local time as the last refresh time, then ends both indicators so
		// neither keeps spinning after data arrives.
		mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * 是否进行沉浸式状态栏 
	 */ 
	@Override
	protected boolean setImmersionType() {
		return false;
	}
	
	@Override
	public void onRefresh() {
		LogApi.d(TAG, "下拉刷新");
		getClassDynamic(1);
	}
	@Override
	public void onLoadMore() {
		LogApi.d(TAG, "加载更多");
		// Requests the page after the last one that parsed successfully.
		getClassDynamic(currentPage + 1);
	}
	
	//-------------------------------------------------------------------------------------------------------------
	
	class ViewHolder {
		CircleImageView icon;
		TextView title;
		TextView content;
		TextView name;
	}
	/*
	 * 适配器
	 */
	private class DynamicAdapter extends BaseAdapter { 

		@Override
		public int getCount() {
			return mList.size() > 0 ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the list is empty instead of indexing into it.
			return mList.size() > 0 ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when there is no view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_class_dynamic,null);
				
				holder.icon = (CircleImageView) convertView.findViewById(R.id.iv_icon_item_class_dynamic);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title_item_class_dynamic);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content_item_class_dynamic);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Dynamic dynamic = mList.get(position);
			// Every field is set on each call, so a recycled row never keeps the previous item's
			// values; the title view shows the creation date.
			ImageLoadingUtil.loadingImg(holder.icon, dynamic.getHeadUrl());
			holder.title.setText(dynamic.getCreateDate());  
			
			holder.name.setText(dynamic.getNickName()); 
			holder.content.setText(dynamic.getContent());
			
		  return convertView;
		}
	}
}
