/*
 * Lists the signed-in user's children and lets the user pick one. initDatas creates an empty
 * childList, builds the adapter on that same list, and calls loadData to post a MY_CHILDREN
 * request. The reply comes back through onAfterUIRun, which parses it, appends the children to
 * childList and refreshes the list. Tapping a row saves that child through StorageUtil. The child
 * is then either returned to the caller or MainActivity is opened, depending on the "jump_2_main"
 * extra.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ChildAdapter;
import com.pribelio.ebag.teacher.bean.Child;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChildActivity extends BaseActivity {
    private ListView child_list;
    private Button generate_but;
    private ArrayList<Child> childList;
    private ChildAdapter adapter;
    /**
     * page is sent in every request and nothing here changes it, so only the first page of up to
     * 10 children is asked for.
     */
    private int page = 1;
    private Button button;

    @Override
    protected void initViews() {
        child_list = (ListView) findViewById(R.id.child_list);
        generate_but = (Button) findViewById(R.id.generate_but);
        button = (Button) findViewById(R.id.button);
    }

    @Override
    protected int getInflateLayoutId() {
        return R.layout.mychild_layout;
    }

    @Override
    protected void bindEvents() {
        child_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,final View view, int position, long id) {

                // The tapped position indexes childList directly, which works because the adapter
                // was built on this same list.
                final Child cc = childList.get(position);
                StorageUtil.getInstance().saveChildDetail(mContext,cc);

                // When jump_2_main is false, the child goes back to the caller under "child" with
                // result code 0x0107 and this screen closes. Otherwise MainActivity is started.
                if (!jumpToMain){

                    Intent intent = new Intent();
                    intent.putExtra("child",cc);
                    setResult(0x0107,intent);
                    finish();

                }else{
                    IntentUtils.start_activity(mContext, MainActivity.class);
                }
            }
        });
    }

    private boolean jumpToMain;

    @Override
    protected void initDatas() {
        setTitle("选择小孩");
        // jumpToMain defaults to true when the extra is missing.
        jumpToMain = getIntent().getBooleanExtra("jump_2_main",true);
        generate_but.setVisibility(View.GONE);
        // Because the adapter shares this list, later appends become visible once
        // notifyDataSetChanged is called.
        childList = new ArrayList<Child>();
        adapter = new ChildAdapter(mContext,childList);
        child_list.setAdapter(adapter);
        loadData();
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private void loadData() {
        try {
            JSONObject object = new JSONObject();
            object.put("millis", System.currentTimeMillis());
            object.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            // The paging parameters go in as JSON text under "body", not as a nested object. With
            // page 1 the value is the string {"pageSize":10,"page":1}.
            JSONObject body = new JSONObject();
            body.put("pageSize",10);
            body.put("page",page);
            object.put("body",body.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/user/searchMychildren");
            exchangeBean.setAction("MY_CHILDREN");
            exchangeBean.setPostContent(object.toString());
            // exchangeBase is inherited from BaseActivity. The reply is delivered to onAfterUIRun
            // carrying the same MY_CHILDREN action.
            exchangeBase.setRequestType("2");
            exchangeBase.start(this,exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // The base class handles the reply first, and this method reacts only to replies tagged
        // MY_CHILDREN.
        if (exchangebean.getAction().equals("MY_CHILDREN")){
            if (exchangebean != null && exchangebean.callBackContent != null) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // The status code is compared as a string. Any value other than "200" shows
                    // the server's message in a toast and leaves the list unchanged.
                    if (code.equals("200")) {
                        // The reply's body is itself JSON text, so it is parsed a second time to
                        // reach childrenList.
                        String body = jsonObject.optString("body");
                        JSONObject jsonObject1 = new JSONObject(body);
                        JSONArray array = jsonObject1.optJSONArray("childrenList");

                        if (array != null&&array.length()>0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                // userId is read with getString, so an entry without it throws
                                // JSONException. The catch below then stops parsing: children
                                // already appended stay in childList, but the adapter is not
                                // notified.
                                String userId = obj.getString("userId");
                                String name = obj.optString("nickName");
                                String sex = obj.optString("sex");
                                String school = obj.optString("schoolName");
                                String className = obj.optString("className");
                                String phone = obj.optString("mobile");
                                Child cc = new Child();
                                cc.id = userId;
                                cc.name = name;
                                cc.school = school;
                                cc.className = className;
                                cc.sex = sex;
                                cc.phone = phone;
                                childList.add(cc);
                            }
                        }
                        // This passes the adapter the same list it already holds, and
                        // notifyDataSetChanged then redraws the rows.
                        adapter.setChildList(childList);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(mContext,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
