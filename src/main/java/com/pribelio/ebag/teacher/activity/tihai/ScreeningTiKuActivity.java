/*
 * Lets the user pick at most one condition in each filter group and returns the picks to the
 * calling screen. Setup puts the optional "filter" extra into the static selectMap. It then builds
 * the filter rows from a cached "screen" preference string, or, if that is empty, from a POST
 * whose successful reply goes through parse and parseData. parseData turns the reply body into
 * Filter entries in flist, one for each non-empty group, in the order question type, level, grade.
 * It inflates one row for each entry into screening_layout. Row i of screening_layout must match
 * flist index i, and each row's tag holds its GridView; both listeners depend on this.
 */
package com.pribelio.ebag.teacher.activity.tihai;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.AssignPracticeActivity;
import com.pribelio.ebag.teacher.adapter.tihai.ScreeningGridViewAdapter;
import com.pribelio.ebag.teacher.bean.Condition;
import com.pribelio.ebag.teacher.bean.Filter;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题库筛选页面
 *
 */
public class ScreeningTiKuActivity extends BaseActivity {
	private LinearLayout  screening_layout;
	private Button 	      reset_btn;
	private Button 	      confirm_btn;
	/**
	 * Filter groups on screen, in display order; the listeners map a row index of screening_layout
	 * straight to an index in this list.
	 */
	private ArrayList<Filter> flist;
	@Override
	protected int getInflateLayoutId() {
		return R.layout.activity_screening_tiku;
	}

