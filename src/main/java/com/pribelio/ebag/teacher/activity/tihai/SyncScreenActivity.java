/*
 * Lets the user walk a four-level curriculum tree (version, grade, subject, volume) and returns
 * the chosen volume's child list to the calling activity. initDatas reads an encrypted cached
 * course list on a worker thread; if it is present and decrypts, the handler's message 1 builds
 * the version grid, otherwise loadDatas fetches the list over HTTP, and parse fills the grid and
 * calls saveData to cache the body. Each grid's click handler stores its position, resets every
 * deeper position to -1, clears mSelectList and gives the next grid the clicked node's children.
 * The four adapters share one row layout and highlight the row whose index equals the matching
 * position field.
 */
package com.pribelio.ebag.teacher.activity.tihai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.pribelio.ebag.teacher.bean.CurriculumVoList;
import com.pribelio.ebag.teacher.custom.MyGridView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.AESCrypt;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步过滤选择器
 */

public class SyncScreenActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = SyncScreenActivity.class.getSimpleName();
    private TextView mTv_title;
    private MyGridView mGv_version;
    private MyGridView mGv_grade;
    private MyGridView mGv_subject;
    private MyGridView mGv_volume;
    private VersionAdapter mVersionAdapter;
    private VolumeAdapter mVolumeAdapter;
    private LinearLayout mLogindView;
    /**
     * Root of the tree; every click handler reaches deeper levels by indexing this list with the
     * stored positions, so it must stay the same list the version grid shows.
     */
    private List<CurriculumVoList> mList = new ArrayList<CurriculumVoList>();
    private GradeAdapter mGradeAdapter;
    private SubjectAdapter mSubjectAdapter;
    private String subjectName;
    private String versionName; // 课本版本
    private String gradeName; // 课本年级
    private String volumeName; // 课本册
    private int mBookTocId;
    /**
     * Children of the chosen volume and the value handed back on confirm; every higher-level click
     * replaces it with an empty list, so confirm is refused until a volume is picked again.
     */
    private ArrayList<CurriculumVoList> mSelectList = new ArrayList<CurriculumVoList>(); // 最后碎片点
    /**
     * -1 means nothing is chosen at this level; the adapters compare row indices against these
     * four fields to decide which row to highlight.
     */
    private int versionPosition = -1;
    private int gradePosition = -1;
    private int subjectPosition = -1;
    private int volumePosition = -1;

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_syncscreen;
    }

    @Override
    protected void initViews() {
        mTv_title = (TextView) findViewById(R.id.title_text);
        mTv_title.setText("同步练习过滤");

        mLogindView = (LinearLayout) findViewById(R.id.layout_loading);
        mLogindView.setVisibility(View.VISIBLE);

        mGv_version = (MyGridView) findViewById(R.id.gv_version);
        mGv_grade = (MyGridView) findViewById(R.id.gv_grade);
        mGv_subject = (MyGridView) findViewById(R.id.gv_subject);
        mGv_volume = (MyGridView) findViewById(R.id.gv_volume);

        LinearLayout layout_confirm = (LinearLayout) findViewById(R.id.layout_confirm);
        layout_confirm.setOnClickListener(this);

        mGv_version.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked version's children become the grade grid's rows.
                List<CurriculumVoList> curriculumVoList = mList.get(position).getCurriculumVoList();
                versionName = mList.get(position).getName().trim();
                versionPosition = position;
                mVersionAdapter.notifyDataSetChanged();
                // Resetting the deeper positions removes the old highlights from the grade,
                // subject and volume grids, because their adapters read these fields on every
                // redraw.
                gradePosition = -1;
                subjectPosition = -1;
                volumePosition = -1;
                mSelectList = new ArrayList<CurriculumVoList>();
                // Each adapter below the version level is created on the first click that needs it
                // and is reused afterwards through setList plus notifyDataSetChanged.
                if (mGradeAdapter == null) {
                    mGradeAdapter = new GradeAdapter(curriculumVoList);
                    mGv_grade.setAdapter(mGradeAdapter);
                } else {
                    mGradeAdapter.setList(curriculumVoList);
                    mGradeAdapter.notifyDataSetChanged();
                }
            }
        });

        mGv_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the clicked grade through versionPosition, so the grade grid always
                // reflects the version stored there.
                List<CurriculumVoList> curriculumVoList = mList.get(versionPosition).getCurriculumVoList().get(position).getCurriculumVoList();
                gradeName = mList.get(versionPosition).getCurriculumVoList().get(position).getName();
                gradePosition = position;
                mGradeAdapter.notifyDataSetChanged();
                subjectPosition = -1;
                volumePosition = -1;
                mSelectList = new ArrayList<CurriculumVoList>();
                if (mSubjectAdapter == null) {
                    mSubjectAdapter = new SubjectAdapter(curriculumVoList);
                    mGv_subject.setAdapter(mSubjectAdapter);
                } else {
                    mSubjectAdapter.setList(curriculumVoList);
                    mSubjectAdapter.notifyDataSetChanged();
                }
            }
        });

        mGv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a version click resets gradePosition, the subject grid still shows the
                // previous grade's subjects; ignoring clicks until a grade is chosen keeps the
                // lookup below from calling get(-1).
                if (gradePosition < 0) {
                    return;
                }
                subjectPosition = position;
                mSubjectAdapter.notifyDataSetChanged();
                volumePosition = -1;
                mSelectList = new ArrayList<CurriculumVoList>();
                // Path version, then grade, gives the subject list whose clicked entry supplies
                // both subjectName and the volume rows.
                List<CurriculumVoList> curriculumVoList = mList.get(versionPosition).getCurriculumVoList().get(gradePosition).getCurriculumVoList();
                subjectName = curriculumVoList.get(position).getName();
                List<CurriculumVoList> list = curriculumVoList.get(position).getCurriculumVoList();
                if (mVolumeAdapter == null) {
                    mVolumeAdapter = new VolumeAdapter(list);
                    mGv_volume.setAdapter(mVolumeAdapter);
                } else {
                    mVolumeAdapter.setList(list);
                    mVolumeAdapter.notifyDataSetChanged();
                }
            }
        });

        mGv_volume.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same guard one level down: a grade click resets subjectPosition while the volume
                // grid still holds old rows, so volume clicks wait for a subject.
                if (subjectPosition < 0) {
                    return;
                }
                // Walks version, then grade, then subject to reach the volume list the grid is
                // showing.
                List<CurriculumVoList> curriculumVoList = mList.get(versionPosition)
                        .getCurriculumVoList().get(gradePosition)
                        .getCurriculumVoList().get(subjectPosition)
                        .getCurriculumVoList();
                mBookTocId = curriculumVoList.get(position).getBookTocId();
                volumeName = curriculumVoList.get(position).getName();
                // The chosen volume's children become the result; if that list is empty, confirm
                // still refuses to return.
                mSelectList = curriculumVoList.get(position).getCurriculumVoList();
                volumePosition = position;
                mVolumeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        // Preference reading and decryption run off the main thread; the cached path then builds
        // the grid through mHandler, because views are only touched from the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                SharedPreferences courses = ToolSharedUtil.getDefaultSharedPreferences(SyncScreenActivity.this, "key_course_list");
                String string = courses.getString("course", "");
                // An empty string means nothing was cached yet, for example on the first run, so
                // the list is requested from the server.
                if (TextUtils.isEmpty(string)) {
                    loadDatas();
                } else {
                    try {
                        string = AESCrypt.decrypt("AES_KEY_PLACEHOLDER", string);
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<CurriculumVoList>>() {
                        }.getType();
                        mList = gson.fromJson(string, type);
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
     * The request envelope holds the current time in millis, the stored token and a body that is
     * an empty JSON object serialised to the string "{}", not a nested object.
     */
    private void loadDatas() { // 请求课程列表
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("body", new JSONObject().toString());
            Log.d(TAG, " request -> millis=" + jsonObject.optLong("millis"));
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://www.portal.example/ebag-portal/services/basedata/getCurriculumList",
                    jsonObject,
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
                    // On failure the loading view is hidden and a toast shown; the grids stay
                    // empty and nothing is cached.
                    Log.e("TAG", error.getMessage(), error);
                    mLogindView.setVisibility(View.GONE);
                    ToastUtils.show(SyncScreenActivity.this, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(SyncScreenActivity.this, "加载失败");
        }
    }

    /**
     * Accepts only code "200"; the body field holds the tree as JSON array text, which Gson turns
     * into the CurriculumVoList hierarchy. Any other code leaves the grids empty with no message.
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
            // The raw body text is cached, which is exactly the string initDatas decrypts and
            // parses on the next start.
            saveData(body);
        }
    }

    /**
     * Must use the same key string as initDatas, or the cached value can no longer be decrypted
     * and every start falls back to the network.
     */
    private void saveData(String body) {
        try {
            body = AESCrypt.encrypt("AES_KEY_PLACEHOLDER", body);
            SharedPreferences courses = ToolSharedUtil.getDefaultSharedPreferences(this, "key_course_list");
            // commit writes synchronously; an encryption failure is only printed, so the next
            // start simply fetches again.
            courses.edit().putString("course", body).commit();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 1 is sent only by initDatas after a successful cache load, and it builds the version
     * grid on the main thread.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_confirm:
                // An empty list means no volume is chosen yet, or a higher-level click cleared the
                // earlier choice.
                if (mSelectList.size() == 0) {
                    ToastUtils.showShort(mContext, "请选择完毕");
                    return;
                }
                Intent intent = new Intent();
                // The ArrayList travels as a Serializable extra, so its elements must be
                // serializable for the result to be delivered.
                intent.putExtra("list", mSelectList);
                // Joins the four names with dashes, for example versions "V1", grade "G3", subject
                // "Math" and volume "Vol 1" give "V1-G3-Math-Vol 1".
                intent.putExtra("title", versionName + "-" + gradeName + "-" + subjectName + "-" + volumeName);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Rows for the top level; it is rebuilt with a new instance whenever mList is replaced, by
     * parse or by the handler.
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
            // The ternary yields list.size() in both branches, so an empty list gives a count of
            // 0.
            return list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list; otherwise it indexes directly, so position must be
            // within range.
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and only the row at versionPosition gets the
            // title background, so notifyDataSetChanged after changing the field moves the
            // highlight.
            View view = View.inflate(SyncScreenActivity.this, R.layout.item_add_course, null);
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
     * Rows for the grades of the version at versionPosition, supplied through setList on each
     * version click.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(SyncScreenActivity.this, R.layout.item_add_course, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_select);
            CurriculumVoList curriculumVoList = list.get(position);
            tv_name.setText(curriculumVoList.getName());
            // Highlights the row whose index equals gradePosition; -1 highlights nothing.
            if (gradePosition == position) {
                tv_name.setBackgroundColor(getResources().getColor(R.color.title_bg));
            }
            return view;
        }
    }

    /**
     * Rows for the subjects of the chosen grade; its list changes only on grade clicks.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(SyncScreenActivity.this, R.layout.item_add_course, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_select);
            CurriculumVoList curriculumVoList = list.get(position);
            tv_name.setText(curriculumVoList.getName());
            // Highlights the row at subjectPosition, which a version or grade click resets to -1.
            if (subjectPosition == position) {
                tv_name.setBackgroundColor(getResources().getColor(R.color.title_bg));
            }
            return view;
        }
    }

    /**
     * Rows for the volumes of the chosen subject, set on each accepted subject click.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(SyncScreenActivity.this, R.layout.item_add_course, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_select);
            CurriculumVoList curriculumVoList = list.get(position);
            tv_name.setText(curriculumVoList.getName());
            // Highlights the chosen volume; volumePosition is reset by any click on a higher
            // level, which clears this highlight.
            if (volumePosition == position) {
                tv_name.setBackgroundColor(getResources().getColor(R.color.title_bg));
            }
            return view;
        }
    }
}
