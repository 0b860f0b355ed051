/*
 * Lets a teacher pick a school and returns it to the calling screen. Tapping the city button opens
 * an area popup whose data comes from an encrypted shared-preferences cache or, failing that, from
 * a web service that then refills the cache. Confirming an area stores its names and code values
 * in fields that loadData and create both read; with no area confirmed those fields are empty and
 * are left out of requests. The school grid is filled from the service with a create entry at the
 * end, and creating a school needs a phase chosen first with one of the three phase buttons. Each
 * network call shows the shared waiting dialog and closes it on success, on error and when
 * building the JSON fails.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.SchoolListAdapter;
import com.pribelio.ebag.teacher.bean.School;
import com.pribelio.ebag.teacher.bean.SchoolList;
import com.pribelio.ebag.teacher.custom.MyGridView;
import com.pribelio.ebag.teacher.util.AESCrypt;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.view.CityPopupWindow;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用途：选择学校
 */
@ContentView(R.layout.activity_select_school)
public class SelectSchoolActivity extends NoSwipeBaseActivity {
    private String TAG = getClass().getSimpleName();
    @ViewInject(R.id.title_text)
    private TextView mTitleText;
    @ViewInject(R.id.tv_city)
    private TextView mTvCity;
    @ViewInject(R.id.tv_school)
    private TextView mTvSchool;
    @ViewInject(R.id.gridView_school)
    private MyGridView mGridViewSchool;
    private CityPopupWindow cityPopupWindow;
    /**
     * Display names of the confirmed area, joined into the city label.
     */
    private String province, city, county;
    /**
     * Code values of the confirmed area from the popup; these, not the names, go to the server,
     * and each is omitted from a request when empty.
     */
    private String provinceValue, cityValue, countyValue;
    /**
     * Backing list of the grid; parse refills it in place, and once a list has loaded its last
     * element is always the create entry appended there.
     */
    private List<SchoolList> mList = new ArrayList<>();
    private SchoolListAdapter mAdapter;
    /**
     * School shown in the school label and returned on confirm; cleared whenever a new area is
     * confirmed.
     */
    private SchoolList mSelectedSchool;
    @ViewInject(R.id.btn_primary_school)
    private Button mBtnPrimarySchool;
    @ViewInject(R.id.btn_junior_high_school)
    private Button mBtnJuniorHighSchool;
    @ViewInject(R.id.btn_high_school)
    private Button mBtnHighSchool;
    /**
     * Phase text set by the phase buttons; null until one is tapped, which blocks creating a
     * school.
     */
    private String mPhase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //标题
        mTitleText.setText("选择学校");

        // The popup sends its button clicks to mOnClickListener, which reads the chosen area back
        // from the popup.
        cityPopupWindow = new CityPopupWindow(this, new mOnClickListener());


