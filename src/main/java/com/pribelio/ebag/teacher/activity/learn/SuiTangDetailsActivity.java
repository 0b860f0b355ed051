/*
 * Shows one exam paper's homework results for a class, sorted into four side-by-side columns:
 * scores of 80 and above, 60 to 79, below 60, and students with no score. initViews reads the
 * paper id and title from the launching intent, and initDatas posts that id to the completion
 * service. The response goes to parse, which fills the four shared lists in descending score
 * order, writes each column's head count and pads the shorter lists with blank entries. Each list
 * then gets its own ListAdapter. Tapping a scored row opens the exercise screen for that student's
 * paper.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.StudentExamPaper;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DisplayUtil;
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

public class SuiTangDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One ListView per score band. They are filled separately but padded to the same length so
     * their rows line up.
     */
    private ListView lv_80plus;
    private ListView lv_60plus;
    private ListView lv_60minus;
    private ListView lv_unfinish;

    private TextView title_text;
    private TextView back_text;

    private TextView tv_stu_count_80plus;
    private TextView tv_stu_count_60plus;
    private TextView tv_stu_count_60minus;
    private TextView tv_stu_count_unfinish;

    /**
     * Band lists shared between parse, which fills and pads them, and the adapters, which display
     * them. After padding they hold blank entries as well as real results.
     */
    private List<StudentExamPaper> stuScore80Pluses = new ArrayList<StudentExamPaper>();
    private List<StudentExamPaper> stuScore60Pluses = new ArrayList<StudentExamPaper>();
    private List<StudentExamPaper> stuScore60Minuses = new ArrayList<StudentExamPaper>();
    private List<StudentExamPaper> stuScoreUnfinishes = new ArrayList<StudentExamPaper>();
    private String className;
    /**
     * Read from the "id" extra, defaulting to -1 when absent, and sent as the request's
     * examPaperId.
     */
    private int examPaperId;
    /**
     * Loading overlay. It is hidden when the request succeeds or fails, and when the request body
     * cannot be built.
     */
    LinearLayout mLogindView;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_suitang_detalis;
    }

    @Override
    protected void initViews() {
        mLogindView = (LinearLayout) findViewById(R.id.layout_loading);
        lv_80plus = (ListView) findViewById(R.id.lv_80plus);
        lv_60plus = (ListView) findViewById(R.id.lv_60plus);
        lv_60minus = (ListView) findViewById(R.id.lv_60minus);
        lv_unfinish = (ListView) findViewById(R.id.lv_unfinish);
        title_text = (TextView) findViewById(R.id.title_text);
        back_text = (TextView) findViewById(R.id.back_text);

        tv_stu_count_80plus = (TextView) findViewById(R.id.tv_stu_count_80plus);
        tv_stu_count_60plus = (TextView) findViewById(R.id.tv_stu_count_60plus);
        tv_stu_count_60minus = (TextView) findViewById(R.id.tv_stu_count_60minus);
        tv_stu_count_unfinish = (TextView) findViewById(R.id.tv_stu_count_unfinish);

        Intent intent = this.getIntent();
        // Must run before initDatas, which sends this value.
        examPaperId = intent.getIntExtra("id", -1);
        // The "type" extra is shown as the screen title.
        className = intent.getStringExtra("type");
        title_text.setText(className);
    }

    @Override
    protected void bindEvents() {
        back_text.setOnClickListener(this);
        // All four columns share one listener. It reads the row's data from the view tag that
        // ListAdapter.getView sets, not from the adapter position.
        lv_80plus.setOnItemClickListener(mOnItemClickListener);
        lv_60plus.setOnItemClickListener(mOnItemClickListener);
        lv_60minus.setOnItemClickListener(mOnItemClickListener);
        lv_unfinish.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Rows with id 0 do nothing. A row with an empty score only shows a toast. Any other row opens
     * SuitagnExerciseActivity with the paper id, the student paper id and the student name.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StudentExamPaper studentExamPaper = (StudentExamPaper) view.getTag();
            // Rows whose id is 0 get no response at all.
            if (studentExamPaper.getId() == 0) {
                return;
            }
            if (TextUtils.isEmpty(studentExamPaper.getScore())){
                ToastUtils.showShort(mContext,"该学生的作业还没有提交");
            }else {
                Intent intent = new Intent(SuiTangDetailsActivity.this, SuitagnExerciseActivity.class);
                intent.putExtra("paperId", studentExamPaper.getExamPaperId());
                intent.putExtra("student_paper_id", studentExamPaper.getId());
                intent.putExtra("student", studentExamPaper.getStudentName());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void initDatas() {
        // The wait dialog opened here is closed in the error listener or inside parse, on every
        // path parse can take.
        DialogTools.showWaittingDialog(this);
        try {
            RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();
            // Outer envelope: a timestamp, the stored token, and the real parameters under "body"
            // as a JSON string rather than a nested object.
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("millis", System.currentTimeMillis());
            jsonRequest.put("token", StorageUtil.getInstance().getJsonToken(SuiTangDetailsActivity.this));

            JSONObject json = new JSONObject();
            json.put("examPaperId", examPaperId);

            jsonRequest.put("body", json.toString());
            Log.d(TAG, " request -> " + json.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://api.example/ebag-portal/services/exam/getClassHomeworkCompletion", jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LogApi.d(TAG, "response -> " + jsonObject.toString());
                    // parse still runs on the main thread after the overlay is hidden, and it
                    // closes the wait dialog itself.
                    mLogindView.setVisibility(View.GONE);
                    parse(jsonObject);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("TAG", volleyError.getMessage(), volleyError);
                    // On network or HTTP failure the overlay and dialog are both dismissed, and
                    // nothing is parsed, so the lists stay empty.
                    mLogindView.setVisibility(View.GONE);
                    DialogTools.closeWaittingDialog();
                    ToastUtils.show(mContext, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");//这里指定body为JSON数据
                    return headers;
                }
            };
            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            mLogindView.setVisibility(View.GONE);
            ToastUtils.showShort(SuiTangDetailsActivity.this,
                    "加载失败");
        }
    }

    /**
     * Expects "code", "body" and "message" at the top level. Only the string "200" counts as
     * success. "body" is itself a JSON text that must be parsed again, and it carries
     * "classExamPaperVo" and "studentExamPaperList". On a non-200 code or a JSONException, the
     * server's message is shown as a toast.
     */
    private void parse(JSONObject jsonRes) {
        String code = jsonRes.optString("code");
        String body = jsonRes.optString("body");
        String message = jsonRes.optString("message");
        // Compared as a string, so a numeric 200 still matches because optString turns it into
        // "200".
        if ("200".equals(code)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                //头部bar
                JSONObject classExamPaperVo = jsonObject.optJSONObject("classExamPaperVo");
                Double finishCount = classExamPaperVo.optDouble("finishCount");
                Double fullMarksCount = classExamPaperVo.optDouble("fullMarksCount");
                Double sum = classExamPaperVo.optDouble("sum");
                if (finishCount != 0) {
                    int rate = (int) (finishCount / sum * 100);
                    String corrects = String.valueOf(finishCount);
                    RelativeLayout.LayoutParams layoutParamValue = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mContext, 45f), rate * 4);
                    layoutParamValue.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParamValue.bottomMargin = DisplayUtil.dip2px(mContext, 18f);
                    layoutParamValue.leftMargin = DisplayUtil.dip2px(mContext, 70f);
                }
                if (fullMarksCount != 0) {
                    int rate = (int) (fullMarksCount / sum * 100);
                    String corrects = String.valueOf(fullMarksCount);
                    RelativeLayout.LayoutParams layoutParamValue = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mContext, 45f), rate * 4);
                    layoutParamValue.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParamValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParamValue.bottomMargin = DisplayUtil.dip2px(mContext, 18f);
                    layoutParamValue.rightMargin = DisplayUtil.dip2px(mContext, 100f);
                }
                // The student list is read as a string and handed to Gson, so it can be a JSON
                // array or a string holding one. If it is missing, optString returns an empty
                // string, Gson returns null, and the loop is skipped.
                String studentExamPaperList = jsonObject.optString("studentExamPaperList");
                Type type = new TypeToken<List<StudentExamPaper>>() {
                }.getType();
                Gson gson = new Gson();
                List<StudentExamPaper> result = gson.fromJson(studentExamPaperList, type);
                // Each result goes to exactly one band. An empty score goes to the unfinished
                // band, and any other score must be a plain integer string because
                // Integer.parseInt reads it.
                if (result != null && result.size() > 0) {
                    for (StudentExamPaper studentExamPaper : result) {
                        int score = 0;
                        // Unfinished entries are placed using the loop below with a score of 0.
                        if (TextUtils.isEmpty(studentExamPaper.getScore())) {
                            int index = -1;
                            for (int i = 0; i < stuScoreUnfinishes.size(); i++) {
                                StudentExamPaper sortItem = stuScoreUnfinishes.get(i);
                                int scoreSore = 0;
                                if (TextUtils.isEmpty(sortItem.getScore())) {
                                    scoreSore = 0;
                                } else {
                                    scoreSore = Integer.parseInt(sortItem.getScore());
                                }
                                if (score > scoreSore) {
                                    index = i;
                                }
                            }
                            if (index == -1) {
                                stuScoreUnfinishes.add(studentExamPaper);
                            } else {
                                stuScoreUnfinishes.add(index, studentExamPaper);
                            }
                        } else {
                            // Bands: 80 and up, then 60 to 79, then everything below 60, including
                            // negative values.
                            score = Integer.parseInt(studentExamPaper.getScore());
                            // insert before the first lower score to keep each list in descending order
                            if (score >= 80) {
                                int index = -1;
                                // Finds the first existing entry with a strictly lower score and
                                // inserts before it, or appends if none is lower. Example: [95,
                                // 88, 82] plus 90 stops at i=1 and gives [95, 90, 88, 82]. A
                                // second 88 goes after the first 88, so equal scores keep their
                                // arrival order.
                                for (int i = 0; i < stuScore80Pluses.size(); i++) {
                                    StudentExamPaper sortItem = stuScore80Pluses.get(i);
                                    int scoreSore = 0;
                                    if (TextUtils.isEmpty(sortItem.getScore())) {
                                        scoreSore = 0;
                                    } else {
                                        scoreSore = Integer.parseInt(sortItem.getScore());
                                    }
                                    if (score > scoreSore) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index == -1) {
                                    stuScore80Pluses.add(studentExamPaper);
                                } else {
                                    stuScore80Pluses.add(index, studentExamPaper);
                                }
                            } else if (score >= 60) {
                                // Same ordered insertion as the 80+ band, applied to the 60 to 79
                                // list.
                                int index = -1;
                                for (int i = 0; i < stuScore60Pluses.size(); i++) {
                                    StudentExamPaper sortItem = stuScore60Pluses.get(i);
                                    int scoreSore = 0;
                                    if (TextUtils.isEmpty(sortItem.getScore())) {
                                        scoreSore = 0;
                                    } else {
                                        scoreSore = Integer.parseInt(sortItem.getScore());
                                    }
                                    if (score > scoreSore) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index == -1) {
                                    stuScore60Pluses.add(studentExamPaper);
                                } else {
                                    stuScore60Pluses.add(index, studentExamPaper);
                                }
                            } else {
                                // Same ordered insertion again, for scores below 60.
                                int index = -1;
                                for (int i = 0; i < stuScore60Minuses.size(); i++) {
                                    StudentExamPaper sortItem = stuScore60Minuses.get(i);
                                    int scoreSore = 0;
                                    if (TextUtils.isEmpty(sortItem.getScore())) {
                                        scoreSore = 0;
                                    } else {
                                        scoreSore = Integer.parseInt(sortItem.getScore());
                                    }
                                    if (score > scoreSore) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index == -1) {
                                    stuScore60Minuses.add(studentExamPaper);
                                } else {
                                    stuScore60Minuses.add(index, studentExamPaper);
                                }
                            }
                        }
                        Log.i(TAG, "studentExamPaper:" + studentExamPaper.getScore());
                    }
                }
                //人数
                tv_stu_count_80plus.setText(stuScore80Pluses.size() + "人");
                // Counts are written before padding, so they show real results only. Blank padding
                // entries added later are never counted.
                tv_stu_count_60plus.setText(stuScore60Pluses.size() + "人");
                tv_stu_count_60minus.setText(stuScore60Minuses.size() + "人");
                tv_stu_count_unfinish.setText(stuScoreUnfinishes.size() + "人");

                // The longest band sets the row count for every column.
                int maxListSizeCount = Math.max(Math.max(stuScore80Pluses.size(), stuScore60Pluses.size()), Math.max(stuScore60Minuses.size(), stuScoreUnfinishes.size()));

                // Each shorter list is topped up with empty StudentExamPaper objects so all four
                // columns have the same number of rows. Example: sizes 5, 3, 0 and 2 give a
                // maximum of 5, so 0, 2, 5 and 3 blanks are added.
                int plusCount = maxListSizeCount - stuScore80Pluses.size();
                for (int i = 0; i < plusCount; i++) {
                    stuScore80Pluses.add(new StudentExamPaper());
                }
                plusCount = maxListSizeCount - stuScore60Pluses.size();
                for (int i = 0; i < plusCount; i++) {
                    stuScore60Pluses.add(new StudentExamPaper());
                }
                plusCount = maxListSizeCount - stuScore60Minuses.size();
                for (int i = 0; i < plusCount; i++) {
                    stuScore60Minuses.add(new StudentExamPaper());
                }
                plusCount = maxListSizeCount - stuScoreUnfinishes.size();
                for (int i = 0; i < plusCount; i++) {
                    stuScoreUnfinishes.add(new StudentExamPaper());
                }
                /**
                 * 设置ListView的adapter
                 */
                ListAdapter adapter80Plus = new ListAdapter(stuScore80Pluses);
                // A new adapter is built for each list, and each adapter holds that list itself,
                // not a copy.
                lv_80plus.setAdapter(adapter80Plus);
                ListAdapter adapter60Plus = new ListAdapter(stuScore60Pluses);
                lv_60plus.setAdapter(adapter60Plus);
                ListAdapter adapter60Minus = new ListAdapter(stuScore60Minuses);
                lv_60minus.setAdapter(adapter60Minus);
                ListAdapter adapterUnfinish = new ListAdapter(stuScoreUnfinishes);
                lv_unfinish.setAdapter(adapterUnfinish);

                // The dialog is closed only after the adapters are set, so the columns are ready
                // when it disappears.
                DialogTools.closeWaittingDialog();
            } catch (JSONException e) {
                e.printStackTrace();
                DialogTools.closeWaittingDialog();
                // A body that is not valid JSON falls here and shows the server's message, which
                // may be empty for a 200 response.
                ToastUtils.showShort(mContext, message);
            }
        } else {
            DialogTools.closeWaittingDialog();
            ToastUtils.showShort(mContext, message);
        }
    }


    /**
     * Adapter for one band column. It renders every entry, including padding, with the same fixed
     * row height so rows align across the four ListViews.
     */
    private class ListAdapter extends BaseAdapter {
        private List<StudentExamPaper> list;
        private int itemHeight;

        public ListAdapter(List<StudentExamPaper> list) {
            this.list = list;
            // The height comes from a dimension resource and is resolved once per adapter.
            itemHeight = (int) getResources().getDimension(R.dimen.layout_y_60);
        }

        @Override
        public int getCount() {
            // A null list gives an empty column instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position. The click handler relies on the view tag instead.
            return i;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is offered. Every field below is
                // reset on each call, so a reused row never keeps the previous entry's height,
                // colour, score or tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_suitang_detail, null);
            }

            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            convertView.setLayoutParams(alp);
            // Even and odd positions alternate between two greys. Because every column is padded
            // to the same length, the stripes line up across columns.
            if (postion % 2 == 0) {
                convertView.setBackgroundColor(Color.parseColor("#F9F9F9"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_score = (TextView) convertView.findViewById(R.id.tv_score);

            StudentExamPaper studentExamPaper = list.get(postion);
            // The tag is what the item click listener reads, so it must be set on every bind,
            // including on recycled views.
            convertView.setTag(studentExamPaper);
            tv_name.setText(studentExamPaper.getStudentName());
            // Entries with no score, both unfinished students and padding, hide the score text
            // entirely.
            if (!TextUtils.isEmpty(studentExamPaper.getScore())) {
                tv_score.setVisibility(View.VISIBLE);
                tv_score.setText(studentExamPaper.getScore());
            } else {
                tv_score.setVisibility(View.GONE);
            }
            // Position 0 is the highest score in a sorted band, and its score is drawn in red.
            // Every other row uses dark grey.
            if (postion == 0) {
                tv_score.setTextColor(Color.parseColor("#ff001f"));
            } else {
                tv_score.setTextColor(Color.parseColor("#4a4a4a"));
            }

            return convertView;
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            default:
                break;
        }
    }
}
