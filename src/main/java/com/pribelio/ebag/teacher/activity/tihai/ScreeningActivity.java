/*
 * Lets a teacher choose either question filters or a textbook chapter, and hands the choice back
 * to the caller as an activity result. parseData turns the option JSON into Filter rows in flist,
 * and addFilterRow adds one GridView row per Filter at the same index, so flist entry i and
 * screening_layout child i describe the same group. The chapter pane loads a course tree from an
 * encrypted cache or from the server, keeps the units under the node matching the "booktoid"
 * extra, and refreshes through mHandler. Confirm returns filter JSON or chapterId, depending on
 * which radio button is checked.
 */
package com.pribelio.ebag.teacher.activity.tihai;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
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
import com.pribelio.ebag.teacher.activity.AssignPracticeActivity;
import com.pribelio.ebag.teacher.adapter.tihai.ScreeningGridViewAdapter;
import com.pribelio.ebag.teacher.bean.Condition;
import com.pribelio.ebag.teacher.bean.CurriculumVoList;
import com.pribelio.ebag.teacher.bean.Filter;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.AESCrypt;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.AnimatedExpandableListView;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with two panes, switched by rb1 and rb2. Reset and confirm look at mRb1.isChecked() to
 * decide which pane's state they act on.
 */
public class ScreeningActivity extends BaseActivity {

    /**
     * Raw JSON of preselected filters, taken from the "filter" intent extra.
     */
    private String filter;
    /**
     * Subject key from the "type" extra, set to "" when absent so the equals checks cannot throw.
     * Only "yw", "sx" and "yy" get a stored chapter.
     */
    private String mType;
    /**
     * Holds one row view per Filter, in flist order. Each row's tag is its GridView.
     */
    private LinearLayout screening_layout;
    /**
     * Filter groups in display order. Row i of screening_layout is built from entry i.
     */
    private ArrayList<Filter> flist;
    private Button reset_btn;
    private Button confirm_btn;
    /**
     * Maps a filter group key to "keyName,keyValue" for the chosen condition. It is filled only on
     * confirm.
     */
    private HashMap<String, String> fMap;
    /**
     * Static, so it outlives this screen. It is replaced only when a non-empty "filter" extra
     * arrives; otherwise the map from an earlier instance is kept.
     */
    public static HashMap<String, String> selectMap;

    private ScrollView mLayout_zhong;
    private LinearLayout mLayout_sync;
    private RadioButton mRb1;
    private RadioButton mRb2;
    private AnimatedExpandableListView mExpandableListView;
    /**
     * Units of the selected book. Each one may have a sublist of sections, which become the list's
     * children. It starts empty, so the adapter shows nothing until a matching node is found.
     */
    private ArrayList<CurriculumVoList> mSelectList = new ArrayList<>();
    private ExpandableListViewAdapter mAdapter;
    private TextView mTv_current_chapters;
    private String mGrade;
    private String currentSelectName;
    private TextView mTv_listview_title;
    /**
     * Book toc id of the chosen unit or section, returned on confirm in chapter mode. It stays -1
     * unless it is restored from storage or set by a click.
     */
    private int chapterId = -1;

