/*
 * Lists the parents linked to the teacher in a grid, fetched through the inherited exchange
 * mechanism and routed back by the action tag "MY_PARENTS". loadData builds the request for the
 * current page. onAfterUIRun parses the reply into plist and hands it to ParentAdapter. It then
 * shows either the grid, or the add image when there are no parents. CreateParentsDialog, opened
 * from the add image or the grid cell after the last parent, adds a parent. A confirmed dismissal
 * resets page to 1 and fetches the list again.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.myclass.ParentAdapter;
import com.pribelio.ebag.teacher.bean.Parent;
import com.pribelio.ebag.teacher.custom.MyGridView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.CreateParentsDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsActivity extends BaseActivity {

	private ImageView add_img;
	private MyGridView parent_gridview;
	private ParentAdapter parentAdapter;
	/**
	 * Shared with the adapter through setPlist; rebuilt from scratch when a page-1 reply arrives.
	 */
	private ArrayList<Parent> plist;
	/**
	 * Page number sent with each request; reset to 1 before reloading after a confirmed add.
	 */
	private int page = 1;
	/**
	 * Holds the most recently opened dialog; the dismiss listener reads its result from this
	 * field.
	 */
	private CreateParentsDialog createParentsDialog;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.parents_layout;
	}

	@Override
	protected void initViews() { 
		add_img = (ImageView) findViewById(R.id.add_img);
		parent_gridview = (MyGridView) findViewById(R.id.parent_gridview);
	}

	@Override
	protected void bindEvents() {
		add_img.setOnClickListener(new mOnClickListener());
		parent_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				// Only a click at position plist.size(), one past the last parent, opens the add
				// dialog; clicks on parent cells do nothing.
				if (position == plist.size()) {
					createParentsDialog = new CreateParentsDialog(mContext);
					createParentsDialog.setOnDismissListener(new mOnDismissListener());
					createParentsDialog.show();
				}
			}
		});
	}

	@Override
	protected void initDatas() {
		setTitle("家长");
		// plist must exist before loadData runs, because the reply handler and the click listener
		// both read it.
		plist = new ArrayList<Parent>();
		parentAdapter = new ParentAdapter(mContext);
		parent_gridview.setAdapter(parentAdapter);
		loadData();
	}

	@Override
	protected boolean setImmersionType() {
		return true;
	}

	private void loadData() {
		try {
			JSONObject jsonObject = new JSONObject();
			// Same envelope as other requests: timestamp and token at top level, the query as a
			// JSON string under body.
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject json = new JSONObject();
			// pageSize is sent as a string and page as a number.
			json.put("pageSize", "10");
			json.put("page", page);
			jsonObject.put("body", json.toString());

			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.school-portal.example/portal/services/user/searchFamily");
			// onAfterUIRun matches this action string to recognise the reply.
			exchangeBean.setAction("MY_PARENTS");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		if (exchangebean != null) {
			// Replies without content, or with an unmatched action, are ignored.
			if (exchangebean.callBackContent != null) {
				if (exchangebean.getAction().equals("MY_PARENTS")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(exchangebean.callBackContent);
						String code = jsonObject.optString("code");
						String message = jsonObject.optString("message");
						if (code.equals("200")) {
							String body = jsonObject.optString("body");
							if (body != null) {
								// Page 1 replaces the list; any other page appends to it.
								if (page == 1) {// 如果首页
									plist.clear();
								}
								jsonObject = new JSONObject(body);
								// Each entry of faList becomes a Parent with its nickname and id;
								// a missing or empty array adds nothing, so a first-page reply
								// leaves plist empty.
								JSONArray flist = jsonObject.optJSONArray("faList");
								if (flist != null && flist.length() > 0) {
									for (int i = 0; i < flist.length(); i++) {
										jsonObject = flist.optJSONObject(i);
										String name = jsonObject.optString("nickname");
										String par_id = jsonObject.optString("id");

										Parent p = new Parent();
										p.name = name;
										p.id = par_id;
										plist.add(p);
									}
								}
							}

							// With at least one parent the grid is shown and the add image hidden;
							// with none, the add image is the only way to open the dialog.
							if (plist != null && plist.size() > 0) {
								parent_gridview.setVisibility(View.VISIBLE);
								add_img.setVisibility(View.GONE);
							} else {
								parent_gridview.setVisibility(View.GONE);
								add_img.setVisibility(View.VISIBLE);
							}
							parentAdapter.setPlist(plist);
							parentAdapter.notifyDataSetChanged();

						} else {
							ToastUtils.showShort(mContext, message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (exchangebean.getAction().equals("BIND_PARENT")) {
				}
			}
		}
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_img:
				createParentsDialog = new CreateParentsDialog(mContext);
				createParentsDialog.setOnDismissListener(new mOnDismissListener());
				createParentsDialog.show();
				break;
			}
		}
	}

	private class mOnDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> result = (HashMap<String, String>) createParentsDialog.getResultObj();
			// Only a result whose action is "confirm" triggers a reload; a null result or any
			// other action leaves the list as it is.
			if (result != null && result.get("action").equals("confirm")) {
				page = 1;
				loadData();
			}
		}
	}
}
