/*
 * Shows a read-only pager of application-type questions and, when the intent's homework_type is 1,
 * lets the teacher score a question through a dialog. Each page shows the question content, the
 * student's answer, the right answer and the analysis. initView reads the question list and a
 * stored-score list from the intent extras and hands the questions to the inner adapter. While
 * building each page, the adapter reassigns the shared mQuestion and mTv_score, so scoreDialog
 * scores and labels whichever page the pager built most recently. Given scores accumulate in
 * mScoreList, which the last page's button returns to the caller with result code 260.
 */
package com.pribelio.ebag.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.util.AsynImageGetter;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.LazyViewPager;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.util.ArrayList;

public class WorkpaperExerciseYyActivity extends NoSwipeBaseActivity implements View.OnClickListener {

    private LazyViewPager mPager;
    private TextView mTvRelease;
    private String TAG = this.getClass().getSimpleName();

    // 数据集合
    private WorkpaperExerciseYyAdapter mAdapter;
    private ArrayList<Question> mList;
    private Question mQuestion;
    private TextView mTv_score;
    /**
     * Scores given on this screen, one entry appended per accepted dialog input; scoring the same
     * question twice leaves two entries with the same id.
     */
    private ArrayList<Score> mScoreList = new ArrayList<>();
    private ArrayList<Score> scoreList = new ArrayList<>();//作业中保存的分数
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_yy);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_text).setOnClickListener(this);
        mPager = (LazyViewPager) findViewById(R.id.contentPager);
        TextView title = (TextView) findViewById(R.id.title_text);
        mTvRelease = (TextView) findViewById(R.id.tv_release);

        title.setText("应用题");
        // getExtras() must be non-null here or the call on it throws; the list read here is the
        // same list object the adapter later pages through.
        mList = (ArrayList<Question>) getIntent().getExtras().get("list");
        scoreList = (ArrayList<Score>) getIntent().getExtras().get("score_list");

        // Only homework_type 1 shows the scoring button; any other value, or a missing extra
        // (default 0), hides it.
        if (getIntent().getIntExtra("homework_type", 0) == 1) {
            mTvRelease.setText("打分");
            mTvRelease.setVisibility(View.VISIBLE);
            mTvRelease.setOnClickListener(this);
        } else {
            mTvRelease.setVisibility(View.GONE);
        }

        mAdapter = new WorkpaperExerciseYyAdapter(this, mList);
        mPager.setAdapter(mAdapter);

        // Seeds mQuestion with the first question so the dialog can show a full mark; with an
        // empty list it stays null and the dialog title carries no full mark.
        if (mAdapter.getCount() > 0) {
            mQuestion = mAdapter.getItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;

            case R.id.tv_release:
                scoreDialog("请给应用题打分");
                break;

            default:
                break;
        }
    }

    /**
     * Opens a dialog with a numeric field, titled with the current question's full mark. On
     * confirm the text must parse and lie both in 0..100 and in 0..mQuestion.getScore(). For a
     * full mark of 10, input 12 passes the first range but fails the second and only shows the
     * toast. An accepted score becomes the question's mark, is appended to mScoreList and is shown
     * in mTv_score.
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

        // The button labelled cancel is set through setPositiveButton and only closes; the confirm
        // logic sits on the negative button.
        alert.setPositiveButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                String scoreStr = edit.getText().toString();
                // Empty input just closes the dialog without a toast.
                if (!TextUtils.isEmpty(scoreStr)) {
                    // Non-numeric or out-of-int-range text, such as "-" or "99999999999", is
                    // rejected with a toast.
                    int score;
                    try {
                        score = Integer.valueOf(scoreStr);
                    } catch (NumberFormatException e) {
                        ToastUtils.showShort(WorkpaperExerciseYyActivity.this, "请输入正确的分数");
                        return;
                    }
                    if (score >= 0 && score <= 100) {
                        if (mQuestion != null) {
                            if (score >= 0 && score <= mQuestion.getScore()) {
                                Score sco = new Score();
                                sco.setId(mQuestion.getId());
                                sco.setScore(score);
                                mQuestion.setMark(score);
                                mScoreList.add(sco);

                                // mTv_score is the score view of the page most recently built in
                                // instantiateItem, not necessarily the page on screen.
                                mTv_score.setText("分数" + score);
                            } else {
                                ToastUtils.showShort(WorkpaperExerciseYyActivity.this, "请输入正确的分数");
                            }

                        } else {
                            ToastUtils.showShort(WorkpaperExerciseYyActivity.this, "请输入正确的分数");
                        }
                    } else {
                        ToastUtils.showShort(WorkpaperExerciseYyActivity.this, "请输入正确的分数");
                    }
                }
            }
        });
        alert.show();
    }

    /**
     * Builds one page per question; its view fields are reassigned on every instantiateItem, so
     * they only ever refer to the latest page built.
     */
    class WorkpaperExerciseYyAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<Question> mList;

        private TextView mTvContent, mTvRightAnswer, mTvAnalytical;
        private EditText mTvAnswer;
        private Button btn_next;
        private TextView page_text;

        public WorkpaperExerciseYyAdapter(Context context, ArrayList<Question> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((LazyViewPager) container).removeView((View) object);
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
        public Object instantiateItem(View container, final int position) {
            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_exercise_yy, null);
            mTv_score = (TextView) view.findViewById(R.id.tv_score);
            page_text = (TextView) view.findViewById(R.id.page_text);
            mTvContent = (TextView) view.findViewById(R.id.yy_content);
            mTvAnswer = (EditText) view.findViewById(R.id.yy_answer);
            btn_next = (Button) view.findViewById(R.id.btn_yy_next);
            mTvRightAnswer = (TextView) view.findViewById(R.id.tv_right_answer);
            mTvAnalytical = (TextView) view.findViewById(R.id.tv_answer_analytical);

            // Assigning the activity-level mQuestion here is what makes the score dialog target
            // the page just built.
            mQuestion = mList.get(position);
            String content = mQuestion.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Content is rendered as HTML, with AsynImageGetter supplying the images for its
                // img tags.
                mTvContent.setText(Html.fromHtml(content, new AsynImageGetter(mTvContent, content), null));
            }
            // The answer box only displays the student's answer and cannot be edited.
            mTvAnswer.setEnabled(false);
            String rightAnswer = mQuestion.getRightAnswer();
            if (!TextUtils.isEmpty(rightAnswer)) {
                mTvRightAnswer.setVisibility(View.VISIBLE);
                mTvRightAnswer.setText(rightAnswer);
            } else {
                // The right-answer and analysis views are shown in both branches; "暂无" fills in
                // when the field is empty.
                mTvRightAnswer.setVisibility(View.VISIBLE);
                mTvRightAnswer.setText("暂无");
            }
            String analytical = mQuestion.getAnalytical();
            if (!TextUtils.isEmpty(analytical)) {
                mTvAnalytical.setVisibility(View.VISIBLE);
                mTvAnalytical.setText(Html.fromHtml(analytical, new AsynImageGetter(mTvAnalytical, analytical), null));
            } else {
                mTvAnalytical.setVisibility(View.VISIBLE);
                mTvAnalytical.setText("暂无");
            }

            // Only the last page's button is relabelled to save; the others keep the layout's
            // label.
            if (position == mList.size() - 1) {
                btn_next.setText("保存");
            }

            // position is final so each page's listener keeps its own index. On the last page the
            // listener returns mScoreList under score_list with result code 260 and finishes.
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (position == mList.size() - 1) {
                        // 最后一题：返回分数列表
                        Intent intent = new Intent();
                        intent.putExtra("score_list", mScoreList);
                        setResult(260, intent);
                        finish();
                    }
                    // 进入下一题
                    mPager.setCurrentItem(position + 1);
                }
            });

            String studAnswer = mQuestion.getStudentAnswer();
            // The student's answer is rendered as HTML into the disabled box.
            mTvAnswer.setText(Html.fromHtml(studAnswer));

            // The page label is 1-based: the third of five questions shows 3/5.
            page_text.setText((position + 1) + "/" + mList.size());

            ((LazyViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object returned by instantiateItem is the inflated view itself, so an
            // identity check is enough.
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
