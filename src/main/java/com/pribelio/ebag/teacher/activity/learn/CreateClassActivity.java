/*
 * Collects a school, grade, class name and class introduction from a form and posts them to the
 * server as a create-class request through the application's shared Volley queue. The grade can
 * come from the launching intent's "grade" extra, the stored grade entity, a result intent, or a
 * dropdown popup whose list is fetched from the server each time it opens. The latest choice is
 * kept in mCourseType, and createClass falls back to the stored grade when that is null. The
 * school comes only from the SelectSchoolActivity result, stored in mSchoolList. A waiting dialog
 * from DialogTools is shown before each request and closed again on the response, error or
 * JSON-failure path.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pribelio.ebag.teacher.activity.SelectSchoolActivity;
import com.pribelio.ebag.teacher.bean.BaseTypeList;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.SchoolList;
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

@ContentView(R.layout.activity_create_class)
public class CreateClassActivity extends NoSwipeBaseActivity {
    private static final String TAG = CreateClassActivity.class.getSimpleName();
    @ViewInject(R.id.title_text)
    private TextView mTitleText;
    @ViewInject(R.id.tv_grade)
    private TextView mTvGrade;
    @ViewInject(R.id.tv_class_introduction)
    private TextView mEtRemark;
    @ViewInject(R.id.edit_class_name)
    private EditText mEtClassName;
    @ViewInject(R.id.tv_school)
    private TextView mTvSchool;
    ListView lv_grade;
    PopupWindow gradeListWindow;
    /**
     * Backing list that is handed to each new adapter; parse refills it in place with clear and
     * addAll, so the adapter's reference sees the new entries.
     */
    private List<CourseType> mGradeList = new ArrayList<>();
    private MyGradeListAdapter mGradeAdapter;
    /**
     * Current grade choice; null means nothing has been picked here yet, and createClass then
     * falls back to the stored grade entity.
     */
    private CourseType mCourseType;
    /**
     * Selected school from the SelectSchoolActivity result; it stays null until a school is
     * returned, and while null createClass stops at its first check.
     */
    private SchoolList mSchoolList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleText.setText("创建班级");
        //初始化选择年级
        mCourseType = (CourseType) getIntent().getExtras().get("grade");
        if (mCourseType != null) {
            mTvGrade.setText(mCourseType.getKeyName());
        } else {
            CourseType gradeEntity = StorageUtil.getInstance().getGradeEntity(this);
            mTvGrade.setText(gradeEntity != null ? gradeEntity.getKeyName() : "一年级");
        }

    }

    @Event(R.id.back_img)
    private void back(View view) {
        finish();
    }

    //选择年级
    @Event(R.id.rl_grade)
    private void onGradeClick(View view) {
        popuGradeList(view);
    }

    //选择学校
    @Event(R.id.rl_school)
    private void onSchoolClick(View view) {
        Intent intent = new Intent(this, SelectSchoolActivity.class);
        // Request code 32 is matched in onActivityResult to read the chosen school.
        startActivityForResult(intent, 32);
    }

    //确定按钮
    @Event(R.id.confirm_btn)
    private void onConfirmClick(View view) {
        createClass();
    }

    //取消按钮
    @Event(R.id.cancel_btn)
    private void onCancleClick(View view) {
        finish();
    }

    /**
     * Validates school, grade, name and introduction in that order, showing a toast for the first
     * missing one and returning before any dialog or request. Example: with a school, a grade and
     * the name 三班 but an empty introduction, only 请填写班级简介 is shown.
     */
    private void createClass() {
        // 判断是否选择了学校，否则请求无效果
        int schoolId = -1;
        if (mSchoolList != null) {
            schoolId = mSchoolList.getId();
        }
        //判断是否选择了年级（没选则用当前年级）
        String grade = "";
        // Uses the same fallback as onCreate, so the grade that is sent matches the label shown.
        CourseType gradeEntity = mCourseType != null ? mCourseType : StorageUtil.getInstance().getGradeEntity(this);
        if (gradeEntity != null) {
            // The request carries getKeyString, while the label shows getKeyName.
            grade = gradeEntity.getKeyString();
        }

        //班级名称
        String className = mEtClassName.getText().toString();
        //班级简介
        String classRemark = mEtRemark.getText().toString();
        if (schoolId == -1) {
            ToastUtils.show(this, "请选择学校", Toast.LENGTH_SHORT);
            return;
        }
        if (grade.isEmpty()) {
            ToastUtils.show(this, "请选择年级", Toast.LENGTH_SHORT);
            return;
        }
        if (className.isEmpty()) {
            ToastUtils.show(this, "请填写班级名称", Toast.LENGTH_SHORT);
            return;
        }
        if (classRemark.isEmpty()) {
            ToastUtils.show(this, "请填写班级简介", Toast.LENGTH_SHORT);
            return;
        }
        //弹出加载框
        DialogTools.showWaittingDialog(this);

        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            // Outer envelope of millis and token; the class fields go into body as a serialized
            // JSON string, not as a nested object.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("remark", classRemark);
            json.put("className", className);
            json.put("grade", grade);
            json.put("schoolId", schoolId);
            jsonObject.put("body", json.toString());
            Log.e(TAG, "request: "+json.toString() );
            // 创建班级
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://www.class-service.example/ebag-portal/services/clazz/createClazz", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "response: " + response.toString());
                            // optString returns an empty string when code is missing, so a reply
                            // without code falls into the failure branch.
                            String code = response.optString("code");
                            //关闭 加载弹出框
                            if (DialogTools.mWaittingDialog != null) {
                                if (DialogTools.mWaittingDialog.isShowing()) {
                                    DialogTools.closeWaittingDialog();
                                }
                            }
                            if ("200".equals(code)) {
                                ToastUtils.show(CreateClassActivity.this, "创建成功", Toast.LENGTH_SHORT);
                                // Finishes only on success; on failure the activity stays open
                                // with the form filled in, so the user can retry.
                                finish();
                            } else {
                                ToastUtils.show(CreateClassActivity.this, "创建失败,请稍后重试!", Toast.LENGTH_SHORT);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(CreateClassActivity.TAG, error.getMessage(), error);
                            //关闭 加载弹出框
                            if (DialogTools.mWaittingDialog != null) {
                                if (DialogTools.mWaittingDialog.isShowing()) {
                                    DialogTools.closeWaittingDialog();
                                }
                            }
                            ToastUtils.show(CreateClassActivity.this, "创建失败,请稍后重试!", Toast.LENGTH_SHORT);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            //关闭 加载弹出框
            if (DialogTools.mWaittingDialog != null) {
                if (DialogTools.mWaittingDialog.isShowing()) {
                    DialogTools.closeWaittingDialog();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //选择年级
        if (requestCode == 16) {
            switch (resultCode) {
                case 260:    //年级名称
                    // Replaces any grade chosen earlier, including one from the intent extra or
                    // the popup.
                    mCourseType = (CourseType) data.getSerializableExtra("grade");
                    mTvGrade.setText(mCourseType.getKeyName());
                    break;

                default:
                    break;
            }
        }
        // 选择学校
        if (requestCode == 32) {
            switch (resultCode) {
                case 260:    //学校名称
                    mSchoolList = (SchoolList) data.getSerializableExtra("school");
                    // A missing "school" extra leaves mSchoolList null and the school label
                    // unchanged.
                    if (mSchoolList != null) {
                        mTvSchool.setText(mSchoolList.getSchoolName());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    //年级弹出列表
    private void popuGradeList(View archor) {

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_my_grade_list, null);
        lv_grade = (ListView) contentView.findViewById(R.id.listview_my_grade);
        mGradeAdapter = new MyGradeListAdapter(this, mGradeList);
        lv_grade.setAdapter(mGradeAdapter);
        lv_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //年级信息
                mCourseType = mGradeList.get(position);
                mTvGrade.setText(mCourseType.getKeyName());
                gradeListWindow.dismiss();
            }
        });
        initGradeList();
        // The popup width matches the anchor row, and focusable is true so that it takes input
        // while open.
        gradeListWindow = new PopupWindow(contentView, archor.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        gradeListWindow.setTouchable(true);
        gradeListWindow.setBackgroundDrawable(new BitmapDrawable());
        gradeListWindow.showAsDropDown(archor);
    }

    //初始化年级
    private void initGradeList() {
        //弹出加载框
        DialogTools.showWaittingDialog(this);
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("role", "teacher");
            json.put("groups", "grade");
            jsonObject.put("body", json.toString());
            // 初始化年级信息
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://www.class-service.example/ebag-portal/services/basedata/getBaseDataOfGorups", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "response -> " + response.toString());
                            //关闭 加载弹出框
                            DialogTools.closeWaittingDialog();
                            parse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(CreateClassActivity.TAG, error.getMessage(), error);
                    //关闭 加载弹出框
                    DialogTools.closeWaittingDialog();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            //关闭 加载弹出框
            DialogTools.closeWaittingDialog();
            e.printStackTrace();
        }
    }

    //解析年级信息
    private void parse(JSONObject response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            String code = jsonObject.optString("code");
            if (code.equals("200")) {
                String body = jsonObject.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<BaseTypeList>() {
                }.getType();
                BaseTypeList baseTypeList = gson.fromJson(body, type);
                List<CourseType> list = baseTypeList.getGrade();
                if (null != list) {
                    mGradeList.clear();
                    mGradeList.addAll(list);
                }
                mGradeAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class MyGradeListAdapter extends BaseAdapter {

        private List<CourseType> mList;
        private Context mContext;

        public MyGradeListAdapter(Context context, List<CourseType> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            // Equals mList.size(), giving 0 for an empty list.
            return mList.size() > 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list instead of calling get.
            return mList.size() > 0 ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its TextView in a ViewHolder tag only when there is no
            // recycled view; recycled rows reuse the cached holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_class, null);
                holder.mTvGradeName = (TextView) convertView.findViewById(R.id.tv_class_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CourseType gradeInfo = mList.get(position);
            //年级名称
            if (gradeInfo != null) {
                holder.mTvGradeName.setText(gradeInfo.getKeyName());
            }
            return convertView;
        }

        class ViewHolder {
            TextView mTvGradeName;
        }
    }
}
