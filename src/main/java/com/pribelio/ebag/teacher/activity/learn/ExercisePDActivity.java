/*
 * Shows the questions of one exam paper and one question type as swipeable review pages. onCreate
 * reads the paper id, type code and mark flag from the intent. initData then posts a Volley
 * request whose reply goes to parse, which fills the question list and installs the pager adapter.
 * Each page shows the question, two read-only options, the correct answer and its explanation,
 * with a button that advances to the next page. The back control finishes the activity.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Homework;
import com.pribelio.ebag.teacher.bean.HomeworkList;
import com.pribelio.ebag.teacher.bean.QuestionItemList;
import com.pribelio.ebag.teacher.util.AsynImageGetter;
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExercisePDActivity extends Activity implements View.OnClickListener {

    private static final String TAG = ExercisePDActivity.class.getSimpleName();
    private TextView title_text;
    private Button btn_next;
    private ViewPager mPager;
    private String paperId;
    private String questionType;
    private ArrayList<Homework> mList;
    /**
     * Non-empty only when the caller passed a mark extra; it decides whether each page shows the
     * question's score.
     */
    private String mMark;
    private String mExam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_dx);
        initView();
    }

    private void initView() {
        paperId = getIntent().getStringExtra("paperId");
        questionType = getIntent().getStringExtra("questionType");
        mMark = getIntent().getStringExtra("mark");
        mExam = getIntent().getStringExtra("exam");
        title_text = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.back_text).setOnClickListener(this);
        // Fixed header label. setTitle below sets the activity title from the type code instead.
        title_text.setText("判断题");
        mPager = (ViewPager) findViewById(R.id.contentPager);
        // getType calls equals on the code, so the questionType extra must be present.
        setTitle(getType(questionType));
        // Created before the request so that parse can append to it. The adapter later receives
        // this same list object.
        mList = new ArrayList<>();
        initData();
    }

    /**
     * The request envelope matches the fragment's: millis, token, and a body holding paperId and
     * questionType as a JSON string. Volley delivers responses on the main thread, so parse can
     * update the pager directly. A JSON building error is printed and no request is sent.
     */
    private void initData() {
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));

            JSONObject json_task = new JSONObject();
            json_task.put("paperId", paperId);
            json_task.put("questionType", questionType);
            jsonObject.put("body", json_task.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.school-portal.example/ebag-portal/services/exam/getStudentExamPaperDetail",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            parse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged; the pager then never receives an adapter and shows
                    // no pages.
                    Log.e("TAG", error.getMessage(), error);
                }
            }) {
                // Overrides the headers so the server receives a JSON content type with UTF-8
                // charset.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> mHashMap = new HashMap<>();
                    mHashMap.put("Accept", "application/json");
                    mHashMap.put("Content-Type", "application/json; charset=UTF-8");
                    return mHashMap;
                }
            };
            mQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a reply with code 200 adds questions. Its body field is itself a JSON string that Gson
     * turns into a HomeworkList. The adapter is set in every case, so a failed reply leaves a
     * pager with zero pages. Re-parsing response.toString() yields a separate JSONObject with the
     * same content.
     */
    private void parse(JSONObject response) {
        Log.d("TAG", "response -> " + response.toString());
        try {
            JSONObject object = new JSONObject(response.toString());
            if (object.optString("code").equals("200")) {
                String body = object.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<HomeworkList>() {
                }.getType();
                HomeworkList homeworkList = gson.fromJson(body, type);
                if (homeworkList != null && homeworkList.getQuestionList() != null) {
                    mList.addAll(homeworkList.getQuestionList());
                }
            }
            ExerciseDxAdapter adapter = new ExerciseDxAdapter(ExercisePDActivity.this, mList);
            mPager.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the six short codes used by ExerciseFragment to display labels. Any other code is
     * returned unchanged, e.g. "xyz" gives "xyz".
     */
    private String getType(String questionType) {
        String result;
        if (questionType.equals("dx")) {
            result = "单选题";
        } else if (questionType.equals("dxs")) {
            result = "多选题";
        } else if (questionType.equals("tk")) {
            result = "填空题";
        } else if (questionType.equals("pd")) {
            result = "判断题";
        } else if (questionType.equals("yy")) {
            result = "应用题";
        } else if (questionType.equals("zw")) {
            result = "作文题";
        } else {
            result = questionType;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
        }
    }

    /**
     * Builds review pages over the list passed in, which is the activity's own mList. The view
     * fields are reassigned on each instantiateItem call, so they only point at the most recently
     * built page. Per-page behaviour relies on the final locals captured by the listener.
     */
    class ExerciseDxAdapter extends PagerAdapter {

        private Context mContext;
        private ArrayList<Homework> mList;

        private RadioGroup mRadioOption;
        private LinearLayout mLayout_answer;

        private TextView mScore;
        private TextView mContent;
        private RadioButton mRadioY;
        private RadioButton mRadioN;
        private TextView mRight_answer;
        private TextView mAnswer_analytical;
        private TextView page_text;

        public ExerciseDxAdapter(Context context, ArrayList<Homework> list) {
            mContext = context;
            mList = list;
        }

        /**
         * Removes the page view returned by instantiateItem, which also serves as its key in
         * isViewFromObject.
         */
        @Override
        public void destroyItem(View containView, int position, Object object) {
            ((ViewPager) containView).removeView((View) object);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // Inflated without a parent; addView at the end attaches it to the pager.
            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_exercise_pd, null);
            btn_next = (Button) view.findViewById(R.id.bt_pd_next);
            page_text = (TextView) view.findViewById(R.id.page_text);
            mContent = (TextView) view.findViewById(R.id.content);
            mScore = (TextView) view.findViewById(R.id.tv_score);
            mRadioOption = (RadioGroup) view.findViewById(R.id.radio_option);
            mRadioY = (RadioButton) view.findViewById(R.id.radio_y);
            mRadioN = (RadioButton) view.findViewById(R.id.radio_n);
            // Options are shown but cannot be selected, so the page is review-only. The answer
            // section is always made visible.
            mRadioY.setClickable(false);
            mRadioN.setClickable(false);
            mRight_answer = (TextView) view.findViewById(R.id.tv_right_answer);
            mAnswer_analytical = (TextView) view.findViewById(R.id.tv_answer_analytical);
            mLayout_answer = (LinearLayout) view.findViewById(R.id.layout_answer);
            mLayout_answer.setVisibility(View.VISIBLE);
            final Homework entity = mList.get(position);
            // Tagging the group with its question keeps that entity reachable from the view.
            mRadioOption.setTag(entity);
            if (!TextUtils.isEmpty(mMark)) {
                mScore.setText("分值：" + String.valueOf(entity.getScore()));
            }
            final String rightAnswer = entity.getRightAnswer();
            final String analytical = entity.getAnalytical();
            // A null or empty answer or analysis shows a placeholder. The analysis is HTML whose
            // images load through AsynImageGetter.
            if (TextUtils.isEmpty(rightAnswer))
                mRight_answer.setText("暂无");
            else
                mRight_answer.setText(rightAnswer);
            if (TextUtils.isEmpty(analytical))
                mAnswer_analytical.setText("暂无");
            else {
                mAnswer_analytical.setText(Html.fromHtml(analytical, new AsynImageGetter(mAnswer_analytical, analytical), null));
            }
            // The last page hides its next button. On other pages a click moves to position + 1,
            // e.g. index 2 of 5 pages goes to index 3.
            if (position == mList.size() - 1) {
                btn_next.setVisibility(View.GONE);
            }
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position + 1);
                }
            });
            mContent.setText(Html.fromHtml(entity.getContent(), new AsynImageGetter(mContent, entity.getContent()), null));
            List<QuestionItemList> questionItemLists = entity.getQuestionItemList();
            // Uses the first two items as options A and B, so a non-null item list must hold at
            // least two entries, or get() throws.
            if (questionItemLists != null) {
                mRadioY.setText("A." + questionItemLists.get(0).getContent());
                mRadioN.setText("B." + questionItemLists.get(1).getContent());
            }
            // The page label counts from one, e.g. position 0 of 8 questions reads as question 1
            // of 8.
            page_text.setText("第" + (position + 1) + "/" + mList.size() + "题");
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Each page view is its own key, so an identity comparison matches it.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means the adapter keeps no state to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }
}
