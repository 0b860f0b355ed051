/*
 * Shows one teacher's profile: the name, class name and school name come from the launching
 * intent, while the account number and mobile come from the server. initDatas reads the extras,
 * including the user id, and then calls loadData, which posts a request for that id through the
 * inherited exchangeBase. The reply arrives in onAfterUIRun, which fills the text views. The
 * extras must be stored before loadData runs, because the reply handler writes them into the views
 * alongside the fetched fields.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  老师个人资料
 */
public class TeacherDataActivity extends BaseActivity {

    /**
     * Found in initViews; name_tv and tea_name both receive the same name.
     */
    private TextView tea_name,
            tea_ebag_No,
            tea_sex,
            tea_phone,
            tea_className,
            tea_schoolName,
            name_tv;
    /**
     * Set from intent extras in initDatas; only id is sent to the server, and the other three are
     * shown as received.
     */
    private String id,
            name,
            className,
            schoolName;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_myteacher_layout;
    }

    @Override
    protected void initViews() {
        tea_name = (TextView) findViewById(R.id.teacher_name);
        name_tv = (TextView) findViewById(R.id.name_tv);
        tea_ebag_No = (TextView) findViewById(R.id.teacher_ebag_No);
        tea_sex = (TextView) findViewById(R.id.teacher_sex);
        tea_phone = (TextView) findViewById(R.id.teacher_phone);
        tea_className = (TextView) findViewById(R.id.teacher_className);
        tea_schoolName = (TextView) findViewById(R.id.teacher_schoolName);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        setTitle("老师详情");
        name = getIntent().getStringExtra("name");
        className = getIntent().getStringExtra("className");
        schoolName = getIntent().getStringExtra("schoolName");
        id = getIntent().getStringExtra("id");
        loadData();
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        try {
            // The envelope carries a timestamp, the stored token and a body that is a JSON string
            // rather than a nested object, so the userId object is serialized with toString before
            // it is put.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("userId", id);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/ebag-portal/services/user/getUserInfoByUid");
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
        if (exchangebean != null && exchangebean.callBackContent != null) {
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                // optString yields an empty string, not null, for a missing key, so code.equals
                // never runs on null.
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                if (code.equals("200")) {
                    // The reply body is also a string holding JSON, so it is parsed a second time;
                    // a missing userAccount or mobile shows as empty text.
                    String body = jsonObject.optString("body");
                    JSONObject json = new JSONObject(body);
                    String userAccount = json.optString("userAccount");
                    String mobile = json.optString("mobile");

                    name_tv.setText(name);
                    tea_name.setText(name);
                    tea_ebag_No.setText(userAccount);
                    tea_phone.setText(mobile);
                    tea_className.setText(className);
                    tea_schoolName.setText(schoolName);
                } else {
                    // Any code other than "200" only shows the server message, and the views keep
                    // their previous text.
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
