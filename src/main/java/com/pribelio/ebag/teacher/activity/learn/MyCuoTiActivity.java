/*
 * Shows the signed-in user's wrong-answer questions as a list and lets each one be removed.
 * initDatas builds the adapter over shitiList and calls myCuoti, which posts a paged query. The
 * reply comes back to onAfterUIRun tagged with its action string; there rows are parsed into ShiTi
 * items and the empty-state panel is toggled. Row buttons report through mOnClickListener: one
 * toggles an analysis text, the other calls deleteCuoti, and a successful delete reply calls
 * myCuoti again so the list reloads.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.CuoTiAdapter;
import com.pribelio.ebag.teacher.bean.ShiTi;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的错题界面
 *
 */
public class MyCuoTiActivity extends BaseActivity {

    /**
     * Page number sent with each list request. A value of 1 makes the reply handler clear the
     * adapter before adding rows.
     */
    private int page = 1;

    private ListView cuoti_list;
    /**
     * Backing list handed to CuoTiAdapter. Rows are added through the adapter rather than to this
     * list directly.
     */
    private ArrayList<ShiTi> shitiList;
    private CuoTiAdapter adapter;
    private String subjectType;
    private RelativeLayout no_data_rl;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.my_cuoti_layout;
    }

    @Override
    protected void initViews() {
        cuoti_list = (ListView) findViewById(R.id.cuoti_list);
    }

    @Override
    protected void bindEvents() {
        cuoti_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen without passing any data from the clicked row.
                IntentUtils.start_activity(mContext, CuoTiDetailActivity.class);
            }
        });
    }

    @Override
    protected void initDatas() {
        setTitle("我的错题");
        shitiList = new ArrayList<ShiTi>();
        // Read from the launching intent but not sent with the list request.
        subjectType = getIntent().getStringExtra("subjectType");
        // One listener is shared by every row, so button clicks from all rows come back to this
        // activity.
        adapter = new CuoTiAdapter(mContext, shitiList, new mOnClickListener());
        no_data_rl = (RelativeLayout) findViewById(R.id.no_data_rl);
        cuoti_list.setAdapter(adapter);
        myCuoti();
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private void myCuoti() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Each request wraps its payload in an envelope holding the current time and the
            // stored token.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            json.put("pageSize", "10");
            json.put("page", String.valueOf(page));
            // The inner parameters are serialized to a string and stored under "body", so the
            // server receives a JSON string rather than a nested object.
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/services/exam/searchMyQuestion");
            // The action string is how onAfterUIRun tells this reply apart from a delete reply.
            exchangeBean.setAction("MY_QUESTION_CUOTI");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteCuoti(int id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            // The id comes from the tag on the row's button, which the adapter sets.
            json.put("id", id);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/services/exam/deleteMyQuestion");
            exchangeBean.setAction("DELETE_CUOTI");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(final ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // There is nothing to parse when the exchange produced no bean or no content.
        if (exchangebean == null || exchangebean.callBackContent == null) return;
        if (exchangebean.getAction().equals("MY_QUESTION_CUOTI")) {
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                if (code.equals("200")) {
                    // Clearing only on page 1 lets later pages append. page stays 1 in this class,
                    // so each reload, including the one after a delete, replaces the list.
                    if (page == 1) adapter.clearAll();
                    String body = jsonObject.optString("body");
                    JSONObject json = new JSONObject(body);
                    JSONArray questionList = json.optJSONArray("myQuestionList");
                    // A missing or empty array adds nothing, so after a page-1 clear the
                    // empty-state panel is shown.
                    if (questionList != null && questionList.length() > 0) {
                        for (int i = 0; i < questionList.length(); i++) {
                            JSONObject object = questionList.getJSONObject(i);
                            int id = object.optInt("id");
                            String content = object.optString("content");
                            String analytical = object.optString("analytical");
                            ShiTi st = new ShiTi();
                            st.id = id;
                            st.topic = content;
                            st.analytical = analytical;
                            adapter.addItem(st);
                        }
                    }
                    // Checked after adding, so it reflects the adapter's total count, not just
                    // this page.
                    if (adapter.getCount() <= 0) {
                        no_data_rl.setVisibility(View.VISIBLE);
                        cuoti_list.setVisibility(View.GONE);
                    } else {
                        no_data_rl.setVisibility(View.GONE);
                        cuoti_list.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (exchangebean.getAction().equals("DELETE_CUOTI")) {
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                if (code.equals("200")) {
                    ToastUtils.showShort(mContext, "删除成功！");
                    // Reloads from page 1 so the removed question disappears from the list.
                    myCuoti();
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
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.check_parsing_btn:
                    // The adapter stores the row's analysis TextView in this button's tag. The
                    // click toggles that view between visible and gone.
                    TextView parsing_text = (TextView) view.getTag();
                    if (parsing_text.getVisibility() == View.VISIBLE){
                        parsing_text.setVisibility(View.GONE);
                    } else {
                        parsing_text.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.collect_btn:
                    // Here the tag must hold the question id as an Integer, because it is unboxed
                    // directly.
                    int id = (Integer) view.getTag();
                    deleteCuoti(id);
                    break;
            }
        }
    }
}
