/*
 * Shows a read-only review of fill-in-the-blank questions, one per page of a ViewPager. The
 * activity takes the question list from the "list" intent extra and hands it to the inner adapter.
 * For each page, the adapter renders the score, the HTML content, the right answer and the
 * analysis. It also counts the "___" blanks in the content and adds one numbered answer row per
 * blank, filled from the student's comma-separated answer. The blank counter is an adapter field
 * that instantiateItem fills and then resets to zero, so each page starts counting from zero.
 */
package com.pribelio.ebag.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.util.AsynImageGetter;

import java.util.ArrayList;

/**
 * 填空题详情界面
 **/
public class WorkpaperExerciseTkActivity extends Activity implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private ViewPager mPager;
    private ArrayList<Question> mList;
    /**
     * Overwritten by every instantiateItem call, so it holds the question of the page built last,
     * which need not be the page on screen.
     */
    private Question mQuestion;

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
        title.setText("填空题");
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras holding an ArrayList of Question under "list"; with no
        // extras, getExtras returns null and this call throws a NullPointerException.
        mList = (ArrayList<Question>) bundle.get("list");
        WorkpaperExerciseTkAdapter adapter = new WorkpaperExerciseTkAdapter(this, mList);
        mPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Builds each page from scratch in instantiateItem; the view fields below are reassigned for
     * every page, so after a call they point only into the page built most recently.
     */
    class WorkpaperExerciseTkAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<Question> mList;
        private LinearLayout mLayout_input_answer;
        private TextView mTv_score;
        private TextView page_text;
        private TextView mTvContent;
        private Button bt_dx_next;
        private TextView mTvRightAnswer;
        private TextView mTvAnalytical;
        //记录"___"的个数
        private int count;

        //递归实现___的个数的统计
        private void countStr(String str, String key) {
            // Each match adds one and recurses on the text after that match, so matches never
            // overlap: "a ___ b ___" gives 2, and six underscores in a row also give 2; the total
            // accumulates in count until the caller resets it.
            if (str.indexOf(key) != -1) {
                count++;
                String substring = str.substring(str.indexOf(key) + key.length());
                countStr(substring, key);
            }
        }

        public WorkpaperExerciseTkAdapter(Context context, ArrayList<Question> list) {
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

        @Override
        public Object instantiateItem(View container, final int position) {

            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_exercise_tk, null);
            mTv_score = (TextView) view.findViewById(R.id.tv_score);
            page_text = (TextView) view.findViewById(R.id.page_text);
            mTvContent = (TextView) view.findViewById(R.id.tv_content);
            bt_dx_next = (Button) view.findViewById(R.id.bt_tk_next);
            mTvRightAnswer = (TextView) view.findViewById(R.id.tv_right_answer);
            mTvAnalytical = (TextView) view.findViewById(R.id.tv_answer_analytical);
            mLayout_input_answer = (LinearLayout) view.findViewById(R.id.layout_input_answer);
            //获取当前对象
            mQuestion = mList.get(position);
            //获取分数
            int score = mQuestion.getStudentScore();
            mTv_score.setText("分数:" + score);
            //获取题目内容
            String content = mQuestion.getContent();
            //统计空的个数
            if (content != null) {
                // Only adds to count; instantiateItem sets it back to zero after the answer rows
                // are built.
                countStr(content, "___");
            }
            if (!TextUtils.isEmpty(content)) {
                mTvContent.setText(Html.fromHtml(content, new AsynImageGetter(mTvContent, content), null));
            }
            String rightAnswer = mQuestion.getRightAnswer();
            if (!TextUtils.isEmpty(rightAnswer)) {
                mTvRightAnswer.setVisibility(View.VISIBLE);
                mTvRightAnswer.setText(rightAnswer);
            } else {
                // Both branches make the view visible; an empty right answer shows the placeholder
                // text instead.
                mTvRightAnswer.setVisibility(View.VISIBLE);
                mTvRightAnswer.setText("暂无");
            }

            String answerAnalytical = mQuestion.getAnalytical();
            if (!TextUtils.isEmpty(answerAnalytical)) {
                mTvAnalytical.setVisibility(View.VISIBLE);
                mTvAnalytical.setText(Html.fromHtml(answerAnalytical, new AsynImageGetter(mTvAnalytical, answerAnalytical), null));
            } else {
                mTvAnalytical.setVisibility(View.VISIBLE);
                mTvAnalytical.setText("暂无");
            }


            // On the last page the next button becomes a back button; its click handler checks the
            // same condition and finishes instead of paging.
            if (position == mList.size() - 1) {
                bt_dx_next.setText("返回");
            }

            bt_dx_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == mList.size() - 1) {
                        finish();
                    } else {
                        // position is the final parameter captured for this page, so each page's
                        // button advances from its own index.
                        mPager.setCurrentItem(position + 1);
                    }
                }
            });

            String studentAnswer = mQuestion.getStudentAnswer();

            String[] answers = null;
            if (!TextUtils.isEmpty(studentAnswer)) {
                // Answers are split on commas in blank order, so "x,y" puts x in blank 1 and y in
                // blank 2.
                answers = studentAnswer.split(",");
            }


            //为每个空添加答案行
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.layout_y_15);
            // One row per counted blank: with 3 blanks and answers "x,y", the rows read x, y and
            // empty; edit fields are disabled only when an answer string exists, otherwise they
            // stay empty and editable.
            for (int i = 0; i < count; i++) {
                View inflate = View.inflate(mContext, R.layout.item_tk_answer, null);
                TextView tv_number_tk = (TextView) inflate.findViewById(R.id.tv_number_tk);
                tv_number_tk.setText("" + (i + 1));

                if (answers != null && answers.length > 0) {
                    ((EditText) inflate.findViewById(R.id.edit_answer)).setText(i < answers.length ? answers[i] : "");
                    inflate.findViewById(R.id.edit_answer).setEnabled(false);
                }
                // The same params object is shared by every row, so each row gets the same top
                // margin.
                inflate.setLayoutParams(params);
                mLayout_input_answer.addView(inflate);
            }

            //字段归零
            count = 0;

            // One-based page label, for example 2/5 for position 1 of 5 questions.
            page_text.setText((position + 1) + "/" + mList.size());

            ((ViewPager) container).addView(view, 0);

            // The returned view is the key object that isViewFromObject compares against.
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
            // No state is saved, so restoreState has nothing to restore and pages are rebuilt from
            // the list.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }
}
