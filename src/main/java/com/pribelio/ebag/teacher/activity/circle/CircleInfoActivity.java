/*
 * Shows the details of one circle passed in through the intent, lists its members, and lets the
 * user apply to join it. initDatas fills the header views from the Circle extra and starts a
 * member request through the inherited exchangeBase helper, tagged with the USER_CIRCLE action.
 * onAfterUIRun checks that tag on the result and appends the decoded users to the list behind the
 * grid adapter. The join text in the title bar triggers addCircle, which posts directly with
 * Volley and reports the outcome in a toast while a waiting dialog is shown.
 */
package com.pribelio.ebag.teacher.activity.circle;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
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
import com.pribelio.ebag.teacher.adapter.circle.MemberAdapter;
import com.pribelio.ebag.teacher.bean.Circle;
import com.pribelio.ebag.teacher.bean.User;
import com.pribelio.ebag.teacher.custom.RoundImageViewByXfermode;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CircleInfoActivity extends BaseActivity implements View.OnClickListener {
    private RoundImageViewByXfermode mIv_icon;
    private RoundImageViewByXfermode mIv_create_icon;
    private TextView group_name_text;
    private TextView group_intro_text;
    private TextView circle_no_text;
    private TextView mTv_create_name;
    private GridView  listview;
    /**
     * Shared by both avatar binds, showing the same default image while loading and when loading
     * fails.
     */
    ImageOptions options = new ImageOptions.Builder()
            .setFailureDrawableId(R.drawable.default_image)
            .setLoadingDrawableId(R.drawable.default_image)
            .build();
    private Circle mCircle;
    /**
     * Member list shared with the adapter; this class only ever appends to it.
     */
    private ArrayList<User> mUserList;
    private MemberAdapter adapter;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_circle_info;
    }

    @Override
    protected void initViews() {

        RelativeLayout titleBarLayout = (RelativeLayout) findViewById(R.id.titleBarView);
        titleBarLayout.setBackgroundColor(Color.parseColor("#748fff"));
        TextView tv_add = (TextView) findViewById(R.id.tv_release);
        tv_add.setVisibility(View.VISIBLE);
        tv_add.setText("加入");
        tv_add.setOnClickListener(this);
        mIv_icon = (RoundImageViewByXfermode) findViewById(R.id.iv_icon);
        group_name_text = (TextView) findViewById(R.id.group_name_text);
        group_intro_text = (TextView) findViewById(R.id.group_intro_text);
        circle_no_text = (TextView) findViewById(R.id.circle_no);
        mIv_create_icon = (RoundImageViewByXfermode) findViewById(R.id.iv_create_icon);
        mTv_create_name = (TextView) findViewById(R.id.tv_create_name);
        listview = (GridView) findViewById(R.id.listview);
        // The adapter holds this same list instance, so appending to mUserList and notifying the
        // adapter is enough to update the grid.
        mUserList = new ArrayList<>();
        adapter = new MemberAdapter(mContext,mUserList);
        listview.setAdapter(adapter);

    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        // Expects the starting intent to carry the whole Circle under the key circle; without
        // extras or that key the calls below fail.
        mCircle = (Circle) getIntent().getExtras().get("circle");
        setTitle(mCircle.getCircleName());
        x.image().bind(mIv_icon, mCircle.getImage(),options);
        group_name_text.setText(mCircle.getCircleName());
        group_intro_text.setText(mCircle.getDetaileInfo());
        circle_no_text.setText(mCircle.getId() + "");
        // The creator's avatar address is built by appending the createBy value to a fixed path.
        x.image().bind(mIv_create_icon, "http://files.resource-store.example/usericon/"+mCircle.getCreateBy(),options);
        mTv_create_name.setText(mCircle.getNickName());

        // Starts the member fetch as soon as the header is filled, passing the id as a string.
        circlePeople(String.valueOf(mCircle.getId()));

    }

    /**
     * Asks for the first page of up to 100 members in one call, using the same millis, token and
     * text body envelope as the join request. The action name set here is what onAfterUIRun
     * matches on, so the two must stay equal.
     */
    private void circlePeople(String id){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis",System.currentTimeMillis());
            jsonObject.put("token",StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("id",id);
            json.put("page",1);
            json.put("pageSize",100);
            jsonObject.put("body",json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal-server.example/ebag-portal/services/user/seachUsersByCircleId");
            exchangeBean.setAction("USER_CIRCLE");
            exchangeBean.setPostContent(jsonObject.toString());
            // Context and request type are set on the shared exchangeBase before start receives
            // this activity and the bean.
            exchangeBase.setContext(mContext);
            exchangeBase.setRequestType("2");
            exchangeBase.start(this,exchangeBean);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // The super call runs first in every case; a missing bean, missing callback content or any
        // other action is then ignored here.
        if (exchangebean != null && exchangebean.callBackContent != null && exchangebean.getAction().equals("USER_CIRCLE")) {
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                // getString, unlike optString, throws when message is absent, so such a response
                // falls into the catch and no members are added.
                String message = jsonObject.getString("message");
                if (code.equals("200")) {
                    String body = jsonObject.optString("body");
                    // body is JSON text parsed a second time, and its uList field is array text
                    // that Gson turns into User objects.
                    String uList = new JSONObject(body).optString("uList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<User>>() {
                    }.getType();
                    List<User> list = gson.fromJson(uList, type);
                    mUserList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else{
                    ToastUtils.showShort(mContext,message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /**
     * Only the join text is registered with this listener, so every click here is a join request
     * for the shown circle.
     */
    @Override
    public void onClick(View v) {
        addCircle(mCircle.getId());
    }

    /**
     * Shows a waiting dialog, then posts the circle id in the usual envelope. Every exit closes
     * the dialog again, whether the server replies, the network call fails or building the JSON
     * throws. Code "200" shows a fixed success toast, and any other code shows the server's
     * message.
     */
    private void addCircle(long circleId){
        DialogTools.showWaittingDialog(mContext);
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis",System.currentTimeMillis());
            jsonObject.put("token",StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("circleId",circleId);
            jsonObject.put("body",json.toString());
            // only the body is logged, the token stays out of the log
            LogApi.d(TAG,"request--->"+json.toString());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,"https://www.portal-server.example/ebag-portal/services/user/applyAddCircle",jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            DialogTools.closeWaittingDialog();
                            LogApi.d(TAG,"response--->"+jsonObject.toString());

                            String code = jsonObject.optString("code");
                            String message = jsonObject.optString("message");
                            if("200".equals(code)){
                                ToastUtils.showShort(mContext,"加入成功");
                            }else{
                                ToastUtils.showShort(mContext,message);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogTools.closeWaittingDialog();
                    // A failed call shows a fixed toast rather than the error's own text.
                    ToastUtils.showShort(mContext,"网络异常");
                }
            }
            ){
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String,String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // Queued on the application-wide request queue from CloudBagApplication, the same
            // queue the circle list screen uses.
            requestQueue.add(jsonRequest);

        } catch (JSONException e) {
            DialogTools.closeWaittingDialog();
            e.printStackTrace();
        }
    }
}
