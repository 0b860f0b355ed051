/*
 * Lets the user pick one of four roles by tapping an image, then posts that choice to the server.
 * Each tap sends the "uid" intent extra with a role id from 1 to 4 through the BaseActivity's
 * exchangeBase. `onAfterUIRun` handles the reply: on "200" with a non-empty array it writes the
 * first element's uid and roleCode into the stored UserEntity, opens MainActivity and finishes;
 * any other code toasts the server message.
 */
package com.pribelio.ebag.teacher.activity;

import android.view.View;
import android.widget.Toast;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.custom.TouchImageToDarkView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择登录角色
 */
public class RegisterRoleActivity extends BaseActivity{
    /**
     * Filled from the "uid" intent extra in initDatas; if the extra is absent it is null, and
     * org.json's put then removes the "uid" key instead of sending a value.
     */
    private String uid;
    private TouchImageToDarkView student_img;//学生
    private TouchImageToDarkView teacher_img;//教师
    private TouchImageToDarkView parents_img;//家长
    private TouchImageToDarkView learner_img;//学管
    @Override
    protected int getInflateLayoutId() {
        return R.layout.register_role_layout;
    }

    @Override
    protected void initViews() {
        student_img = (TouchImageToDarkView) findViewById(R.id.student_img);
        teacher_img = (TouchImageToDarkView) findViewById(R.id.teacher_img);
        parents_img = (TouchImageToDarkView) findViewById(R.id.parents_img);
        learner_img = (TouchImageToDarkView) findViewById(R.id.learner_img);
    }

    @Override
    protected void bindEvents() {
        student_img.setOnClickListener(new mOnClickListener());
        teacher_img.setOnClickListener(new mOnClickListener());
        parents_img.setOnClickListener(new mOnClickListener());
        learner_img.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        setTitle("选择身份");
        uid = getIntent().getStringExtra("uid");
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }


    /**
     * Maps view ids to role ids: student 1, teacher 2, parents 3, learner 4, following the field
     * comments.
     */
    private class mOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.student_img:
                    userRole(1);
                    break;
                case R.id.teacher_img:
                    userRole(2);
                    break;
                case R.id.parents_img:
                    userRole(3);
                    break;
                case R.id.learner_img:
                   userRole(4);
                    break;
            }
        }
    }

    /**
     * 选择用户角色
     */
    private void userRole(int rid){
        try{
            JSONObject postData = new JSONObject();
            postData.put("millis", System.currentTimeMillis());
            JSONObject body = new JSONObject();
            body.put("uid",uid);
            body.put("rid",rid);

            postData.put("body",body.toString());
            ExchangeBean httpbean = new ExchangeBean();
            httpbean.setUrl("https://portal.example/ebag-portal/services/user/chooseUserRole");
            httpbean.setPostContent(postData.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, httpbean);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        if (exchangebean != null && exchangebean.callBackContent != null){
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                if (code.equals("200")){
                    String body = jsonObject.optString("body");
                    // body must be a JSON array string; anything else throws JSONException, which
                    // is caught, so the user stays on this screen.
                    JSONArray array = new JSONArray(body);
                    if (array != null && array.length()> 0){
                        JSONObject jsonObject1 = array.getJSONObject(0);
                        // optInt yields 0 when "uid" is missing, and that 0 is saved as the user
                        // id.
                        Integer uid = jsonObject1.optInt("uid");
                        String roleCode = jsonObject1.optString("roleCode");
                        UserEntity entity = StorageUtil.getInstance().getUserEntity(mContext);
                        // A new entity is created when none is stored, so the saved entity then
                        // carries only the uid and role.
                        if (entity == null)
                            entity = new UserEntity();
                        entity.setUserId(uid);
                        entity.setRole(roleCode);
                        StorageUtil.getInstance().saveUserEntity(mContext,entity);
                        IntentUtils.start_activity(mContext,MainActivity.class);
                        finish();
                    }
                } else {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
