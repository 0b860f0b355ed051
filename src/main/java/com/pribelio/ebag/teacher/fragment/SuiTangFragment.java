/*
 * Lets a teacher pick a unit or chapter of one textbook volume and then opens the in-class
 * practice screen for it. The volume id, title and subject code come from the fragment arguments,
 * and the last choice for each subject is kept in preferences and shown on the selector. The
 * course tree is read from an encrypted preference cache on a worker thread. It is fetched by POST
 * instead when the cache is empty or fails to decrypt. The units of the volume whose bookTocId
 * equals the argument id reach mSelectList through mHandler on the UI thread. The adapter shows
 * mSelectList as groups (units) with children (chapters), and a click on a leaf saves it and
 * launches the practice activity.
 */
package com.pribelio.ebag.teacher.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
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
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.AssignPracticeActivity;
import com.pribelio.ebag.teacher.bean.CurriculumVoList;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.AESCrypt;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.widget.AnimatedExpandableListView;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随堂练Fragment
 */
public class SuiTangFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SuiTangFragment.class.getSimpleName();
    /**
     * Units of the matched volume: each entry is a group, and its getCurriculumVoList gives the
     * chapters. Only mHandler changes it, on the UI thread.
     */
    private ArrayList<CurriculumVoList> mSelectList = new ArrayList<>();
    private ExpandableListViewAdapter mAdapter;
    private AnimatedExpandableListView mExpandableListView;//可展开Item的ListView
    private LinearLayout mLoadingView;//加载布局
    private TextView mTv_currentSelect;//当前选择的是哪一章节
    private TextView mTv_listview_title;//ListView大Title

    private String mTitle;//ListView标题
    private String bookTocId;//课本Id
    /**
     * Numeric form of bookTocId, compared against each volume's bookTocId when the course tree is
     * scanned.
     */
    private int id;//课本Id

    /**
     * bookTocId of the selected unit or chapter. It is restored from the subject's preference,
     * overwritten on each leaf click and sent to the practice activity by start().
     */
    private int BookTocId;
    private String unitName;//单元名称
    private String chaptersName;//章节名称
    private String currentSelect;//记录当前选择的是哪一章节

    private String mType;//区分到底是数学语文英语
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_suitang;
    }

    @Override
    protected void initViews(View view) {
        Bundle bundle = getArguments();
        bookTocId = bundle.getString("flag");//获取课本Id
        mTitle = bundle.getString("title");//获取课本标题
        // Integer.valueOf throws NumberFormatException unless the flag argument is a decimal
        // integer, and getArguments must not return null, so the fragment must be created with
        // these arguments.
        id = Integer.valueOf(bookTocId);
        mType = bundle.getString("type");

        // mType must be non-null. Each subject reads its own saved label and id, so subjects keep
        // separate selections. Any value other than these three leaves currentSelect null and
        // BookTocId at 0, and the selector keeps its layout text.
        if (mType.equals("yw")) {
            currentSelect = ToolSharedUtil.getString(mContext, "chapter_suitang_yw");
            BookTocId = ToolSharedUtil.getInt(mContext, "booktoid_suitang_yw");
            mView.findViewById(R.id.layout_sync).setBackgroundResource(R.drawable.bg_yuwen_sync);
        } else if (mType.equals("sx")) {
            currentSelect = ToolSharedUtil.getString(mContext, "chapter_suitang_sx");
            BookTocId = ToolSharedUtil.getInt(mContext, "booktoid_suitang_sx");
            mView.findViewById(R.id.layout_sync).setBackgroundResource(R.drawable.bg_shuxue_sync);
        } else if (mType.equals("yy")) {
            currentSelect = ToolSharedUtil.getString(mContext, "chapter_suitang_yy");
            BookTocId = ToolSharedUtil.getInt(mContext, "booktoid_suitang_yy");
            mView.findViewById(R.id.layout_sync).setBackgroundResource(R.drawable.bg_yingyu__sync);
        }

        mLoadingView = (LinearLayout) view.findViewById(R.id.layout_loading);
        mTv_currentSelect = (TextView) view.findViewById(R.id.tv_select_chapters);
        mTv_listview_title = (TextView) view.findViewById(R.id.tv_listview_title);

        if (currentSelect != null) {
            mTv_currentSelect.setText(currentSelect);
        }
        mTv_listview_title.setText(mTitle);

        mExpandableListView = (AnimatedExpandableListView) view.findViewById(R.id.expandableListView);
        // With the default indicator removed, the arrow images set in getGroupView are the only
        // expansion marker.
        mExpandableListView.setGroupIndicator(null);
        mAdapter = new ExpandableListViewAdapter();
        mExpandableListView.setAdapter(mAdapter);
    }

    @Override
    protected void bindEvents() {
        mTv_currentSelect.setOnClickListener(this);

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Because the listener returns true, the list's own expand handling is skipped, so
                // expansion is toggled here with the animated calls.
                if (mExpandableListView.isGroupExpanded(groupPosition)) {
                    mExpandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mExpandableListView.expandGroupWithAnimation(groupPosition);
                }
                // A unit with no chapters is itself a selectable leaf. It is stored with an empty
                // chapter name, so a unit named "Unit 1" shows as "Unit 1—", and the practice
                // screen opens at once. Units that have chapters only expand or collapse.
                if (mSelectList.get(groupPosition).getCurriculumVoList() == null || mSelectList.get(groupPosition).getCurriculumVoList().size() == 0){
                    unitName = mSelectList.get(groupPosition).getName();
                    BookTocId = mSelectList.get(groupPosition).getBookTocId();
                    chaptersName = "";
                    mTv_currentSelect.setText(unitName + "—" + chaptersName);

                    // These are the same per-subject keys initViews reads, so the choice is
                    // restored the next time the fragment is built.
                    if (mType.equals("yw")) {
                        ToolSharedUtil.putString(mContext, "chapter_suitang_yw", unitName + "—" + chaptersName);
                        ToolSharedUtil.putInt(mContext, "booktoid_suitang_yw", BookTocId);
                    } else if (mType.equals("sx")) {
                        ToolSharedUtil.putString(mContext, "chapter_suitang_sx", unitName + "—" + chaptersName);
                        ToolSharedUtil.putInt(mContext, "booktoid_suitang_sx", BookTocId);
                    } else if (mType.equals("yy")) {
                        ToolSharedUtil.putString(mContext, "chapter_suitang_yy", unitName + "—" + chaptersName);
                        ToolSharedUtil.putInt(mContext, "booktoid_suitang_yy", BookTocId);
                    }
                    start();
                }

                return true;
            }
        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child views exist only for units with a non-empty chapter list, so
                // getCurriculumVoList is non-null here.
                unitName = mSelectList.get(groupPosition).getName();
                BookTocId = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getBookTocId();
                chaptersName = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getName();
                mTv_currentSelect.setText(unitName + "—" + chaptersName);

                if (mType.equals("yw")) {
                    ToolSharedUtil.putString(mContext, "chapter_suitang_yw", unitName + "—" + chaptersName);
                    ToolSharedUtil.putInt(mContext, "booktoid_suitang_yw", BookTocId);
                } else if (mType.equals("sx")) {
                    ToolSharedUtil.putString(mContext, "chapter_suitang_sx", unitName + "—" + chaptersName);
                    ToolSharedUtil.putInt(mContext, "booktoid_suitang_sx", BookTocId);
                } else if (mType.equals("yy")) {
                    ToolSharedUtil.putString(mContext, "chapter_suitang_yy", unitName + "—" + chaptersName);
                    ToolSharedUtil.putInt(mContext, "booktoid_suitang_yy", BookTocId);
                }
                start();
                return true;
            }
        });
    }


    /**
     * Opens the practice screen for whatever BookTocId holds, which may be the value restored from
     * preferences rather than one from a fresh click.
     */
    private void start(){
        Intent intent = new Intent(mContext, AssignPracticeActivity.class);
        intent.putExtra("booktoid", BookTocId);
        intent.putExtra("flag", 8);// 随堂练
        intent.putExtra("type", mType);
        startActivity(intent);
    }

    @Override
    protected void initDatas() {
        initData();
    }


    private void initData() {
        mLoadingView.setVisibility(View.VISIBLE);//设置加载框可见

        SharedPreferences sp = ToolSharedUtil.getDefaultSharedPreferences(mContext, "key_course_list");
        String mCourse = sp.getString("course", "");
        // A non-empty cached string was written by saveData after an earlier successful fetch. It
        // is decrypted and scanned off the UI thread, and the results come back through mHandler.
        if (!TextUtils.isEmpty(mCourse)) {//判断缓存有木有数据
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // The worker reads the preference again instead of using the outer mCourse.
                    SharedPreferences sp2 = ToolSharedUtil.getDefaultSharedPreferences(mContext, "key_course_list");
                    String mCourse = sp2.getString("course", "");

                    String decrypt = null;
                    try {
                        decrypt = AESCrypt.decrypt("AES_KEY_PLACEHOLDER", mCourse);

                        /* 解析Json*/
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<CurriculumVoList>>() {
                        }.getType();
                        List<CurriculumVoList> bodyList = gson.fromJson(decrypt, type);

                        // Walks four levels (version, grade, subject, volume) and picks each
                        // volume whose bookTocId equals id; that volume's children are the units.
                        // Each match sends its own message 1, so if two volumes match, the list
                        // ends up holding the second volume's units.
                        for (CurriculumVoList version : bodyList) {
                            for (CurriculumVoList grade : version.getCurriculumVoList()) {
                                List<CurriculumVoList> subjects = grade.getCurriculumVoList();
                                for (CurriculumVoList subject : subjects) {
                                    for (CurriculumVoList volume : subject.getCurriculumVoList()) {
                                        // 单元的bookTocId
                                        int bookTocId = volume.getBookTocId();
                                        if (bookTocId == id) {
                                            ArrayList<CurriculumVoList> datas = volume.getCurriculumVoList();
                                            Message msg = new Message();
                                            msg.obj = datas;
                                            msg.what = 1;
                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                }
                            }
                        }
                        // Sent after the scan whether or not a volume matched. The Handler queue
                        // keeps order, so any message 1 is handled first and the loading view ends
                        // up hidden either way.
                        mHandler.sendEmptyMessage(2);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(3);
                    }
                }
            }.start();
        } else {
            loadDatas();//请求数据
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment
     * and runs its cases there. A what of 1 replaces mSelectList with the unit list in obj, 2 only
     * hides the loading view, and 3 retries over the network.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List<CurriculumVoList> list = (List<CurriculumVoList>) msg.obj;
                    // Clearing first makes each message a full replacement rather than an append.
                    mSelectList.clear();
                    mSelectList.addAll(list);
                    mLoadingView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    mLoadingView.setVisibility(View.GONE);
                    break;
                case 3:
                    loadDatas();
                    break;
            }
        }
    };

    /**
     * Posts a request for the curriculum list and hands the JSON reply to parse. Volley delivers
     * both callbacks on the main thread, so the views are touched directly.
     */
    private void loadDatas() {
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

            //组合信息
            JSONObject json = new JSONObject();
            // The envelope carries a timestamp and the stored token. Its body field is the string
            // "{}" taken from an empty JSONObject, not a nested object.
            json.put("millis", System.currentTimeMillis());
            json.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            json.put("body", new JSONObject().toString());

            Log.d(TAG, " request -> getCurriculumList");

            JsonRequest<JSONObject> jsonRequst = new JsonObjectRequest(Request.Method.POST, "https://www.school-portal.example/ebag-portal/services/basedata/getCurriculumList", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG, "response -> " + response.toString());
                    mLoadingView.setVisibility(View.GONE);
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error only hides the loading view and shows a toast.
                    // Nothing is retried, and mSelectList keeps its earlier content.
                    Log.e("TAG", error.getMessage(), error);
                    mLoadingView.setVisibility(View.GONE);
                    ToastUtils.show(mContext, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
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
            requestQueue.add(jsonRequst);
        } catch (JSONException e) {
            e.printStackTrace();
            mLoadingView.setVisibility(View.GONE);
            ToastUtils.showShort(mContext, "加载失败");
        }
    }

    /**
     * Only a code of "200", compared as a string, is used. The body field holds JSON array text,
     * which goes through the same four-level scan as the cache path and is then saved so the next
     * load reads from the cache. Other codes are ignored, and the loading view has already been
     * hidden by onResponse.
     */
    private void parse(JSONObject response) {
        String code = response.optString("code");
        String body = response.optString("body");
        if ("200".equals(code)) {
            /* 解析Json*/
            Gson gson = new Gson();
            Type type = new TypeToken<List<CurriculumVoList>>() {
            }.getType();
            List<CurriculumVoList> bodyList = gson.fromJson(body, type);

            for (CurriculumVoList version : bodyList) {
                for (CurriculumVoList grade : version.getCurriculumVoList()) {
                    List<CurriculumVoList> subjects = grade.getCurriculumVoList();
                    for (CurriculumVoList subject : subjects) {
                        for (CurriculumVoList volume : subject.getCurriculumVoList()) {
                            // 单元的bookTocId
                            int bookTocId = volume.getBookTocId();
                            if (bookTocId == id) {
                                ArrayList<CurriculumVoList> datas = volume.getCurriculumVoList();
                                Message msg = new Message();
                                msg.obj = datas;
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
            saveData(body);
        }
    }

    /**
     * Stores the raw response body encrypted under the same key initData decrypts with. commit
     * writes synchronously on the calling thread. An encryption failure is only logged, and the
     * earlier cache stays as it was.
     */
    private void saveData(String body) {
        String encrypt = null;
        try {
            encrypt = AESCrypt.encrypt("AES_KEY_PLACEHOLDER", body);
            SharedPreferences sp = ToolSharedUtil.getDefaultSharedPreferences(mContext, "key_course_list");
            sp.edit().putString("course", encrypt).commit();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Text equal to the prompt means nothing has been chosen yet. Any other text means start()
        // runs with the current BookTocId.
        if (mTv_currentSelect.getText().toString().equals("请选择章节")) {
            ToastUtils.showShort(mContext, "请选择章节");
        } else {
            start();
        }
    }

    /**
     * Shows mSelectList as groups (units) and each unit's chapter list as its children.
     */
    private class ExpandableListViewAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Returns mSelectList.size(), which is 0 while nothing has loaded.
            int size = 0;
            if (mSelectList.size() > 0) {
                size = mSelectList.size();
            } else {
                size = 0;
            }
            return size;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            int size = 0;
            // A null or empty chapter list counts as zero children, the same test the group click
            // uses to treat a unit as a leaf.
            List<CurriculumVoList> children = mSelectList.get(groupPosition).getCurriculumVoList();
            if (children != null && children.size() > 0) {
                size = children.size();
            }
            return size;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mSelectList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so they are not meant to survive
            // a change to mSelectList.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call, and convertView is not reused.
            View layout = View.inflate(mContext, R.layout.item_sync_chapter, null);
            TextView tv = (TextView) layout.findViewById(R.id.tv_chapter);
            String chapter = mSelectList.get(groupPosition).getName();
            tv.setText(chapter);

            ImageView iv_is_expanded = (ImageView) layout.findViewById(R.id.iv_is_expanded);
            ImageView iv_no_expanded = (ImageView) layout.findViewById(R.id.iv_no_expanded);
            // Only the arrow matching isExpanded is made visible; the other keeps the visibility
            // set in the layout.
            if (isExpanded) {
                iv_is_expanded.setVisibility(View.VISIBLE);
            } else {
                iv_no_expanded.setVisibility(View.VISIBLE);
            }
            return layout;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View layout = View.inflate(mContext, R.layout.item_sync_section, null);
            TextView tv = (TextView) layout.findViewById(R.id.tv_section);
            String section = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getName();
            tv.setText(section);
            return layout;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
