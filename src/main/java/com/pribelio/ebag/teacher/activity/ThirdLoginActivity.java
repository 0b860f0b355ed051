/*
 * Completes a third-party sign-in, either by binding the third-party identity to an existing
 * account or by registering it under a chosen role. initDatas unpacks the launching intent into
 * identity fields, and both request builders reuse those fields. Binding takes two round trips:
 * bind_btn first asks the server whether the typed login id exists (CHECK_USER_URL), and only a
 * true result in onAfterUIRun sends the bind request (THIRD_LOGIN) with the typed password.
 * THIRD_LOGIN and THIRD_REGISTER replies are handled the same way: a user with a role is saved and
 * MainActivity opens, otherwise RegisterRoleActivity opens. Every request goes through the
 * inherited exchangeBase, and its reply is routed back by action string.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.custom.TouchImageToDarkView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录--补充绑定/选择身份
 */

public class ThirdLoginActivity extends BaseActivity {
    /**
     * Underline indicators for the two tabs. onClick keeps exactly one of them visible, next to
     * the tab whose panel is shown.
     */
    private ImageView cursor_1;
    private ImageView cursor_2;
    private TextView bind_account;
    private TextView select_role;
    private LinearLayout bind_layout;
    private LinearLayout select_role_layout;

    private EditText username_edit;
    private EditText password_edit;
    private Button bind_btn;
    private TouchImageToDarkView student_img;
    private TouchImageToDarkView teacher_img;
    private TouchImageToDarkView parents_img;
    private TouchImageToDarkView learner_img;

    /**
     * Tab-title colours read from resources in initViews; the active tab's title uses
     * selectedColor.
     */
    protected int selectedColor;
    protected int unSelectedColor;

