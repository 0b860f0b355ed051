/*
 * Teacher login screen that signs in either with an account and password or through QQ, WeChat or
 * Sina Weibo authorization via ShareSDK, then fetches the teacher's courses to decide which screen
 * comes next. The click listener either validates the typed fields and calls login(), or starts a
 * platform authorization whose listener posts a Message to mHandler; the handler copies the
 * platform's token, ids and profile into fields and calls thirdLogin(). Every request goes out
 * through the inherited exchangeBase tagged with an action string, and onAfterUIRun dispatches the
 * reply by that tag. A successful login saves a UserEntity and calls initMyCourse(), whose reply
 * opens MainActivity or AddCourseActivity. loginType, set just before authorization, is read later
 * by thirdLogin() and passed on to LoginSelectActivity when the server returns no token.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.bean.User;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.custom.TouchImageToDarkView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.APKUtil;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText login_user;
    private EditText login_pws;
    private Button btn_login;
    private Button btn_register;
    private Button forget_pwd;
    private TouchImageToDarkView login_qq;
    private TouchImageToDarkView login_weixin;
    private TouchImageToDarkView login_sina;
    /**
     * Profile values from the last successful platform authorization, filled in mHandler;
     * thirdLogin() reads openid and unionid, and all of them are forwarded to LoginSelectActivity
     * when the identity has no linked account.
     */
    private String openid;
    private String thirdtoken;
    private String nickname;
    private String headIcon;
    private String sex;
    private String unionid;
    /**
     * Which platform is authorizing: 1 WeChat, 2 QQ, 3 Sina Weibo, set in the click handler before
     * authorize(); LoginSelectActivity receives the same numbers as its "flag" extra.
     */
    public int loginType;
    public static boolean isPerfect = false;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        login_user = (EditText) findViewById(R.id.login_user);
        login_pws = (EditText) findViewById(R.id.login_pws);

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
        forget_pwd = (Button) findViewById(R.id.forget_pwd);

        // 第三方登录
        login_qq = (TouchImageToDarkView) findViewById(R.id.login_qq);
        login_weixin = (TouchImageToDarkView) findViewById(R.id.login_weixin);
        login_sina = (TouchImageToDarkView) findViewById(R.id.login_sina);

        // 自动填充用户名，节省用户输入时间
        String login_id = ToolSharedUtil.getString(mContext, "login_id");
        // Prefill only when an id was saved; putting the cursor after the text lets the user edit
        // it right away.
        if (!TextUtils.isEmpty(login_id)) {
            login_user.setText(login_id);
            login_user.setSelection(login_id.length());
        }
    }

    @Override
    protected void bindEvents() {
        // Each view gets its own listener instance, but they all dispatch on the clicked view's
        // id, so they behave the same.
        btn_login.setOnClickListener(new mOnClickListener());
        btn_register.setOnClickListener(new mOnClickListener());
        forget_pwd.setOnClickListener(new mOnClickListener());

        // 第三方登录
        login_qq.setOnClickListener(new mOnClickListener());
        login_weixin.setOnClickListener(new mOnClickListener());
        login_sina.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected int getStatusBarTintColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * 用户登录
     */
    private void login(String logid, String psw) {
        // The id is saved before the request is sent, so the next launch prefills it even if this
        // login fails.
        ToolSharedUtil.putString(mContext, "login_id", logid);
        try {
            JSONObject jsonObject = new JSONObject();
            // The request is an envelope of token, timestamp and "body", where body is the inner
            // JSON converted to a string rather than a nested object.
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("millis", System.currentTimeMillis());

            JSONObject json = new JSONObject();
            json.put("loginId", logid);
            json.put("password", psw);
            // The user type is picked from the id length alone, e.g. a 5-character id sends "1"
            // and an 11-character id sends "3".
            if (logid.length() < 10) {
                json.put("userType", "1");
            } else {
                json.put("userType", "3");
            }

            // The push client id serves as the device id, so the server can tie this login to this
            // device's push channel.
            String clientId = PushManager.getInstance().getClientid(this);
            json.put("devicesId", clientId);
            json.put("devicesType", 1);
            json.put("roleCode", "teacher");// 教师
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/ebag-portal/services/user/login");
            exchangeBean.setAction("LOGIN_URL");
            exchangeBean.setPostContent(jsonObject.toString());
            // The request type is set on the shared exchangeBase right before start(); the reply
            // comes back through onAfterUIRun with action "LOGIN_URL".
            exchangeBase.setRequestType("2");
            exchangeBase.start(mContext, exchangeBean);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取课程
     */
    private void initMyCourse() {
        // The body is an empty object sent as "{}"; the server is expected to identify the teacher
        // by the token, and this method is only called right after saveUserEntity in both login
        // branches.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject params = new JSONObject();
            jsonObject.put("body", params.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/ebag-portal/services/user/getUserCurriculum");
            exchangeBean.setAction("GET_MY_COURSE");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(mContext, exchangeBean);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike login(), the envelope has no token and the body no password; the platform id in
     * "unionid" identifies the user. QQ and Sina send openid, WeChat sends its unionid, and any
     * other loginType sends none of the platform fields.
     */
    private void thirdLogin() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());

            JSONObject json = new JSONObject();
            json.put("roleCode", "teacher");

            String clientId = PushManager.getInstance().getClientid(this);
            json.put("devicesId", clientId);
            json.put("devicesType", 1);

            if (loginType == 2) {// QQ登录
                json.put("thirdType", "QQ");
                json.put("userType", "4");
                json.put("unionid", openid);
            } else if (loginType == 3) {// 新浪微博登录
                json.put("userType", "6");
                json.put("thirdType", "SINA");
                json.put("unionid", openid);
            } else if (loginType == 1) { // 微信登录
                json.put("userType", "5");
                json.put("thirdType", "WX");
                json.put("unionid", unionid);
            }

            jsonObject.put("body", json.toString());
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/ebag-portal/services/user/login");
            // Goes to the same login endpoint as the password login but is tagged "THIRDLOGIN" so
            // its reply takes a separate branch.
            exchangeBean.setAction("THIRDLOGIN");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(mContext, exchangeBean);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // Every branch needs the callback content, so a null bean or empty reply is ignored
        // without any message.
        if (exchangeBean != null && exchangeBean.getCallBackContent() != null) {
            if (exchangeBean.getAction().equals("LOGIN_URL")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangeBean.getCallBackContent().toString());
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // A code other than "200" shows the server's message as a toast and saves
                    // nothing.
                    if (code.equals("200")) {
                        String body = jsonObject.optString("body");
                        Gson gson = new Gson();
                        // The body is parsed into User with Gson, and only the fields the app
                        // keeps are copied into a UserEntity for storage.
                        Type type = new TypeToken<User>() {
                        }.getType();
                        User user = gson.fromJson(body, type);
                        UserEntity userEntity = new UserEntity();
                        userEntity.setUserId(user.getId());
                        userEntity.setPassWord(user.getPassword());
                        userEntity.setNickName(user.getNickname());
                        userEntity.setRole(user.getRoleCode());
                        userEntity.setToken(user.getToken());
                        userEntity.setLoginId(user.getLoginId());
                        userEntity.setHeadUrl(user.getHeadUrl());

                        StorageUtil.getInstance().saveUserEntity(this, userEntity);
                        // 获取课程信息
                        initMyCourse();
                    } else {
                        ToastUtils.showLong(mContext, message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (exchangeBean.getAction().equals("THIRDLOGIN")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangeBean.getCallBackContent().toString());
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("200")) {
                        String body = jsonObject.optString("body");
                        // optInt gives 0 when "id" is missing, so a reply without an id stores
                        // user id 0.
                        JSONObject json = new JSONObject(body);
                        int id = json.optInt("id");
                        String token = json.optString("token");

                        // An empty token means the platform identity has no account yet, so the
                        // collected profile and loginType (as "flag") go to LoginSelectActivity;
                        // this screen is not finished, so Back returns here.
                        if (TextUtils.isEmpty(token)) {
                            Intent intent = new Intent(this, LoginSelectActivity.class);
                            intent.putExtra("flag", loginType);
                            intent.putExtra("openid", openid);
                            intent.putExtra("token", thirdtoken);
                            intent.putExtra("unionid", unionid);
                            intent.putExtra("nickname", nickname);
                            intent.putExtra("sex", sex);
                            intent.putExtra("headIcon", headIcon);
                            startActivity(intent);
                        } else {
                            // optString returns "" for missing keys, so absent fields are stored
                            // as empty strings, not null.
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

                            // 获取课程信息
                            initMyCourse();

                        }

                    } else {
                        ToastUtils.showLong(mContext, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (exchangeBean.getAction().equals("GET_MY_COURSE")) {
                try {
                    // Only the "200" case is handled here; any other code for the course request
                    // shows nothing and leaves the user on this screen.
                    JSONObject jsonObject = new JSONObject(exchangeBean.getCallBackContent());
                    String code = jsonObject.optString("code");
                    String body = jsonObject.optString("body");

                    if ("200".equals(code)) {
                        // An empty JSON array "[]" is 2 characters long, so any longer body is
                        // taken as a non-empty course list; "[]" or an empty body goes to course
                        // setup instead.
                        if (body.length() > 2) {
                            // 有所教课程，保存所教课程
                            LogApi.d(TAG, "已设置所教课程");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<MyCourse>>() {
                            }.getType();
                            List<MyCourse> list = gson.fromJson(body, type);

                            // 保存当前课程所在年级
                            String grade = list.get(0).getGrade();

                            CourseType courseType = new CourseType();
                            courseType.setKeyString(grade);

                            StorageUtil.getInstance().saveCourseEntity(mContext, list.get(0));
                            StorageUtil.getInstance().saveGrade(mContext, courseType);

                            // 进入主界面
                            IntentUtils.start_activity(this, MainActivity.class);
                            // The login screen is closed so that Back from the main screen does
                            // not return to it.
                            finish();
                        } else {
                            // 没有所教课程，进行所教课程设置
                            LogApi.d(TAG, "未设置所教课程");
                            // With no course set yet, the teacher is sent to add one, with the
                            // extra "login" set; this screen is finished as well.
                            Intent intent = new Intent(mContext, AddCourseActivity.class);
                            intent.putExtra("login", "login");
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

    /**
     * The Handler is built when the activity is constructed, so it is bound to the main thread's
     * Looper; platform callbacks are posted here so field writes, toasts and the network call run
     * on that thread. arg1 is 1 success, 2 error, 3 cancel, and obj carries the Platform.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Platform plat = (Platform) msg.obj;
            switch (msg.arg1) {
                case 1: {
                    // 成功
                    thirdtoken = plat.getDb().getToken();
                    openid = plat.getDb().getUserId();
                    System.out.println("openid==" + openid);
                    // The "unionid" entry is read from the platform's stored data for every
                    // platform, but thirdLogin() only sends it for WeChat.
                    unionid = plat.getDb().get("unionid");
                    System.out.println("unionid: " + unionid);
                    headIcon = plat.getDb().getUserIcon();
                    System.out.println("headIcon==" + headIcon);

                    String name = plat.getDb().getUserName();
                    System.out.println("name==" + name);
                    sex = plat.getDb().getUserGender();
                    System.out.println("sex==" + sex);

                    nickname = name;

                    // Gender is mapped to the server's codes: "男" or "m" becomes "1", "女", "f" or
                    // "w" becomes "2"; any other value passes through unchanged and null stays
                    // null.
                    if (sex != null) {
                        if (sex.equals("男")) {
                            sex = "1";
                        } else if (sex.equals("女")) {
                            sex = "2";
                        } else if (sex.equals("m")) {
                            sex = "1";
                        } else if (sex.equals("f") || sex.equals("w")) {
                            sex = "2";

                        }
                    }


                    // Called only after all fields above are set, because thirdLogin() and the
                    // no-account path read them together with loginType.
                    thirdLogin();


                    break;
                }
                case 2: {
                    // 失败
                    ToastUtils.showShort(mContext, "授权失败");
                }
                break;
                // A cancelled authorization does nothing and leaves the screen as it is.
                case 3: {
                    // 取消
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    // Both fields are trimmed, so input that is only spaces counts as empty and is
                    // rejected before any request.
                    String username = login_user.getText().toString().trim();
                    String password = login_pws.getText().toString().trim();
                    if (TextUtils.isEmpty(username)) {
                        ToastUtils.showShort(mContext, "账号不能为空！");
                        return;
                    } else if (TextUtils.isEmpty(password)) {
                        ToastUtils.showShort(mContext, "密码不能为空");
                        return;
                    } else {
                        login(username, password);
                    }
                    break;
                case R.id.btn_register:
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    break;
                case R.id.forget_pwd:
                    IntentUtils.start_activity(LoginActivity.this, ForgetPasswordActivity.class);
                    break;
                // 第三方登录
                case R.id.login_qq:
                    // Each tap initializes the SDK, gets the QQ platform, attaches a new listener
                    // and starts authorization; the result arrives later through
                    // mPlatformActionListener.
                    ToastUtils.showLong(mContext, "正在启动应用,请稍后");
                    loginType = 2;
                    ShareSDK.initSDK(LoginActivity.this);
                    // 新建并且是QQ平台的对象
                    Platform qq = ShareSDK.getPlatform(LoginActivity.this, QQ.NAME);
                    // 监听回调结果
                    qq.setPlatformActionListener(new mPlatformActionListener());
                    // 授权登录
                    qq.authorize();
                    break;
                case R.id.login_weixin:
                    // 判断是否安装微信
                    if (!APKUtil.checkApkExist(mContext, "com.tencent.mm")) {
                        ToastUtils.showShort(mContext, "请先安装微信");
                    } else {
                        ToastUtils.showLong(mContext, "正在启动应用,请稍后");
                        loginType = 1;
                        ShareSDK.initSDK(LoginActivity.this);
                        // 新建并且是微信好友或微信朋友圈平台的对象
                        Platform wx = ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
                        // 监听回调结果
                        wx.setPlatformActionListener(new mPlatformActionListener());
                        // 授权登录
                        wx.authorize();
                        break;
                    }
                    break;
                // Same steps as QQ but for Sina Weibo, with no install check.
                case R.id.login_sina:
                    ToastUtils.showLong(mContext, "正在启动应用,请稍后");
                    loginType = 3;
                    ShareSDK.initSDK(LoginActivity.this);
                    // 新建并且是新浪微博平台的对象
                    Platform sina = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);
                    // 监听回调结果
                    sina.setPlatformActionListener(new mPlatformActionListener());
                    // 授权登录
                    sina.authorize();
                    break;
            }

        }
    }

    /**
     * Each callback wraps the platform and action in a Message and posts it to mHandler, which
     * runs the result on the main thread.
     */
    private class mPlatformActionListener implements PlatformActionListener {

        @Override
        public void onCancel(Platform plat, int action) {
            Log.e("", "---------取消授权-------" + plat.getName());
            Message msg = new Message();
            msg.arg1 = 3;
            msg.arg2 = action;
            msg.obj = plat;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            Log.e("", "---------授权成功-------" + plat.getName());
            Message msg = new Message();
            msg.arg1 = 1;
            msg.arg2 = action;
            msg.obj = plat;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            Log.e("", "---------授权失败-------" + plat.getName());
            // The error is only printed here; the handler shows the failure toast.
            t.printStackTrace();
            Message msg = new Message();
            msg.arg1 = 2;
            msg.arg2 = action;
            msg.obj = plat;
            mHandler.sendMessage(msg);
        }

    }
}
