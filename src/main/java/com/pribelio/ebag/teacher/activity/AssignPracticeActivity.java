/*
 * Lets a teacher browse a paged question bank fetched with Volley and toggle questions into a
 * selection that a side list shows grouped by question type. onCreate seeds the selection from an
 * incoming "list" extra and requests page 1. parse fills mBankQuestionList, and setupListView
 * refreshes the XListView and its load-more state. Filter choices come back from a screening
 * screen through onActivityResult (request code 16), and each one reloads page 1 with mTopic,
 * mGradeValue and mLevel. Leaving by back, the back text or the create button (when flag is not 8)
 * returns the grouped selection with result code 260; with flag 8 the create button opens a
 * class-choosing dialog instead.
 */
package com.pribelio.ebag.teacher.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.pribelio.ebag.teacher.activity.tihai.ScreeningActivity;
import com.pribelio.ebag.teacher.activity.tihai.ScreeningTiKuActivity;
import com.pribelio.ebag.teacher.adapter.BankAdapter;
import com.pribelio.ebag.teacher.adapter.HomeworkTypeAdapter;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.QuestionList;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.AsynImageGetter;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.ChooseClassDialog;
import com.pribelio.ebag.teacher.widget.LoadingView;
import com.pribelio.ebag.teacher.widget.XListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Acts as the XListView pull listener for refresh and load-more, while the inner mOnClickListener
 * handles every click registered in this class.
 */