    /**
     * Built during construction, so it handles messages on the main thread. The initChapter worker
     * thread uses it to ask for a list refresh instead of touching views itself.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent after mSelectList is replaced. Closes any waiting dialog and redraws the
                // groups and children from the new list.
                case 1:
                    DialogTools.closeWaittingDialog();
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected int getInflateLayoutId() {
        return R.layout.screening_layout;
    }

    @Override
    protected void initViews() {
        screening_layout = (LinearLayout) findViewById(R.id.screening_layout);
        reset_btn = (Button) findViewById(R.id.reset_btn);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        mLayout_zhong = (ScrollView) findViewById(R.id.layout_zhong);
        mLayout_sync = (LinearLayout) findViewById(R.id.layout_sync);
        mTv_listview_title = (TextView) findViewById(R.id.tv_listview_title);
        mRb1 = (RadioButton) findViewById(R.id.rb1);
        mRb2 = (RadioButton) findViewById(R.id.rb2);
        mRb1.setOnClickListener(new mOnClickListener());
        mRb2.setOnClickListener(new mOnClickListener());
        mExpandableListView = (AnimatedExpandableListView) findViewById(R.id.expandableListView);
        mExpandableListView.setGroupIndicator(null);
        mAdapter = new ExpandableListViewAdapter();
        mExpandableListView.setAdapter(mAdapter);
        mTv_current_chapters = (TextView) findViewById(R.id.tv_select_chapters);
        // Id of the book node whose child units should be listed. -1 when the extra is missing.
        int bookToId = getIntent().getIntExtra("booktoid", -1);
        String title = getIntent().getStringExtra("title");
        mType = getIntent().getStringExtra("type");
        if (mType == null) {
            mType = "";
        }
        mGrade = getIntent().getStringExtra("grade");
        // The saved chapter name is keyed by subject and grade. For example, type "sx" and grade
        // "3" read the key "chapter_sx3", the key the click handlers write.
        if (mType.equals("yw")) {
            currentSelectName = ToolSharedUtil.getString(this, "chapter_yw" + mGrade);
        } else if (mType.equals("sx")) {
            currentSelectName = ToolSharedUtil.getString(this, "chapter_sx" + mGrade);
        } else if (mType.equals("yy")) {
            currentSelectName = ToolSharedUtil.getString(this, "chapter_yy" + mGrade);

        }
        // A name was saved earlier, so the id saved with it under "booktoid_<type><grade>" is
        // restored too. Pressing confirm without a new click then returns the earlier choice.
        if (currentSelectName != null) {
            mTv_current_chapters.setText("当前选择:" + currentSelectName);
            if (mType.equals("yw")) {
                chapterId = ToolSharedUtil.getInt(this, "booktoid_yw" + mGrade);
            } else if (mType.equals("sx")) {
                chapterId = ToolSharedUtil.getInt(this, "booktoid_sx" + mGrade);
            } else if (mType.equals("yy")) {
                chapterId = ToolSharedUtil.getInt(this, "booktoid_yy" + mGrade);
            }
        }
        mTv_listview_title.setText(title);
        // Starts loading the chapter tree. The views it refreshes are set up above, so this must
        // come last.
        initChapter(bookToId);
    }

    @Override
    protected void bindEvents() {
        reset_btn.setOnClickListener(new mOnClickListener());
        confirm_btn.setOnClickListener(new mOnClickListener());
        // Uses its own expand and collapse animation and returns true, which stops the default
        // expand from also running.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (mExpandableListView.isGroupExpanded(groupPosition)) {
                    mExpandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mExpandableListView.expandGroupWithAnimation(groupPosition);
                }
                // 没有子节点的单元直接作为选中的章节
                if (mSelectList.get(groupPosition).getCurriculumVoList() == null || mSelectList.get(groupPosition).getCurriculumVoList().size() == 0) {
                    String unitName = mSelectList.get(groupPosition).getName();
                    int BookTocId = mSelectList.get(groupPosition).getBookTocId();
                    // Left empty because a unit has no section name. The stored text therefore
                    // becomes the unit name followed by the dash.
                    String chaptersName = "";
                    // Updated before persisting, so a later confirm returns this unit's id even if
                    // nothing else is clicked.
                    chapterId = BookTocId;
                    mTv_current_chapters.setText("当前选择:" + unitName);
                    // Same per-subject, per-grade keys that initViews reads, so the choice shows
                    // again the next time the screen opens for that subject and grade.
                    if (mType.equals("yw")) {
                        ToolSharedUtil.putString(mContext, "chapter_yw" + mGrade, unitName + "—" + chaptersName);
                        ToolSharedUtil.putInt(mContext, "booktoid_yw" + mGrade, BookTocId);
                    } else if (mType.equals("sx")) {
                        ToolSharedUtil.putString(mContext, "chapter_sx" + mGrade, unitName + "—" + chaptersName);
                        ToolSharedUtil.putInt(mContext, "booktoid_sx" + mGrade, BookTocId);
                    } else if (mType.equals("yy")) {
                        ToolSharedUtil.putString(mContext, "chapter_yy" + mGrade, unitName + "—" + chaptersName);
                        ToolSharedUtil.putInt(mContext, "booktoid_yy" + mGrade, BookTocId);
                    }
                }
                return true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String unitName = mSelectList.get(groupPosition).getName();
                int BookTocId = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getBookTocId();
                String chaptersName = mSelectList.get(groupPosition).getCurriculumVoList().get(childPosition).getName();
                chapterId = BookTocId;
                mTv_current_chapters.setText("当前选择:" + unitName + "-" + chaptersName);
                if (mType.equals("yw")) {
                    ToolSharedUtil.putString(mContext, "chapter_yw" + mGrade, unitName + "—" + chaptersName);
                    ToolSharedUtil.putInt(mContext, "booktoid_yw" + mGrade, BookTocId);
                } else if (mType.equals("sx")) {
                    ToolSharedUtil.putString(mContext, "chapter_sx" + mGrade, unitName + "—" + chaptersName);
                    ToolSharedUtil.putInt(mContext, "booktoid_sx" + mGrade, BookTocId);
                } else if (mType.equals("yy")) {
                    ToolSharedUtil.putString(mContext, "chapter_yy" + mGrade, unitName + "—" + chaptersName);
                    ToolSharedUtil.putInt(mContext, "booktoid_yy" + mGrade, BookTocId);
                }
                return true;
            }
        });
    }

    @Override
    protected void initDatas() {
        // Filter options come first, then the rows. If "filter" is empty or missing, selectMap is
        // not rebuilt.
        filter = getIntent().getStringExtra("filter");
        flist = new ArrayList<>();
        fMap = new HashMap<>();
        if (!TextUtils.isEmpty(filter)) {
            selectMap = new HashMap<>();
            parseJson(filter);
        }
        // Option groups cached under "screen" in the default preferences are used without a
        // network call. Only when nothing is cached is the server asked.
        String data = ToolSharedUtil.getDefaultSharedPreferences(mContext).getString("screen", "");
        if (!TextUtils.isEmpty(data)) {
            parseData(data);
        } else {
            initData();
        }
    }

    /**
     * Copies up to four known keys into selectMap, skipping any key that is missing or empty. If
     * the JSON is malformed, the error is only logged and selectMap may stay partly filled or
     * empty.
     */
    private void parseJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String school_type = json.optString("school_type");
            String question_type = json.optString("question_type");
            String question_level = json.optString("question_level");
            String grade = json.optString("grade");
            if (!TextUtils.isEmpty(school_type)) {
                selectMap.put("school_type", school_type);
            }
            if (!TextUtils.isEmpty(question_type)) {
                selectMap.put("question_type", question_type);
            }
            if (!TextUtils.isEmpty(question_level)) {
                selectMap.put("question_level", question_level);
            }
            if (!TextUtils.isEmpty(grade)) {
                selectMap.put("grade", grade);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts a request for the four option groups. A successful reply goes through parse to
     * parseData, which builds the rows. Errors are only logged, so the filter pane then stays
     * empty.
     */
    private void initData() {
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            // Request envelope: a timestamp, the stored token, and a body field that holds the
            // inner JSON as a string, not as a nested object.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("groups", "school_type,grade,question_type,question_level");
            jsonObject.put("body", json.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.example/services/basedata/getBaseDataOfGorups",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "response -> " + response.toString());
                            parse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                }
            }) {
                // Asks for and sends JSON in UTF-8 for this request only.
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
        }
    }

    /**
     * 解析
     *
     * @param response
     */
    private void parse(JSONObject response) {
        // Checks the reply code before handing the full reply text to parseData, which checks the
        // code again and reads its "body".
        try {
            JSONObject json = new JSONObject(response.toString());
            String code = json.optString("code");
            if (code.equals("200")) {
                parseData(response.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /**
     * Handles the two radio buttons and the reset and confirm buttons. The view id picks the
     * action.
     */
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reset_btn://重置
                    // Filter mode clears every checkbox in every row. In chapter mode, reset
                    // closes the screen without setting a result.
                    if (mRb1.isChecked()) {
                        for (int i = 0; i < flist.size(); i++) {
                            // Row i is the view that addFilterRow inserted at index i, and its tag
                            // is that row's GridView.
                            View view = screening_layout.getChildAt(i);// 拿到GridView的父布局的每一项
                            GridView gridView = (GridView) view.getTag();// 拿到绑定在每一项的gridView控件
                            for (int j = 0; j < gridView.getCount(); j++) {
                                View convertViews = gridView.getChildAt(j);// 拿到GridView的每一项
                                ScreeningGridViewAdapter.Holder h = (ScreeningGridViewAdapter.Holder) convertViews.getTag();
                                CheckBox cb = h.text_cb;
                                //选中状态回调
                                cb.setChecked(false);//复选框
                            }
                        }
                    } else {
                        finish();
                    }
                    break;
                case R.id.confirm_btn://确认
                    if (mRb1.isChecked()) {
                        // For each row, the index j of the first checked box maps to condition j
                        // of flist entry i, because the adapter gets that same conditions list.
                        // The mOnCheckedChangeListener keeps at most one box checked per row
                        // anyway.
                        for (int i = 0; i < flist.size(); i++) {
                            View view = screening_layout.getChildAt(i);// 拿到GridView的父布局的每一项
                            GridView gridView = (GridView) view.getTag();// 拿到绑定在每一项的gridView控件
                            for (int j = 0; j < gridView.getCount(); j++) {
                                View convertViews = gridView.getChildAt(j);// 拿到GridView的每一项
                                ScreeningGridViewAdapter.Holder h = (ScreeningGridViewAdapter.Holder) convertViews.getTag();
                                CheckBox cb = h.text_cb;
                                //只取每组第一个选中项
                                if (cb.isChecked()) {
                                    String type = flist.get(i).getGroup();
                                    String keyName = flist.get(i).getConditions().get(j).keyName;
                                    String keyValue = flist.get(i).getConditions().get(j).keyValue;
                                    // For example, a checked level condition with keyName "Hard"
                                    // and keyValue "3" in group "question_level" stores "Hard,3"
                                    // under "question_level". Groups with nothing checked add no
                                    // entry.
                                    fMap.put(type, keyName + "," + keyValue);
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        }
                        // Turns fMap into a flat JSON object, one string property per group, for
                        // the caller to read from the "data" extra.
                        JSONObject json = new JSONObject();
                        Set<String> set = fMap.keySet();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            try {
                                json.put(key, fMap.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        System.out.println("json===============>" + json);
                        Intent intent = new Intent(ScreeningActivity.this, AssignPracticeActivity.class);
                        intent.putExtra("data", json.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Chapter mode returns only the "booktoid" extra with chapterId, which may
                        // still be -1 if nothing was chosen or restored.
                        Intent intent = new Intent(ScreeningActivity.this, AssignPracticeActivity.class);
                        intent.putExtra("booktoid", chapterId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    break;
                // rb1 shows the filter pane and rb2 the chapter pane. The other pane is set to
                // GONE so only one takes space.
                case R.id.rb1:
                    mLayout_zhong.setVisibility(View.VISIBLE);
                    mLayout_sync.setVisibility(View.GONE);
                    break;
                case R.id.rb2:
                    mLayout_zhong.setVisibility(View.GONE);
                    mLayout_sync.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Makes each filter row single-choice. The checkbox tag is read as "row,position", so a tag of
     * "1,3" means item 3 of row 1.
     */
    private class mOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String tag = (String) buttonView.getTag();
            String[] str = tag.split(",");
            int adapterPosition = Integer.valueOf(str[0]);
            int position = Integer.valueOf(str[1]);
            View view = screening_layout.getChildAt(adapterPosition);// 拿到GridView的父布局的每一项
            GridView gridView = (GridView) view.getTag();// 拿到绑定在每一项的gridView控件
            // Checking one box unchecks the rest of its row. Each of those changes fires this
            // listener again with isChecked false, and that branch only clears the box that is
            // already clear, so the calls stop there.
            if (isChecked) {
                for (int i = 0; i < gridView.getCount(); i++) {
                    View v = gridView.getChildAt(i);// 拿到GridView的每一项
                    ScreeningGridViewAdapter.Holder h = (ScreeningGridViewAdapter.Holder) v.getTag();
                    CheckBox cb = h.text_cb;
                    if (position == i) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                }
            } else {
                for (int i = 0; i < gridView.getCount(); i++) {
                    View v = gridView.getChildAt(i);// 拿到GridView的每一项
                    ScreeningGridViewAdapter.Holder h = (ScreeningGridViewAdapter.Holder) v.getTag();
                    CheckBox cb = h.text_cb;
                    if (position == i) {
                        cb.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Builds the row for flist entry position. The adapter gets the row index and group so its
     * checkboxes can carry the "row,position" tag that the listener parses.
     */
    private void addFilterRow(int position) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.screening_item_layout, null);

        TextView type_text = (TextView) convertView.findViewById(R.id.type_text);
        GridView gridView = (GridView) convertView.findViewById(R.id.type_gridview);
        type_text.setText(flist.get(position).getType());

        //创建适配器
        ScreeningGridViewAdapter gridViewAdapter = new ScreeningGridViewAdapter(ScreeningActivity.this, flist.get(position).getConditions(), new mOnCheckedChangeListener(), position, flist.get(position).getGroup());

        gridView.setAdapter(gridViewAdapter);

        // Storing the GridView as the row's tag lets click code reach it from
        // screening_layout.getChildAt(i) without searching the row.
        convertView.setTag(gridView);//放到父布局中，取出来方便再次拿到快速找到这个gridview

        // Inserted at its own index so child order matches flist order. Callers must add rows in
        // ascending order, as parseData does.
        screening_layout.addView(convertView, position);
    }

    /**
     * Writes under "screen", the same key initDatas reads on the next start, and commits
     * synchronously.
     */
    private void saveData(String data) {
        ToolSharedUtil.getDefaultSharedPreferences(mContext).edit().putString("screen", data).commit();
    }

    /**
     * Turns a reply with code "200" into up to three Filter groups, in the order question_type,
     * question_level, grade. Each group is appended to flist and every row is then rebuilt. Any
     * other code shows the server message as a toast. A parse failure shows "fail".
     */
    private void parseData(String jsonStr) {
        try {
            Log.e(TAG, "jsonStr: " + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if (code.equals("200")) {
                String body = jsonObject.optString("body");
                JSONObject json = new JSONObject(body);

                // One Filter per group. Its type and group fields are overwritten on each element,
                // so they end up holding the last element's groupName and keyGroup.
                Filter filter = new Filter();//题型
                ArrayList<Condition> blist = new ArrayList<>();
                Filter filter1 = new Filter();//难度
                ArrayList<Condition> clist = new ArrayList<>();
                Filter filter2 = new Filter();//年级
                ArrayList<Condition> dlist = new ArrayList<>();

                JSONArray array = json.optJSONArray("question_type");//题型
                // A missing or empty array adds no Filter, so the row count can be 0 to 3 and row
                // indices shift to match.
                if (array != null && array.length() > 0) {
                    clist = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);

                        String groupName = object.optString("groupName");
                        String group = object.optString("keyGroup");
                        String keyName = object.optString("keyName");
                        String keyValue = object.optString("keyValue");

                        Condition condition = new Condition();
                        condition.keyName = keyName;
                        condition.keyValue = keyValue;
                        clist.add(condition);

                        filter.setType(groupName);
                        filter.setGroup(group);
                        // The same list instance is set on every pass, so the Filter ends up
                        // holding every condition of the group in reply order.
                        filter.setConditions(clist);
                    }
                    flist.add(filter);
                }
                JSONArray array1 = json.optJSONArray("question_level");//难度
                if (array1 != null && array1.length() > 0) {
                    blist = new ArrayList<>();
                    for (int i = 0; i < array1.length(); i++) {
                        JSONObject object = array1.optJSONObject(i);

                        String groupName = object.optString("groupName");
                        String group = object.optString("keyGroup");
                        String keyName = object.optString("keyName");
                        String keyValue = object.optString("keyValue");

                        Condition condition = new Condition();
                        condition.keyName = keyName;
                        condition.keyValue = keyValue;
                        blist.add(condition);

                        filter1.setType(groupName);
                        filter1.setGroup(group);
                        filter1.setConditions(blist);
                    }
                    flist.add(filter1);
                }
                JSONArray array2 = json.optJSONArray("grade");//年级
                if (array2 != null && array2.length() > 0) {
                    dlist = new ArrayList<>();
                    for (int i = 0; i < array2.length(); i++) {
                        JSONObject object = array2.optJSONObject(i);

                        String groupName = object.optString("groupName");
                        String group = object.optString("keyGroup");
                        String keyName = object.optString("keyName");
                        String keyValue = object.optString("keyValue");

                        Condition condition = new Condition();
                        condition.keyName = keyName;
                        condition.keyValue = keyValue;
                        dlist.add(condition);

                        filter2.setType(groupName);
                        filter2.setGroup(group);
                        filter2.setConditions(dlist);
                    }
                    flist.add(filter2);
                }

                // Clears old rows and adds one for each flist entry. flist itself is not cleared
                // first, so entries from an earlier call in this instance are kept and shown
                // again.
                screening_layout.removeAllViews();
                for (int i = 0; i < flist.size(); i++) {
                    addFilterRow(i);
                }

            } else {
                ToastUtils.showShort(mContext, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(mContext, "fail");
        }
    }

    ///////////////////////////////同步练习/////////////////////////////////

    /**
     * 初始化目录
     */
    private void initChapter(final int bookToId) {
        // Reading and decrypting the cache runs off the main thread. Results go back through
        // mHandler, or through runOnUiThread when the network path is needed, because loadChapter
        // shows a dialog.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String data = ToolSharedUtil.getDefaultSharedPreferences(mContext, "key_course_list").getString("course", "");
                if (TextUtils.isEmpty(data)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadChapter(bookToId);
                        }
                    });
                } else {
                    try {
                        // Decrypts with the same fixed key that saveChapter uses to encrypt, then
                        // parses the JSON as a list of CurriculumVoList trees.
                        String s = AESCrypt.decrypt("AES_KEY_PLACEHOLDER", data);
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<CurriculumVoList>>() {
                        }.getType();
                        List<CurriculumVoList> list = gson.fromJson(s, type);
                        // Searches the fourth level of the tree for the node whose id equals
                        // bookToId. Its children, the units, become the list's groups. With no
                        // match, mSelectList stays empty and no refresh is sent.
                        for (CurriculumVoList l1 : list) {
                            ArrayList<CurriculumVoList> list2 = l1.getCurriculumVoList();
                            for (CurriculumVoList l2 : list2) {
                                ArrayList<CurriculumVoList> list3 = l2.getCurriculumVoList();
                                for (CurriculumVoList l3 : list3) {
                                    ArrayList<CurriculumVoList> list4 = l3.getCurriculumVoList();
                                    for (CurriculumVoList l4 : list4) {
                                        int bookTocId = l4.getBookTocId();
                                        if (bookTocId == bookToId) {
                                            mSelectList = l4.getCurriculumVoList();
                                            mHandler.sendEmptyMessage(1);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void loadChapter(final int bookToId) {
        // The dialog is closed on both success and error, so it cannot stay open after the request
        // ends.
        DialogTools.showWaittingDialog(this);
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject body = new JSONObject();
            // The inner body is an empty JSON object, sent as a string, so the whole course tree
            // is requested.
            jsonObject.put("body", body.toString());
            Log.d(TAG, " request -> body " + body.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.example/services/basedata/getCurriculumList",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d(TAG, "response -> " + response.toString());
                            DialogTools.closeWaittingDialog();
                            parseChapter(response, bookToId);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    DialogTools.closeWaittingDialog();
                    ToastUtils.show(mContext, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
                }
            }) {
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
            ToastUtils.showShort(mContext, "加载失败");
        }
    }

    /**
     * Takes the tree only when the code is "200". It runs the same fourth-level search as
     * initChapter, then caches the whole body, whether or not a match was found, so later opens
     * skip the request.
     */
    private void parseChapter(JSONObject response, int bookToId) {
        String code = response.optString("code");
        String body = response.optString("body");
        if ("200".equals(code)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<CurriculumVoList>>() {
            }.getType();
            // Parsing and the tree walk run on the main thread here, because Volley delivers the
            // response there. The refresh still goes through mHandler.
            List<CurriculumVoList> list = gson.fromJson(body, type);
            for (CurriculumVoList l1 : list) {
                ArrayList<CurriculumVoList> list2 = l1.getCurriculumVoList();
                for (CurriculumVoList l2 : list2) {
                    ArrayList<CurriculumVoList> list3 = l2.getCurriculumVoList();
                    for (CurriculumVoList l3 : list3) {
                        ArrayList<CurriculumVoList> list4 = l3.getCurriculumVoList();
                        for (CurriculumVoList l4 : list4) {
                            int bookTocId = l4.getBookTocId();
                            if (bookTocId == bookToId) {
                                mSelectList = l4.getCurriculumVoList();
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }
            // Stores the raw body so the cached and fetched paths parse identical text.
            saveChapter(body);
        }
    }

    /**
     * Encrypts the course JSON and commits it to the "key_course_list" preferences under "course",
     * the place initChapter reads first. If encryption fails, the error is only logged and the
     * next open fetches again.
     */
    private void saveChapter(String data) {
        try {
            String s = AESCrypt.encrypt("AES_KEY_PLACEHOLDER", data);
            ToolSharedUtil.getDefaultSharedPreferences(mContext, "key_course_list").edit().putString("course", s).commit();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步练习>>目录
     */
    private class ExpandableListViewAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mSelectList.size() > 0 ? mSelectList.size() : 0;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // A null or empty section list counts as zero children, which is how the group click
            // handler tells selectable units apart.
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
            View view = View.inflate(mContext, R.layout.item_sync_chapter, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_chapter);
            String name = mSelectList.get(groupPosition).getName();
            tv.setText(name);

            ImageView iv_is_expanded = (ImageView) view.findViewById(R.id.iv_is_expanded);
            ImageView iv_no_expanded = (ImageView) view.findViewById(R.id.iv_no_expanded);
            if (isExpanded) {
                if (mSelectList.get(groupPosition).getCurriculumVoList() != null && mSelectList.get(groupPosition).getCurriculumVoList().size() > 0) {
                    iv_is_expanded.setVisibility(View.VISIBLE);
                }
            } else {
                iv_no_expanded.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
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
}
