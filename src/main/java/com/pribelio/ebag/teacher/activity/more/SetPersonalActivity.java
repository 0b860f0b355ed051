/*
 * Edits one field of the user's profile. The launching Intent names the field in "key" and gives
 * its current text in "value". initDatas fills the edit box or shows a hint, and for telephone
 * limits input to 11 characters with a phone keypad. The confirm button reads the trimmed text
 * back into value and posts {key: value} to one of three endpoints chosen by key. When the reply
 * has code 200 and body "1", value goes back to the caller as the "result" extra with RESULT_OK
 * and the screen closes; otherwise the server message is shown.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 *
 */
public class SetPersonalActivity extends BaseActivity {
    private TextView tv_confirm;
    private EditText public_edit;
    /**
     * Field name from the Intent. It is both the JSON key sent and the selector for the endpoint
     * and the input setup.
     */
    private String key;
    /**
     * Starts as the Intent's current value and is overwritten with the typed text on confirm. Both
     * updateUser and the result Intent read this field.
     */
    private String value;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.set_username;
    }

    @Override
    protected void initViews() {
        public_edit = (EditText) findViewById(R.id.public_edit);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    protected void bindEvents() {
        // The confirm button is made visible here, and tapping it is the only way a request is
        // sent.
        tv_confirm.setVisibility(View.VISIBLE);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value = public_edit.getText().toString().trim();
                // Empty input is blocked for every key, but only nickname shows a message; for the
                // other keys the tap does nothing.
                if (TextUtils.isEmpty(value)) {
                    if (key.equals("nickname")) {
                        ToastUtils.showShort(mContext, "姓名不能为空");
                    }
                } else {
                    // telephone and nickname each have their own endpoint. Any other key, such as
                    // nAddress or sex, goes to the general user-info endpoint.
                    if (key.equals("telephone")) {
                        updateUser("https://www.portal-host.example/ebag-portal/services/user/modifyContact");
                    } else if (key.equals("nickname")) {
                        updateUser("https://www.portal-host.example/ebag-portal/services/user/updateUserName");
                    } else {
                        updateUser("https://www.portal-host.example/ebag-portal/services/user/modifyUserInfo");
                    }
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        setTitle("修改信息");
        key = getIntent().getStringExtra("key");
        value = getIntent().getStringExtra("value");
        // A key other than the four handled here leaves the edit box blank with no hint.
        if (key.equals("nickname")) {
            if (!TextUtils.isEmpty(value)) {
                public_edit.setText(value);
                // The cursor is placed after the last character so typing appends to the existing
                // value.
                public_edit.setSelection(value.length());
            } else {
                public_edit.setHint("请输入姓名");
            }
        } else if (key.equals("nAddress")) {
            if (!TextUtils.isEmpty(value)) {
                public_edit.setText(value);
                public_edit.setSelection(value.length());
            } else {
                public_edit.setHint("请输入家庭住址");
            }
        } else if (key.equals("sex")) {
            if (!TextUtils.isEmpty(value)) {
                public_edit.setText(value);
                public_edit.setSelection(value.length());
            } else {
                public_edit.setHint("请输入性别");
            }
        } else if (key.equals("telephone")) {
            // The length filter caps input at 11 characters, and the phone input type brings up
            // the phone keypad.
            public_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            public_edit.setInputType(InputType.TYPE_CLASS_PHONE);
            if (!TextUtils.isEmpty(value)) {
                public_edit.setText(value);
                public_edit.setSelection(value.length());
            } else {
                public_edit.setHint("请输入电话号码");
            }
        }
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private void updateUser(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            // Only the single edited field is sent, using the Intent key as its JSON name.
            json.put(key, value);

            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl(url);
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        if (exchangebean == null || exchangebean.callBackContent == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if (code.equals("200")) {
                String result = jsonObject.optString("body");
                // Success needs both code "200" and body "1". Any other body shows the server
                // message and keeps the screen open.
                if (result.equals("1")) {
                    try {
                        Intent data = new Intent();
                        // Returns the trimmed text the user submitted, not the original Intent
                        // value.
                        data.putExtra("result", value);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showShort(mContext, message);
                }
            } else {
                ToastUtils.showShort(mContext, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
