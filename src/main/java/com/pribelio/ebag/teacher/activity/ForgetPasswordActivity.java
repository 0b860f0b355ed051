/*
 * Runs a forgot-password flow in three server calls. Tapping the code button first asks the server
 * whether the phone number is a registered account, and only a positive reply triggers the SMS
 * code request. The reply to that request stores the returned verifyCode and the number it was
 * sent to. The next button validates the form and compares the typed code locally with those
 * stored values before posting the new password. Every request goes through the inherited
 * exchangeBase with request type "2", and each reply comes back through onAfterUIRun, which picks
 * a branch by the action string set on the ExchangeBean.
 */
package com.pribelio.ebag.teacher.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.TimerView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.RegexUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
    private EditText phone_edit;
    private EditText code_edit;
    private EditText password_edit;
    private EditText confirm_pwd_edit;
    private TimerView get_code;
    private Button next_btn;

    //重置密码参数
    private String phone;//用户名
    private String password;//密码
    private String password2;//确认密码
    private String code;//验证码

    /**
     * Stays null until a SEND_CODE reply succeeds. Until then, code.equals(verifyCode) is false
     * and the next button always shows "验证码错误".
     */
    private String verifyCode;
    /**
     * Storing the number lets the next button reject a reset when the phone field was edited after
     * the code was sent.
     */
    private String verifyPhone;//验证码发往的手机号

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void initViews() {
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        code_edit = (EditText) findViewById(R.id.code_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        confirm_pwd_edit = (EditText) findViewById(R.id.confirm_pwd_edit);
        get_code = (TimerView) findViewById(R.id.get_code);
        next_btn = (Button) findViewById(R.id.next_btn);
    }

    @Override
    protected void bindEvents() {
        get_code.setOnClickListener(new mOnClickListener());
        next_btn.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        setTitle("忘记密码");
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * One class serves both buttons and switches on the view id. bindEvents gives each button its
     * own instance, which works because the class holds no state.
     */
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.get_code: {
                    // This local shadows the phone field. The field is only filled by the next
                    // button.
                    String phone = phone_edit.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShort(mContext, "手机号码不能为空");
                        return;
                    }
                    // The countdown starts before the existence check replies, so it runs even
                    // when the account is unknown or the request fails.
                    get_code.startTimer();
                    // The SMS code is not requested here. It is requested by getVerifyCode once
                    // the CHECK_USER_URL reply confirms the account.
                    checkUserIsExist(phone);
                    break;
                }
                case R.id.next_btn:
                    phone = phone_edit.getText().toString().trim();
                    password = password_edit.getText().toString().trim();
                    password2 = confirm_pwd_edit.getText().toString().trim();
                    code = code_edit.getText().toString().trim();

                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShort(mContext, "账号不能为空！");
                        return;
                    }
                    if (!RegexUtil.isMobile(phone)) {
                        ToastUtils.showShort(mContext, "请输入正确的手机号码！");
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.showShort(mContext, "密码不能为空");
                        return;
                    }
                    // Length is checked after trimming and both ends are inclusive. For example, 5
                    // characters are rejected and 10 are accepted.
                    if (password.length() < 6 || password.length() > 10) {
                        ToastUtils.showShort(mContext, "请输入6-10位密码");
                        return;
                    }
                    if (!password2.equals(password)) {
                        ToastUtils.showShort(mContext, "两次输入的密码不一致！");
                        return;
                    }

                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showShort(mContext, "请填写验证码");
                        return;
                    }

                    // The code is checked only on the client, against the value the SEND_CODE
                    // reply returned. The number must also match, so typing 13800000001 after
                    // sending to 13800000000 fails even with the right code.
                    if (code.equals(verifyCode) && phone.equals(verifyPhone)) {
                        resetPassword(phone, password);
                    } else {
                        ToastUtils.showShort(mContext, "验证码错误");
                    }
                    break;
            }
        }
    }

    /**
     * The inner object is added as a string, so the post looks like
     * {"millis":…,"body":"{\"accountNum\":…,\"msgType\":2,\"sendType\":1}"} and not a nested
     * object. The other two requests build their bodies the same way.
     */
    private void getVerifyCode(final String phone) {
        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("millis", System.currentTimeMillis());
            JSONObject object = new JSONObject();
            object.put("accountNum", phone);
            object.put("msgType", 2);
            object.put("sendType", 1);
            contentJson.put("body", object.toString());

            ExchangeBean bean = new ExchangeBean();
            bean.setUrl("https://www.portal.example/ebag-portal/services/user/sendSmsCode");
            bean.setAction("SEND_CODE");
            // The number travels with the bean so the reply handler records the number the code
            // actually went to, not whatever the field holds later.
            bean.setOtherParameter(phone);
            bean.setPostContent(contentJson.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(ForgetPasswordActivity.this, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkUserIsExist(final String phone) {
        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("millis", System.currentTimeMillis());
            JSONObject object = new JSONObject();
            object.put("loginId", phone);
            contentJson.put("body", object.toString());

            ExchangeBean bean = new ExchangeBean();
            bean.setUrl("https://www.portal.example/ebag-portal/services/user/checkUserIsExist");
            // This action string must match the CHECK_USER_URL branch in onAfterUIRun, or the
            // reply is dropped.
            bean.setAction("CHECK_USER_URL");
            bean.setPostContent(contentJson.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(ForgetPasswordActivity.this, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reached only after every form check and the local code match have passed.
     */
    private void resetPassword(String phone, String newPassword) {
        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("millis", System.currentTimeMillis());
            JSONObject object = new JSONObject();
            object.put("phone", phone);
            object.put("password", newPassword);
            contentJson.put("body", object.toString());

            ExchangeBean bean = new ExchangeBean();
            bean.setUrl("https://www.portal.example/ebag-portal/services/user/resetPassword");
            bean.setAction("RESET_PASSWORD");
            bean.setPostContent(contentJson.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(ForgetPasswordActivity.this, bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // A missing bean or reply body is ignored silently, and the user sees no message.
        if (exchangebean == null || exchangebean.callBackContent == null) {
            return;
        }
        if (exchangebean.getAction().equals("SEND_CODE")) {
            try {
                JSONObject mJsonObject = new JSONObject(exchangebean.callBackContent);
                String code = mJsonObject.optString("code");
                // getString throws when "message" is absent. That jumps to the catch, so
                // verifyCode is not stored even with code 200.
                String message = mJsonObject.getString("message");
                if (code.equals("200")) {//成功
                    String body = mJsonObject.optString("body");
                    JSONObject mJsonObject2 = new JSONObject(body);
                    verifyCode = mJsonObject2.optString("verifyCode");
                    // The cast relies on getVerifyCode having stored the phone String as the other
                    // parameter.
                    verifyPhone = (String) exchangebean.getOtherParameter();
                } else {//失败
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (exchangebean.getAction().equals("CHECK_USER_URL")) {
            try {
                JSONObject mJsonObject = new JSONObject(exchangebean.callBackContent);
                String code = mJsonObject.optString("code");
                mJsonObject.optString("message");
                mJsonObject.optString("millis");
                // A non-200 reply shows nothing, and no code is requested.
                if (code.equals("200")) {//成功
                    String body = mJsonObject.optString("body");
                    JSONObject mJsonObject2 = new JSONObject(body);
                    // optBoolean gives false when "result" is missing, so such a reply is treated
                    // as an unregistered user.
                    Boolean result = mJsonObject2.optBoolean("result");
                    System.out.println("result==========" + result);
                    if (result) {
                        // The number is read again at reply time. If the user edited it in the
                        // meantime, the code goes to the new number, and verifyPhone records that
                        // number through the bean.
                        String phone = phone_edit.getText().toString().trim();
                        getVerifyCode(phone);
                    } else {
                        ToastUtils.showShort(mContext, "请检查该用户是否注册！");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (exchangebean.getAction().equals("RESET_PASSWORD")) {
            try {
                JSONObject mJsonObject = new JSONObject(exchangebean.callBackContent);
                // Both "message" and "code" are read with getString, so if either is missing the
                // catch swallows the reply with no toast.
                String message = mJsonObject.getString("message");
                String code = mJsonObject.getString("code");
                mJsonObject.optString("body");
                if (code.equals("200")) {//成功
                    // The login screen is opened first, and finish then removes this screen from
                    // the back stack.
                    IntentUtils.start_activity(mContext, LoginActivity.class);
                    ToastUtils.showShort(mContext, "密码修改成功，请重新登录！");
                    finish();
                } else {//失败
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
