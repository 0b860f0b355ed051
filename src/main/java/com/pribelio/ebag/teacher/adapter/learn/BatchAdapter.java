/*
 * Pages through a list of questions for batch marking, one page per question plus a final summary
 * page, so getCount is the question count plus one. instantiateItem inflates a page. For a
 * question it shows the requirements, the HTML content and that question's student answers, taken
 * from the answer map by question id. For the summary page it folds every question's answers into
 * one StudentAnswer per student, held in mScoreMap across rebuilds, and writes that list back into
 * the shared map under the key "last". destroyItem drops the page and stops the player held
 * statically by BatchCorrectActivity.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.BatchCorrectActivity;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.StudentAnswer;
import com.pribelio.ebag.teacher.util.AsynImageGetter;
import com.pribelio.ebag.teacher.util.ListViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BatchAdapter extends PagerAdapter {

    private Context mContext;
    private List<Question> mQuestionList;
    /**
     * Answers per question, keyed by the question id as a string; the summary page adds its own
     * entry under "last", so the caller's map is changed.
     */
    private Map<String, List<StudentAnswer>> mAnswerMap;
    /**
     * One aggregated StudentAnswer per student id for the summary page; it is kept between
     * rebuilds, so a returning student's entry is updated rather than recreated.
     */
    private Map<Integer, StudentAnswer> mScoreMap = new HashMap<>();

    /**
     * Stores the given list and map as they are; both must be non-null for getCount and
     * instantiateItem.
     */
    public BatchAdapter(Activity context, List<Question> questionList, Map<String, List<StudentAnswer>> answerMap) {
        mContext = context;
        mQuestionList = questionList;
        mAnswerMap = answerMap;
    }

    /**
     * Sets only the context; getCount and instantiateItem read mQuestionList and mAnswerMap, which
     * this constructor leaves null.
     */
    public BatchAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The extra page is the summary page, at the index equal to the question count; with three
        // questions, positions 0 to 2 are questions and 3 is the summary.
        return mQuestionList.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's View itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        String questionType = null;
        // The summary page has no question, so its type stays null and it falls through to the
        // default layout.
        if (position != getCount() - 1) {
            questionType = mQuestionList.get(position).getQuestionType();
        }
        // Questions of type ld, sx, mx or tx get item_batch_view_1; all other types and the
        // summary page get item_batch_view.
        if ("ld".equals(questionType) || "sx".equals(questionType) || "mx".equals(questionType) || "tx".equals(questionType)) {
            view = View.inflate(mContext, R.layout.item_batch_view_1, null);
        } else {
            view = View.inflate(mContext, R.layout.item_batch_view, null);
        }
        TextView writeReviewsText = (TextView) view.findViewById(R.id.tv_write_reviews);
        LinearLayout claimLayout = (LinearLayout) view.findViewById(R.id.layout_claim);
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
        TextView claimText = (TextView) view.findViewById(R.id.tv_topic_claim);
        TextView contentText = (TextView) view.findViewById(R.id.tv_topic_content);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        if (position == mQuestionList.size()) {
            // last page: collect each student's scores over all questions
            // mx totals are summed below, so they start again from zero on each rebuild.
            for (StudentAnswer submit : mScoreMap.values()) {
                submit.setMxScore(0);
            }
            Set<String> keys = mAnswerMap.keySet();
            for (String key : keys) {
                // Skips the summary list written on an earlier rebuild, so its entries are not
                // counted again as answers.
                if (key.equals("last")) continue;
                List<StudentAnswer> answerList = mAnswerMap.get(key);
                for (StudentAnswer answer : answerList) {
                    int studentId = answer.getStudentId();
                    String type = answer.getQuestionType();
                    int score = answer.getScore();
                    // An existing entry is updated in place. Except for mx, each setter replaces
                    // the stored score, so when a student has several answers in one group, the
                    // one met last in key order remains. Example: mx answers of 3 and 4 give an mx
                    // score of 7, while dx answers of 2 then 5 leave an lx score of 5.
                    if (mScoreMap.containsKey(studentId)) {
                        StudentAnswer submit = mScoreMap.get(studentId);
                        // Types dx, dxs, tk, pd and yd all go into the single lx score.
                        if ("dx".equals(type) || "dxs".equals(type) || "tk".equals(type) || "pd".equals(type) || "yd".equals(type)) {
                            submit.setLxScore(score);
                        } else if ("ld".equals(type)) {
                            submit.setLdScore(score);
                        } else if ("tx".equals(type)) {
                            int txScore = submit.getTxScore();
                            submit.setTxScore(score);
                        } else if ("mx".equals(type)) {
                            int mxScore = submit.getMxScore();
                            mxScore += (score);
                            submit.setMxScore(mxScore);
                        } else if ("sx".equals(type)) {
                            submit.setSxScore(score);
                        } else if ("zw".equals(type)) {
                            submit.setZwScore(score);
                        }
                    } else {
                        // First answer seen for this student: copies the identity fields from that
                        // answer and seeds the score for its type.
                        StudentAnswer submit = new StudentAnswer();
                        submit.setStudentId(studentId);
                        submit.setNickname(answer.getNickname());
                        submit.setHeadUrl(answer.getHeadUrl());
                        submit.setStudentExamPaperId(answer.getStudentExamPaperId());
                        submit.setId(answer.getId());
                        if ("dx".equals(type) || "dxs".equals(type) || "tk".equals(type) || "pd".equals(type) || "yd".equals(type)) {
                            submit.setLxScore(score);
                        } else if ("ld".equals(type)) {
                            submit.setLdScore(score);
                        } else if ("tx".equals(type)) {
                            submit.setTxScore(score);
                        } else if ("mx".equals(type)) {
                            submit.setMxScore(score);
                        } else if ("sx".equals(type)) {
                            submit.setSxScore(score);
                        } else if ("zw".equals(type)) {
                            submit.setZwScore(score);
                        }
                        mScoreMap.put(studentId, submit);
                    }
                }
            }
            // A new list is built on each rebuild, and its order follows the key iteration of
            // mScoreMap.
            List<StudentAnswer> lastAnswers = new ArrayList<>();
            Set<Integer> sets = mScoreMap.keySet();
            for (int studentId : sets) {
                StudentAnswer studentAnswer = mScoreMap.get(studentId);
                lastAnswers.add(studentAnswer);
            }
            // Stored under "last" so the caller can read the summary from the same map; the skip
            // above keeps it out of the next aggregation.
            mAnswerMap.put("last", lastAnswers);
            if (position != mQuestionList.size()) {
                listView.setAdapter(new BatchAnswerAdapter(mContext, lastAnswers, true, mQuestionList.get(position).getRightAnswer()));
            } else {
                // The summary page passes true and an empty right answer to the answer list
                // adapter.
                listView.setAdapter(new BatchAnswerAdapter(mContext, lastAnswers, true, ""));
            }
            claimLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            writeReviewsText.setVisibility(View.VISIBLE);
        } else {
            Question question = mQuestionList.get(position);
            // Answers are looked up by the question id converted to a string, matching the map's
            // keys.
            List<StudentAnswer> answerList = mAnswerMap.get("" + question.getId());
            listView.setAdapter(new BatchAnswerAdapter(mContext, answerList, false, question.getRightAnswer()));
            claimLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            writeReviewsText.setVisibility(View.GONE);
            String content = question.getContent();
            String requirements = question.getRequirements();
            String mainPoint = question.getMainPoint();
            // mainPoint is written to claimText first, but requirements replace it when present,
            // and the whole claim block is hidden when requirements are empty.
            if (!TextUtils.isEmpty(mainPoint)) {
                claimText.setText(mainPoint);
            }
            if (TextUtils.isEmpty(requirements)) {
                claimLayout.setVisibility(View.GONE);
            } else {
                claimLayout.setVisibility(View.VISIBLE);
                claimText.setText(requirements);
            }
            if (!TextUtils.isEmpty(content)) {
                // Content is parsed as HTML, with AsynImageGetter handling embedded images for
                // contentText.
                contentText.setText(Html.fromHtml(content, new AsynImageGetter(contentText, content), null));
            }
        }
        container.addView(view);
        // Called only after the page is added to the container and the list adapter is set.
        ListViewUtils.setListViewHeight(listView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The media player is a static field of BatchCorrectActivity shared by all pages, so
        // removing any page stops and releases it and clears the reference, whichever page started
        // it.
        if (BatchCorrectActivity.mPlayer != null) {
            BatchCorrectActivity.mPlayer.stop();
            BatchCorrectActivity.mPlayer.release();
            BatchCorrectActivity.mPlayer = null;
        }

    }
}
