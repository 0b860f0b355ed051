/*
 * Shows a read-only review of multiple-choice exercises, one question per pager page, taken from
 * the "list" extra of the launching Intent. onCreate inflates the shared pager layout. initView
 * then reads the list, wires the back link and hands the list to the inner adapter. The adapter
 * builds each page on demand from the Question at that position: score, HTML stem, right answer,
 * analysis, up to four option labels, and the student's comma-separated picks ticked on disabled
 * checkboxes. The per-page button advances the pager. On the last page it reads "返回" and finishes
 * the activity.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.QuestionItem;
import com.pribelio.ebag.teacher.util.AsynImageGetter;

import java.util.ArrayList;
import java.util.List;

/**
 *多选题homework习题页面
 */

public class WorkpaperExerciseDXSActivity extends Activity implements
        View.OnClickListener {

    private ViewPager mPager;

    /**
     * Holds the questions in pager order, so a page's index in the pager is its index here.
     */
    private ArrayList<Question> mList;// 数据源


    /**
     * onCreat
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise_dx);
        initView();
    }
    /**
     * 点击事件
     */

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
     * 初始化 view
     */
    protected void initView() {
        // Precondition: the Intent must carry extras whose "list" key holds an ArrayList of
        // Question. The cast is unchecked, so a wrong element type only fails when an element is
        // read. An empty list yields a pager with no pages.
        mList = (ArrayList<Question>) getIntent().getExtras().get("list");


        findViewById(R.id.back_text).setOnClickListener(this);


        mPager = (ViewPager) findViewById(R.id.contentPager);

        ((TextView) findViewById(R.id.title_text)).setText("多选题");
        // The adapter gets a reference to this same list, so getCount and page numbering follow
        // it.
        WorkpaperExerciseDxsAdapter adapter = new WorkpaperExerciseDxsAdapter(
                this, mList);
        mPager.setAdapter(adapter);

    }


    /*题目的adapter*/
    class WorkpaperExerciseDxsAdapter extends PagerAdapter {

        /**
         * These page fields are overwritten on every instantiateItem call. After the pager builds
         * neighbouring pages, they point at the most recently built page, not the visible one, so
         * per-page behaviour must rely on values captured in that call.
         */
        private Question mQuestion;
        private Button bt_dx_next;
        private TextView mTv_score;
        private TextView mContent;
        private TextView mTvRightAnswer;
        private TextView mTvAnalytical;
        private TextView page_text;

        /**
         * Four slots, index 0 to 3 for options A to D, so no more than four options can be shown.
         */
        private CheckBox[] checkBox;

        private Context mContext;

        private ArrayList<Question> mList;

        public WorkpaperExerciseDxsAdapter(Context context, ArrayList<Question> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * Builds the page for position and adds it to the container. It returns the view itself as
         * the page key, which isViewFromObject compares by identity.
         */
        public Object instantiateItem(View container, final int position) {
            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_exercise_dxs, null);
            LinearLayout layout_check = (LinearLayout) view.findViewById(R.id.layout_check);
            mTv_score = (TextView) view.findViewById(R.id.tv_score);

            bt_dx_next = (Button) view.findViewById(R.id.bt_dxs_next);
            page_text = (TextView) view.findViewById(R.id.page_text);
            mContent = (TextView) view.findViewById(R.id.content);
            mTvRightAnswer = (TextView) view.findViewById(R.id.tv_right_answer);
            mTvAnalytical = (TextView) view.findViewById(R.id.tv_answer_analytical);

            checkBox = new CheckBox[4];
            checkBox[0] = (CheckBox) view.findViewById(R.id.a_cb);
            checkBox[1] = (CheckBox) view.findViewById(R.id.b_cb);
            checkBox[2] = (CheckBox) view.findViewById(R.id.c_cb);
            checkBox[3] = (CheckBox) view.findViewById(R.id.d_cb);

            mQuestion = mList.get(position);
            layout_check.setTag(mQuestion);

            // Disabled so the student's recorded picks are shown but cannot be toggled on this
            // review screen.
            checkBox[0].setEnabled(false);
            checkBox[1].setEnabled(false);
            checkBox[2].setEnabled(false);
            checkBox[3].setEnabled(false);

            // Only the last page relabels the button. For example, with 5 questions position 4
            // shows "返回", while positions 0 to 3 keep the layout's text.
            if (position == mList.size() - 1) {
                bt_dx_next.setText("返回");
            }

            bt_dx_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final parameter captured when this page was built, so the
                    // click acts on this page's index even after the shared fields are
                    // overwritten.
                    if (position == mList.size() - 1) {
                        WorkpaperExerciseDXSActivity.this.finish();
                    }
                    mPager.setCurrentItem(position + 1);
                }
            });

            int score = mQuestion.getStudentScore();
            mTv_score.setText("分数:" + score);

            String content = mQuestion.getContent();
            if (!TextUtils.isEmpty(content)) {
                // The HTML stem is rendered with AsynImageGetter as the image getter, given the
                // target view and the source. With empty content the view keeps its layout text.
                mContent.setText(Html.fromHtml(content, new AsynImageGetter(mContent, content), null));
            }


            String rightAnswer = mQuestion.getRightAnswer();//问题答案
            // The right answer is shown only when non-empty; otherwise the view keeps the
            // visibility set in the layout.
            if (!TextUtils.isEmpty(rightAnswer)) {
                mTvRightAnswer.setVisibility(View.VISIBLE);
                mTvRightAnswer.setText(rightAnswer);
            }


            String analytical = mQuestion.getAnalytical();//问题解析
            if (!TextUtils.isEmpty(analytical)) {
                mTvAnalytical.setVisibility(View.VISIBLE);
                mTvAnalytical.setText(Html.fromHtml(analytical, new AsynImageGetter(mTvAnalytical, analytical), null));
            }


            List<QuestionItem> list = mQuestion.getQuestionItemList();
            if (list != null) {

                // Fills options in order and stops at four, so a fifth or later option is dropped.
                // With fewer than four, the remaining checkboxes keep their layout text.
                for (int i = 0; i < list.size(); i++) {
                    if (i == 4) {
                        break;
                    }
                    checkBox[i].setText(Html.fromHtml(list.get(i).getContent(), new AsynImageGetter(checkBox[i], list.get(i).getContent()), null));
                }

            } else {
                // With no option list, all four labels are blanked.
                checkBox[0].setText("");
                checkBox[1].setText("");
                checkBox[2].setText("");
                checkBox[3].setText("");
            }

            String answer = mQuestion.getStudentAnswer();

            if (!TextUtils.isEmpty(answer)) {
                // The stored answer is a comma-separated list of letters. For example, "A,C"
                // splits to ["A","C"] and ticks boxes 0 and 2. Matching is exact, so " C" or
                // lowercase "c" ticks nothing.
                String[] answers = answer.split(",");

                for (int i = 0; i < answers.length; i++) {

                    if (answers[i].equals("A")) {
                        checkBox[0].setChecked(true);
                    } else if (answers[i].equals("B")) {
                        checkBox[1].setChecked(true);
                    } else if (answers[i].equals("C")) {
                        checkBox[2].setChecked(true);

                    } else if (answers[i].equals("D")) {
                        checkBox[3].setChecked(true);
                    }
                }
            }
            // One-based counter: position 2 in a list of 5 shows "3/5".
            page_text.setText((position + 1) + "/" + mList.size());
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void restoreState(Parcelable p, ClassLoader c) {
        }

        /**
         * Returning null means the adapter keeps no state of its own across saves.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {
        }
    }
}
