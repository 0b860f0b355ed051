/*
 * Shows a read-only review of true/false exercises, one per pager page, taken from the "list"
 * extra of the launching Intent. initView sets the title and back link and hands the list to the
 * inner adapter, which builds each page from the Question at its position. A page shows the score,
 * the HTML stem, and the right answer and analysis, with "暂无" in place of empty ones. It also
 * shows fixed "正确"/"错误" labels on two disabled radio buttons, with the student's answer checked.
 * The bottom button advances the pager or, on the last page, reads "返回" and closes the activity.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.util.AsynImageGetter;

import java.util.ArrayList;

/**
 *判断题：homework习题判断页面
 */

public class WorkpaperExercisePdActivity extends Activity implements
        View.OnClickListener {
    private ViewPager mPager;
    private ArrayList<Question> mList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_dx);

        initView();
    }

    private void initView() {
        findViewById(R.id.back_text).setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.contentPager);
        ((TextView) findViewById(R.id.title_text)).setText("判断题");
        // Precondition: extras must hold an ArrayList of Question under "list". An empty list
        // yields no pages.
        mList = (ArrayList<Question>) getIntent().getExtras().get("list");

        WorkpaperExercisePdAdapter adapter = new WorkpaperExercisePdAdapter(
                this, mList);
        mPager.setAdapter(adapter);

    }

    /**
     * 点击事件
     */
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
     *
     *
     * 习题的adapter
     */
    class WorkpaperExercisePdAdapter extends PagerAdapter {

        /**
         * Reassigned on each instantiateItem call, so these hold views of the last page built, not
         * necessarily the one on screen. The click listener uses the captured position instead.
         */
        private Question mQuestion;
        private TextView mTv_score;
        private TextView page_text;
        private TextView mTvRightAnswer;
        private TextView mTvAnalytical;
        private Button btn_next;
        private TextView mContent;
        private RadioGroup mRadioOption;
        private RadioButton mRadioY;
        private RadioButton mRadioN;
        private ArrayList<Question> mList;

        private Context mContext;

        public WorkpaperExercisePdAdapter(Context context, ArrayList<Question> list) {
            mContext = context;
            mList = list;
        }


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
         * Builds the page for position and inserts it into the container. It returns the view as
         * the page key, matched by identity in isViewFromObject.
         */
        public Object instantiateItem(View container, final int position) {
            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_exercise_pd, null);


            mTv_score = (TextView) view.findViewById(R.id.tv_score);
            page_text = (TextView) view.findViewById(R.id.page_text);
            mContent = (TextView) view.findViewById(R.id.content);
            mRadioOption = (RadioGroup) view.findViewById(R.id.radio_option);
            mRadioY = (RadioButton) view.findViewById(R.id.radio_y);
            mRadioN = (RadioButton) view.findViewById(R.id.radio_n);
            btn_next = (Button) view.findViewById(R.id.bt_pd_next);
            mTvRightAnswer = (TextView) view.findViewById(R.id.tv_right_answer);
            mTvAnalytical = (TextView) view.findViewById(R.id.tv_answer_analytical);

            mQuestion = mList.get(position);
            mRadioOption.setTag(mQuestion);


            // Disabled so the recorded answer is shown but cannot be changed here.
            mRadioY.setEnabled(false);
            mRadioN.setEnabled(false);

            int score = mQuestion.getStudentScore();
            mTv_score.setText("分数:" + score);


            String content = mQuestion.getContent();
            if (!TextUtils.isEmpty(content)) {
                mContent.setText(Html.fromHtml(content, new AsynImageGetter(mContent, content), null));
            }

            String rightAnswer = mQuestion.getRightAnswer();
            // Both texts are always made visible, with "暂无" shown when the value is null or empty.
            if (!TextUtils.isEmpty(rightAnswer)) {
                mTvRightAnswer.setVisibility(View.VISIBLE);
                mTvRightAnswer.setText(rightAnswer);
            } else {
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
            // The labels are fixed rather than taken from question items, so any option list on
            // the Question is ignored on this page.
            mRadioY.setText("正确");
            mRadioN.setText("错误");
            if (position == mList.size() - 1) {
                btn_next.setText("返回");
            }
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The else keeps the pager from being asked for a page past the last one.
                    if (position == mList.size() - 1) {
                        WorkpaperExercisePdActivity.this.finish();
                    } else {
                        mPager.setCurrentItem(position + 1);
                    }
                }
            });
            String answer = mQuestion.getStudentAnswer();
            // Only an exact "是" checks the "正确" button. Any other non-null value, even an empty
            // string, checks "错误", and null checks neither.
            if (answer != null) {
                if (answer.equals("是")) {
                    mRadioY.setChecked(true);
                } else {
                    mRadioN.setChecked(true);
                }
            }


            // One-based counter: position 1 of 3 shows "2/3".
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

        public Parcelable saveState() {
            // Null means the adapter saves no state of its own, and pages are rebuilt from mList.
            return null;
        }

        public void startUpdate(View container) {
        }
    }


}