	@Override
	protected void initViews() {
		screening_layout = (LinearLayout) findViewById(R.id.screening_layout);
		reset_btn   	 = (Button)findViewById(R.id.reset_btn);
		confirm_btn 	 = (Button)findViewById(R.id.confirm_btn);
	}
	@Override
	protected void bindEvents() {
		reset_btn.setOnClickListener(new mOnClickListener());
		confirm_btn.setOnClickListener(new mOnClickListener());
	}
	/**
	 * Filled on confirm: group key mapped to "keyName,keyValue" of the checked condition, so each
	 * group holds at most one entry because put replaces.
	 */
	private HashMap<String,String> fMap;
	private String filter;
	/**
	 * Non-empty fields of the incoming filter extra, keyed by field name; being static and
	 * assigned only when the extra is non-empty, it otherwise keeps whatever it held before,
	 * possibly null.
	 */
	public static HashMap<String,String> selectMap;
	@Override
	protected void initDatas() {
		setTitle("条件筛选");
		filter=getIntent().getStringExtra("filter");
		flist=new ArrayList<>();
		fMap=new HashMap<>();
		System.out.println("filter==============>"+filter);
		if(!TextUtils.isEmpty(filter)){
			selectMap=new HashMap<>();
			parseJson(filter);
		}
		// A non-empty cached string skips the network request; it is read by parseData as a full
		// reply, so it must have the same code/message/body shape.
		String data=ToolSharedUtil.getDefaultSharedPreferences(mContext).getString("screen","");
		if(!TextUtils.isEmpty(data)){
			parseData(data);
		}else{
			initData();
		}
	}
	/**
	 * optString gives an empty string for a missing key, so only fields that are present and
	 * non-empty enter selectMap; malformed JSON leaves the map empty and only prints the stack
	 * trace. selectMap must be created before this call.
	 */
	private void parseJson(String filter) {
		try {
			JSONObject json=new JSONObject(filter);
			String school_type=json.optString("school_type");
			String question_type=json.optString("question_type");
			String question_level=json.optString("question_level");
			String grade=json.optString("grade");
			if(!TextUtils.isEmpty(school_type)){
				selectMap.put("school_type",school_type);
			}
			if(!TextUtils.isEmpty(question_type)){
				selectMap.put("question_type",question_type);
			}
			if(!TextUtils.isEmpty(question_level)){
				selectMap.put("question_level",question_level);
			}
			if(!TextUtils.isEmpty(grade)){
				selectMap.put("grade",grade);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks for the four groups as one comma-separated list. The inner body object is sent as a
	 * JSON string inside the outer object, next to the token and the current time in milliseconds.
	 * The reply arrives later on mOnListenerSuccess or mOnListenerError.
	 */
	private void initData() {
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));

			JSONObject json_obj = new JSONObject();
			json_obj.put("groups", "school_type,grade,question_type,question_level");
			jsonObject.put("body", json_obj.toString());

			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://www.portal.example/ebag-portal/services/basedata/getBaseDataOfGorups",
					jsonObject,
					mOnListenerSuccess(), mOnListenerError()) {

				/**
				 * Passing some request headers
				 */
				@Override
				public Map<String, String> getHeaders() {
					// Tells the server the payload and the expected reply are JSON in UTF-8.
					HashMap<String, String> headers = new HashMap<>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					return headers;
				}
			};

			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Response.Listener<JSONObject> mOnListenerSuccess() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response -> " + response.toString());
				parse(response);
			}
		};
	}

	private Response.ErrorListener mOnListenerError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage(), error);
				// A failed request only shows a short toast; no retry is made and screening_layout
				// stays empty.
				ToastUtils.showShort(mContext, "fail");
			}
		};
	}

	/**
	 * Only a code of "200" is passed on to parseData, which checks the code again itself; any
	 * other code is dropped here without a message.
	 */
	private void parse(JSONObject response) {
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			String code = jsonObject.optString("code");
			if(code.equals("200")){
				parseData(response.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected boolean setImmersionType() {
		return false;
	}
	@SuppressWarnings("unchecked")
	private void addFilterRow(int position){
		// Inflates the row for flist[position] and inserts it at that same index, so rows must be
		// added in increasing order from 0. The adapter gets the row index and group key.
		// mOnCheckedChangeListener reads check box tags of the form "row,cell". The GridView is
		// kept as the row's tag so the listeners can find it from the row.
		View convertView=LayoutInflater.from(mContext).inflate(R.layout.screening_item_layout,null);
		TextView type_text=(TextView) convertView.findViewById(R.id.type_text);
		GridView gridView=(GridView) convertView.findViewById(R.id.type_gridview);
		type_text.setText(flist.get(position).getType());
		ScreeningGridViewAdapter gridViewAdapter=new ScreeningGridViewAdapter(this,flist.get(position).getConditions(),new mOnCheckedChangeListener(),position,flist.get(position).getGroup());
		gridView.setAdapter(gridViewAdapter);
		convertView.setTag(gridView);
		screening_layout.addView(convertView,position);
	}
	/***
	 * 保存筛选数据
	 * @param data
	 */
	private void saveData(String data){
		// commit writes synchronously.
		ToolSharedUtil.getDefaultSharedPreferences(mContext).edit().putString("screen", data).commit();
	}
	/***
	 * 解析json数据
	 * @param jsonStr
	 */
	@SuppressWarnings("unchecked")
	private void parseData(String jsonStr) {
		// Expects {code, message, body}, where body is itself a JSON string holding the arrays
		// question_type, question_level and grade; each element carries groupName, keyGroup,
		// keyName and keyValue.
		try {
			Log.e(TAG, "jsonStr: "+jsonStr);
			JSONObject jsonObject = new JSONObject(jsonStr);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			if(code.equals("200")){
				String body = jsonObject.optString("body");
				JSONObject json = new JSONObject(body);
				/** 题目类型*/
				Filter filter = new Filter();
				ArrayList<Condition> clist = new ArrayList<Condition>();
				filter = new Filter();
				clist = new ArrayList<Condition>();
				// A group's type and group key are set again on every element, so the last
				// element's values stand. Conditions keep array order, so condition j is cell j of
				// that row.
				JSONArray types = json.optJSONArray("question_type");
				// A missing or empty array adds no Filter, which shifts later rows up: with no
				// level array, grade becomes row 1.
				if(types != null && types.length()>0){
					clist = new ArrayList<Condition>();
					for(int i=0;i<types.length();i++){
						JSONObject object = types.optJSONObject(i);
						String groupName = object.optString("groupName");
						String group = object.optString("keyGroup");
						String name = object.optString("keyName");
						String value = object.optString("keyValue");
						Condition condition=new Condition();
						condition.keyName=name;
						condition.keyValue=value;
						clist.add(condition);
						filter.setType(groupName);
						filter.setGroup(group);
						filter.setConditions(clist);
					}
					flist.add(filter);
				}
				/** 难度*/
				filter = new Filter();
				clist = new ArrayList<Condition>();
				JSONArray levels = json.optJSONArray("question_level");
				if(levels != null && levels.length()>0){
					clist = new ArrayList<Condition>();
					for(int i=0;i<levels.length();i++){
						JSONObject object = levels.optJSONObject(i);
						String groupName = object.optString("groupName");
						String group = object.optString("keyGroup");
						String name = object.optString("keyName");
						String value = object.optString("keyValue");
						Condition condition=new Condition();
						condition.keyName=name;
						condition.keyValue=value;
						clist.add(condition);
						filter.setType(groupName);
						filter.setGroup(group);
						filter.setConditions(clist);
					}
					flist.add(filter);
				}
				/** 年级*/
				filter = new Filter();
				clist = new ArrayList<Condition>();
				JSONArray grades = json.optJSONArray("grade");
				if(grades != null && grades.length()>0){
					clist = new ArrayList<Condition>();
					for(int i=0;i<grades.length();i++){
						JSONObject object = grades.optJSONObject(i);
						String groupName = object.optString("groupName");
						String group = object.optString("keyGroup");
						String name = object.optString("keyName");
						String value = object.optString("keyValue");
						Condition condition=new Condition();
						condition.keyName=name;
						condition.keyValue=value;
						clist.add(condition);
						filter.setType(groupName);
						filter.setGroup(group);
						filter.setConditions(clist);
					}
					flist.add(filter);
				}
				// Old rows are removed before one row is inflated for each flist entry, keeping
				// row i aligned with flist index i.
				screening_layout.removeAllViews();
				for(int i=0; i<flist.size(); i++){
					addFilterRow(i);
				}
			}else{
				// Any code other than 200 shows the server's message.
				ToastUtils.showShort(mContext, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON in either the outer object or the body string ends here with a short
			// toast.
			ToastUtils.showShort(mContext, "fail");
		}
	}
	/**
	 * Keeps at most one box checked in a row. A tag of "1,3" selects row 1 of screening_layout and
	 * cell 3 of its grid; checking that box unchecks every other cell in row 1.
	 */
	private class mOnCheckedChangeListener  implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String tag=(String) buttonView.getTag();
			String[] params=tag.split(",");
			int adapterPosition=Integer.valueOf(params[0]);
			int position=Integer.valueOf(params[1]);
			View view=screening_layout.getChildAt(adapterPosition);
			GridView gridView=(GridView) view.getTag();
			if(isChecked){
				// Setting a checked box to false fires this listener again with isChecked false,
				// which only unchecks that same cell, so the calls do not loop.
				for(int i=0;i<gridView.getCount();i++){
					View v=gridView.getChildAt(i);
					ScreeningGridViewAdapter.Holder h=(com.pribelio.ebag.teacher.adapter.tihai.ScreeningGridViewAdapter.Holder) v.getTag();
					CheckBox cb=h.text_cb;
					if(position==i){
						cb.setChecked(true);
					}else{
						cb.setChecked(false);
					}
				}
			}else{
				for(int i=0;i<gridView.getCount();i++){
					View v=gridView.getChildAt(i);
					ScreeningGridViewAdapter.Holder h=(ScreeningGridViewAdapter.Holder) v.getTag();
					CheckBox cb=h.text_cb;
					if(position==i){
						cb.setChecked(false);
					}
				}
			}
		}
		
	}
	/**
	 * Reset unchecks every cell in every row; confirm turns the checked cells into the activity
	 * result.
	 */
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			GridView gridView;
			View view;
			switch (v.getId()) {
			//重置
			case R.id.reset_btn:
				for(int i=0;i<flist.size();i++){
					view=screening_layout.getChildAt(i);
					gridView=(GridView) view.getTag();
					for(int j=0;j<gridView.getCount();j++){
						View convertViews=gridView.getChildAt(j);
						com.pribelio.ebag.teacher.adapter.tihai.ScreeningGridViewAdapter.Holder h=(com.pribelio.ebag.teacher.adapter.tihai.ScreeningGridViewAdapter.Holder) convertViews.getTag();
						CheckBox cb=h.text_cb;
						cb.setChecked(false);
					}
				}
				break;
			//确定
			case R.id.confirm_btn:
				// Only the first checked cell in each row counts, because of the break. For a
				// checked cell j in row i, flist[i]'s group key maps to "keyName,keyValue" of
				// condition j.
				for(int i=0;i<flist.size();i++){
					view=screening_layout.getChildAt(i);
					gridView=(GridView) view.getTag();
					for(int j=0;j<gridView.getCount();j++){
						View convertViews=gridView.getChildAt(j);
						com.pribelio.ebag.teacher.adapter.tihai.ScreeningGridViewAdapter.Holder h=(com.pribelio.ebag.teacher.adapter.tihai.ScreeningGridViewAdapter.Holder) convertViews.getTag();
						CheckBox cb=h.text_cb;
						if(cb.isChecked()){
							String type= flist.get(i).getGroup();
							String key=flist.get(i).getConditions().get(j).keyName;
							String value=flist.get(i).getConditions().get(j).keyValue;
							fMap.put(type,key+","+value);
							break;
						}
					}
				}
				// Builds a flat JSON object from fMap; a group with no checked cell is left out of
				// the object.
				JSONObject json=new JSONObject();
				for(String key:fMap.keySet()){
					try {
						json.put(key,fMap.get(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The Intent serves only as result data: setResult with RESULT_OK followed by
				// finish hands the "data" extra back to the screen that started this one.
				Intent intent=new Intent(ScreeningTiKuActivity.this,AssignPracticeActivity.class);
				intent.putExtra("data",json.toString());
				setResult(RESULT_OK,intent);
				finish();
				break;
			}
		}
		
	}
}
