/*
 * Lets a teacher pick a grade and hands it back to the calling screen. On create it binds an
 * adapter to mGradeList; initData then posts a token-stamped request for teacher grade base data.
 * parse fills that same list instance in place and refreshes the view. Tapping a row returns that
 * CourseType under the extra "grade" with result code 260 and closes; the back arrow closes
 * without a result.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import com.pribelio.ebag.teacher.bean.BaseTypeList;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.lang.reflect.Type;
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
 * 描述  所选择的年级的列表类
 */
@ContentView(value = R.layout.activity_my_grade_list)
public class MyGradeListActivity extends NoSwipeBaseActivity {

    @ViewInject(value = R.id.listview_my_grade)
    private ListView mMyCradeListView;
    /** 年级信息集合 */
    private List<CourseType> mGradeList = new ArrayList<>();
    /**
     * Holds a reference to mGradeList itself, so parse must mutate that list rather than reassign
     * the field.
     */
    private MyGradeListAdapter mAdapter;

    @ViewInject(value = R.id.title_text)
    private TextView mTitleText;

    private String TAG = MyGradeListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTitleText and mMyCradeListView are used right after super.onCreate, so the xUtils
        // injection must already have run by then.
        mTitleText.setText("选择年级");
        mAdapter = new MyGradeListAdapter(MyGradeListActivity.this, mGradeList);
        mMyCradeListView.setAdapter(mAdapter);
        initData();
    }

    private void initData() {
        // The wait dialog is closed on success, on a network error and when building the JSON
        // fails.
        DialogTools.showWaittingDialog(MyGradeListActivity.this);
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));

            JSONObject json = new JSONObject();
            // Requests the grade group of teacher base data; parse reads the grade list from this
            // reply.
            json.put("role","teacher");
            json.put("groups","grade");
            jsonObject.put("body", json.toString());

            String URL = "https://portal.example/ebag-portal/services/basedata/getBaseDataOfGorups";
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "response -> " + response.toString());
                            DialogTools.closeWaittingDialog();
                            parse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.getMessage(), error);
                            // On a network error only the dialog closes; the list keeps its
                            // previous contents.
                            DialogTools.closeWaittingDialog();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            DialogTools.closeWaittingDialog();
            e.printStackTrace();
        }
    }

    /** 解析所有老师所教的年级信息 */
    private void parse(JSONObject response) {
        try {
            // Copies the response through its string form; code and message are then read with opt
            // getters, which return an empty string when the key is absent.
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.optString("code").equals("200")) {
                String body = jsonObject.optString("body");

                Gson gson = new Gson();
                Type type = new TypeToken<BaseTypeList>() {}.getType();
                // body is itself a JSON string, decoded here into BaseTypeList, whose grade list
                // holds the CourseType entries.
                BaseTypeList baseTypeList = gson.fromJson(body, type);//body是String类型的json数据
                List<CourseType> gradeTypes = baseTypeList.getGrade();
                // A null grade list keeps the current entries; otherwise the old entries are
                // replaced wholesale before the refresh.
                if (gradeTypes != null) {
                    mGradeList.clear();
                    mGradeList.addAll(gradeTypes);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Non-200 replies show the server's message text as a toast.
                ToastUtils.showShort(MyGradeListActivity.this, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 年级的ListView监听 */
    @Event(value = R.id.listview_my_grade, type = AdapterView.OnItemClickListener.class)
    private void onListviewMyGradeItemClick(AdapterView<?> parent, View view, int position,
                                            long id)
    {
        // Only positions inside the list return a result; any other position does nothing.
        if (position < mGradeList.size()) {
            Intent intent = new Intent();
            intent.putExtra("grade",mGradeList.get(position));
            // 260 is the result code the caller must check before reading the grade extra.
            setResult(260, intent);
            finish();
        }


    }

    /** 导航返回按钮的监听 */
    @Event(value = R.id.nav_iv_back)
    private void onBackClick(View view) {
        finish();
    }

    /** 所教年级列表的适配器 */
    class MyGradeListAdapter extends BaseAdapter {
        private Context mContext;
        private List<CourseType> mList;

        public MyGradeListAdapter(Context context, List<CourseType> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            // Equivalent to mList.size(); the comparison only matters for the empty case.
            return mList.size() > 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.size() > 0 ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_my_class, null);
                holder.mTvGradeName = (TextView) convertView
                        .findViewById(R.id.tv_class_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CourseType courseType = mList.get(position);
            // A null entry leaves the row's text as whatever a recycled view last held.
            if (courseType != null) {
                holder.mTvGradeName.setText(courseType.getKeyName());
            }
            return convertView;
        }

        class ViewHolder {
            TextView mTvGradeName;
        }
    }

}
