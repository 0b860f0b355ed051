/*
 * Dialog that collects a bag number and a relation, checks that both are non-empty, and posts them
 * as a parent-binding request. The confirm button writes action "confirm" into the shared result
 * map and starts the request. Only a reply whose code is "200" hands that map to setResultObj and
 * closes the dialog; any other reply leaves it open and shows the server's message. Cancel writes
 * action "cancel", hands the map back at once and dismisses.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建父母帐号
 */
public class CreateParentsDialog  extends BaseDialog implements View.OnClickListener{
    /**
     * Passed to setSizeParam in the constructor together with the layout.
     */
    private static int  default_width = 320;
    private static int  default_height = 220;

    private Button cancel2_button;//取消
    private Button confirm2_button;//确定
    private Context mContext;
    private EditText bag_number_et;//书包号
    private EditText relation_et;//关系

    /**
     * Created in onCreate, so it is null until the dialog is first shown. It is reused across
     * clicks, and the single "action" key is overwritten each time, so it holds only the latest
     * choice.
     */
    private HashMap<String,String>result;

    public CreateParentsDialog(Context context){
        super(context);
        mContext=context;
        setSizeParam(R.layout.create_parents_dialog, default_width, default_height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        bag_number_et=(EditText)findViewById(R.id.bag_number_et);
        relation_et=(EditText)findViewById(R.id.relation_et);

        confirm2_button=(Button)findViewById(R.id.confirm2_button);
        confirm2_button.setOnClickListener(this);

        cancel2_button=(Button)findViewById(R.id.cancel2_button);
        cancel2_button.setOnClickListener(this);

        result = new HashMap<>();
    }

    @Override
    public void clearData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm2_button://确定
                String eeId = bag_number_et.getText().toString().trim();
                String relation = relation_et.getText().toString().trim();

                // The bag number is checked first, so with both fields empty only its toast
                // appears and no request is sent.
                if(TextUtils.isEmpty(eeId)){
                    ToastUtils.showShort(mContext, "书包号不能为空");
                }else if(TextUtils.isEmpty(relation)){
                    ToastUtils.showShort(mContext, "关系不能为空");
                }else{
                    // The action is recorded before the request, but the map is not passed on
                    // here; that waits for a successful reply in onAfterUIRun.
                    result.put("action","confirm");
                    bindParent(eeId, relation);
                }
                break;
            case R.id.cancel2_button://取消
                result.put("action","cancel");
                setResultObj(result);
                dismiss();
                break;
        }
    }

    /**
     * 绑定家长
     */
    private void bindParent(String eeid, String relation){
        try {
            // The envelope carries the current time in milliseconds and the stored token. The form
            // fields go in a nested object that is serialized to a string under "body", not
            // embedded as a JSON object.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("eeNum",eeid);
            json.put("relation",relation);
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/user/bingdingParent");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("BIND_PARENT");
            exchangeBase.setContext(mContext);
            exchangeBase.setRequestType("2");
            // The context and request type "2" are set on the shared exchangeBase before each
            // start.
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // A null bean or null content is ignored. Content that is not valid JSON is only logged.
        // In both cases the dialog stays open.
        if(exchangeBean != null && exchangeBean.callBackContent != null){
            try {
                JSONObject jsonObject = new JSONObject(exchangeBean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");

                // The code is compared as a string, so a missing code reads as "" and falls to the
                // failure branch, where a missing message also shows as "".
                if(code.equals("200")){ //绑定成功~~
                    ToastUtils.showShort(mContext,"绑定成功");
                    setResultObj(result);
                    dismiss();
                }else{ //绑定失败
                    ToastUtils.showShort(mContext,message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
