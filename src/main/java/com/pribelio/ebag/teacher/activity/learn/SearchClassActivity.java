/*
 * Lets a teacher search for classes by keyword and shows the matches page by page in a
 * pull-to-refresh list, where each row's join button opens a join dialog. The keyboard search
 * action, the search button and a header pull all reset page to 1 and call searchClassList; a
 * footer pull keeps the current page. searchClassList posts a paged request through the inherited
 * exchangeBase, and the parsed reply is handled in onAfterUIRun. The fields content, page and
 * refreshState link the two sides: the request reads content and page, and the reply handler reads
 * page and refreshState to choose between replacing and appending rows and which refresh animation
 * to stop, then advances page.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.SearchClassAdapter;
import com.pribelio.ebag.teacher.bean.Class;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.JoinClassDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClassActivity extends BaseActivity {

    private EditText search_edit;
    private Button search_but;
    private ListView class_list;
    private RelativeLayout no_data_rl;
    private PullToRefreshView pullRefresh;
    private SearchClassAdapter adapter;
    private JoinClassDialog joinClassDialog;
    private ArrayList<Class> classList;
    /**
     * Trimmed search text last read from search_edit. It is still null for the first load from
     * initDatas, and JSONObject.put with a null value removes the key, so that request carries no
     * content field.
     */
    private String content;
    /**
     * Which pull the next reply completes: 1 for the header refresh, 2 for the footer load. It
     * starts at 1, so the first reply stops the header animation.
     */
    private int refreshState = 1;
    /**
     * One-based page for the next request. onAfterUIRun advances it after each reply whose JSON
     * parses, so it points one past the page last received.
     */
    private int page = 1;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.search_class_layout;
    }

    @Override
    protected void initViews() {
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_but = (Button) findViewById(R.id.search_but);
        class_list = (ListView) findViewById(R.id.class_list);
        no_data_rl = (RelativeLayout) findViewById(R.id.no_data_rl);
        pullRefresh = (PullToRefreshView) findViewById(R.id.pullRefresh);
        // The footer starts hidden, and onAfterUIRun hides it again after each footer load.
        pullRefresh.mFooterView.setVisibility(View.GONE);
    }

    @Override
    protected void bindEvents() {
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false for any other
                // action leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputMethod();
                    content = search_edit.getText().toString().trim();
                    // A new query restarts at page 1, so the reply replaces the list instead of
                    // appending to it.
                    page = 1;
                    searchClassList();
                    return true;
                }
                return false;
            }
        });
        search_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = search_edit.getText().toString().trim();
                page = 1;
                searchClassList();
            }
        });
        pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down reloads the first page with the current query, and refreshState tells
                // onAfterUIRun to stop the header animation.
                page = 1;
                refreshState = 1;
                searchClassList();
            }
        });
        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The footer load keeps page as the last reply advanced it, so it fetches the
                // following page and its rows are appended.
                refreshState = 2;
                searchClassList();
            }
        });
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requires a focused view, because its window token is what the keyboard is hidden from.
        if (getCurrentFocus() != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected Activity getActivity() {
        return null;
    }

    @Override
    protected void initDatas() {
        setTitle("搜索班级");
        classList = new ArrayList<Class>();
        joinClassDialog = new JoinClassDialog(mContext);
        // onAfterUIRun fills classList in place and then calls notifyDataSetChanged on this
        // adapter. The listener handles the row buttons.
        adapter = new SearchClassAdapter(mContext, classList, new mOnClickListener());
        class_list.setAdapter(adapter);
        // The initial load runs with page 1 and no query text yet.
        searchClassList();
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * Row button handler. Only join_btn is handled, and it shows the one dialog created in
     * initDatas.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.join_btn:
                    joinClassDialog.show();
                    break;
            }
        }
    }

    private void searchClassList() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The envelope holds a millis timestamp and the stored token, and the query goes in
            // body as a serialized JSON string, not as a nested object.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            // The page size of 10 must match the 10 in the end-of-data check in onAfterUIRun.
            json.put("pageSize", 10);
            json.put("page", page);
            json.put("content", content);
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.school.example/ebag-portal/services/clazz/searchClassList");
            exchangeBean.setAction("SEARCH_CLASS_LIST");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // Stops the refresh animation that refreshState names. This runs before the null check, so
        // the spinner stops even when the reply has no content.
        if (refreshState == 1) {
            pullRefresh.onHeaderRefreshComplete();
        } else if (refreshState == 2) {
            pullRefresh.onFooterRefreshComplete();
            pullRefresh.mFooterView.setVisibility(View.GONE);
        }

        // A missing bean or missing content skips parsing and leaves both the list and page
        // unchanged.
        if (exchangeBean != null && exchangeBean.callBackContent != null) {
            try {
                JSONObject jsonObject = new JSONObject(exchangeBean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                // optString turns both a numeric 200 and the string "200" into "200", so either
                // form counts as success.
                if (code.equals("200")) {
                    // A page 1 reply replaces the rows; replies for later pages append to them.
                    if (page == 1) {
                        classList.clear();
                    }
                    // body is itself a JSON string, so it is parsed a second time.
                    String body = jsonObject.optString("body");
                    JSONObject obj = new JSONObject(body);
                    JSONArray array = obj.optJSONArray("clazzList");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.optJSONObject(i);
                            String grade = o.optString("grade");
                            String className = o.optString("className");
                            String teacherCode = o.optString("teacherCode");
                            String stuCount = o.optString("stuCount");
                            Class c = new Class();
                            c.setName(className);
                            // The row shows display strings built here: a head count label and a
                            // verification code label made from teacherCode.
                            c.setNumber("人数 ：" + stuCount + " 人");
                            c.setClassNo("验证码：" + teacherCode);
                            classList.add(c);
                        }
                    }
                } else {
                    ToastUtils.showShort(mContext, message);
                }
                adapter.notifyDataSetChanged();
                // If the total row count is below page*10, the last page came back partial and a
                // toast says loading is done. For example, on page 2 with 14 rows, 14 < 20 shows
                // the toast. An empty list skips the toast. page is advanced in both branches, so
                // the next footer pull asks for page 3.
                if (adapter.getCount() < page * 10 && adapter.getCount() != 0) {
                    ToastUtils.showShort(mContext, "数据加载完毕");
                    page++;
                } else {
                    page++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
