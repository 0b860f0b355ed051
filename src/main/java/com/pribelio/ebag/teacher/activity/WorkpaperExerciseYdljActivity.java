/*
 * Shows reading-comprehension questions on a LazyViewPager and, when the intent's homework_type is
 * 1, lets the teacher score them. The inner adapter builds each page, rendering the HTML content,
 * right answer and analysis. It adds one answer row per sub-question, using the question's own
 * count. Building a page stores its question in mQuestion and its score label in mTv_score, and
 * the scoring dialog reads both, so a score goes to the page built last. Scores gather in
 * mScoreList and are returned to the caller when the next button is pressed on the last page.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.util.AsynImageGetter;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.LazyViewPager;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.util.ArrayList;

/**
 * 阅读理解界面
 **/
public class WorkpaperExerciseYdljActivity extends Activity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private LazyViewPager mPager;
    private ArrayList<Question> mList;
    private Question mQuestion;
    private TextView mTvRelease;
    WorkpaperExerciseYdljAdapter mAdapter;
    /**
     * Collects one Score per accepted entry; scoring a question again appends another entry with
     * the same id rather than replacing the first one.
     */
    private ArrayList<Score> mScoreList = new ArrayList<>();
    /**
     * Set by the adapter in instantiateItem, so it points at the score label of the page built
     * last; scoreDialog writes each accepted score into it.
     */
    private TextView mTv_score;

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
        Intent intent = getIntent();
        title.setText("阅读理解");
        // Defaults to 0 when the extra is absent, which hides the scoring button.
        int homeworkType = getIntent().getIntExtra("homework_type", 0);
        if (homeworkType == 1) {
            //设置按钮文字
            mTvRelease.setText("打分");
            //显示打分按钮
            mTvRelease.setVisibility(View.VISIBLE);
            // The listener is registered only in scoring mode, so with the button hidden the
            // tv_release case in onClick cannot fire.
            mTvRelease.setOnClickListener(this);
        } else {
            //隐藏按钮
            mTvRelease.setVisibility(View.GONE);

        }

        Bundle bundle = intent.getExtras();

        // Requires extras with an ArrayList of Question under "list"; with no extras, getExtras
        // returns null and this line throws.
        mList = (ArrayList<Question>) bundle.get("list");
        mAdapter = new WorkpaperExerciseYdljAdapter(this, mList);
        mPager.setAdapter(mAdapter);
    }

    /**
     * Shows an input dialog titled with the prompt plus, when a question is set, its full mark on
     * a second line; parsing and range checks run in the confirm handler, and rejected input only
     * shows a toast and records nothing.
     */
    void scoreDialog(String title) {
        MaterialDialog alert;
        final View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout, null);
        final EditText edit = (EditText) view.findViewById(R.id.editText);
        String max = "";
        if (mQuestion != null) {
            max = "满分" + mQuestion.getScore() + "分";
        }
        // finalAlert is the final reference that the anonymous button handlers use to dismiss the
        // dialog.
        final MaterialDialog finalAlert = alert = new MaterialDialog(this)
                .setTitle(title + "\n" + max)//设置标题
                .setContentView(view);//设置内容
        // The positive slot is labelled cancel and only dismisses; the negative slot carries the
        // confirm action.
        alert.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so correcting a rejected score means
                // opening the dialog again.
                finalAlert.dismiss();
                String scoreStr = edit.getText().toString();
                // Empty input just closes the dialog without a toast or a record.
                if (!TextUtils.isEmpty(scoreStr)) {
                    int score;
                    try {
                        // Non-numeric text, or a number outside int range, throws
                        // NumberFormatException and ends with a toast.
                        score = Integer.valueOf(scoreStr);
                    } catch (NumberFormatException e) {
                        ToastUtils.showShort(WorkpaperExerciseYdljActivity.this, "请输入正确的分数");
                        return;
                    }
                    // Input outside 0–100 shows a toast. Input inside that range must also not
                    // exceed the question's full mark, otherwise a toast is shown. With a full mark
                    // of 10, input 12 and input 150 both show the toast.
                    if (score >= 0 && score <= 100) {
                        //判断对象是否为空
                        if (mQuestion != null) {
                            //判断分数是否有误
                            if (score >= 0 && score <= mQuestion.getScore()) {
                                // For an accepted score, say 8 with a full mark of 10, a Score
                                // with the question's id and 8 is appended, the question's mark is
                                // set to 8, and the current score label shows the new value.
                                Score sco = new Score();
                                sco.setId(mQuestion.getId());
                                sco.setScore(score);
                                mQuestion.setMark(score);
                                mScoreList.add(sco);
                                mTv_score.setText("分数" + score);
                            } else {
                                ToastUtils.showShort(WorkpaperExerciseYdljActivity.this, "请输入正确的分数");

                            }
                        } else {
                            ToastUtils.showShort(WorkpaperExerciseYdljActivity.this, "请输入正确的分数");
                        }
                    } else {
                        ToastUtils.showShort(WorkpaperExerciseYdljActivity.this, "请输入正确的分数");
                    }
                }

            }
        });
        alert.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.tv_release:
                scoreDialog("请给阅读理解打分");
                break;
        }

    }

    /**
     * Reassigns its view fields on every instantiateItem, so they refer only to the page built
     * last; each page also makes the answer layout visible.
     */
    class WorkpaperExerciseYdljAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<Question> mList;

        private LinearLayout mLayout_input_answer;
        private TextView page_text;
        private TextView mContent;
        private Button bt_tk_next;
        private TextView mRight_answer;
        private TextView mAnswer_analytical;
        private LinearLayout mLayout_answer;


        public WorkpaperExerciseYdljAdapter(Context context, ArrayList<Question> list) {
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
            // A null list yields zero pages.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_exercise_tk, null);
            mTv_score = (TextView) view.findViewById(R.id.tv_score);
            page_text = (TextView) view.findViewById(R.id.page_text);
            mContent = (TextView) view.findViewById(R.id.tv_content);
            bt_tk_next = (Button) view.findViewById(R.id.bt_tk_next);
            mLayout_input_answer = (LinearLayout) view.findViewById(R.id.layout_input_answer);
            mRight_answer = (TextView) view.findViewById(R.id.tv_right_answer);
            mAnswer_analytical = (TextView) view.findViewById(R.id.tv_answer_analytical);
            mLayout_answer = (LinearLayout) view.findViewById(R.id.layout_answer);


            mLayout_answer.setVisibility(View.VISIBLE);

            if (position == mList.size() - 1) {
                bt_tk_next.setText("返回");
            }
            //获取当前对象
            mQuestion = mList.get(position);
            bt_tk_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the last page, the collected scores go back to the caller under
                    // "score_list" with result code 0x104 before the activity finishes.
                    if (position == mList.size() - 1) {
                        //返回打分结果
                        Intent intent = new Intent();
                        intent.putExtra("score_list", mScoreList);
                        setResult(0x104, intent);
                        finish();
                    }
                    // For any other page this advances by one; on the last page it runs after
                    // finish has already been requested.
                    mPager.setCurrentItem(position + 1);
                }
            });


            // The right answer is rendered as HTML with images here, whereas the fill-in screen
            // shows it as plain text.
            if (!TextUtils.isEmpty(mQuestion.getRightAnswer())) {
                mRight_answer.setText(Html.fromHtml(mQuestion.getRightAnswer(), new AsynImageGetter(mRight_answer, mQuestion.getRightAnswer()), null));
            } else {
                mRight_answer.setText("暂无");
            }
            String answerAnalytical = mQuestion.getAnalytical();
            if (!TextUtils.isEmpty(answerAnalytical)) {
                mAnswer_analytical.setText(Html.fromHtml(answerAnalytical, new AsynImageGetter(mAnswer_analytical, answerAnalytical), null));
            } else {
                mAnswer_analytical.setText("暂无");
            }
            //获取题目内容
            String content = mQuestion.getContent();
            String answer = mQuestion.getStudentAnswer();
            String[] answers = null;

            // Student answers are split on commas, one part per sub-question in order.
            if (!TextUtils.isEmpty(answer))
                answers = answer.split(",");
            //对题目进行遍历
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.layout_y_15);

            //获取总题数量
            int count = mQuestion.getCount();

            for (int i = 0; i < count; i++) {
                View inflate = View.inflate(mContext, R.layout.item_ydlj_answer, null);
                TextView tv_number_tk = (TextView) inflate.findViewById(R.id.tv_number_tk);
                tv_number_tk.setText("" + (i + 1));
                // Rows stay editable here: with answers "A,C" and a count of 3, they show A, C and
                // an empty field.
                if (null != answers && answers.length > 0) {
                    ((EditText) inflate.findViewById(R.id.edit_answer)).setText(i < answers.length ? answers[i] : "");
                }
                inflate.setLayoutParams(params);
                mLayout_input_answer.addView(inflate);
            }

            if (!TextUtils.isEmpty(content)) {
                mContent.setText(Html.fromHtml(content, new AsynImageGetter(mContent, content), null));
            }

            // The label reads, for example, 第2/5题 for position 1 of 5 questions.
            page_text.setText("第" + (position + 1) + "/" + mList.size() + "题");

            ((LazyViewPager) container).addView(view, 0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so pages are rebuilt from mList.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

}
