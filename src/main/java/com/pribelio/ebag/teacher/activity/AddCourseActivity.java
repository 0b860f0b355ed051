/*
 * Lets a teacher pick a textbook by drilling down four levels (version, grade, subject, volume)
 * through a nested CurriculumVoList tree, then registers that choice with the server. The tree is
 * read from an encrypted SharedPreferences cache on a background thread, or fetched by a POST
 * request whose body is parsed and then cached; either way it lands in mList and fills the version
 * grid. Each grid's click handler stores the chosen name and index, clears every deeper choice,
 * and hands the chosen node's child list to the next grid's adapter. The header button checks that
 * all four names are set before addMyCourse posts the selection. On success it either saves the
 * returned course and opens MainActivity, or just closes, depending on whether a "login" extra was
 * passed.
 */
package com.pribelio.ebag.teacher.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.CurriculumVoList;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.custom.MyGridView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.AESCrypt;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 添加课程
 */

public class AddCourseActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = AddCourseActivity.class.getSimpleName();
    private TextView mTv_title;
    private MyGridView mGv_grade;
    private MyGridView mGv_subject;
    private ImageView mIv_select;
    private MyGridView mGv_volume;
    private VersionAdapter mVersionAdapter;
    private MyGridView mGv_version;
    private GradeAdapter mGradeAdapter;
    private SubjectAdapter mSubjectAdapter;
    private VolumeAdapter mVolumeAdapter;
    /**
     * Root of the curriculum tree. Versions are its items, and each deeper level is reached
     * through getCurriculumVoList() on the chosen node. It is replaced wholesale by the cache
     * reader or by parse, never edited in place.
     */
    private List<CurriculumVoList> mList = new ArrayList<>();
    /**
     * The four position fields use -1 for "nothing chosen". Adapters compare against them to
     * highlight a row, and click handlers use them to index back into mList, so they must always
     * describe one path through the tree.
     */
    private int versionPosition = -1;
    private int gradePosition = -1;
    private int subjectPosition = -1;
    private int volumePosition = -1;
    private String mSubjectType;
    private LinearLayout mLogindView;
    /**
     * The selected names drive the validation in onClick and make up bookTocRemark. A null value
     * means that level still has to be chosen.
     */
    private String versionName;
    private String gradeName;
    private String volumeName;
    /**
     * These codes come from the chosen grade and subject nodes and are sent as "grade" and
     * "subjectType". The grade code must be numeric, because addMyCourse converts it to an
     * Integer.
     */
    private String mGrade_code;
    private String mSubject_code;
    /**
     * Stays null when the screen is opened without the "login" extra. It later decides whether a
     * successful add opens MainActivity or just closes this screen.
     */
    private String mLogin;
    /**
     * Book id of the chosen volume. It is the only tree id sent to the server, and it is set only
     * by the volume click handler.
     */
    private int mBookTocId;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_add_course;
    }

    @Override
    protected void initViews() {

        // The title bar's add icon acts as the confirm button here, and its clicks are routed to
        // onClick.
        mIv_select = (ImageView) findViewById(R.id.iv_add);
        mIv_select.setVisibility(View.VISIBLE);
        mIv_select.setImageResource(R.drawable.select_reveal);
        mIv_select.setOnClickListener(this);

        mTv_title = (TextView) findViewById(R.id.title_text);
        mTv_title.setText("添加课程");

        mLogin = getIntent().getStringExtra("login");
        mLogindView = (LinearLayout) findViewById(R.id.layout_loading);
        // The loading view stays visible until the tree arrives. It is hidden by handler message
        // 1, the network response, or the network error callback.
        mLogindView.setVisibility(View.VISIBLE);
        mGv_version = (MyGridView) findViewById(R.id.gv_version);
        mGv_grade = (MyGridView) findViewById(R.id.gv_grade);
        mGv_subject = (MyGridView) findViewById(R.id.gv_subject);
        mGv_volume = (MyGridView) findViewById(R.id.gv_volume);

        // Picking a version resets grade, subject and volume to null and -1, so a choice made
        // under the previous version cannot pass validation in onClick. For example, picking
        // version 2 sets versionPosition to 2 and gives the grade grid mList.get(2)'s children.
        mGv_version.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<CurriculumVoList> curriculumVoList = mList.get(position).getCurriculumVoList();
                versionName = mList.get(position).getName().trim();
                versionPosition = position;
                // Redraws the version grid so the highlight moves to the newly chosen row.
                mVersionAdapter.notifyDataSetChanged();
                gradeName = null;
                mSubjectType = null;
                volumeName = null;
                gradePosition = -1;
                subjectPosition = -1;
                volumePosition = -1;
                for (CurriculumVoList c : curriculumVoList) {
                    LogApi.d(TAG, c.getName() + "----" + c.getBookTocId());
                }
                // Each lower-level adapter is created on the first click and reused afterwards by
                // swapping its list, so the grid keeps one adapter instance.
                if (null == mGradeAdapter) {
                    LogApi.d(TAG, "年级适配器为空");
                    mGradeAdapter = new GradeAdapter(curriculumVoList);
                    mGv_grade.setAdapter(mGradeAdapter);
                } else {
                    LogApi.d(TAG, "年级适配器不为空");
                    mGradeAdapter.setList(curriculumVoList);
                    mGradeAdapter.notifyDataSetChanged();
                }
            }
        });
        mGv_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path is mList[versionPosition] → grade[position] → children. The resulting
                // list holds the subjects shown in the next grid.
                List<CurriculumVoList> curriculumVoList = mList.get(versionPosition).getCurriculumVoList().get(position).getCurriculumVoList();
                gradeName = mList.get(versionPosition).getCurriculumVoList().get(position).getName();
                // Stored for addMyCourse, which parses it with Integer.valueOf.
                mGrade_code = mList.get(versionPosition).getCurriculumVoList().get(position).getCode();
                gradePosition = position;
                mGradeAdapter.notifyDataSetChanged();
                mSubjectType = null;
                volumeName = null;
                subjectPosition = -1;
                volumePosition = -1;
                for (CurriculumVoList c : curriculumVoList) {
                    LogApi.d(TAG, c.getName() + "----" + c.getBookTocId());
                }
                if (null == mSubjectAdapter) {
                    LogApi.d(TAG, "科目适配器为空");
                    mSubjectAdapter = new SubjectAdapter(curriculumVoList);
                    mGv_subject.setAdapter(mSubjectAdapter);
                } else {
                    LogApi.d(TAG, "科目适配器不为空");
                    mSubjectAdapter.setList(curriculumVoList);
                    mSubjectAdapter.notifyDataSetChanged();
                }
            }
        });
        mGv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A version click resets gradePosition to -1 but leaves the subject grid showing
                // its earlier items. This guard ignores taps on those items until a grade is
                // picked again.
                if (gradePosition < 0) {
                    return;
                }
                // The subject list is rebuilt from the stored version and grade indexes rather
                // than taken from the adapter. This keeps it tied to the current path.
                List<CurriculumVoList> curriculumVoList = mList.get(versionPosition).getCurriculumVoList().get(gradePosition).getCurriculumVoList();
                mSubjectType = curriculumVoList.get(position).getName();
                mSubject_code = curriculumVoList.get(position).getCode();
                List<CurriculumVoList> list = curriculumVoList.get(position).getCurriculumVoList();
                subjectPosition = position;
                mSubjectAdapter.notifyDataSetChanged();
                volumeName = null;
                volumePosition = -1;
                for (CurriculumVoList c : list) {
                    LogApi.d(TAG, c.getName() + "----" + c.getBookTocId());
                }
                if (null == mVolumeAdapter) {
                    LogApi.d(TAG, "上下册适配器为空");
                    mVolumeAdapter = new VolumeAdapter(list);
                    mGv_volume.setAdapter(mVolumeAdapter);
                } else {
                    LogApi.d(TAG, "上下册适配器不为空");
                    mVolumeAdapter.setList(list);
                    mVolumeAdapter.notifyDataSetChanged();
                }
            }

        });
        // The volume is the last level. Its click only records the book id and name and produces
        // no further list.
        mGv_volume.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both indexes are needed to walk down to the volume list. Earlier resets can
                // leave them at -1 while the subject or volume grid still shows rows.
                if (gradePosition < 0 || subjectPosition < 0) {
                    return;
                }
                List<CurriculumVoList> curriculumVoList = mList.get(versionPosition).getCurriculumVoList().get(gradePosition).getCurriculumVoList().get(subjectPosition).getCurriculumVoList();
                // The volume's book id is what the server uses to identify the course.
                mBookTocId = curriculumVoList.get(position).getBookTocId();
                volumeName = curriculumVoList.get(position).getName();
                volumePosition = position;
                mVolumeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    protected void initDatas() {
        initCourseData();
    }

    private void initCourseData() {
        // Reading and decrypting the preferences runs off the main thread. The decoded list is
        // handed to the UI through mHandler message 1. An empty cache or a decryption failure
        // falls back to loadDatas, which starts from this worker thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String list = ToolSharedUtil.getDefaultSharedPreferences(AddCourseActivity.this, "key_course_list").getString("course", "");
                if (TextUtils.isEmpty(list)) {
                    loadDatas();
                } else {
                    try {
                        // Uses the same key string as saveData. If they differ, the resulting
                        // GeneralSecurityException sends the code to a network reload.
                        list = AESCrypt.decrypt("AES_KEY_PLACEHOLDER", list);
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type, so Gson builds
                        // CurriculumVoList objects, including nested ones, instead of plain maps.
                        Type type = new TypeToken<List<CurriculumVoList>>() {
                        }.getType();
                        mList = gson.fromJson(list, type);
                        mHandler.sendEmptyMessage(1);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                        loadDatas();
                    }


                }
            }
        }.start();
    }

    /**
     * Created as a field initializer while the activity is constructed on the main thread. That
     * means handleMessage runs on the UI thread and may touch views. Only message 1 is handled:
     * hide the loading view and bind the cached list to the version grid.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mLogindView.setVisibility(View.GONE);
                    mVersionAdapter = new VersionAdapter(mList);
                    mGv_version.setAdapter(mVersionAdapter);
                    LogApi.d(TAG, "list size" + mList.size());
                    break;
            }
        }
    };

    /**
     * Sends the request envelope shared by both calls here: "millis", "token", and "body". The
     * body is a JSON object serialized to a string, not nested. In this call it is an empty
     * object. The success listener hides the loading view and hands the reply to parse, and the
     * error listener hides it and shows a retry toast.
     */
    private void loadDatas() {

        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject body = new JSONObject();

            jsonObject.put("body", body.toString());
            Log.d(TAG, " request -> " + body.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://portal.example/ebag-portal/services/basedata/getCurriculumList", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d(TAG, "response -> " + response.toString());
                            mLogindView.setVisibility(View.GONE);
                            parse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    mLogindView.setVisibility(View.GONE);
                    ToastUtils.show(AddCourseActivity.this, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
                }
            }) {
                // Each request overrides its headers to declare a JSON body and a JSON reply.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<>();
                    map.put("Accept", "application/json");
                    map.put("Content-Type", "application/json; charset=UTF-8");
                    return map;
                }
            };
            mQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(this, "加载失败");
        }

    }

    /**
     * Accepts only code "200". The "body" field is itself a JSON string holding the version list.
     * Any other code leaves the grid empty, with the loading view already hidden by the caller.
     */
    private void parse(JSONObject response) {
        String code = response.optString("code");
        String body = response.optString("body");
        if ("200".equals(code)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<CurriculumVoList>>() {
            }.getType();
            mList = gson.fromJson(body, type);
            mVersionAdapter = new VersionAdapter(mList);
            mGv_version.setAdapter(mVersionAdapter);
            // The raw body string is cached, so the next launch decodes exactly the same JSON
            // through initCourseData.
            saveData(body);
        }
    }

    /**
     * commit() writes synchronously. If encryption fails, the error is only logged and the cache
     * stays as it was, so the next launch fetches from the network again.
     */
    private void saveData(String body) {
        try {
            String encrypt = AESCrypt.encrypt("AES_KEY_PLACEHOLDER", body);
            ToolSharedUtil.getDefaultSharedPreferences(this, "key_course_list").edit().putString("course", encrypt).commit();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in tree order and stop at the first missing name, which gets its own toast.
        // Because each click clears the deeper names, a non-empty volumeName implies the other
        // three belong to the same path.
        switch (v.getId()) {
            case R.id.iv_add:

                if (TextUtils.isEmpty(versionName)) {
                    ToastUtils.showShort(mContext, "请选择教材版本");
                } else if (TextUtils.isEmpty(gradeName)) {
                    ToastUtils.showShort(mContext, "请选择学习阶段");
                } else if (TextUtils.isEmpty(mSubjectType)) {
                    ToastUtils.showShort(mContext, "请选择科目类型");
                } else if (TextUtils.isEmpty(volumeName)) {
                    ToastUtils.showShort(mContext, "请选择学期");
                } else {
                    addMyCourse();
                    LogApi.d(TAG, "-------" + mBookTocId + "--" + versionName + "——" + gradeName + "——" + mSubjectType + "——" + volumeName);
                }
                break;
        }
    }

    /**
     * Shows a waiting dialog, then posts the selection to the user-course service. Every outcome
     * closes the dialog: success, server error code, network error, or JSONException.
     */
    private void addMyCourse() {

        DialogTools.showWaittingDialog(mContext);
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));


            JSONObject body = new JSONObject();
            // The book id is sent as a string through concatenation, so 57 becomes "57".
            body.put("bookTocId", mBookTocId + "");
            // The subject name goes in "curriculumType" and the subject code in "subjectType".
            body.put("curriculumType", mSubjectType);
            body.put("gradeName", gradeName);
            body.put("subjectType", mSubject_code);
            // The grade code is converted to a number, so "3" is sent as 3, not "3".
            body.put("grade", Integer.valueOf(mGrade_code));
            // The remark joins the four display names with dashes in tree order:
            // version—grade—subject—volume.
            body.put("bookTocRemark", versionName + "—" + gradeName + "—" + mSubjectType + "—" + volumeName);

            jsonObject.put("body", body.toString());
            Log.d(TAG, " request -> " + body.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://portal.example/ebag-portal/services/user/insertUserCurriculum", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d(TAG, "response -> " + response.toString());
                            DialogTools.closeWaittingDialog();
                            String code = response.optString("code");
                            String msg = response.optString("message");
                            if ("200".equals(code)) {
                                ToastUtils.show(mContext, "添加成功", Toast.LENGTH_SHORT);
                                // When the "login" extra was passed, the reply body is decoded
                                // into a MyCourse. Its grade is wrapped in a CourseType, both are
                                // stored, and MainActivity is opened before this screen closes.
                                // Otherwise the screen just closes and returns to its caller.
                                if (null != mLogin) {
                                    String body = response.optString("body");
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<MyCourse>() {
                                    }.getType();
                                    MyCourse entity = gson.fromJson(body, type);
                                    String grade = entity.getGrade();
                                    CourseType courseType = new CourseType();
                                    courseType.setKeyString(grade);
                                    StorageUtil.getInstance().saveCourseEntity(mContext, entity);
                                    StorageUtil.getInstance().saveGrade(mContext, courseType);
                                    IntentUtils.start_activity(mContext, MainActivity.class);
                                    finish();
                                } else {
                                    finish();
                                }
                            } else {
                                // Shows the server's message. The selection is kept, so the user
                                // can press the button again.
                                ToastUtils.show(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    DialogTools.closeWaittingDialog();
                    ToastUtils.show(AddCourseActivity.this, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<>();
                    map.put("Accept", "application/json");
                    map.put("Content-Type", "application/json; charset=UTF-8");
                    return map;
                }
            };
            mQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            DialogTools.closeWaittingDialog();
            ToastUtils.showShort(this, "加载失败");
        }

    }

    /**
     * Holds the version list and highlights the row whose index equals versionPosition. The other
     * three adapters are built the same way, each comparing against its own position field.
     */
    private class VersionAdapter extends BaseAdapter {

        List<CurriculumVoList> list;

        public void setList(List<CurriculumVoList> list) {
            this.list = list;
        }

        public VersionAdapter(List<CurriculumVoList> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Equals list.size(), since a size is never negative. The list must be non-null,
            // because size() is called on it directly.
            return list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when the list is empty, and otherwise the node at that index.
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A new row is inflated on every call. Rows therefore start with the default
            // background, and only the selected row needs its color set.
            View view = View.inflate(AddCourseActivity.this, R.layout.item_add_course, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_select);
            CurriculumVoList curriculumVoList = list.get(position);
            tv_name.setText(curriculumVoList.getName());
            if (versionPosition == position) {
                tv_name.setBackgroundColor(getResources().getColor(R.color.title_bg));
            }
            return view;
        }
    }

    /**
     * Shows the chosen version's grades and highlights the row at gradePosition. Its list is
     * replaced through setList on each version click.
     */
    private class GradeAdapter extends BaseAdapter {

        List<CurriculumVoList> list;

        public void setList(List<CurriculumVoList> list) {
            this.list = list;
        }

        public GradeAdapter(List<CurriculumVoList> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View view = View.inflate(AddCourseActivity.this, R.layout.item_add_course, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_select);
            CurriculumVoList curriculumVoList = list.get(position);
            tv_name.setText(curriculumVoList.getName());
            if (gradePosition == position) {
                tv_name.setBackgroundColor(getResources().getColor(R.color.title_bg));
            }
            return view;
        }
    }

    /**
     * Shows the chosen grade's subjects and highlights the row at subjectPosition. Its list is
     * swapped on each grade click.
     */
    private class SubjectAdapter extends BaseAdapter {

        List<CurriculumVoList> list;

        public void setList(List<CurriculumVoList> list) {
            this.list = list;
        }

        public SubjectAdapter(List<CurriculumVoList> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View view = View.inflate(AddCourseActivity.this, R.layout.item_add_course, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_select);
            CurriculumVoList curriculumVoList = list.get(position);
            tv_name.setText(curriculumVoList.getName());
            if (subjectPosition == position) {
                tv_name.setBackgroundColor(getResources().getColor(R.color.title_bg));
            }
            return view;
        }
    }

    /**
     * Shows the chosen subject's volumes and highlights the row at volumePosition. Its list is
     * swapped on each subject click.
     */
    private class VolumeAdapter extends BaseAdapter {

        List<CurriculumVoList> list;

        public void setList(List<CurriculumVoList> list) {
            this.list = list;
        }

        public VolumeAdapter(List<CurriculumVoList> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View view = View.inflate(AddCourseActivity.this, R.layout.item_add_course, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_select);
            CurriculumVoList curriculumVoList = list.get(position);
            tv_name.setText(curriculumVoList.getName());
            // A volume row is highlighted only after a volume click, because subject clicks reset
            // volumePosition to -1.
            if (volumePosition == position) {
                tv_name.setBackgroundColor(getResources().getColor(R.color.title_bg));
            }
            return view;
        }
    }

}
