/*
 * Collects free-text feedback and posts it to the portal's feedback service. The commit button
 * trims the input and rejects empty text with a toast. Otherwise it calls feedBack, which builds a
 * JSON envelope and starts the request on the inherited exchangeBase. onAfterUIRun then reads the
 * reply, toasts the outcome and clears the field on success.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

//意见反馈
public class FeedBackActivity extends BaseActivity {

    private EditText content_edt;
    private Button commit_btn;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.about_feedback;
    }

    @Override
    protected void initViews() {
        content_edt = (EditText) findViewById(R.id.content_edit);
        commit_btn = (Button) findViewById(R.id.commit_btn);
    }

    @Override
    protected void bindEvents() {
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces or newlines counts as empty and
                // is never sent.
                String content = content_edt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(mContext, "内容不能为空！");
                } else {
                    feedBack(content);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        setTitle("用户反馈");
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * The envelope carries millis, the stored token and body. body holds the content object
     * already serialized to a string, so content "hi" is posted as
     * {"millis":...,"token":...,"body":"{\"content\":\"hi\"}"}.
     */
    private void feedBack(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("content", content);
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal-service.example/ebag-portal/services/user/addUserFeedBack");
            exchangeBean.setPostContent(jsonObject.toString());
            // The request type and start call go to the shared exchangeBase, not to exchangeBean,
            // and this activity is passed along with the request.
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception exception) {
            // Any exception while building or starting the request is only logged, so the user
            // sees no message.
            exception.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // A missing reply or missing callback content ends here without any toast.
        if (exchangebean == null || exchangebean.callBackContent == null) return;
        try {
            JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            // Only the code string "200" counts as success. Any other code shows the server's
            // message, which optString returns as "" when the key is absent.
            if (code.equals("200")) {
                ToastUtils.showShort(mContext, "提交成功！");
                content_edt.setText("");
            } else {
                ToastUtils.showShort(mContext, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached when callBackContent is not valid JSON. The typed text is kept, so the user
            // can submit it again.
            ToastUtils.showShort(mContext, "提交失败！");
        }
    }
}