        // parse later changes this same mList object and then calls notifyDataSetChanged on this
        // adapter, so the field should keep pointing to the list given here.
        mAdapter = new SchoolListAdapter(this, mList);
        mGridViewSchool.setAdapter(mAdapter);

    }

    @Event(value = R.id.gridView_school, type = AdapterView.OnItemClickListener.class)
    private void onSchoolListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens before a list has loaded, because mList is still empty then.
        int size = mList.size();
        if (size > 0) {
            // The last position holds the create entry added by parse, so it opens the create
            // dialog instead of selecting; e.g. with 3 schools the size is 4 and position 3 is the
            // entry.
            if (position == size - 1) {
                if (TextUtils.isEmpty(mPhase)) {
                    ToastUtils.showShort(this, "请选择学习阶段");
                } else {
                    createSchool();
                }
            } else {
                mSelectedSchool = mList.get(position);
                if (mSelectedSchool != null) {
                    mTvSchool.setText(mSelectedSchool.getSchoolName());
                }
            }

            // The highlight moves even onto the create entry, while mSelectedSchool keeps the
            // earlier choice.
            mAdapter.setSeclection(position);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Event(R.id.tv_confirm)
    private void onConfirmClick(View v) {
        // Only a selected school is returned, under result code 260, which the caller must match;
        // with none, no result is set and the caller gets the default cancelled result.
        if (mSelectedSchool != null) {
            Intent data = new Intent();
            // putExtra accepts this object only because SchoolList is Serializable or Parcelable.
            data.putExtra("school", mSelectedSchool);
            setResult(260, data);
        }
        finish();
    }

    @Event(R.id.ib_back)
    private void onBackClick(View v) {
        finish();
    }

    private void createSchool() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.editbox_string_layout, null);
        final EditText edit = (EditText) contentView.findViewById(R.id.editText);
        final MaterialDialog alert = new MaterialDialog(this).setTitle("创建学校").setContentView(contentView);

        // The button set as positive only closes the dialog; the one set as negative closes it and
        // submits the typed name.
        alert.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                String schoolName = edit.getText().toString();
                // An empty name sends nothing and shows a toast asking for a name.
                if (!TextUtils.isEmpty(schoolName)) {
                    create(schoolName);
                } else {
                    ToastUtils.showShort(SelectSchoolActivity.this, "请输入学校名称");
                }
            }
        });

        alert.show();
    }

    /**
     * Posts a new school with the typed name, the confirmed area and mPhase; on code "200" it
     * reloads page 1 so the new school shows up, otherwise it shows a failure toast.
     */
    private void create(final String schoolName) {
        DialogTools.showWaittingDialog(this);
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            // 封装参数
            JSONObject jsonParams = new JSONObject();
            // Every request uses this envelope: a timestamp, the stored token and the body
            // serialized as a JSON string rather than nested as an object.
            jsonParams.put("millis", System.currentTimeMillis());
            jsonParams.put("token", StorageUtil.getInstance().getJsonToken(this));


            JSONObject bodyJson = new JSONObject();
            if (!TextUtils.isEmpty(provinceValue)) {
                bodyJson.put("province", provinceValue);
            }
            if (!TextUtils.isEmpty(cityValue)) {
                bodyJson.put("city", cityValue);
            }
            if (!TextUtils.isEmpty(countyValue)) {
                bodyJson.put("county", countyValue);
            }
            // mPhase is non-empty here, since createSchool is reached only after
            // onSchoolListItemClick checks it.
            bodyJson.put("phase", mPhase);
            bodyJson.put("schoolName", schoolName);
            jsonParams.put("body", bodyJson.toString());

            Log.e(TAG, "request: " + bodyJson.toString());
            JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://www.school-service.example/portal/services/school/createSchool",
                    jsonParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "response: " + response.toString());
                            String code = response.optString("code");
                            // The waiting dialog is a static field of DialogTools, so it is closed
                            // only if it is still showing.
                            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                                DialogTools.closeWaittingDialog();
                            }
                            if ("200".equals(code)) {
                                ToastUtils.show(SelectSchoolActivity.this, "创建成功", Toast.LENGTH_SHORT);
                                loadData(1);
                            } else {
                                ToastUtils.show(SelectSchoolActivity.this, "创建失败,请稍后重试!", Toast.LENGTH_SHORT);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.getMessage(), error);
                            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                                DialogTools.closeWaittingDialog();
                            }
                        }
                    }
            ) {
                // Headers are fixed to JSON both ways for this request; the other two requests
                // repeat the same override.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Accept", "application/json");
                    header.put("Content-Type", "application/json; charset=UTF-8");
                    return header;
                }
            };
            mQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                DialogTools.closeWaittingDialog();
            }
        }
    }

    /**
     * Each phase button marks itself selected, resets the other two to the unselected background
     * and sets mPhase, so only one phase looks selected at a time.
     */
    @Event(R.id.btn_primary_school)
    private void onPrimarySchoolClick(View v) {
        mBtnPrimarySchool.setBackgroundResource(R.drawable.btn_bg_correct);
        mBtnJuniorHighSchool.setBackgroundResource(R.drawable.bg_unselected_rectangle);
        mBtnHighSchool.setBackgroundResource(R.drawable.bg_unselected_rectangle);
        mPhase ="小学";
    }

    @Event(R.id.btn_junior_high_school)
    private void onJuniorHighSchoolClick(View v) {
        mBtnPrimarySchool.setBackgroundResource(R.drawable.bg_unselected_rectangle);
        mBtnJuniorHighSchool.setBackgroundResource(R.drawable.btn_bg_correct);
        mBtnHighSchool.setBackgroundResource(R.drawable.bg_unselected_rectangle);
        mPhase ="初中";
    }

    @Event(R.id.btn_high_school)
    private void onHighSchoolClick(View v) {
        mBtnPrimarySchool.setBackgroundResource(R.drawable.bg_unselected_rectangle);
        mBtnJuniorHighSchool.setBackgroundResource(R.drawable.bg_unselected_rectangle);
        mBtnHighSchool.setBackgroundResource(R.drawable.btn_bg_correct);
        mPhase ="高中";
    }

    /**
     * Fetches schools for the confirmed area and hands a successful response to parse; on a
     * network error only the dialog closes and the grid keeps its old contents.
     */
    private void loadData(int page) {

        DialogTools.showWaittingDialog(this);
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            // 封装参数
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("millis", System.currentTimeMillis());
            jsonParams.put("token", StorageUtil.getInstance().getJsonToken(this));

            JSONObject bodyJson = new JSONObject();
            // Asks for up to 100 schools per page; the callers in this class always pass page 1.
            bodyJson.put("pageSize", 100);
            bodyJson.put("page", page);

            if (!TextUtils.isEmpty(provinceValue)) {
                bodyJson.put("province", provinceValue);
            }
            if (!TextUtils.isEmpty(cityValue)) {
                bodyJson.put("city", cityValue);
            }
            if (!TextUtils.isEmpty(countyValue)) {
                bodyJson.put("county", countyValue);
            }
            jsonParams.put("body", bodyJson.toString());

            Log.e(TAG, "request: " + bodyJson.toString());
            JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://www.school-service.example/portal/services/school/getSchoolList",
                    jsonParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "response: " + response.toString());
                            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                                DialogTools.closeWaittingDialog();
                            }
                            parse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.getMessage(), error);
                            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                                DialogTools.closeWaittingDialog();
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Accept", "application/json");
                    header.put("Content-Type", "application/json; charset=UTF-8");
                    return header;
                }
            };
            mQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                DialogTools.closeWaittingDialog();
            }
        }
    }

    /**
     * Fills the grid from a school-list response; any code other than "200" shows the server
     * message and closes the activity.
     */
    private void parse(JSONObject responseJson) {
        Log.e(TAG, responseJson.toString());
        mGridViewSchool.setVisibility(View.VISIBLE);
        try {
            // A missing code gives optString an empty string, which fails the "200" test and takes
            // the closing branch.
            JSONObject jsonObject = new JSONObject(responseJson.toString());
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("message");
            if (code.equals("200")) {

                String body = jsonObject.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<School>() {
                }.getType();
                // The body arrives as a JSON string and Gson maps it onto School, whose list
                // becomes the grid data.
                School mSchoolInfo = gson.fromJson(body, type);

                List<SchoolList> mSchoolList = mSchoolInfo.getSchoolList();
                // Clearing before adding makes a reload replace the old schools and the old create
                // entry instead of adding to them.
                mList.clear();
                mList.addAll(mSchoolList);
                // 末尾追加“创建学校”入口
                SchoolList s1 = new SchoolList();
                // The id of -1 and the create label mark this entry; onSchoolListItemClick finds
                // it by its last position, not by this id.
                s1.setId(-1);
                s1.setSchoolName("创建学校");

                mList.add(s1);
                mAdapter.notifyDataSetChanged();

            } else {
                ToastUtils.showShort(this, msg);
                finish();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows the area popup from cached data when possible, otherwise fetches it first.
     */
    @Event(R.id.btn_city)
    private void onCityClick(View v) {
        SharedPreferences cityPreferences = ToolSharedUtil.getDefaultSharedPreferences(this, "city_list");
        String value = cityPreferences.getString("city", "");

        try {
            // The cache is encrypted with a fixed password that saveData also uses; if decrypting
            // or parsing throws, the catch fetches fresh data.
            value = AESCrypt.decrypt("yzy_ebag_teacher_city", value);
            JSONObject valueJson = new JSONObject(value);
            String code = valueJson.optString("code");
            // Responses are cached without checking their code, so the check is done here and a
            // cached failure leads to a new fetch.
            if (code.equals("200")) {
                cityPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                cityPopupWindow.setUpData(value);
            } else {
                loadCity(v);
            }
        } catch (Exception e) {
            loadCity(v);
        }
    }

    /**
     * Fetches the area data with an empty body and passes any response, together with the tapped
     * view, to the two-argument parse.
     */
    private void loadCity(final View v) {

        DialogTools.showWaittingDialog(this);
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            // 封装参数
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("millis", System.currentTimeMillis());
            jsonParams.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject bodyJson = new JSONObject();
            jsonParams.put("body", bodyJson.toString());
            Log.e(TAG + " request: ", bodyJson.toString());
            JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://www.school-service.example/portal/services/basedata/getBaseDataOfArea",
                    jsonParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                                DialogTools.closeWaittingDialog();
                            }
                            parse(response, v);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", error.getMessage(), error);
                            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                                DialogTools.closeWaittingDialog();
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Accept", "application/json");
                    header.put("Content-Type", "application/json; charset=UTF-8");
                    return header;
                }
            };
            // Allows a 20 s first attempt and one retry; with a backoff multiplier of 1.0 the
            // retry timeout grows to 20 + 20 × 1.0 = 40 s.
            jsonObjectRequest.setRetryPolicy(
                    new DefaultRetryPolicy(20 * 1000,
                            1,
                            1.0f));
            mQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                DialogTools.closeWaittingDialog();
            }
            e.printStackTrace();
        }

    }

    /**
     * Shows the popup anchored to the tapped view, feeds it the raw response text and caches that
     * text, whatever its code.
     */
    private void parse(JSONObject response, View v) {
        String respString = response.toString();
        Log.d(TAG, "response -> " + respString);

        cityPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        cityPopupWindow.setUpData(respString);
        saveData(respString);
    }

    /**
     * Encrypts the response with the same fixed password that onCityClick decrypts with; commit
     * writes synchronously, and on an encryption error nothing is stored, so the next tap fetches
     * again.
     */
    private void saveData(String respString) {
        try {
            String encrypt = AESCrypt.encrypt("yzy_ebag_teacher_city", respString);
            SharedPreferences.Editor editor = ToolSharedUtil.getDefaultSharedPreferences(this, "city_list").edit();
            editor.putString("city", encrypt);
            editor.commit();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the popup's confirm button; clicks with any other id are ignored.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 确定
                case R.id.confirm_text:
                    // Clearing both labels and the selected school keeps a school from an earlier
                    // area from being returned after the area changes.
                    cityPopupWindow.dismiss();
                    mTvCity.setText("");
                    mTvSchool.setText("");
                    mSelectedSchool = null;
                    province = cityPopupWindow.getCurrentProviceName();
                    city = cityPopupWindow.getCurrentCityName();
                    county = cityPopupWindow.getCurrentAreaName();

                    // Values are read separately from names because requests send the values and
                    // the label shows the names.
                    provinceValue = cityPopupWindow.getCurrentProviceValue();
                    cityValue = cityPopupWindow.getCurrentCityValue();
                    countyValue = cityPopupWindow.getCurrentAreaValue();
                    // Loading page 1 replaces the grid with the schools of the newly confirmed
                    // area.
                    mTvCity.setText(province + city + county);

                    //加载数据
                    loadData(1);

                    break;
            }
        }
    }

}
