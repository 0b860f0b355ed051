/*
 * Form screen that checks a circle name and sends it, with the optional intro, as a create request
 * through the shared exchangeBase. initViews finds the fields and the button, and bindEvents wires
 * the button to createCircle. The reply comes back through onAfterUIRun, which finishes the screen
 * on code "200" and otherwise shows the server's message.
 */
package com.pribelio.ebag.teacher.activity.circle;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.BaseApi;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建圈子：填圈子名称和简介，创建成功后关闭（圈子列表在 onResume 里重新加载）
 */
public class CreateFlockActivity extends BaseActivity {

    private EditText circle_name_edit;
    private EditText circle_intro_edit;
    private Button create_btn;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_create_flock;
    }

    @Override
    protected void initViews() {
        setTitle("创建圈子");
        titleBarView.setBackgroundColor(Color.parseColor("#748fff"));
        circle_name_edit = (EditText) findViewById(R.id.circle_name_edit);
        circle_intro_edit = (EditText) findViewById(R.id.circle_intro_edit);
        create_btn = (Button) findViewById(R.id.create_btn);
    }

    @Override
    protected void bindEvents() {
        create_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so a name made only of spaces counts as empty. The
                // intro may be empty and is then sent as "".
                String circleName = circle_name_edit.getText().toString().trim();
                String detaileInfo = circle_intro_edit.getText().toString().trim();
                if (TextUtils.isEmpty(circleName)) {
                    ToastUtils.showShort(mContext, "圈子名称不能为空！");
                } else {
                    createCircle(circleName, detaileInfo);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /**
     * 创建圈子
     *
     * @param circleName  圈子名称
     * @param detaileInfo 圈子简介
     */
    private void createCircle(String circleName, String detaileInfo) {
        try {
            // The request is an envelope of millis, token and body. body holds the inner object as
            // a JSON string, not as a nested object, so the server receives text such as
            // {"circleName":"A","detaileInfo":""}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("circleName", circleName);
            json.put("detaileInfo", detaileInfo);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl(BaseApi.CREATE_CIRCLE);
            exchangeBean.setAction("CREATE_CIRCLE");
            exchangeBean.setPostContent(jsonObject.toString());
            // The request type is set on the shared exchangeBase before start, so this request
            // goes out with type "2".
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // Nothing is shown when the exchange brings back no reply content.
        if (exchangebean == null || exchangebean.callBackContent == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
            // optString gives "" for a missing key, so a reply without code falls to the else
            // branch and toasts its message, which may also be empty.
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if (code.equals("200")) {
                ToastUtils.showShort(mContext, "创建成功");
                finish();
            } else {
                ToastUtils.showShort(mContext, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
