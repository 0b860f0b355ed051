/*
 * Fetches the list of official notices from the portal service and shows them in a ListView.
 * Tapping a notice passes its title and content to OfficialNoticeContentActivity. initDatas
 * creates officialNoticesList, gives that same list to OfficialNoticeAdapter and then sends the
 * request. onAfterUIRun appends the reply's notices to the list and refreshes the adapter. The
 * click handler indexes the same list, which keeps list positions and rows aligned. An empty or
 * rejected reply shows the empty-state text.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.more.OfficialNoticeAdapter;
import com.pribelio.ebag.teacher.bean.OfficialNotice;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//官方公告
public class OfficialNoticeActivity extends BaseActivity {
    private ListView listView;
    private TextView mTv_empty;
    private OfficialNoticeAdapter adapter;
    /**
     * This list is shared with the adapter and the click handler. It is only appended to, never
     * cleared, so each reply adds to the items already shown.
     */
    private ArrayList<OfficialNotice> officialNoticesList;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.official_notice_layout;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        mTv_empty = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    protected void bindEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes officialNoticesList directly, relying on it holding the same
                // items in the same order as the adapter. Only the title is trimmed.
                BasicNameValuePair parmar = new BasicNameValuePair("title", officialNoticesList.get(position).title.trim());
                BasicNameValuePair parmar2 = new BasicNameValuePair("content", officialNoticesList.get(position).content);
                IntentUtils.start_activity(mContext, OfficialNoticeContentActivity.class, parmar, parmar2);
            }
        });
    }

    @Override
    protected void initDatas() {
        setTitle("官方公告");
        // The list must exist before the adapter is built and before officialNotice sends the
        // request, because the reply handler appends to it.
        officialNoticesList = new ArrayList<>();
        adapter = new OfficialNoticeAdapter(mContext, officialNoticesList);
        listView.setAdapter(adapter);
        officialNotice();
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private void officialNotice() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            // No request fields are needed, so body is an empty object serialized as the string
            // "{}".
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal-service.example/ebag-portal/services/user/getNoticeList");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            // As with other requests, the type and start call go to the shared exchangeBase, and
            // this activity is passed along.
            exchangeBase.start(this, exchangeBean);
        } catch (Exception exception) {
            // Failures while building or starting the request are only logged, and the list and
            // empty-state text are left untouched.
            exception.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // When there is no reply content, the method returns with no change to the screen.
        if (exchangebean == null || exchangebean.callBackContent == null) return;
        try {
            JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if (code.equals("200")) {
                // body arrives as a JSON string and is parsed a second time, for example
                // {"code":"200","body":"{\"noticeList\":[...]}"}.
                String body = jsonObject.optString("body");
                JSONObject bodyJson = new JSONObject(body);
                JSONArray jsonArray = bodyJson.optJSONArray("noticeList");
                // A missing or zero-length noticeList shows the empty text, and the adapter is
                // still notified below.
                if (jsonArray == null || jsonArray.length() <= 0) {
                    mTv_empty.setVisibility(View.VISIBLE);
                } else {
                    mTv_empty.setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element's id, title and content become one OfficialNotice, and
                        // optString gives "" for any absent key.
                        JSONObject json = jsonArray.optJSONObject(i);
                        String id = json.optString("id");
                        String title = json.optString("title");
                        String content = json.optString("content");
                        OfficialNotice notice = new OfficialNotice();
                        notice.id = id;
                        notice.title = title;
                        notice.content = content;
                        officialNoticesList.add(notice);
                    }
                }
                // The adapter gets back the same list it already holds, and the notify call makes
                // the ListView redraw its rows.
                adapter.setOfficialNoticesList(officialNoticesList);
                adapter.notifyDataSetChanged();
            } else {
                // Any code other than "200" shows the empty text and toasts the server's message.
                mTv_empty.setVisibility(View.VISIBLE);
                ToastUtils.showShort(mContext, message);
            }
        } catch (JSONException e) {
            // Malformed JSON, in the reply or in its body string, is only logged and leaves the
            // screen as it was.
            e.printStackTrace();
        }
    }
}
