/*
 * Shows one user's profile fetched from the server and, only for the logged-in teacher, opens
 * editors for name, phone and address and a dialog for sex. initDatas decides whose profile it is,
 * picks the detail URL and sends one request; onAfterUIRun fills every field from the reply. Name,
 * phone and address edits go through SetPersonalActivity with one request code per field, and
 * onActivityResult copies the returned text back into the matching view. The sex dialog receives
 * sex_tv and this screen's exchangeBase and does not report through onActivityResult.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.BaseApi;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.SexDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 * 不带 "id" 打开时显示当前登录老师的资料，姓名、性别、电话、住址可修改；
 * 班级成员界面带 "id"（用户ID字符串，可另带 "class"）打开时只显示该用户的资料。
 */
public class MyInfoActivity extends BaseActivity {

    /**
     * onActivityResult uses these codes to pick which view gets the text returned by
     * SetPersonalActivity.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_TELEPHONE = 2;
    private static final int REQUEST_ADDRESS = 3;

    private CircleImageView head_img;
    private TextView name_tv;
    private TextView ebag_no_tv;
    private TextView sex_tv;
    private TextView phone_tv;
    private TextView address_tv;
    private LinearLayout name_ll;
    private LinearLayout sex_ll;
    private LinearLayout phone_ll;
    private LinearLayout address_ll;

    /**
     * Set in both cases: the extra when viewing someone else, otherwise the logged-in user's ID as
     * a string. loadData sends it as userId.
     */
    private String id;//查看的用户ID
    private boolean isMine;//是否是当前登录用户

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void initViews() {
        head_img = (CircleImageView) findViewById(R.id.head_img);
        name_tv = (TextView) findViewById(R.id.name_tv);
        ebag_no_tv = (TextView) findViewById(R.id.ebag_no_tv);
        sex_tv = (TextView) findViewById(R.id.sex_tv);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        name_ll = (LinearLayout) findViewById(R.id.name_ll);
        sex_ll = (LinearLayout) findViewById(R.id.sex_ll);
        phone_ll = (LinearLayout) findViewById(R.id.phone_ll);
        address_ll = (LinearLayout) findViewById(R.id.address_ll);
    }

    @Override
    protected void bindEvents() {
        name_ll.setOnClickListener(new mOnClickListener());
        sex_ll.setOnClickListener(new mOnClickListener());
        phone_ll.setOnClickListener(new mOnClickListener());
        address_ll.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        int userId = StorageUtil.getInstance().getUserId(mContext);
        id = getIntent().getStringExtra("id");
        // 没有传id，或者点的是自己，就是自己的资料
        isMine = TextUtils.isEmpty(id) || id.equals(String.valueOf(userId));
        if (isMine) {
            setTitle("个人资料");
            id = String.valueOf(userId);
            loadData(BaseApi.USER_DETAILS);
        } else {
            // 从班级成员进来（带 "class"）
            setTitle(getIntent().getStringExtra("class") != null ? "成员资料" : "个人资料");
            loadData(BaseApi.USERID_DETAILS);
        }
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 别人的资料只能看
            if (!isMine) {
                return;
            }
            switch (v.getId()) {
                case R.id.name_ll:
                    // The current text goes to the editor as "value", and the request code tells
                    // onActivityResult to put the result back into name_tv.
                    setPersonal("nickname", name_tv.getText().toString(), REQUEST_NICKNAME);
                    break;
                case R.id.sex_ll:
                    // The dialog gets sex_tv and the shared exchangeBase directly instead of
                    // returning a result to this screen.
                    SexDialog sexDialog = new SexDialog(mContext, sex_tv);
                    sexDialog.exchangeBase = exchangeBase;
                    sexDialog.show();
                    break;
                case R.id.phone_ll:
                    setPersonal("telephone", phone_tv.getText().toString(), REQUEST_TELEPHONE);
                    break;
                case R.id.address_ll:
                    setPersonal("nAddress", address_tv.getText().toString(), REQUEST_ADDRESS);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打开修改信息界面
     *
     * @param key   修改的字段
     * @param value 当前的值
     */
    private void setPersonal(String key, String value, int requestCode) {
        Intent intent = new Intent(mContext, SetPersonalActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("value", value);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or a missing Intent leaves every view unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The edited text comes back under "result". If the editor leaves it out, this is null and
        // the view shows empty text.
        String result = data.getStringExtra("result");
        switch (requestCode) {
            case REQUEST_NICKNAME:
                name_tv.setText(result);
                // 更多页面的名字从保存的用户信息里读
                UserEntity userEntity = StorageUtil.getInstance().getUserEntity(mContext);
                // Skipped when no user is saved; then only this screen shows the new name.
                if (userEntity != null) {
                    userEntity.setNickName(result);
                    StorageUtil.getInstance().saveUserEntity(mContext, userEntity);
                }
                break;
            case REQUEST_TELEPHONE:
                // Phone and address only change the visible text; the saved user entity keeps its
                // old values.
                phone_tv.setText(result);
                break;
            case REQUEST_ADDRESS:
                address_tv.setText(result);
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void loadData(String url) {
        try {
            // Both URLs use the same millis/token/body envelope. body carries only userId, e.g.
            // {"userId":"12"}, with the ID sent as a string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("userId", id);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl(url);
            exchangeBean.setPostContent(jsonObject.toString());
            // Both URLs use the action USER_DETAILS, so onAfterUIRun accepts the reply from either
            // one.
            exchangeBean.setAction("USER_DETAILS");
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // SexDialog 借用本界面的 exchangeBase，只处理用户信息的返回
        if (exchangebean == null || exchangebean.callBackContent == null
                || !"USER_DETAILS".equals(exchangebean.getAction())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if (code.equals("200")) {
                // body is itself a JSON string inside the reply and is parsed a second time. A
                // missing body makes this parse of "" throw, which the catch below handles.
                JSONObject json = new JSONObject(jsonObject.optString("body"));
                String headUrl = json.optString("headUrl");
                String nickname = json.optString("nickname");
                String userAccount = json.optString("userAccount");
                // Accounts without userAccount show eeNo instead; if both are missing, the field
                // shows empty.
                if (TextUtils.isEmpty(userAccount)) {
                    userAccount = json.optString("eeNo");
                }
                // Missing keys become "", so each field is cleared rather than keeping its old
                // text.
                ImageLoadingUtil.loadingImg(head_img, headUrl);
                name_tv.setText(nickname);
                ebag_no_tv.setText(userAccount);
                sex_tv.setText(json.optString("sex"));
                phone_tv.setText(json.optString("mobile"));
                address_tv.setText(json.optString("nAddress"));
            } else {
                ToastUtils.showShort(mContext, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
