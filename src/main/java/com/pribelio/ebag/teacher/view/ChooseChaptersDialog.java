/*
 * Shows a dialog where the teacher picks a unit or chapter from one book's table of contents, and
 * saves that choice in shared preferences under the subject and grade. On create, initData runs on
 * a worker thread. It decrypts the cached catalogue and looks for the node whose bookTocId equals
 * bookId; if it can't, it calls loadDatas, which POSTs for the catalogue and hands the reply to
 * parse. Both paths replace mSelectList and post message 1 to mHandler, which hides the loading
 * layout and refreshes the adapter. setBookId, setTitle, setGrade and setSubjectType must be
 * called before the dialog is first shown, because onCreate, initData and the click handlers read
 * those fields.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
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

public class ChooseChaptersDialog extends BaseDialog {
    private Context mContext;
    private LinearLayout mLoadingLayout;
    private LinearLayout mContentLayout;
    private AnimatedExpandableListView mExpandableListView;
    private ExpandableListViewAdapter mAdapter;
    private TextView mTv_title;
    private final String TAG = "ChooseChaptersDialog";
    /**
     * unitName, chaptersName and BookTocId hold the last selection made by a click. They stay
     * null, null and 0 until the user clicks a leaf group or a child.
     */
    private String unitName;
    private String chaptersName;
    private int BookTocId;
    /**
     * mSelectList holds the groups of the matched book, and each group's own list holds its
     * chapters. It starts empty, so the list shows nothing until a match replaces it.
     */
    private ArrayList<CurriculumVoList> mSelectList = new ArrayList<CurriculumVoList>();
    private String title;
    private int bookId;
    private String grade;
    /**
     * subjectType must be set before any click, because both click handlers call equals on it. Any
     * other code still dismisses the dialog but saves nothing.
     */
    private String subjectType;//语文：yw, 数学：sx,英语:yy

    public ChooseChaptersDialog(Context context) {
        super(context);
        mContext = context;

        // BaseDialog receives the content layout and the two size values here, before onCreate
        // inflates anything.
        setSizeParam(R.layout.dialog_choose_chapter, 320, 420);
    }

    /**
     * 设置bookId
     */
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置年级
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * 获取list的name
     */
    public String getChaptersName() {
        // Joins both parts with a dash. For example, unit "Unit 1" and chapter "Lesson 2" give
        // "Unit 1—Lesson 2". After a click on a group with no children, chaptersName is "", so the
        // result is "Unit 1—". It returns null until a click has set both fields.
        if (unitName != null && chaptersName != null) {
            return unitName + "—" + chaptersName;
        }
        return null;
    }

    /**
     * 获取list的id
     */
    public int getBookTocId() {
        // Stays 0 until a group or child is clicked.
        return BookTocId;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        mContentLayout = (LinearLayout) findViewById(R.id.layout_sync);

        mExpandableListView = (AnimatedExpandableListView) findViewById(R.id.expandableListView);
        // Removing the built-in indicator leaves the arrows to getGroupView, which draws its own
        // expanded and collapsed images.
        mExpandableListView.setGroupIndicator(null);

        mTv_title = (TextView) findViewById(R.id.tv_listview_title);
        mTv_title.setText(title);
        mAdapter = new ExpandableListViewAdapter();
        mExpandableListView.setAdapter(mAdapter);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Every group click toggles that group with animation. Returning true at the end
                // stops the list from also running its own expand or collapse.
                if (mExpandableListView.isGroupExpanded(groupPosition)) {
                    mExpandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mExpandableListView.expandGroupWithAnimation(groupPosition);
                }
                // A group with no chapters is itself a valid pick. It saves the group's own name
                // and id with an empty chapter part, then closes the dialog.
                if (mSelectList.get(groupPosition).getCurriculumVoList() == null || mSelectList.get(groupPosition).getCurriculumVoList().size() == 0) {
                    unitName = mSelectList.get(groupPosition).getName();
                    BookTocId = mSelectList.get(groupPosition).getBookTocId();

                    chaptersName = "";

                    // Each key joins the subject code and the grade. With subjectType "sx" and
                    // grade "3", the text goes to "chapter_sx3" and the id goes to "booktoid_sx3".
                    if (subjectType.equals("yw")) {
                        ToolSharedUtil.putString(mContext, "chapter_yw" + grade, unitName + "—" + chaptersName);
                        ToolSharedUtil.putInt(mContext, "booktoid_yw" + grade, BookTocId);
                    } else if (subjectType.equals("sx")) {
                        ToolSharedUtil.putString(mContext, "chapter_sx" + grade, unitName + "—" + chaptersName);
                        ToolSharedUtil.putInt(mContext, "booktoid_sx" + grade, BookTocId);
                    } else if (subjectType.equals("yy")) {
                        ToolSharedUtil.putString(mContext, "chapter_yy" + grade, unitName + "—" + chaptersName);
                        ToolSharedUtil.putInt(mContext, "booktoid_yy" + grade, BookTocId);
                    }

                    dismiss();
                }
                return true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // For a child click, the unit name comes from the group, while the saved id and
                // chapter name come from the child. This overwrites any earlier pick.
                unitName = mSelectList.get(groupPosition).getName();
                BookTocId = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getBookTocId();
                chaptersName = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getName();

                if (subjectType.equals("yw")) {
                    ToolSharedUtil.putString(mContext, "chapter_yw" + grade, unitName + "—" + chaptersName);
                    ToolSharedUtil.putInt(mContext, "booktoid_yw" + grade, BookTocId);
                } else if (subjectType.equals("sx")) {
                    ToolSharedUtil.putString(mContext, "chapter_sx" + grade, unitName + "—" + chaptersName);
                    ToolSharedUtil.putInt(mContext, "booktoid_sx" + grade, BookTocId);
                } else if (subjectType.equals("yy")) {
                    ToolSharedUtil.putString(mContext, "chapter_yy" + grade, unitName + "—" + chaptersName);
                    ToolSharedUtil.putInt(mContext, "booktoid_yy" + grade, BookTocId);
                }
                dismiss();
                return true;
            }
        });
        // initData must run after the layouts are found, because it toggles their visibility at
        // once.
        initData();
    }

    private void initData() {
        // The loading view stays visible and the content stays hidden until mHandler receives
        // message 1.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        // Reading preferences, decrypting and parsing with Gson all happen off the main thread.
        // Changes to the views go through mHandler instead.
        new Thread() {
            @Override
            public void run() {
                super.run();
                SharedPreferences preferences = ToolSharedUtil.getDefaultSharedPreferences(mContext, "key_course_list");
                // The "" default marks a missing cache, which sends the request straight to the
                // network.
                String key = preferences.getString("course", "");
                //如果获取不到本地数据
                if (TextUtils.isEmpty(key)) {
                    loadDatas();
                } else {
                    //如果获取到数据解密
                    try {
                        // Uses the same key and the same "course" entry that saveData writes. If
                        // decryption throws, the list is loaded from the network.
                        String data = AESCrypt.decrypt("AES_KEY_PLACEHOLDER", key);
                        Gson gson = new Gson();
                        //定义一个TypeToken对象
                        Type type = new TypeToken<List<CurriculumVoList>>() {
                        }.getType();
                        //调用gson的fromJson(String,Type)将json字符串转换为实体类集合对象
                        List<CurriculumVoList> curriculumVoList = gson.fromJson(data, type);
                        // found tells a book that is missing from a readable cache apart from a
                        // match, so only a miss triggers a network load.
                        boolean found = false;
                        // The catalogue nests four levels down to the book. The node whose
                        // bookTocId equals bookId supplies the groups, and their children are the
                        // chapters. Every match replaces mSelectList and posts one refresh. If
                        // nothing matches, the list is loaded from the network instead.
                        for (CurriculumVoList curriculumVoList1 : curriculumVoList) {
                            ArrayList<CurriculumVoList> curriculumVoList2 = curriculumVoList1.getCurriculumVoList();

                            for (CurriculumVoList curriculumVoList3 : curriculumVoList2) {
                                ArrayList<CurriculumVoList> curriculumVoList4 = curriculumVoList3.getCurriculumVoList();

                                for (CurriculumVoList curriculumVoList5 : curriculumVoList4) {
                                    ArrayList<CurriculumVoList> curriculumVoList6 = curriculumVoList5.getCurriculumVoList();

                                    for (CurriculumVoList curriculumVoList7 : curriculumVoList6) {
                                        int bookTocId = curriculumVoList7.getBookTocId();
                                        if (bookTocId == bookId) {
                                            found = true;
                                            mSelectList = curriculumVoList7.getCurriculumVoList();
                                            mHandler.sendEmptyMessage(1);
                                        }
                                    }
                                }
                            }
                        }
                        if (!found) {
                            loadDatas();
                        }
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                        loadDatas();
                    }
                }
            }
        }.start();
    }

    private class ExpandableListViewAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Returns the current list's size, which is 0 before any match.
            return mSelectList.size() > 0 ? mSelectList.size() : 0;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // A group whose chapter list is null or empty reports 0 children. That makes it a
            // leaf, which the group click handler treats as a selection.
            return mSelectList.get(groupPosition).getCurriculumVoList() != null && mSelectList.get(groupPosition).getCurriculumVoList().size() > 0 ? mSelectList.get(groupPosition).getCurriculumVoList().size() : 0;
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
            // Positions serve as ids, which is why hasStableIds returns false.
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
            // A new row is inflated on every call and convertView is not reused. Only one of the
            // two arrow images is turned visible, depending on the state.
            View view = View.inflate(mContext, R.layout.item_sync_chapter, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_chapter);
            String name = mSelectList.get(groupPosition).getName();
            tv.setText(name);
            ImageView iv_is_expanded = (ImageView) view.findViewById(R.id.iv_is_expanded);
            ImageView iv_no_expanded = (ImageView) view.findViewById(R.id.iv_no_expanded);
            // An expanded group with no chapters shows neither arrow.
            if (isExpanded) {
                //展开且有子项时显示向下的箭头
                if (mSelectList.get(groupPosition).getCurriculumVoList() != null && mSelectList.get(groupPosition).getCurriculumVoList().size() > 0) {
                    iv_is_expanded.setVisibility(View.VISIBLE);
                }
            } else {
                //折叠显示向右的箭头
                iv_no_expanded.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Chapter rows are inflated fresh each time, like group rows, and show only the
            // chapter's name.
            View view = View.inflate(mContext, R.layout.item_sync_section, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_section);
            String name = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getName();
            tv.setText(name);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Built with the Looper of the thread that creates the dialog. Messages sent from the worker
     * thread in initData are therefore handled on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mLoadingLayout.setVisibility(View.GONE);
                    // The adapter is notified before the content is shown, because mSelectList now
                    // points to a different list than the one last drawn.
                    mAdapter.notifyDataSetChanged();
                    mContentLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void clearData() {

    }


    private void loadDatas() {
        try {
            // All loads use the app-wide queue. The payload carries millis, the stored token
            // and an empty JSON object serialized as the string "{}".
            RequestQueue mRequestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject.put("body", new JSONObject().toString());

            Log.d(TAG, " request -> getCurriculumList");

            // The request is a POST with the JSON payload as its body. Volley calls the two
            // listeners back on the main thread.
            JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.example/ebag-portal/services/basedata/getCurriculumList",
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG, "response -> " + response.toString());
                    // The loading view is hidden on every reply. The content layout becomes
                    // visible only if parse finds the book and posts message 1.
                    mLoadingLayout.setVisibility(View.GONE);
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error, the error is logged and a retry message is
                    // shown. The content stays hidden.
                    Log.e("TAG", error.getMessage(), error);
                    mLoadingLayout.setVisibility(View.GONE);
                    ToastUtils.show(mContext, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);

                }
            }) {

                // Overrides the headers so the server gets and returns JSON in UTF-8.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            mRequestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(mContext, "加载失败");
        }
    }

    /**
     * 解析数据
     *
     * @param response
     */
    private void parse(JSONObject response) {
        // optString returns "" for a missing key. A reply without code "200" therefore skips both
        // the search and the cache write.
        String code = response.optString("code");
        String body = response.optString("body");
        if ("200".equals(code)) {
            Gson gson = new Gson();
            //定义一个TypeToken对象
            Type type = new TypeToken<List<CurriculumVoList>>() {
            }.getType();
            //调用gson的fromJson(String,Type)将json字符串转换为实体类集合对象
            List<CurriculumVoList> curriculumVoList = gson.fromJson(body, type);
            // This is the same four-level walk as initData. Each matching node replaces
            // mSelectList and posts a refresh, so the last match decides the final list.
            for (CurriculumVoList curriculumvolist1 : curriculumVoList) {
                ArrayList<CurriculumVoList> curriculumVoList2 = curriculumvolist1.getCurriculumVoList();

                for (CurriculumVoList curriculumVoList3 : curriculumVoList2) {
                    ArrayList<CurriculumVoList> curriculumVoList4 = curriculumVoList3.getCurriculumVoList();

                    for (CurriculumVoList curriculumVoList5 : curriculumVoList4) {
                        ArrayList<CurriculumVoList> curriculumVoList6 = curriculumVoList5.getCurriculumVoList();

                        for (CurriculumVoList curriculumVoList7 : curriculumVoList6) {
                            int bookTocId = curriculumVoList7.getBookTocId();

                            if (bookTocId == bookId) {
                                mSelectList = curriculumVoList7.getCurriculumVoList();
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }
            // The cache is written only after a 200 response, and even when no node matched
            // bookId. From then on initData reads the cache and calls the network only when the
            // book is missing from it.
            saveData(body);
        }
    }

    /**
     * 教材目录加密存储
     *
     * @param body
     */
    private void saveData(String body) {
        // Encrypts with the same key string that initData decrypts with, so the cached text can be
        // read back on the next open. commit writes synchronously. If encryption throws, nothing
        // is stored and the next open loads from the network again.
        try {
            String encrypt = AESCrypt.encrypt("AES_KEY_PLACEHOLDER", body);
            SharedPreferences preferences = ToolSharedUtil.getDefaultSharedPreferences(mContext, "key_course_list");
            //加密写入
            preferences.edit().putString("course", encrypt).commit();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and returns true to consume the key. Any other key returns
        // false and is left for default handling.
        boolean dispatch = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dispatch = true;
                dismiss();
                break;
        }
        return dispatch;
    }
}