@ContentView(R.layout.activity_create_homework)
public class AssignPracticeActivity extends NoSwipeBaseActivity implements XListView.IXListViewListener,
        View.OnClickListener {
    /**
     * Subject type from the "type" extra, sent as subjectType and passed to the storage lookup,
     * the dialog and the screening screen.
     */
    private String mType;
    /**
     * Catalog id from the "booktoid" extra, -1 when that extra is absent; a tree-node result from
     * the screening screen replaces it.
     */
    private int mBookToId;
    @ViewInject(R.id.list_homework_type)
    private ListView mListHomeworkType;
    private HomeworkTypeAdapter mHomeworkTypeAdapter;
    /**
     * Selected questions grouped by type, one inner list per type. The side list shows it, and it
     * is returned to the caller; groupSelectedByType rebuilds it.
     */
    private ArrayList<ArrayList<Question>> mList = new ArrayList<>();
    @ViewInject(R.id.back_text)
    private TextView mTv_back;
    @ViewInject(R.id.listview)
    private XListView mXListView;
    private BankAdapter mBankAdapter;
    /**
     * Holds only questions toggled on in this screen, not the ones seeded from the extra; toggling
     * a question off removes it again.
     */
    private ArrayList<Question> mQuestionList = new ArrayList<>();
    /**
     * Questions from every loaded page, appended page by page and cleared when page 1 arrives.
     */
    private ArrayList<Question> mBankQuestionList = new ArrayList<>();
    /**
     * Starts as the flattened incoming selection; setupListView may swap the adapter to a stored
     * list instead.
     */
    private ArrayList<Question> mSelectQuestion = new ArrayList<>();
    private String TAG = AssignPracticeActivity.class.getSimpleName();
    /**
     * Decides which catalog fields go into the request and what the create and filter buttons do;
     * it is -1 when the extra is absent, and a tree-node result forces it to 9.
     */
    private int flag;
    /**
     * Value part of the "question_type" filter, sent as testScope; starts empty, so the first
     * request omits it.
     */
    private String mTopic = "";
    private String mGradeValue;//直接传给后台的年级类型数字
    /**
     * True when the last parsed page held at least 10 questions; it switches pull-to-load-more on
     * or off.
     */
    private boolean mHasMore = false;
    /**
     * Last page that parsed successfully. onLoadMore asks for the page after it, so a failed
     * load-more retries the same page.
     */
    private int mCurrentPage = 1;
    private String mQuestionType;//过滤题型
    private String mGrade;//年级
    private String mQuestionLevel;//难易程度
    private String mLevel;//传给后台的难易程度数字
    private String mTitle;
    @ViewInject(R.id.layout_loading)
    private LinearLayout mLayoutLoading;
    @ViewInject(R.id.img_loading)
    private LoadingView mLoadingView;
    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;
    @ViewInject(R.id.layout_load_fail)
    private ViewGroup mLoadFailLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "flag" or "booktoid" extra becomes -1, and a missing string extra becomes
        // null.
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mBookToId = intent.getIntExtra("booktoid", -1);
        flag = intent.getIntExtra("flag", -1);
        mTitle = intent.getStringExtra("title");
        String grade = intent.getStringExtra("grade");
        mGradeValue = grade;
        ArrayList<ArrayList<Question>> list = (ArrayList<ArrayList<Question>>) intent.getExtras().get("list");
        // Flattens every inner list into mSelectQuestion so the bank adapter shows those questions
        // as already chosen.
        if (list != null && list.size() > 0) {
            mList.addAll(list);
            for (List<Question> questionList : mList) {
                mSelectQuestion.addAll(questionList);
            }
        }

        LogApi.d(TAG, "mList size" + mList.size());
        mHomeworkTypeAdapter = new HomeworkTypeAdapter(this, mList);
        mListHomeworkType.setAdapter(mHomeworkTypeAdapter);

        mTv_back.setOnClickListener(new mOnClickListener());

        // Each registration makes a new mOnClickListener; all of them share the activity's fields,
        // so behaviour does not depend on which instance fires.
        mBankAdapter = new BankAdapter(this, mBankQuestionList, new mOnClickListener(), 0);
        mBankAdapter.setSelectList(mSelectQuestion);
        mXListView.setAdapter(mBankAdapter);
        mXListView.setXListViewListener(this);
        findViewById(R.id.image_screening).setOnClickListener(new mOnClickListener());
        findViewById(R.id.create_btn).setOnClickListener(new mOnClickListener());
        // The first load uses the raw grade extra, with topic and difficulty empty, so both are
        // left out of the request.
        showLoading();
        loadData(1, "", grade, "");
    }

    /**
     * 加载题库的题目
     */
    private void loadData(final int page, String topic, String grade, String questionLevel) {
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("millis", System.currentTimeMillis());

            JSONObject json = new JSONObject();
            // Flag 8 also sends autoCorrect "Y", flag 9 omits it, and any other flag sends no
            // catalogId at all.
            if (flag == 8) {
                json.put("catalogId", mBookToId);
                json.put("page", page);
                json.put("pageSize", 10);
                json.put("questionDataType", 2);
                json.put("autoCorrect", "Y");
            } else if (flag == 9) {
                json.put("catalogId", mBookToId);
                json.put("page", page);
                json.put("pageSize", 10);
                json.put("questionDataType", 2);
            }

            json.put("subjectType", mType);
            if (!TextUtils.isEmpty(topic)) {
                // The topic is wrapped in single quotes, so topic "x" is sent as "'x'".
                json.put("testScope", "'" + topic + "'");//知识点
            }
            if (!TextUtils.isEmpty(grade)) {
                json.put("grade", grade);
            }
            if (!TextUtils.isEmpty(questionLevel)) {
                json.put("question_type", questionLevel);//题目难易程度
            }
            // These puts replace the earlier entries, so pageSize always ends up as the string
            // "10" whatever branch ran above.
            json.put("pageSize", "10");
            json.put("page", page);

            // The body is nested as a string, not as an object, so the outer JSON holds an escaped
            // JSON text.
            jsonObject.put("body", json.toString());

            LogApi.d(TAG, "request ->" + json.toString());

            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.portal.example/ebag-portal/services/question/searchQuestion", jsonObject,
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    parse(response, page);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    // A failed first page swaps the whole screen to the failure layout. A failed
                    // later page only ends the load-more spinner and shows the error message,
                    // keeping the loaded rows.
                    if (page == 1) {
                        showLoadFailLayout();
                    } else {
                        mXListView.stopLoadMore();
                        ToastUtils.showShort(AssignPracticeActivity.this, error.getMessage());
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
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(AssignPracticeActivity.this, "加载失败");
            }
        }
    }

    /**
     * 解析题库的题目
     */
    private void parse(JSONObject response, final int page) {
        Log.d(TAG, "loadData response: " + response);
        String code = response.optString("code");
        String message = response.optString("message");
        if (code.equals("200")) {
            if (page == 1) {
                showListView();
            }
            String body = response.optString("body");
            Gson gson = new Gson();
            Type type = new TypeToken<QuestionList>() {
            }.getType();
            // Gson returns null for an empty body, so the null checks below also cover a response
            // without "body".
            QuestionList list = gson.fromJson(body, type);
            mCurrentPage = page;
            if (page == 1) {
                // Page 1 (the first load, a refresh or a new filter) replaces the rows, and later
                // pages append to them.
                mBankQuestionList.clear();
            }
            if (list != null && list.getQuestionList().size() > 0) {
                mBankQuestionList.addAll(list.getQuestionList());
            }

            // Checks the accumulated list, so a later page that comes back empty does not show the
            // empty view over rows already loaded.
            if (mBankQuestionList.size() == 0) {
                //没有题目
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }

            // Takes a full page to mean more may follow: 10 rows sets mHasMore true, 7 sets it
            // false. If the last page holds exactly 10, one more request returns nothing and then
            // turns load-more off.
            if (list != null && list.getQuestionList().size() >= 10) {
                mHasMore = true;
            } else {
                mHasMore = false;
            }
            setupListView();
        } else {
            // A non-200 code is handled like a network failure, with the server's message shown
            // for later pages.
            if (page == 1) {
                showLoadFailLayout();
            } else {
                mXListView.stopLoadMore();
                ToastUtils.showShort(AssignPracticeActivity.this, message);
            }
        }
    }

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
        // A non-empty practice list stored for this subject replaces the adapter's select list,
        // which takes the place of the selection seeded in onCreate.
        ArrayList<Question> questionList = StorageUtil.getInstance().getPracticeListDetail(this, mType);
        if (questionList != null && questionList.size() > 0) {
            mBankAdapter.setSelectList(questionList);
        }
        mBankAdapter.notifyDataSetChanged();
        if (mHasMore) {
            mXListView.setPullLoadEnable(true);
        } else {
            mXListView.setPullLoadEnable(false);
        }
        mXListView.setVisibility(View.VISIBLE);
        // Stamps the refresh time in local time, then stops both pull indicators, since this runs
        // after both refresh and load-more.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mXListView.setRefreshTime(format.format(new Date()));
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    private void showListView() {
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads page 1 with the current filters, showing the loading layout until parse
        // or a failure replaces it.
        showLoading();
        loadData(1, mTopic, mGradeValue, mLevel);
    }

    @Override
    public void onLoadMore() {
        loadData(mCurrentPage + 1, mTopic, mGradeValue, mLevel);
    }

    /**
     * Finishes without setting a result, unlike the back paths, which return the selection with
     * code 260.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Sorts the adapter's select list in place by typeTransform rank and then cuts it into runs of
     * equal questionType. Example: types [tk, dx, dx, zw] sort to [dx, dx, tk, zw] and become
     * [[dx, dx], [tk], [zw]]. Collections.sort is stable, so questions of the same type keep their
     * selection order.
     */
    private void groupSelectedByType() {
        mList.clear();

        Collections.sort(mBankAdapter.getSelectList(), new Comparator<Question>() {
            @Override
            public int compare(Question lhs, Question rhs) {
                int l = typeTransform(lhs.getQuestionType());
                int r = typeTransform(rhs.getQuestionType());
                if (l < r) {
                    return -1;
                } else if (l > r) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });

        ArrayList<Question> list = null;
        String str = "";
        for (int i = 0; i < mBankAdapter.getSelectList().size(); i++) {
            // An empty str marks that no group has started yet; the first question opens a group.
            if (str.equals("")) {
                str = mBankAdapter.getSelectList().get(i).getQuestionType();
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(mBankAdapter.getSelectList().get(i));
            } else {
                if (str.equals(mBankAdapter.getSelectList().get(i).getQuestionType())) {
                    list.add(mBankAdapter.getSelectList().get(i));
                } else {
                    // A new type closes the current group before starting the next one.
                    mList.add(list);
                    str = mBankAdapter.getSelectList().get(i).getQuestionType();
                    list = new ArrayList<>();
                    list.add(mBankAdapter.getSelectList().get(i));
                }
            }
        }
        // Adds the final open group, which the loop never closes; an empty selection leaves mList
        // empty.
        if (list != null && list.size() > 0) {
            mList.add(list);
        }
    }

    /**
     * Gives each listed type code a sort rank from 1 to 7, and every other code rank 8, so
     * unlisted types sort after all listed ones.
     */
    private int typeTransform(String questionType) {
        int l = 0;
        if (questionType.equals("dx")) {
            l = 1;
        } else if (questionType.equals("dxs")) {
            l = 2;
        } else if (questionType.equals("tk")) {
            l = 3;
        } else if (questionType.equals("pd")) {
            l = 4;
        } else if (questionType.equals("yy")) {
            l = 5;
        } else if (questionType.equals("zw")) {
            l = 6;
        } else if (questionType.equals("yd")) {
            l = 7;
        } else {
            l = 8;
        }
        return l;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results from the screening screens started with request code 16 that end
        // with RESULT_OK.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            String json = data.getStringExtra("data");
            int bookToId = data.getIntExtra("booktoid", -1);
            // A "data" JSON carries filter choices. Each field is expected as "label,value", and
            // only the part after the comma is kept: a grade of "a,3" sets mGradeValue to "3". A
            // value without a comma leaves the previous filter unchanged, and an empty value
            // clears it.
            if (!TextUtils.isEmpty(json)) {
                Log.e(TAG, "json: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    mQuestionType = jsonObject.optString("question_type");
                    mGrade = jsonObject.optString("grade");
                    mQuestionLevel = jsonObject.optString("question_level");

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
                    // Reloads page 1 without showLoading, so the current rows stay visible until
                    // parse replaces them.
                    loadData(1, mTopic, mGradeValue, mLevel);
                    Log.e(TAG, "mQuestionType: " + mQuestionType + " ,mGrade: " + mGrade + " ,mQuestionLevel: " +
                            mQuestionLevel);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (bookToId != -1) {//目录树选择了子节点
                mBookToId = bookToId;
                flag = 9;
                loadData(1, null, null, null);
            }
        }
    }

    /**
     * Dispatches clicks by view id, both for the layout buttons and for the buttons in each bank
     * row built by BankAdapter.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add_task:
                    // The row button's tag holds its adapter position.
                    int position = (int) v.getTag();
                    Button actionBtn = (Button) v;
                    Question question = (Question) mBankAdapter.getItem(position);
                    // contains and remove rely on Question equality. The adapter's select list and
                    // mQuestionList are updated together, and the button label and background flip
                    // to match.
                    if (mBankAdapter.getSelectList().contains(question)) {
                        mBankAdapter.getSelectList().remove(question);
                        mQuestionList.remove(question);
                        actionBtn.setText("加入作业");
                        actionBtn.setBackgroundResource(R.drawable.login_selector);
                    } else {
                        mBankAdapter.getSelectList().add(question);
                        mQuestionList.add(question);
                        actionBtn.setText("移出作业");
                        actionBtn.setBackgroundResource(R.drawable.gray_selector);
                    }
                    // Regroups after every toggle so the side list always matches the current
                    // selection.
                    groupSelectedByType();
                    mHomeworkTypeAdapter.setList(mList);
                    mHomeworkTypeAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_parsing:
                    Button btn_parsing = (Button) v;
                    int tag = (int) v.getTag();
                    // The row stores its analysis TextView under the tv_parsing key, and the
                    // current button text decides whether to show or hide it.
                    TextView view = (TextView) v.getTag(R.id.tv_parsing);
                    Question q = (Question) mBankAdapter.getItem(tag);
                    if (btn_parsing.getText().toString().equals("查看解析")) {
                        view.setVisibility(View.VISIBLE);
                        String analytical = q.getAnalytical();
                        if (TextUtils.isEmpty(analytical)) {
                            view.setText("暂无解析");
                        } else {
                            // Renders the analysis as HTML, and AsynImageGetter supplies the
                            // images.
                            view.setText(Html.fromHtml(analytical, new AsynImageGetter(view, analytical), null));
                        }
                        btn_parsing.setText("隐藏解析");
                    } else {
                        view.setVisibility(View.GONE);
                        btn_parsing.setText("查看解析");
                    }
                    break;
                case R.id.create_btn:
                    // With flag 8, the current mQuestionList goes to a class-choosing dialog with
                    // homework type 3, and the activity finishes when that dialog is dismissed.
                    if (flag == 8) {
                        ChooseClassDialog chooseClassDialog = new ChooseClassDialog(AssignPracticeActivity.this);
                        chooseClassDialog.setQuestionList(mQuestionList);
                        chooseClassDialog.setType(mType);
                        chooseClassDialog.setHomeworkType(3);
                        chooseClassDialog.setCatalogId(mBookToId);
                        chooseClassDialog.show();
                        chooseClassDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        // Returns early so the result-and-finish path below does not run for flag
                        // 8.
                        return;
                    }
                    Intent intent = new Intent();
                    // Otherwise returns both the grouped selection and this screen's additions to
                    // the caller with result code 260.
                    intent.putExtra("list", mList);
                    intent.putExtra("questionList", mQuestionList);
                    setResult(260, intent);
                    finish();
                    break;
                case R.id.back_text:
                    // The back text returns the same result as the create button and
                    // onBackPressed.
                    Intent intent1 = new Intent();
                    intent1.putExtra("list", mList);
                    intent1.putExtra("questionList", mQuestionList);
                    setResult(260, intent1);
                    finish();
                    break;
                // Opens the screening screen with the current filter values as JSON.
                // JSONObject.put with a null value adds no key, so filters that were never set are
                // left out.
                case R.id.image_screening:
                    if (flag == 8) {
                        Intent intent8 = new Intent(AssignPracticeActivity.this, ScreeningTiKuActivity.class);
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
                        intent8.putExtra("filter", json.toString());
                        startActivityForResult(intent8, 16);
                    } else {
                        Intent screening = new Intent(AssignPracticeActivity.this, ScreeningActivity.class);
                        screening.putExtra("booktoid", mBookToId);
                        screening.putExtra("title", mTitle);
                        // Passes mGrade, the raw "label,value" string from the last filter result,
                        // which is null until a result arrives.
                        screening.putExtra("grade", mGrade);
                        screening.putExtra("type", mType);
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
                    }
                    break;
            }
        }
    }

    /**
     * System back also returns the selection with code 260 instead of cancelling.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("list", mList);
        intent.putExtra("questionList", mQuestionList);
        setResult(260, intent);
        finish();
    }
}
