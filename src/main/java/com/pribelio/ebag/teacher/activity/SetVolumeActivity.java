/*
 * Runs a teacher screen that pages through a server question bank, lets the teacher toggle
 * questions into a selection, shows that selection grouped by question type, and posts it as a new
 * exam paper. onCreate binds two adapters to shared lists: mQuestionList holds the search results
 * and mList holds the grouped selection. It then calls loadData for page 1, whose Volley response
 * goes to parse(response, page) to update mQuestionList, mCurrentPage and mHasMore. The XListView
 * refresh and load-more callbacks, and the screening result in onActivityResult, reuse the filter
 * fields mTopic, mGradeValue and mLevel. The create button opens a dialog that feeds
 * createExamPaper, and parse(response) finishes the screen with result 260 on success.
 */
package com.pribelio.ebag.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.tihai.ScreeningTiKuActivity;
import com.pribelio.ebag.teacher.adapter.BankAdapter;
import com.pribelio.ebag.teacher.adapter.HomeworkTypeAdapter;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.QuestionList;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.LoadingView;
import com.pribelio.ebag.teacher.widget.MaterialDialog;
import com.pribelio.ebag.teacher.widget.XListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_create_homework)
public class SetVolumeActivity extends NoSwipeBaseActivity implements XListView.IXListViewListener {

    /**
     * Shows the selected questions in groups, one group per question type, through
     * mHomeworkTypeAdapter.
     */
    @ViewInject(R.id.list_homework_type)
    private ListView mListHomeworkType;
    @ViewInject(R.id.layout_loading)
    private LinearLayout mLayoutLoading;
    @ViewInject(R.id.img_loading)
    private LoadingView mLoadingView;
    @ViewInject(R.id.layout_load_fail)
    private ViewGroup mLoadFailLayout;
    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;

    /**
     * Holds the paged search results; its refresh and load-more gestures call back into onRefresh
     * and onLoadMore.
     */
    @ViewInject(R.id.listview)
    private XListView mXListView;
    /**
     * Owns the selection list returned by getSelectList. That one list is read for the total
     * score, sorted by groupSelectedByType and serialized by createExamPaper.
     */
    private BankAdapter mBankAdapter;

    private HomeworkTypeAdapter mHomeworkTypeAdapter;
    /**
     * groupSelectedByType rebuilds this list in place rather than replacing it, because
     * mHomeworkTypeAdapter was built over this same instance.
     */
    private ArrayList<ArrayList<Question>> mList = new ArrayList<ArrayList<Question>>();
    /**
     * Builds up across pages. It is cleared on a successful page 1 and appended to on later pages;
     * mBankAdapter shares it, so notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<Question> mQuestionList = new ArrayList<>();

    /**
     * Taken from the "type" intent extra and sent as subjectType in both the search request and
     * the create request.
     */
    private String mType;
    private String TAG = AssignPracticeActivity.class.getSimpleName();

