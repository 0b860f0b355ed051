/*
 * Shows a pager of composition questions with each topic and student text, and lets the teacher
 * score the current question from the title-bar button when homework_type is 1. initView reads the
 * questions and previously stored scores from the intent extras. A page-change listener keeps
 * mQuestion on the selected page and refreshes the button label from, in order, scores given here,
 * stored scores, then the question's mark. scoreDialog checks a score against the question's full
 * mark and records it in mScoreList. On the last page, or with a one-question list, it returns the
 * scores with result code 260 and finishes.
 */
package com.pribelio.ebag.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.LineEditText;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.util.ArrayList;

public class WorkpaperExerciseZwActivity extends NoSwipeBaseActivity implements View.OnClickListener {

    private ViewPager mPager;
    private TextView mTvRelease;
    private String TAG = this.getClass().getSimpleName();

    // 数据集合
    private WorkpaperExerciseZwAdapter mAdapter;
    private ArrayList<Question> mList;
    private Question mQuestion;
    /**
     * Scores given on this screen. Each accepted input is appended, so a question scored twice has
     * two entries, and onPageSelected uses the later one.
     */
    private ArrayList<Score> mScoreList = new ArrayList<>();
    /**
     * Stored scores from the launching intent, used only to label the button; null when the extra
     * is absent, which every use checks.
     */
    private ArrayList<Score> scoreList = new ArrayList<>();//作业中保存的分数
    /**
     * Set only in onPageSelected. scoreDialog also checks for a one-question list, where no page
     * change ever happens.
     */
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_dx);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_text).setOnClickListener(this);
        mPager = (ViewPager) findViewById(R.id.contentPager);
        TextView title = (TextView) findViewById(R.id.title_text);
        mTvRelease = (TextView) findViewById(R.id.tv_release);

        title.setText("作文题");
        // Made visible and clickable here, then settled just below by homework_type.
        mTvRelease.setVisibility(View.VISIBLE);
        mTvRelease.setOnClickListener(this);

        mList = (ArrayList<Question>) getIntent().getExtras().get("list");
        scoreList = (ArrayList<Score>) getIntent().getExtras().get("score_list");

        // Only homework_type 1 keeps the scoring button; any other value, or a missing extra
        // (default 0), hides it.
        if (getIntent().getIntExtra("homework_type", 0) == 1) {
            mTvRelease.setText("打分");
            mTvRelease.setVisibility(View.VISIBLE);
            mTvRelease.setOnClickListener(this);
        } else {
            mTvRelease.setVisibility(View.GONE);
        }

        mAdapter = new WorkpaperExerciseZwAdapter(this, mList);
        mPager.setAdapter(mAdapter);

        // mQuestion starts at the first question; the page-change listener replaces it on every
        // selection.
        if (mAdapter.getCount() > 0) {
            mQuestion = mAdapter.getItem(0);
        }

        // Labels the button for the first question. Each stored entry overwrites the label: a
        // non-matching id or a zero score writes 打分, and only a matching nonzero score writes the
        // number, sets the mark and stops the loop. For entries {id 5, 8} and {id 7, 3} with
        // question id 7, the label goes 打分 and then 3.
        if (scoreList != null && scoreList.size() > 0) {
            for (int i = 0; i < scoreList.size(); i++) {
                Score score = scoreList.get(i);
                int id = mQuestion.getId();

                if (id == score.getId()) {
                    int scores = score.getScore();
                    if (scores == 0) {
                        mTvRelease.setText("打分");
                    } else {
                        mTvRelease.setText(scores + "");
                        mQuestion.setMark(scores);
                        break;
                    }
                } else {
                    mTvRelease.setText("打分");
                }
            }

        } else {
            mTvRelease.setText("打分");
        }

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Recomputed on every page change. A score given on this screen comes first; then
                // stored scores, then the question's mark.
                mQuestion = mAdapter.getItem(position);
                Score given = null;
                // The loop does not stop at the first match, so the latest score given for this
                // question is the one shown.
                for (Score s : mScoreList) {
                    if (s.getId() == mQuestion.getId()) {
                        given = s;
                    }
                }
                if (given != null) {
                    mTvRelease.setText(given.getScore() + "");
                } else if (scoreList != null && scoreList.size() > 0) {
                    for (int i = 0; i < scoreList.size(); i++) {
                        Score score = scoreList.get(i);
                        int id = mQuestion.getId();

                        if (id == score.getId()) {
                            int scores = score.getScore();
                            if (scores == 0) {
                                mTvRelease.setText("打分");
                            } else {
                                mTvRelease.setText(scores + "");
                                mQuestion.setMark(scores);
                                break;
                            }
                        } else {
                            mTvRelease.setText("打分");
                        }
                    }
                } else if (mQuestion.getMark() > 0) {
                    mTvRelease.setText(mQuestion.getMark() + "");
                } else {
                    mTvRelease.setText("打分");
                }

                // 判断是否到最后一页
                if (position + 1 == mList.size()) {
                    isFinish = true;
                } else {
                    isFinish = false;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;

            case R.id.tv_release:
                scoreDialog("请给作文题打分");
                break;

            default:
                break;
        }
    }

    /**
     * Scores mQuestion, which is the last selected page, or the first question before any page
     * change.
     */
    void scoreDialog(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout, null);
        final EditText edit = (EditText) view.findViewById(R.id.editText);

        String message = "";
        if (mQuestion != null) {
            message = "满分" + mQuestion.getScore() + "分";
        }
        final MaterialDialog alert = new MaterialDialog(this)
                .setTitle(title + "\n" + message)
                .setContentView(view);

        alert.setPositiveButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input just closes the dialog; non-numeric text shows the toast.
                alert.dismiss();

                String scoreStr = edit.getText().toString();
                if (!TextUtils.isEmpty(scoreStr)) {
                    int score;
                    try {
                        score = Integer.valueOf(scoreStr);
                    } catch (NumberFormatException e) {
                        ToastUtils.showShort(WorkpaperExerciseZwActivity.this, "请输入正确的分数");
                        return;
                    }

                    // Accepts 0 up to the full mark inclusive. With a full mark of 20, input 25
                    // shows the toast and records nothing.
                    if (mQuestion != null) {
                        if (score >= 0 && score <= mQuestion.getScore()) {
                            Score sco = new Score();
                            sco.setId(mQuestion.getId());
                            sco.setScore(score);
                            mQuestion.setMark(score);
                            mScoreList.add(sco);

                            // The label shows the new number, and onPageSelected shows it again on
                            // return to this page because mScoreList is checked first.
                            mTvRelease.setText(score + "");
                            // The screen closes only after scoring the last page or the sole
                            // question; on other pages the teacher stays to move on. The result
                            // carries the whole list plus this latest Score.
                            if (isFinish || mList.size() == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("score_list", mScoreList);
                                intent.putExtra("score", sco);
                                setResult(260, intent);
                                finish();
                            }
                        } else {
                            ToastUtils.showShort(WorkpaperExerciseZwActivity.this, "请输入正确的分数");
                        }

                    } else {
                        // With no current question (an empty list), confirming returns
                        // problems_score -1 with the same result code and closes.
                        Intent intent = new Intent();
                        intent.putExtra("problems_score", -1);
                        setResult(260, intent);
                        finish();
                    }
                }
            }
        });
        alert.show();
    }

    /**
     * Builds one page per question from the shared list. It leaves mQuestion to the page-change
     * listener, and its view fields always point at the latest page built.
     */
    class WorkpaperExerciseZwAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<Question> mList;

        private TextView mTvTopic;
        private LineEditText mTvAnswer;
        private Question question;

        public WorkpaperExerciseZwAdapter(Context context, ArrayList<Question> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        public Question getItem(int position) {
            return mList.get(position);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_exercise_zw, null);
            mTvTopic = (TextView) view.findViewById(R.id.tv_zw_topic);
            mTvAnswer = (LineEditText) view.findViewById(R.id.et_zw_content);

            question = mList.get(position);
            // The topic comes from getRequirements. An empty topic or answer leaves the layout's
            // own text in place.
            String topic = question.getRequirements();
            if (!TextUtils.isEmpty(topic)) {
                mTvTopic.setText(topic);
            }

            String answer1 = question.getStudentAnswer();
            if (!TextUtils.isEmpty(answer1)) {
                // The student's text is rendered as HTML into the lined edit view.
                mTvAnswer.setText(Html.fromHtml(answer1));
            }

            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object is the inflated view itself, so an identity check is enough.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, which is why restoreState has nothing to do.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

}
