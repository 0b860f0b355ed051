/*
 * Links a third-party login identity (openid, access token and profile data passed in through the
 * Intent) to a cloud-bag teacher account. It either creates a new account from just a password, or
 * binds an existing account using a login id and password. initDatas reads the extras once and
 * sets up the screen, and the button then calls create() or binding(). Both post to the same
 * registration service under the action "REGISTER_URL". onAfterUIRun handles the reply: a "200"
 * result saves the returned user and calls initMyCourse(), whose "GET_MY_COURSE" reply decides
 * whether the teacher goes to MainActivity or AddCourseActivity, and this screen finishes only at
 * that step.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 第三方登录获取的openid关联云书包账号
 */

public class BindingActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIv_thirdly;
    private TextView mTv_tips;
    private TextView mTv_pwd;
    private Button mBtn_binding;
    /**
     * Only "create" changes the layout in initDatas, and every other value shows the binding form,
     * while onClick sends a request only for exactly "create" or "binding".
     */
    private String mType; //用户绑定方式，有创建云书包账号和绑定已存在的云书包账号
    private String openid; //第三方平台标识
    private String token; //认证token
    private String unionid; //微信unionid
    private String nickname; //微信昵称 或者第三方昵称
    private String sex; //性别
    private String headUrl;  //头像Url
    /**
     * Read with a default of -1, so a missing "flag" extra matches no case in initDatas, leaving
     * the icon and tips text as the layout sets them, and requests then carry no thirdType or
     * unionid.
     */
    private int mFlag; //标识登录的第三方平台 1.微信 2 qq 3 微博
    private EditText mEt_user;
    private EditText mEt_pwd;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_binding;
    }

    @Override
    protected void initViews() {
        mIv_thirdly = (ImageView) findViewById(R.id.iv_thirdly);
        mTv_tips = (TextView) findViewById(R.id.tv_tips);
        mTv_pwd = (TextView) findViewById(R.id.tv_pwd);
        mBtn_binding = (Button) findViewById(R.id.btn_binding);
        mEt_user = (EditText) findViewById(R.id.et_user);
        mEt_pwd = (EditText) findViewById(R.id.et_pwd);
    }

    @Override
    protected void bindEvents() {
        mBtn_binding.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Every extra is read here before any click can happen; an extra the caller left out stays
        // null and is sent as such in the request body.
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        openid = intent.getStringExtra("openid");
        token = intent.getStringExtra("token");
        unionid = intent.getStringExtra("unionid");
        nickname = intent.getStringExtra("nickname");
        sex = intent.getStringExtra("sex");
        headUrl = intent.getStringExtra("headIcon");
        mFlag = intent.getIntExtra("flag",-1);

        switch (mFlag){
            case 1:
                mIv_thirdly.setImageResource(R.drawable.share_weixin);
                mTv_tips.setText("您正在使用微信账号连接至云书包");
                break;
            case 2:
                mIv_thirdly.setImageResource(R.drawable.share_qq);
                mTv_tips.setText("您正在使用QQ账号连接至云书包");
                break;
            case 3:
                mTv_tips.setText("您正在使用新浪微博账号连接至云书包");
                mIv_thirdly.setImageResource(R.drawable.share_sina);
                break;
        }

        // Create mode needs only a password, with mTv_pwd shown, while binding mode also needs the
        // account, so mEt_user is made visible only there.
        if(mType.equals("create")){ //创建云书包账号
            setTitle("创建账号");
            mTv_pwd.setVisibility(View.VISIBLE);
        }else{ //绑定云书包账号
            setTitle("绑定账号");
            mEt_user.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is on the mode rather than on the view, because the binding button is the only
        // view given this listener.
        switch (mType){
            case "create":
                create();
                break;
            case "binding":
                binding();
                break;
        }
    }

    /**
     * 绑定云书包账号
     */
    private void binding() {
        String userId = mEt_user.getText().toString();
        String pwd = mEt_pwd.getText().toString();
        // The empty checks run in order, so with both fields empty only the account message
        // appears and no request is sent.
        if(TextUtils.isEmpty(userId)){
            ToastUtils.showShort(mContext,"账号不能为空");
        }else if(TextUtils.isEmpty(pwd)){
            ToastUtils.showShort(mContext,"密码不能为空");
        }else{
            JSONObject jsonObject = new JSONObject();
            try {
                // "millis" plus a stringified "body" form the request envelope; the body is put as
                // a JSON string, not a nested object, so the server receives it escaped inside the
                // outer object.
                jsonObject.put("millis", System.currentTimeMillis());
                //body
                JSONObject json = new JSONObject();
                json.put("loginId", userId);
                json.put("password",pwd);
                // userType depends only on the login id length: "teacher1" (8 characters) sends
                // "1", while an 11-character id sends "3".
                if (userId.length() < 10) {
                    json.put("userType", "1");
                } else {
                    json.put("userType", "3");
                }
                json.put("roleCode", "teacher");
                // The push client id from PushManager identifies this device and is sent with
                // devicesType 1.
                String clientId = PushManager.getInstance().getClientid(this);
                json.put("devicesId",clientId);
                json.put("devicesType", 1);
                json.put("thirdId",openid);
                json.put("accessToken",token);
                // Flags 2 and 3 send the openid again as unionid; only flag 1 sends the separate
                // unionid extra.
                if(mFlag == 2){ //qq
                    json.put("thirdType","QQ");
                    json.put("unionid",openid);
                }else if(mFlag == 3){ //新浪
                    json.put("thirdType","SINA");
                    json.put("unionid",openid);
                }else if(mFlag == 1){ //微信
                    json.put("thirdType","WX");
                    json.put("unionid",unionid);
                }
                //body
                jsonObject.put("body", json.toString());

                ExchangeBean exchangeBean = new ExchangeBean();
                exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/user/registerUser");
                exchangeBean.setAction("REGISTER_URL");
                exchangeBean.setPostContent(jsonObject.toString());
                // The request type is set on the shared exchangeBase before start, and the reply
                // comes back through onAfterUIRun tagged "REGISTER_URL".
                exchangeBase.setRequestType("2");
                exchangeBase.start(this, exchangeBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 创建云书包账号
     */
    private void create() {
        final String pwd = mEt_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort(mContext, "密码不能为空");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("millis", System.currentTimeMillis());
                //body
                JSONObject json = new JSONObject();
                // Unlike binding(), no login id is sent; the new account is built from the
                // password plus the nickname, sex and head image URL received from the third-party
                // login.
                json.put("password",pwd);
                json.put("roleCode", "teacher");
                json.put("nickname",nickname);
                json.put("sex",sex);
                json.put("headUrl",headUrl);
                String clientId = PushManager.getInstance().getClientid(this);
                json.put("devicesId",clientId);
                json.put("devicesType", 1);
                json.put("thirdId",openid);
                json.put("accessToken",token);
                // Here userType follows the platform flag ("5", "4", "6" for flags 1, 2, 3)
                // instead of the login id length; any other flag sends no userType at all.
                if(mFlag == 2){ //qq
                    json.put("userType", "4");
                    json.put("thirdType","QQ");
                    json.put("unionid",openid);
                }else if(mFlag == 3){ //新浪
                    json.put("userType", "6");
                    json.put("thirdType","SINA");
                    json.put("unionid",openid);
                }else if(mFlag == 1){ //微信
                    json.put("userType", "5");
                    json.put("thirdType","WX");
                    json.put("unionid",unionid);
                }
                //body
                jsonObject.put("body", json.toString());

                // Same endpoint and action as binding(), so one branch of onAfterUIRun handles the
                // reply to either mode.
                ExchangeBean exchangeBean = new ExchangeBean();
                exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/user/registerUser");
                exchangeBean.setAction("REGISTER_URL");
                exchangeBean.setPostContent(jsonObject.toString());
                exchangeBase.setRequestType("2");
                exchangeBase.start(this, exchangeBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取所教课程
     */
    private void initMyCourse() {
        // The body is an empty object, so the only user-specific value sent is the stored token;
        // this method is called only after saveUserEntity has stored the newly returned user.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/user/getUserCurriculum");
            exchangeBean.setAction("GET_MY_COURSE");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            // The reply arrives in onAfterUIRun tagged "GET_MY_COURSE".
            exchangeBase.start(mContext, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // Replies with no bean or no content are ignored, and JSON errors are only printed, so in
        // those cases the user sees nothing and stays on this screen.
        if (exchangebean != null && exchangebean.getCallBackContent() != null) {
            if (exchangebean.getAction().equals("REGISTER_URL")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.getCallBackContent());
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Only code "200" counts as success; any other code shows the server's message
                    // and leaves the form open for another try.
                    if ("200".equals(code)) {
                        // The body is itself a JSON string and must be parsed a second time.
                        String body = jsonObject.optString("body");
                        JSONObject json = new JSONObject(body);
                        // optInt and optString yield 0 or "" for missing fields, so a partially
                        // filled user is still saved.
                        int id = json.optInt("id");
                        String token = json.optString("token");
                        String role = json.optString("roleCode");
                        String mobile = json.optString("mobile");
                        String email = json.optString("email");
                        String eeId = json.optString("userAccount");
                        String loginId = json.optString("loginId");
                        String password = json.optString("password");
                        String classId = json.optString("classId");
                        String nickname = json.optString("nickname");
                        String headUrl = json.optString("headUrl");
                        UserEntity user = new UserEntity();
                        user.setUserId(id);
                        user.setRole(role);
                        user.setPhoneNumber(mobile);
                        user.setEmail(email);
                        user.setEeId(eeId);
                        user.setLoginId(loginId);
                        user.setPassWord(password);
                        user.setClassId(classId);
                        user.setToken(token);
                        user.setNickName(nickname);
                        user.setHeadUrl(headUrl);
                        StorageUtil.getInstance().saveUserEntity(mContext, user);
                        // The course request is sent only after the user has been saved.
                        initMyCourse();
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(exchangebean.getAction().equals("GET_MY_COURSE")){
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.getCallBackContent());
                    String code = jsonObject.optString("code");
                    String body = jsonObject.optString("body");
                    // A non-200 course reply does nothing, so this activity stays open.
                    if ("200".equals(code)) {
                        // The body is a JSON array: "[]" has length 2, so anything longer, such as
                        // "[{...}]", means at least one course is set, and only the first course
                        // is kept.
                        if (body.length() > 2) {
                            LogApi.d(TAG, "已设置所教课程");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<MyCourse>>() {
                            }.getType();
                            List<MyCourse> list = gson.fromJson(body, type);
                            // The first course's grade becomes the CourseType key string, stored
                            // next to the course itself.
                            String grade = list.get(0).getGrade();
                            CourseType courseType = new CourseType();
                            courseType.setKeyString(grade);
                            StorageUtil.getInstance().saveCourseEntity(mContext,list.get(0));
                            StorageUtil.getInstance().saveGrade(mContext,courseType);
                            IntentUtils.start_activity(this, MainActivity.class);
                            finish();
                        }else{
                            LogApi.d(TAG, "未设置所教课程");
                            // Without a set course the teacher is sent to AddCourseActivity; both
                            // outcomes finish this screen, so Back does not return to the binding
                            // form.
                            Intent intent = new Intent(mContext, AddCourseActivity.class);
                            intent.putExtra("login","login");
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