    /**
     * Raw screening values in "x,y" form. Only the part after the first comma is copied into
     * mTopic, mGradeValue and mLevel for requests.
     */
    private String mQuestionType;
    private String mGrade;
    private String mQuestionLevel;
    /**
     * mGradeValue and mLevel start null. loadData treats null like empty through
     * TextUtils.isEmpty, and the screening intent leaves out null keys.
     */
    private String mGradeValue;
    private String mLevel;
    private String mTopic = "";
    private TextView mTv_back;
    /**
     * Set by parse when the latest page returned at least 10 questions, the page size requested.
     * It enables or disables pull-to-load-more.
     */
    private boolean mHasMore = false;
    /**
     * The last page that parsed successfully. Failed loads do not advance it, so the next
     * load-more asks for the same page again.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getStringExtra("type");
        mHomeworkTypeAdapter = new HomeworkTypeAdapter(this, mList);
        mListHomeworkType.setAdapter(mHomeworkTypeAdapter);
        // The btn_add_task case of mOnClickListener reads the clicked view's tag as a row position
        // in this adapter.
        mBankAdapter = new BankAdapter(this, mQuestionList, new mOnClickListener(), 1);

        mXListView.setAdapter(mBankAdapter);
        // Registers this activity so that pull-to-refresh and load-more reach onRefresh and
        // onLoadMore.
        mXListView.setXListViewListener(this);

        mTv_back = (TextView) findViewById(R.id.back_text);
        ((TextView) findViewById(R.id.tv_title)).setText("试卷选择题目");
        mTv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button createBtn = (Button) findViewById(R.id.create_btn);
        createBtn.setOnClickListener(new mOnClickListener());
        createBtn.setText("生成试卷");
        findViewById(R.id.image_screening).setOnClickListener(new mOnClickListener());
        // The first load uses empty filters and shows the full-screen spinner until parse or the
        // error path replaces it.
        showLoading();
        loadData(1, "", "", "");
    }

    /**
     * 从服务器加载数据
     */
    private void loadData(final int page, String scope, String grade, String level) {
        // Any JSONException thrown while building the body is caught below, and page decides which
        // failure UI to show.
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

            JSONObject jsonObject = new JSONObject();
            // The envelope carries token and millis at the top level. The filter object is placed
            // under "body" as a serialized string, not as a nested object.
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            json.put("subjectType", mType);
            if (!TextUtils.isEmpty(scope)) {
                // The scope is wrapped in single quotes, so a scope of abc is sent as 'abc'.
                json.put("testScope", "'" + scope + "'");
            }
            if (!TextUtils.isEmpty(grade)) {
                json.put("grade", grade);
            }
            if (!TextUtils.isEmpty(level)) {
                // The level argument travels under the question_type key.
                json.put("question_type", level);
            }
            // Must stay in step with the 10-item threshold in parse; a full page is what signals
            // that more pages may exist.
            json.put("pageSize", "10");
            json.put("page", page);
            jsonObject.put("body", json.toString());

            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Method.POST,
                    "https://portal.example/portal/services/question/searchQuestion", jsonObject,
                    new Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // page is passed on so parse knows whether to replace the list or
                            // append to it.
                            parse(response, page);
                        }
                    },

                    new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", error.getMessage(), error);
                            // A failed first page swaps the whole screen to the failure layout. A
                            // failed later page keeps the list, stops the footer spinner and shows
                            // a toast.
                            if (page == 1) {
                                showLoadFailLayout();
                            } else {
                                mXListView.stopLoadMore();
                                ToastUtils.showShort(SetVolumeActivity.this, error.getMessage());
                            }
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
            // A failed build follows the same page-1 and later-page split as a network error.
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(SetVolumeActivity.this, "加载失败");
            }
        }
    }

    /**
     * optString returns "" for a missing key, so a response without a code falls into the failure
     * branch. For example, page 2 returning 7 questions appends 7, sets mHasMore to false and
     * turns off load-more.
     */
    private void parse(JSONObject response, int page) {
        Log.d(TAG, "loadData response: " + response);
        String code = response.optString("code");
        String message = response.optString("message");
        if (code.equals("200")) {
            if (page == 1) {
                // Only page 1 switches from the spinner to the list. On later pages the list is
                // already visible.
                showListView();
            }
            String body = response.optString("body");
            Gson gson = new Gson();
            Type type = new TypeToken<QuestionList>() {
            }.getType();
            // The body arrives as a JSON string and is parsed separately. The null checks below
            // cover a body that Gson maps to null.
            QuestionList list = (QuestionList) gson.fromJson(body, type);
            // Recorded only on success, which is how onLoadMore retries a failed page.
            mCurrentPage = page;
            if (page == 1) {
                mQuestionList.clear();
            }
            if (list != null && list.getQuestionList().size() > 0) {
                mQuestionList.addAll(list.getQuestionList());
            }
            // The empty view reflects the whole accumulated list, not just this page.
            if (mQuestionList.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
            // For example, 10 results set mHasMore to true and 9 set it to false.
            if (list != null && list.getQuestionList().size() >= 10) {
                mHasMore = true;
            } else {
                mHasMore = false;
            }
            setupListView();
        } else {
            if (page == 1) {
                showLoadFailLayout();
            } else {
                mXListView.stopLoadMore();
                ToastUtils.showShort(SetVolumeActivity.this, message);
            }
        }
    }

    /**
     * Loading, failure and list are shown as mutually exclusive states. Each show method hides the
     * others.
     */
    private void showLoading() {
        mXListView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showLoadFailLayout() {

        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mXListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SimpleDateFormat")
    protected void setupListView() {
        mBankAdapter.notifyDataSetChanged();
        if (mHasMore) {
            mXListView.setPullLoadEnable(true);
        } else {
            mXListView.setPullLoadEnable(false);
        }
        mXListView.setVisibility(View.VISIBLE);
        // Stamps the refresh header with the current local time.
        mXListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    /**
     * Leaves mEmptyView alone, because parse sets its visibility from the list size.
     */
    private void showListView() {
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {

        // Reloads page 1 with the current filters behind the full spinner, so the list is replaced
        // on success.
        showLoading();
        loadData(1, mTopic, mGradeValue, mLevel);
    }

    @Override
    public void onLoadMore() {
        // Continues from the last page that succeeded, with the same filters as that page.
        loadData(mCurrentPage + 1, mTopic, mGradeValue, mLevel);
    }

    /**
     * 创建
     *
     * @param title
     * @param examTime
     */
    private void createExamPaper(String title, String examTime, String score) {
        // The grade comes from the stored grade entity. It falls back to "" when none is stored.
        CourseType gradeEntity = StorageUtil.getInstance().getGradeEntity(this);
        String grade = gradeEntity != null ? gradeEntity.getKeyString() : "";
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            JSONObject examPaperVo = new JSONObject();
            examPaperVo.put("title", title);
            examPaperVo.put("examTime", examTime);
            examPaperVo.put("remark", "");
            if (!TextUtils.isEmpty(score)) {
                // A non-numeric score makes Integer.valueOf throw NumberFormatException. The
                // multi-catch below turns that into a toast. The dialog substitutes "100" for a
                // blank score.
                examPaperVo.put("score", Integer.valueOf(score));
            }
            examPaperVo.put("grade", grade);
            examPaperVo.put("subjectType", mType);
            json.put("examPaperVo", examPaperVo);
            JSONArray questions = new JSONArray();
            // Questions are sent in select-list order with a 1-based string sortNo, for example
            // "1", "2", "3" for three picks. groupSelectedByType sorts that list in place, so
            // after any toggle the order follows the type ranking.
            for (int i = 0; i < mBankAdapter.getSelectList().size(); i++) {
                Question question = mBankAdapter.getSelectList().get(i);
                JSONObject questionJson = new JSONObject();
                questionJson.put("questionId", question.getId());
                questionJson.put("score", question.getScore());
                questionJson.put("sortNo", "" + (i + 1));
                questions.put(questionJson);
            }
            json.put("questions", questions);
            jsonObject.put("body", json.toString());
            Log.e(TAG, json.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Method.POST,
                    "https://portal.example/portal/services/exam/createExamPaper", jsonObject, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Goes to the one-argument parse overload, which handles the create response
                    // rather than search results.
                    parse(response);
                }
            },

                    new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", error.getMessage(), error);
                            // On a network error the activity stays open with the selection
                            // intact, so the teacher can retry.
                            ToastUtils.showShort(SetVolumeActivity.this, error.getMessage());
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
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            ToastUtils.showShort(SetVolumeActivity.this, "加载失败");
        }
    }

    /**
     * On code "200" it shows a toast, returns result code 260 with an empty intent and finishes.
     * Any other code only shows the server message.
     */
    private void parse(JSONObject response) {
        Log.e(TAG, response.toString());
        String code = response.optString("code");
        String message = response.optString("message");
        if (code.equals("200")) {
            ToastUtils.showShort(SetVolumeActivity.this, "创建试题成功");
            Intent intent = new Intent();
            setResult(260, intent);
            finish();
        } else {
            ToastUtils.showShort(SetVolumeActivity.this, message);
        }
    }

    /**
     * 按照问题的类型排序并且分类,放到集合中
     */
    private void groupSelectedByType() {

        // Cleared in place so mHomeworkTypeAdapter, which holds the same instance, sees the
        // rebuilt groups.
        mList.clear();

        // Sorts the adapter's own selection list, not a copy, by the rank from typeTransform.
        // Collections.sort is stable, so questions of equal rank keep their insertion order. Two
        // different unknown types both rank 7 and can interleave; for example, types [x, y, x]
        // stay in that order and form three groups.
        Collections.sort(mBankAdapter.getSelectList(), new Comparator<Question>() {
            @Override
            public int compare(Question lhs, Question rhs) {
                int l = typeTransform(lhs.getQuestionType());
                int r = typeTransform(rhs.getQuestionType());
                if (l < r)
                    return -1;
                else if (l > r)
                    return 1;
                return 0;
            }
        });


        ArrayList<Question> selectList = null;
        String type="";
        // Walks the sorted list and starts a new group whenever the type changes. For example,
        // sorted types [dx, dx, tk] yield [[q1, q2], [q3]].
        for (int i = 0; i < mBankAdapter.getSelectList().size(); i++) {

            // An empty type marks the first item, which opens the first group.
            if (type.equals("")) {
                type = mBankAdapter.getSelectList().get(i).getQuestionType();
                if (selectList == null) {
                    selectList = new ArrayList<Question>();
                }
                selectList.add(mBankAdapter.getSelectList().get(i));

            } else if (type.equals(mBankAdapter.getSelectList().get(i).getQuestionType())) {
                selectList.add(mBankAdapter.getSelectList().get(i));
            } else if (!type.equals(mBankAdapter.getSelectList().get(i).getQuestionType())) {
                // A type change closes the current group and starts a new one with this question.
                mList.add(selectList);
                type = mBankAdapter.getSelectList().get(i).getQuestionType();
                selectList = new ArrayList<Question>();
                selectList.add(mBankAdapter.getSelectList().get(i));
            }

        }
        // The last open group is added after the loop. An empty selection leaves mList empty.
        if (selectList != null && selectList.size() > 0) {
            mList.add(selectList);
        }
    }

    /**
     * 根据问题类型返回对应的值
     *
     * @return
     */
    private int typeTransform(String str) {
        // Gives the six listed codes ranks 1 to 6 and every other string rank 7, so unlisted types
        // sort after all listed ones.
        int p = 0;
        if (str.equals("dx")) {
            p = 1;
        } else if (str.equals("dxs")) {
            p = 2;
        } else if (str.equals("tk")) {
            p = 3;
        } else if (str.equals("pd")) {
            p = 4;
        } else if (str.equals("yy")) {
            p = 5;
        } else if (str.equals("zw")) {
            p = 6;
        } else {
            p = 7;
        }
        return p;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 is the screening screen started from image_screening. Its "data" extra is a
        // JSON object of filters.
        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                String json = data.getStringExtra("data");
                Log.e(TAG, "json: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    mQuestionType = jsonObject.optString("question_type");
                    mGrade = jsonObject.optString("grade");
                    mQuestionLevel = jsonObject.optString("question_level");

                    // Each filter keeps the text after the first comma, so "a,b" becomes b. A
                    // non-empty value with no comma, or one like "a," that split reduces to one
                    // element, leaves the previous filter value unchanged.
                    if (!TextUtils.isEmpty(mQuestionType)) {
                        if (mQuestionType.contains(",")) {
                            String[] type = mQuestionType.split(",");
                            if (type.length > 1) {
                                mTopic = type[1];
                            }
                        }
                    } else {
                        mTopic = "";
                    }
                    if (!TextUtils.isEmpty(mGrade)) {
                        if (mGrade.contains(",")) {
                            String[] type = mGrade.split(",");
                            if (type.length > 1) {
                                mGradeValue = type[1];
                            }
                        }
                    } else {
                        mGradeValue = "";
                    }
                    if (!TextUtils.isEmpty(mQuestionLevel)) {
                        if (mQuestionLevel.contains(",")) {
                            String[] type = mQuestionLevel.split(",");
                            if (type.length > 1) {
                                mLevel = type[1];
                            }
                        }
                    } else {
                        mLevel = "";
                    }
                    // Reloads page 1 with the new filters without showing the spinner. parse
                    // replaces the list when the response arrives.
                    loadData(1, mTopic, mGradeValue, mLevel);
                    Log.e(TAG, "mQuestionType: " + mQuestionType + " ,mGrade: " + mGrade + " ,mQuestionLevel: "
                            + mQuestionLevel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 48) {
            // Request 48 returns the exam name, time and score as extras and goes straight to
            // createExamPaper.
            if (resultCode == RESULT_OK) {
                String title = data.getStringExtra("exam_name");
                String examTime = data.getStringExtra("exam_time");
                String score = data.getStringExtra("exam_score");
                createExamPaper(title, examTime, score);
            }
        }
    }

    /**
     * One click handler for the create button, the screening icon and each row's add/remove
     * button. It holds no state of its own, so separate instances behave the same.
     */
    private class mOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            LayoutInflater factory = LayoutInflater.from(SetVolumeActivity.this);
            switch (v.getId()) {
                // 生成试卷
                case R.id.create_btn:
                    // An empty selection blocks the dialog and shows a toast.
                    if (mBankAdapter.getSelectList() == null || mBankAdapter.getSelectList().size() == 0) {
                        ToastUtils.showShort(SetVolumeActivity.this, "试题不能为空");
                    } else {
                        // Adds up per-question scores so the dialog's score box starts at the
                        // selection total.
                        int total = 0;
                        for (Question question : mBankAdapter.getSelectList()) {
                            total += question.getScore();
                        }
                        final View view = factory.inflate(R.layout.editbox_exam_layout, null);
                        final EditText editExamName = (EditText) view.findViewById(R.id.edit_exam_name);
                        final EditText editExamTime = (EditText) view.findViewById(R.id.edit_exam_time);
                        final EditText editExamScore = (EditText) view.findViewById(R.id.edit_exam_score);
                        editExamTime.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        });
                        final MaterialDialog alert = new MaterialDialog(SetVolumeActivity.this).setContentView(view);
                        // The positive button only dismisses. The negative button validates the
                        // fields and saves.
                        alert.setPositiveButton("取消", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }).setNegativeButton("保存试卷", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String title = editExamName.getText().toString();
                                String examTime = editExamTime.getText().toString();
                                String examScore = editExamScore.getText().toString();
                                // Title and time are required. A blank score is replaced with
                                // "100" before the request.
                                if (TextUtils.isEmpty(title)) {
                                    ToastUtils.showShort(SetVolumeActivity.this, "试卷名称不能为空");
                                } else if (TextUtils.isEmpty(examTime)) {
                                    ToastUtils.showShort(SetVolumeActivity.this, "试卷时间不能为空");
                                } else {
                                    if (TextUtils.isEmpty(examScore)) {
                                        examScore = "100";
                                    }
                                    alert.dismiss();
                                    createExamPaper(title, examTime, examScore);
                                }
                            }
                        });
                        alert.show();
                        // Filled in after show with the computed total. The teacher can overwrite
                        // it before saving.
                        editExamScore.setText(String.valueOf(total));


                    }
                    break;
                // 加入/移出试卷
                case R.id.btn_add_task:
                    // Toggles the question at the tagged row. Membership is tested with contains
                    // and remove on the selection list, and the button label and background are
                    // switched directly on the clicked view.
                    int position = (int) v.getTag();
                    Button actionBtn = (Button) v;
                    Question question = (Question) mBankAdapter.getItem(position);
                    if (mBankAdapter.getSelectList().contains(question)) {
                        mBankAdapter.getSelectList().remove(question);
                        actionBtn.setText("加入试卷");
                        actionBtn.setBackgroundResource(R.drawable.login_selector);
                    } else {
                        mBankAdapter.getSelectList().add(question);
                        actionBtn.setText("移出试卷");
                        actionBtn.setBackgroundResource(R.drawable.gray_selector);
                    }
                    // Regroups after every toggle and pushes the new groups to the type list.
                    groupSelectedByType();
                    mHomeworkTypeAdapter.setList(mList);
                    mHomeworkTypeAdapter.notifyDataSetChanged();
                    break;

                case R.id.image_screening:
                    // Passes the current filter values to the screening screen as a "filter" JSON
                    // string, leaving out null ones. The chosen filters come back through request
                    // code 16.
                    Intent screening = new Intent(SetVolumeActivity.this, ScreeningTiKuActivity.class);
                    JSONObject json = new JSONObject();
                    try {
                        if (mTopic != null) {
                            json.put("question_type", mTopic);
                        }
                        if (mGradeValue != null) {
                            json.put("grade", mGradeValue);
                        }
                        if (mLevel != null) {
                            json.put("question_level", mLevel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    screening.putExtra("filter", json.toString());
                    startActivityForResult(screening, 16);
                    break;
                default:
                    break;
            }
        }
    }
}