    /**
     * Third-party identity set once by initDatas and read by bindAccount and register. These
     * fields stay null when the intent body is not valid JSON.
     */
    private String nickname;
    private String thirdType;
    /**
     * Holds the body's thirdId. For QQ the same value is also sent as unionid.
     */
    private  String openid;
    private String token;
    private String unionid;
    private String sex;
    private String headUrl;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.third_login_layout;
    }

    @Override
    protected void initViews() {
        cursor_1 = (ImageView) findViewById(R.id.cursor_1);
        cursor_2 = (ImageView) findViewById(R.id.cursor_2);
        bind_account = (TextView) findViewById(R.id.bind_account);
        select_role = (TextView) findViewById(R.id.select_role);
        bind_layout = (LinearLayout) findViewById(R.id.bind_layout);
        select_role_layout = (LinearLayout) findViewById(R.id.select_role_layout);

        username_edit = (EditText) findViewById(R.id.username_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        bind_btn = (Button) findViewById(R.id.bind_btn);
        student_img = (TouchImageToDarkView) findViewById(R.id.student_img);
        teacher_img = (TouchImageToDarkView) findViewById(R.id.teacher_img);
        parents_img = (TouchImageToDarkView) findViewById(R.id.parents_img);
        learner_img = (TouchImageToDarkView) findViewById(R.id.learner_img);

        selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
        unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);

        // The screen starts with the bind tab highlighted. The bind_account branch of onClick
        // restores this same state.
        bind_account.setTextColor(selectedColor);
        select_role.setTextColor(unSelectedColor);
    }

    @Override
    protected void bindEvents() {
        // Each view gets its own listener instance. The listener keeps no state and dispatches
        // only on the view id, so every instance behaves the same.
        bind_account.setOnClickListener(new mOnClickListener());
        select_role.setOnClickListener(new mOnClickListener());
        bind_btn.setOnClickListener(new mOnClickListener());
        student_img.setOnClickListener(new mOnClickListener());
        teacher_img.setOnClickListener(new mOnClickListener());
        parents_img.setOnClickListener(new mOnClickListener());
        learner_img.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        // "body" is a JSON string of third-party data. optString returns "" for absent keys, so a
        // missing field becomes an empty string, not null.
        nickname = intent.getStringExtra("nickname");
        String body = intent.getStringExtra("body");

        try {
            JSONObject jsonObject = new JSONObject(body);

            thirdType = jsonObject.optString("thirdType");
            openid = jsonObject.optString("thirdId");
            token = jsonObject.optString("accessToken");
            unionid = jsonObject.optString("unionid");
            sex = jsonObject.optString("sex");
            headUrl = jsonObject.optString("figureurl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * One dispatcher handles tab switches, role picks and the bind button. A tap on a role image
     * sends the registration request immediately.
     */
    private class mOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each role image maps to a server role code; for example, parents_img sends
                // "parent".
                case R.id.student_img:
                    register("student");
                    break;
                case R.id.teacher_img:
                    register("teacher");
                    break;
                case R.id.parents_img:
                    register("parent");
                    break;
                case R.id.learner_img:
                    register("learner");
                    break;
                // Switching tabs swaps the title colours, the cursors and the visible panel. The
                // hidden panel is GONE and takes no layout space, while the hidden cursor is
                // INVISIBLE and keeps its space.
                case R.id.bind_account:
                    bind_account.setTextColor(selectedColor);
                    select_role.setTextColor(unSelectedColor);
                    cursor_1.setVisibility(View.VISIBLE);
                    cursor_2.setVisibility(View.INVISIBLE);
                    bind_layout.setVisibility(View.VISIBLE);
                    select_role_layout.setVisibility(View.GONE);
                    break;
                case R.id.select_role:
                    bind_account.setTextColor(unSelectedColor);
                    select_role.setTextColor(selectedColor);
                    cursor_1.setVisibility(View.INVISIBLE);
                    cursor_2.setVisibility(View.VISIBLE);
                    bind_layout.setVisibility(View.GONE);
                    select_role_layout.setVisibility(View.VISIBLE);
                    break;
                case R.id.bind_btn:
                    // Only the login id is sent at this point. The password is read later, when
                    // the existence check returns true, so whatever the field holds then is what
                    // gets sent.
                    String username = username_edit.getText().toString().trim();
                    checkUserIsExist(username);
                    break;
            }
        }
    }

    /**
     * 绑定账号
     */
    private void bindAccount(String phone, String password){
        // Builds the THIRD_LOGIN request as an envelope holding a millis timestamp and "body", the
        // payload serialized to a string rather than nested. Example: a QQ identity with thirdId
        // "abc" yields a body with thirdType "QQ", unionid "abc" and thirdId "abc", plus the login
        // id and password.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            // Any thirdType other than QQ or SINA, including an empty string, is sent as WX with
            // the stored unionid. SINA sends no unionid at all.
            if (thirdType.equals("QQ")) {
                json.put("thirdType", "QQ");
                json.put("unionid", openid);
            } else if (thirdType.equals("SINA")) {
                json.put("thirdType", "SINA");
            } else {
                json.put("thirdType", "WX");
                json.put("unionid", unionid);
            }
            json.put("loginId", phone);
            json.put("password", password);
            json.put("nickname", nickname);
            json.put("thirdId", openid);
            json.put("accessToken", token);
            json.put("sex", sex);
            json.put("figureurl", headUrl);

            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.service-host.example/ebag-portal/services/user/registerUser");
            exchangeBean.setAction("THIRD_LOGIN");
            exchangeBean.setPostContent(jsonObject.toString());
            // Each sender sets request type "2" on the shared exchangeBase right before start.
            // That way the setting holds no matter which request ran before.
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 补充身份
     */
    private void register(String roleCode){
        // Uses the same envelope and thirdType rules as bindAccount, but with no login id,
        // password or nickname, and with the picked roleCode added. It posts to the same endpoint,
        // and the reply is routed by the THIRD_REGISTER action.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            if (thirdType.equals("QQ")) {
                json.put("thirdType", "QQ");
                json.put("unionid", openid);
            } else if (thirdType.equals("SINA")) {
                json.put("thirdType", "SINA");
            } else {
                json.put("thirdType", "WX");
                json.put("unionid", unionid);
            }
            json.put("thirdId", openid);
            json.put("accessToken", token);
            json.put("sex", sex);
            json.put("figureurl", headUrl);
            json.put("roleCode", roleCode);

            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.service-host.example/ebag-portal/services/user/registerUser");
            exchangeBean.setAction("THIRD_REGISTER");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // Replies without content are ignored. Each branch below parses callBackContent as an
        // object with code, message and body, where body is itself a JSON string that is parsed a
        // second time.
        if (exchangebean != null && exchangebean.callBackContent != null){
            if (exchangebean.getAction().equals("CHECK_USER_URL")){
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    System.out.println("message: " + message);
                    // A non-200 code is dropped here without feedback, whereas the other two
                    // actions show the server message in a toast.
                    if (code.equals("200")){
                        String body = jsonObject.optString("body");
                        JSONObject json = new JSONObject(body);
                        // optBoolean returns false when "result" is absent, so a missing field is
                        // treated as "user does not exist".
                        Boolean result = json.optBoolean("result");
                        if (result){
                            String username = username_edit.getText().toString().trim();
                            String password = password_edit.getText().toString().trim();
                            // This is the second step of binding: the password is read only now,
                            // and the THIRD_LOGIN request goes out.
                            bindAccount(username, password);
                        }else {
                            ToastUtils.showShort(mContext, "该用户不存在！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (exchangebean.getAction().equals("THIRD_LOGIN")){
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("200")){
                        String body = jsonObject.optString("body");
                        JSONObject json = new JSONObject(body);
                        // optInt yields 0 when "id" is absent or not numeric.
                        Integer id = json.optInt("id");
                        String role = json.optString("roleCode");
                        String mobile = json.optString("mobile");
                        String email = json.optString("email");
                        String eeId = json.optString("userAccount");
                        String loginId = json.optString("loginId");
                        String password = json.optString("password");
                        String classId = json.optString("classId");
                        String token = json.optString("token");
                        String nickname = json.optString("nickname");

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

                        // The role counts as missing when it is empty or is the literal text
                        // "null", which optString returns for a JSON null. With a role, the user
                        // is stored and MainActivity replaces this screen. Without one,
                        // RegisterRoleActivity opens and this activity stays on the back stack.
                        if (!TextUtils.isEmpty(role) && !role.equals("null")){
                            StorageUtil.getInstance().saveUserEntity(mContext, user);
                            IntentUtils.start_activity(mContext, MainActivity.class);
                            finish();
                        }else {
                            IntentUtils.start_activity(mContext, RegisterRoleActivity.class);
                        }
                    }else {
                        ToastUtils.showLong(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Same reply handling as THIRD_LOGIN: the same fields, the same role test and the same
            // navigation.
            if (exchangebean.getAction().equals("THIRD_REGISTER")){
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("200")){
                        String body = jsonObject.optString("body");
                        JSONObject json = new JSONObject(body);
                        Integer id = json.optInt("id");
                        String role = json.optString("roleCode");
                        String mobile = json.optString("mobile");
                        String email = json.optString("email");
                        String eeId = json.optString("userAccount");
                        String loginId = json.optString("loginId");
                        String password = json.optString("password");
                        String classId = json.optString("classId");
                        String token = json.optString("token");
                        String nickname = json.optString("nickname");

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

                        if (!TextUtils.isEmpty(role) && !role.equals("null")){
                            StorageUtil.getInstance().saveUserEntity(mContext, user);
                            IntentUtils.start_activity(mContext, MainActivity.class);
                            finish();
                        }else {
                            IntentUtils.start_activity(mContext, RegisterRoleActivity.class);
                        }
                    }else {
                        ToastUtils.showLong(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检测用户是否存在
     * @param loginId
     */
    private void checkUserIsExist(String loginId){
        // Sends only the loginId, wrapped in the same millis-and-body-string envelope. The reply
        // is handled in onAfterUIRun and, when the result is true, leads to bindAccount. Any
        // exception is caught and only printed, so no request is made in that case.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            json.put("loginId", loginId);
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.service-host.example/ebag-portal/services/user/checkUserIsExist");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("CHECK_USER_URL");
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
