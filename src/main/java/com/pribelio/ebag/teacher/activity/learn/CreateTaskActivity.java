/*
 * Lets a teacher page through questions fetched from the server ten at a time, pick some for
 * homework or a test paper, and see the picks grouped by question type in a slide-out panel. The
 * launch extra flag ("zuoye" or "shijuan") sets the labels and what the create button does.
 * loadData posts a request and onAfterUIRun parses the reply into the list adapter, with page and
 * refreshState carried between them to drive pull-to-refresh paging. Each selection toggle
 * regroups the adapter's selected questions into the static tlist, which in homework mode is the
 * same list CreateZuoYeActivity reads.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.tihai.ScreeningActivity;
import com.pribelio.ebag.teacher.adapter.learn.TihaiShitiAdapter;
import com.pribelio.ebag.teacher.adapter.tihai.ConditionGridViewAdapter;
import com.pribelio.ebag.teacher.adapter.tihai.TopicAdapter;
import com.pribelio.ebag.teacher.bean.ShiTi;
import com.pribelio.ebag.teacher.custom.MyGridView;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.custom.panel.EasingType;
import com.pribelio.ebag.teacher.custom.panel.ExpoInterpolator;
import com.pribelio.ebag.teacher.custom.panel.Panel;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.CreateTaskDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTaskActivity extends BaseActivity {

	private RelativeLayout no_data_rl;
	private ImageView screening_img;
	private MyGridView condition_gridview;
	private ListView list, topic_list;
	private EditText search_edit;
	private ConditionGridViewAdapter conditionGridViewAdapter;
	private ArrayList<String> cList;
	private TihaiShitiAdapter adapter;
	private TopicAdapter topicAdapter;
	/**
	 * Selected questions grouped by type, one inner list per type in typeNo order; it is static so
	 * it can still be read after this screen finishes.
	 */
	public static ArrayList<ArrayList<ShiTi>> tlist;
	private String flag, grade, subjectType;
	/**
	 * page is the next page to request, starting at 1; refreshState is 1 for the first load or a
	 * header pull and 2 for a footer pull, and tells onAfterUIRun which indicator to complete.
	 */
	private int page = 1, refreshState = 1;
	private PullToRefreshView pullRefresh;
	private Panel panel;
	private TextView title_text;
	private CreateTaskDialog createDialog;
	private Button create_btn;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.create_task_layout;
	}

	@Override
	protected void initViews() {
		// flag is required, because flag.equals below throws if the extra is missing; values other
		// than "zuoye" and "shijuan" keep the layout's default title and button text.
		flag = getIntent().getStringExtra("flag");
		grade = getIntent().getStringExtra("grade");
		subjectType = getIntent().getStringExtra("subjectType");
		search_edit = (EditText) findViewById(R.id.search_edit);
		screening_img = (ImageView) findViewById(R.id.screening_img);
		condition_gridview = (MyGridView) findViewById(R.id.condition_gridview);
		conditionGridViewAdapter = new ConditionGridViewAdapter(mContext, cList);
		condition_gridview.setAdapter(conditionGridViewAdapter);
		no_data_rl = (RelativeLayout) findViewById(R.id.no_data_rl);
		list = (ListView) findViewById(R.id.list);
		pullRefresh = (PullToRefreshView) findViewById(R.id.pullRefresh);
		// The footer starts hidden, and onAfterUIRun hides it again after each footer load.
		pullRefresh.mFooterView.setVisibility(View.GONE);
		panel = (Panel) findViewById(R.id.rightPanel);
		panel.setInterpolator(new ExpoInterpolator(EasingType.Type.OUT));
		topic_list = (ListView) findViewById(R.id.topic_list);
		title_text = (TextView) findViewById(R.id.title_text);
		create_btn = (Button) findViewById(R.id.create_btn);
		if (flag.equals("zuoye")) {
			title_text.setText("我的作业");
			create_btn.setText("确定");
		} else if (flag.equals("shijuan")) {
			title_text.setText("我的试卷");
			create_btn.setText("生成试卷");
		}
	}

	@Override
	protected void bindEvents() {
		screening_img.setOnClickListener(new mOnClickListener());
		create_btn.setOnClickListener(new mOnClickListener());
		pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull restarts from page 1, and onAfterUIRun clears the adapter when the
				// page 1 reply arrives.
				page = 1;
				refreshState = 1;
				loadData();
			}
		});
		pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// page is not changed here because onAfterUIRun already advanced it after the last
				// full page. More items than the full pages before page means the short last page is
				// already loaded.
				if (adapter.getCount() > (page - 1) * 10) {
					pullRefresh.onFooterRefreshComplete();
					pullRefresh.mFooterView.setVisibility(View.GONE);
					ToastUtils.showShort(mContext, "数据加载完毕");
					return;
				}
				// Example: after a full first page, page is 2, so with 10 items the check 10 > 10
				// fails and page 2 is fetched; if it returns 4 items, page stays 2 and the next
				// pull sees 14 > 10 and stops above.
				refreshState = 2;
				loadData();
			}
		});
	}

	// Sorts the selected questions by type number and groups them by question type into tlist
	private void groupSelectedByType() {
		// tlist is rebuilt from scratch on every toggle, so removed questions drop out and an
		// empty selection leaves it empty.
		tlist.clear();
		// Collections.sort is stable, so questions with equal typeNo, including all unknown types
		// mapped to 7, keep their selection order.
		Collections.sort(adapter.getSelectList(), new Comparator<ShiTi>() {
			@Override
			public int compare(ShiTi lhs, ShiTi rhs) {
				int n1 = lhs.typeNo;
				int n2 = rhs.typeNo;
				if (n1 < n2) {
					return -1;
				} else if (n1 > n2) {
					return 1;
				} else {
					return 0;
				}
			}

		});
		ArrayList<ShiTi> stList = null;
		String str = "";
		// Consecutive questions with the same questionType share one inner list, and a change of
		// type closes it. Example: picks tk, dx, dx sort to dx, dx, tk and give [[dx, dx], [tk]].
		for (int i = 0; i < adapter.getSelectList().size(); i++) {
			if (str.equals("")) {
				str = adapter.getSelectList().get(i).questionType;
				if (stList == null) {
					stList = new ArrayList<ShiTi>();
				}
				stList.add(adapter.getSelectList().get(i));
			} else {
				if (str.equals(adapter.getSelectList().get(i).questionType)) {
					stList.add(adapter.getSelectList().get(i));
				} else {
					tlist.add(stList);
					str = adapter.getSelectList().get(i).questionType;
					stList = new ArrayList<ShiTi>();
					stList.add(adapter.getSelectList().get(i));
				}
			}
		}
		// Adds the last open group; stList stays null only when nothing is selected.
		if (stList != null) {
			tlist.add(stList);
		}
	}

	@Override
	protected void initDatas() {
		loadData();

		adapter = new TihaiShitiAdapter(mContext, new mOnClickListener(), flag);
		list.setAdapter(adapter);
		// In homework mode this replaces CreateZuoYeActivity.tlist with a fresh list and aliases
		// it, so opening this screen discards earlier exercise picks and new picks become visible
		// to CreateZuoYeActivity; test-paper mode uses its own list.
		if (flag.equals("shijuan")) {
			tlist = new ArrayList<ArrayList<ShiTi>>();
		} else {
			CreateZuoYeActivity.tlist = new ArrayList<ArrayList<ShiTi>>();
			tlist = CreateZuoYeActivity.tlist;
		}
		topicAdapter = new TopicAdapter(mContext);
		topic_list.setAdapter(topicAdapter);

	}

	/**
	 * The outer JSON carries a timestamp, the stored token and the inner request serialized as a
	 * string, asking for the current page with page size 10; any exception is only logged.
	 */
	private void loadData() {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("subjectType", subjectType);
			json.put("testScope", "'dx','dxs','pd','tk','yy','zw'");
			json.put("pageSize", "10");
			json.put("page", page);
			jsonObject.put("body", json.toString());

			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/question/searchQuestion");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setRequestType("2");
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		// The pull indicator is completed before the reply is checked, so it stops even when the
		// reply is null or fails to parse.
		if (refreshState == 1) {
			pullRefresh.onHeaderRefreshComplete();
		} else if (refreshState == 2) {
			pullRefresh.onFooterRefreshComplete();
			pullRefresh.mFooterView.setVisibility(View.GONE);
		}
		if (exchangebean != null && exchangebean.callBackContent != null) {
			try {
				JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
				String code = jsonObject.optString("code");
				String message = jsonObject.optString("message");
				if (code.equals("200")) {
					// Page 1 replaces the list, covering both the first load and a header pull;
					// later pages append.
					if (page == 1) {
						adapter.clearAll();
					}
					String body = jsonObject.optString("body");

					JSONObject json = new JSONObject(body);
					JSONArray questionList = json.optJSONArray("questionList");
					if (null != questionList && questionList.length() > 0) {
						for (int i = 0; i < questionList.length(); i++) {
							JSONObject object = questionList.getJSONObject(i);
							int id = object.optInt("id");
							int score = object.optInt("score", 0);
							String content = object.optString("content");

							String analytical = object.optString("analytical");
							String isFavorite = object.optString("isFavorite");
							String questionType = object.optString("questionType");

							ShiTi st = new ShiTi();
							st.id = id;
							st.score = score;
							st.topic = content;
							st.questionType = questionType;
							st.analytical = analytical;
							st.isCollect = isFavorite;
							// typeNo sets the order used by groupSelectedByType: dx 1, dxs 2, tk
							// 3, pd 4, yy 5, zw 6, anything else 7.
							if (questionType.equals("dx")) {
								st.typeNo = 1;
							} else if (questionType.equals("dxs")) {
								st.typeNo = 2;
							} else if (questionType.equals("tk")) {
								st.typeNo = 3;
							} else if (questionType.equals("pd")) {
								st.typeNo = 4;
							} else if (questionType.equals("yy")) {
								st.typeNo = 5;
							} else if (questionType.equals("zw")) {
								st.typeNo = 6;
							} else {
								st.typeNo = 7;
							}
							adapter.addItem(st);
						}
					}
					if (adapter.getCount() <= 0) {
						no_data_rl.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					} else {
						no_data_rl.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					// A short page means no more data and page is kept; a full one advances page.
					// Example: after page 2 with 17 items in total, 17 < 20, so the toast shows.
					if (adapter.getCount() < page * 10) {
						ToastUtils.showShort(mContext, "数据加载完毕");
					} else {
						page++;
					}
				} else {
					ToastUtils.showShort(mContext, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.screening_img:
				Intent intent = new Intent(mContext, ScreeningActivity.class);
				startActivityForResult(intent, 100);
				break;
			case R.id.add_task_btn:
				// The adapter stores the row position in the button's tag; each toggle flips
				// membership, label and background, then regroups and refreshes the panel list.
				int position = (Integer) v.getTag();
				Button actionBtn = (Button) v;
				ShiTi st = (ShiTi) adapter.getItem(position);
				if (adapter.getSelectList().contains(st)) {
					adapter.getSelectList().remove(st);
					if (flag.equals("shijuan")) {
						actionBtn.setText("加入试卷");
					} else if (flag.equals("zuoye")) {
						actionBtn.setText("加入作业");
					}
					actionBtn.setBackgroundResource(R.drawable.login_selector);
				} else {
					adapter.getSelectList().add(st);
					if (flag.equals("shijuan")) {
						actionBtn.setText("移出试卷");
					} else if (flag.equals("zuoye")) {
						actionBtn.setText("移出作业");
					}
					actionBtn.setBackgroundResource(R.drawable.gray_selector);
				}
				groupSelectedByType();
				topicAdapter.setSlist(tlist);
				topicAdapter.notifyDataSetChanged();
				break;
			case R.id.create_btn:
				// Only test-paper mode opens CreateTaskDialog with grade and subjectType; homework
				// mode just finishes, leaving the picks in the shared tlist.
				if (tlist.size() > 0) {
					if (flag.equals("shijuan")) {
						createDialog = new CreateTaskDialog(mContext);
						createDialog.initData(flag, grade, subjectType);
						createDialog.show();
						createDialog.initView();
					} else {
						finish();
					}
				} else {
					if (flag.equals("shijuan")) {
						ToastUtils.showShort(mContext, "请选择试题");
					} else {
						ToastUtils.showShort(mContext, "请选择题目");
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
