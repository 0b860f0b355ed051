/*
 * Chooses the first screen after launch. initDatas initializes push, then schedules one delayed
 * route: navigation on first run, login when no stored user has a role, course selection when the
 * user has a role but no stored course, and otherwise the main screen. The login and main routes
 * first call syncNote, which posts each unsynced track record to the note save endpoint.
 * onAfterUIRun marks a record synced when its reply code is 200. Each route finishes this activity
 * after starting the next one.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.db.CloudBagDb;
import com.pribelio.ebag.teacher.draw.TrackTable;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */

public class WelcomeActivity extends BaseActivity {
    public static TextView tView;
    public static TextView tLogView;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.welcome_layout;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        PushManager.getInstance().initialize(this.getApplicationContext());
        // "key_is_first" defaults to true, so an install with no stored flag goes to navigation.
        // This class only reads the flag.
        boolean isFirst = ToolSharedUtil.getBoolean(CloudBagApplication.getInstance(), "key_is_first", true);
        if (isFirst){
            toNavigationDelayed();
        }else {
            UserEntity userEntity = StorageUtil.getInstance().getUserEntity(mContext);
            // A stored user counts as logged in only when its role is non-empty. Otherwise the
            // login route is taken, even if a user object exists.
            if (userEntity != null && !TextUtils.isEmpty(userEntity.getRole())){
                MyCourse courseEntity = StorageUtil.getInstance().getCourseEntity(mContext);
                if (courseEntity == null){
                    toAddCourseDelaed();
                }else {
                    toMainDelayed();
                }
            }else {
                toLoginDelayed();
            }
        }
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
     * 到引导页
     */
    private void toNavigationDelayed() {
        // Routes wait different times: 1000 ms for navigation and course selection, 1500 ms for
        // login and 2000 ms for main. finish() takes the welcome screen off the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentUtils.start_activity(WelcomeActivity.this, NavigationActivity.class);
                finish();
            }
        }, 1000);
    }

    /**
     * 到选择年级/课程
     */
    private void toAddCourseDelaed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, AddCourseActivity.class);
                intent.putExtra("login", "login");
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    /**
     * 到登录主界面
     */
    private void toLoginDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sync requests are started before navigating. Their replies return through
                // onAfterUIRun.
                syncNote();
                IntentUtils.start_activity(WelcomeActivity.this, LoginActivity.class);
                finish();
            }
        }, 1500);
    }

    /**
     * 到首页
     */
    private void toMainDelayed() {
        new Handler().postDelayed(new Runnable(){
            public void run() {
                syncNote();
                IntentUtils.start_activity(WelcomeActivity.this, MainActivity.class);
                finish();
            }
        }, 2000);
    }

    private void syncNote(){
        // Each unsynced record gets its own request, so an empty list sends nothing.
        ArrayList<TrackTable> tlist = CloudBagDb.getInstance(mContext).getNotSyncTrack();
        for (int i =0;i<tlist.size();i++){
            TrackTable tt = tlist.get(i);
            saveNote(tt);
        }
    }

    private void saveNote(TrackTable tt) {
        setDialogIsShow(false);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("bookId", tt.book_id);
            json.put("page", tt.book_page);

            JSONObject noteObject = new JSONObject();
            noteObject.put("page", tt.book_page);
            // When track_data is present, it must parse as a JSON array. note is then sent as the
            // string form of an object holding page and path. When track_data is null, put with a
            // null value removes the key, so "note" is left out of the body.
            if (tt.track_data != null) {
                JSONArray path = new JSONArray(tt.track_data);
                noteObject.put("path", path);
                json.put("note", noteObject.toString());
            }else {
                json.put("note", null);
            }
            json.put("updateBy", tt.update_date);
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.service-host.example/ebag-portal/services/book/note/save");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("SAVE_NOTE");
            // The record travels with the request as its context object, so the reply handler
            // updates that same row.
            exchangeBean.setContextObj(tt);
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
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
                // Only code 200 sets is_sync to 1 and writes the row back. Any other code leaves
                // the record unsynced.
                if (code.equals("200")){
                    TrackTable tt = (TrackTable) exchangebean.getContextObj();
                    tt.is_sync = 1;
                    CloudBagDb.getInstance(mContext).updateTrack(tt);
                    LogApi.e(TAG, "================>"+tt.book_id+tt.book_page);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
