/*
 * Shows one class's space: initDatas reads the class id from the "id" extra, and loadData posts
 * three JSON requests through the application's shared Volley queue for the class's dynamics, its
 * topics and its info. Volley delivers each reply on the main thread to its own parse method. Each
 * parse method uses Gson to turn the reply's body into beans, stores them in fields and writes
 * straight into the views looked up in initViews. onClick then opens detail screens with either
 * the class id or those stored fields. The stored fields stay null until their reply has arrived,
 * so a tap made earlier passes null extras.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ClassDynamic;
import com.pribelio.ebag.teacher.bean.ClassTalk;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.CtList;
import com.pribelio.ebag.teacher.bean.Dynamic;
import com.pribelio.ebag.teacher.bean.MessageList;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DateUtil;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级空间
 *
 */
public class ClassSpaceActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = ClassSpaceActivity.class.getSimpleName();
    private TextView mTv_new_topic;
    private TextView mTv_new_event;
    private TextView mTv_more;
    private CircleImageView mIv_icon;
    private TextView mTv_name;
    private TextView mTv_content;
    private RelativeLayout mLayout_topic;
    private RelativeLayout mLayout_event;
    private RelativeLayout mLayout_schedule;
    private TextView mTv_class_name;
    private RelativeLayout mLayout_class;
    private TextView mTv_time;

    private RelativeLayout mLayout_content;
    private TextView mTv_empty;

    /**
     * Comes from the "id" extra, and 0 means the extra was missing; in that case loadData sends
     * nothing and the screen keeps its layout defaults.
     */
    private int mClassId;
    private String mClassName;
    /**
     * The fields from here to mClazz are written only by the parse methods and read only by
     * onClick, which passes them on as intent extras.
     */
    private List<ClassTalk> mTalkList;
    private ArrayList<Dynamic> mDynamicList;
    private ArrayList<CtList> mTeacherList;
    private ArrayList<CtList> mUserList;
    private ClazzList mClazz;
    /**
     * Guards every branch of onClick: when it is false, each target shows the join-class toast
     * instead of opening a screen.
     */
    private boolean mHasClass=true;  //是否已经加入班级

    @Override
    protected int getInflateLayoutId() {
        return R.layout.fragment_class_space;
    }

    @Override
    protected void initViews() {
        TextView tv_title = (TextView) findViewById(R.id.title_text);
        tv_title.setText("班级空间");

        mTv_time = (TextView) findViewById(R.id.tv_time);
        // Placeholder until a dynamic arrives: parseDynamic overwrites this label with the first
        // dynamic's creation date.
        mTv_time.setText(DateUtil.getCurrentTime());
        mTv_time.setTextColor(0x70FFFFFF);
        mTv_more = (TextView) findViewById(R.id.tv_more_notice);
        mIv_icon = (CircleImageView) findViewById(R.id.iv_img);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mTv_content = (TextView) findViewById(R.id.tv_content);
        mTv_new_topic = (TextView) findViewById(R.id.tv_new_topic);
        mTv_new_event = (TextView) findViewById(R.id.tv_new_event);

        mLayout_topic = (RelativeLayout) findViewById(R.id.layout_topic);
        mLayout_event = (RelativeLayout) findViewById(R.id.layout_event);
        mLayout_schedule = (RelativeLayout) findViewById(R.id.layout_schedule);
        mLayout_class = (RelativeLayout) findViewById(R.id.layout_class);
        mTv_class_name = (TextView) findViewById(R.id.tv_class_name);

        mLayout_content= (RelativeLayout) findViewById(R.id.layout_content);
        mTv_empty= (TextView) findViewById(R.id.tv_null);
    }

    @Override
    protected void bindEvents() {
        mTv_more.setOnClickListener(this);
        mLayout_topic.setOnClickListener(this);
        mLayout_event.setOnClickListener(this);
        mLayout_schedule.setOnClickListener(this);
        mLayout_class.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        mClassId = intent.getIntExtra("id",0);
        loadData();
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /**
     * Builds all three requests first and queues them only at the end. A JSONException thrown
     * while building any of them therefore means none is sent.
     */
    private void loadData() {
        if (mClassId != 0) {
            RequestQueue mRequestQueue = CloudBagApplication.getInstance().getRequestQueue();
            try {
                //班级动态
                JSONObject jsonObject = new JSONObject();
                // Every request uses the same envelope of a timestamp, a token and "body". The
                // inner object is stored as a string, not nested, so the server gets text such as
                // "{\"classId\":5,\"type\":1,\"page\":1,\"pageSize\":10}".
                jsonObject.put("millis", System.currentTimeMillis());
                jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("classId", mClassId);
                jsonBody.put("type", 1);
                jsonBody.put("page", 1);
                // Asks for only the first page of 10, and parseDynamic shows just the first entry
                // of it; the whole page is later handed to NoticeActivity.
                jsonBody.put("pageSize", 10);
                jsonObject.put("body", jsonBody.toString());
                Log.d(TAG, "ClassDynamic request: " + jsonBody.toString());

                JsonRequest<JSONObject> dynamicRequest = new JsonObjectRequest(Request.Method.POST, "https://www.school-portal.example/ebag-portal/services/clazz/dynamic", jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogApi.d(TAG, "ClassDynamic response->" + response.toString());
                                parseDynamic(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only this failure shows a network toast; topic and class-info failures
                        // are only logged.
                        LogApi.e("TAG", error.getMessage(), error);
                        ToastUtils.showShort(mContext, "网络连接失败，请稍后重试");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }
                };

                //班级话题
                JSONObject jsonTalk = new JSONObject();
                jsonTalk.put("millis", System.currentTimeMillis());
                jsonTalk.put("token", StorageUtil.getInstance().getJsonToken(this));
                JSONObject talkboby = new JSONObject();
                // The class id is sent as a string here, e.g. "5", while the dynamic request sends
                // the number 5.
                talkboby.put("classId", "" + mClassId);
                talkboby.put("page", 1);
                talkboby.put("pageSize", 10);
                jsonTalk.put("body", talkboby.toString());
                Log.d(TAG, "Talk request: " + talkboby.toString());
                JsonRequest<JSONObject> talkRequest = new JsonObjectRequest(Request.Method.POST, "https://www.school-portal.example/ebag-portal/services/clazz/message", jsonTalk, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogApi.d(TAG, "Talk response->" + response.toString());
                        parseTalk(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogApi.e("TAG", error.getMessage(), error);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }
                };

                //班级信息
                JSONObject jsonclass = new JSONObject();
                jsonclass.put("millis", System.currentTimeMillis());
                jsonclass.put("token", StorageUtil.getInstance().getJsonToken(this));
                JSONObject jsonboby = new JSONObject();
                jsonboby.put("classId", "" + mClassId);
                jsonclass.put("body", jsonboby.toString());
                Log.d(TAG, "classinfo request: " + jsonboby.toString());
                JsonRequest<JSONObject> classInfoRequest = new JsonObjectRequest(Request.Method.POST, "https://www.school-portal.example/ebag-portal/services/clazz/getClassInfoById", jsonclass, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogApi.d(TAG, "classinfo response->" + response.toString());
                        parseClassInfo(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogApi.e("TAG", error.getMessage(), error);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }
                };
                // The three requests are independent, so their replies can arrive and be parsed in
                // any order. Each parse method writes only its own fields and views.
                mRequestQueue.add(dynamicRequest);
                mRequestQueue.add(talkRequest);
                mRequestQueue.add(classInfoRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other parsers, this one does not check the reply's code; it reads the body
     * directly. Each of the three keys becomes a Gson object or list.
     */
    private void parseClassInfo(JSONObject response) {
        String body = response.optString("body");
        try {
            // A missing body gives optString's empty string, which makes this constructor throw;
            // the catch then leaves mClazz and both lists unchanged.
            JSONObject jsonObject = new JSONObject(body);
            // A missing key yields an empty string, which Gson parses to null. The null check on
            // mClazz below keeps the class-name label as it was in that case.
            String clazzVo = jsonObject.optString("clazzVo");
            String teacher = jsonObject.optString("teacherList");
            String user = jsonObject.optString("userList");
            Gson gson = new Gson();
            Type classList = new TypeToken<ClazzList>() {}.getType();
            Type teList = new TypeToken<ArrayList<CtList>>() {}.getType();
            Type stList = new TypeToken<ArrayList<CtList>>() {}.getType();
            mClazz = gson.fromJson(clazzVo, classList);
            mTeacherList = gson.fromJson(teacher, teList);
            mUserList = gson.fromJson(user, stList);
            if (mClazz != null) {
                mTv_class_name.setText(mClazz.getClassName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseTalk(JSONObject response) {
        String code = response.optString("code");
        // optString turns a numeric code into text, so a reply with either 200 or "200" takes this
        // branch.
        if ("200".equals(code)){
            String body = response.optString("body");
            Gson gson = new Gson();
            Type type = new TypeToken<MessageList>() {}.getType();
            MessageList classTalk = gson.fromJson(body, type);
            // Only the first message of page 1 is shown, as its nickname followed by the new-topic
            // suffix. An empty or missing list clears the label.
            mTalkList = classTalk.getMessageList();
            if (mTalkList != null && mTalkList.size() > 0) {
                ClassTalk talk = mTalkList.get(0);
                mTv_new_topic.setText(talk.getNickName() + "发表了新话题");
            }else{
                mTv_new_topic.setText("");
            }
        }else{
            // Any other code shows the server's own message, which may be empty if the reply has
            // none.
            String message=response.optString("message");
            ToastUtils.showShort(mContext,message);
        }
    }

    private void parseDynamic(JSONObject response) {
        String code = response.optString("code");
        // optString returns an empty string rather than null for a missing code, so this equals
        // call works and such a reply goes to the else branch.
        if (code.equals("200")){
            String body = response.optString("body");
            Gson gson = new Gson();
            Type type = new TypeToken<ClassDynamic>() {}.getType();
            ClassDynamic classDynamic = gson.fromJson(body, type);
            mDynamicList = classDynamic.getDynamicList();
            if (mDynamicList != null && mDynamicList.size() > 0) {
                Dynamic dynamic = mDynamicList.get(0);
                // The content card and the empty-state text are toggled as a pair, so exactly one
                // of them is visible after each successful reply.
                mLayout_content.setVisibility(View.VISIBLE);
                mTv_empty.setVisibility(View.GONE);
                ImageLoadingUtil.loadingImg(mIv_icon, dynamic.getHeadUrl());
                mTv_name.setText(dynamic.getNickName());
                // Replaces the current time set in initViews with the dynamic's own date string.
                mTv_time.setText(dynamic.getCreateDate());
                mTv_content.setText(dynamic.getContent());
            }else{
                mLayout_content.setVisibility(View.GONE);
                mTv_empty.setVisibility(View.VISIBLE);
            }
        }else{
            String message=response.optString("message");
            ToastUtils.showShort(mContext,message);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case checks mHasClass, then starts its target or shows the same toast.
        switch (v.getId()) {
            case R.id.tv_more_notice:
                if(mHasClass){
                    Intent notice = new Intent(mContext, NoticeActivity.class);
                    notice.putExtra("id", mClassId);
                    // Passes the page already loaded by parseDynamic, or null if that reply has
                    // not arrived yet.
                    notice.putExtra("list", mDynamicList);
                    startActivity(notice);
                }else{
                    ToastUtils.showShort(mContext,"你还没有加入班级，赶快加入班级吧~~");
                }
                break;
            case R.id.layout_topic:
                if(mHasClass){
                    Intent intent = new Intent(mContext, ClassTalkActivity.class);
                    // The topic, event and schedule screens receive only the class id and load
                    // their own data.
                    intent.putExtra("id", mClassId);
                    startActivity(intent);
                }else{
                    ToastUtils.showShort(mContext,"你还没有加入班级，赶快加入班级吧~~");
                }
                break;
            case R.id.layout_event:
                if(mHasClass){
                    Intent intent = new Intent(mContext, ClassEventActivity.class);
                    intent.putExtra("id", mClassId);
                    startActivity(intent);
                }else{
                    ToastUtils.showShort(mContext,"你还没有加入班级，赶快加入班级吧~~");
                }
                break;
            case R.id.layout_schedule:
                if(mHasClass){
                    Intent intent = new Intent(mContext, ScheduleActivity.class);
                    intent.putExtra("id", mClassId);
                    startActivity(intent);
                }else{
                    ToastUtils.showShort(mContext,"你还没有加入班级，赶快加入班级吧~~");
                }
                break;
            case R.id.layout_class:
                if(mHasClass){
                    Intent intent = new Intent(this, ClassInfoActivity.class);
                    // ClassInfoActivity gets the objects parsed in parseClassInfo, so it shows
                    // nothing fresh if that request failed.
                    intent.putExtra("class_entity", mClazz);
                    intent.putExtra("teacher_list", mTeacherList);
                    intent.putExtra("user_list", mUserList);
                    startActivity(intent);
                }else{
                    ToastUtils.showShort(mContext,"你还没有加入班级，赶快加入班级吧~~");
                }

                break;
        }
    }
}
