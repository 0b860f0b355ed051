/*
 * Shows a read-only review of single-choice exercises, one per pager page, taken from the "list"
 * extra of the launching Intent. initView wires the back link, sets the title and gives the list
 * to the inner adapter, which builds each page from the Question at its position. A page shows the
 * score, the HTML stem, and the right answer and analysis when present. It also shows up to four
 * options on disabled radio buttons, hiding surplus buttons, with the student's single letter
 * checked. The bottom button moves to the next page, or on the last page reads "返回" and closes the
 * activity.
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
import com.pribelio.ebag.teacher.bean.QuestionItem;
import com.pribelio.ebag.teacher.util.AsynImageGetter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *单选题：homework习题单选题页面
 */
public class WorkpaperExerciseDxActivity extends Activity implements
        View.OnClickListener {

    private ViewPager mPager;
    /**
     * Questions in pager order, so page index equals list index.
     */
    private ArrayList<Question> mList;// 数据源


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_dx);

        initView();
    }

    private void initView() {
        findViewById(R.id.back_text).setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.contentPager);
        ((TextView) findViewById(R.id.title_text)).setText("单选题");

        // Precondition: extras must exist and map "list" to an ArrayList of Question. The
        // unchecked cast defers a wrong element type to the first get. An empty list gives no
        // pages.
        mList = (ArrayList<Question>) getIntent().getExtras().get("list");

        WorkpaperExerciseDxAdapter adapter = new WorkpaperExerciseDxAdapter(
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


    class WorkpaperExerciseDxAdapter extends PagerAdapter {
        /**
         * These view fields are reassigned by every instantiateItem call, so they refer to
         * whichever page was built last. The click listener therefore relies on the captured
         * position rather than on them.
         */
        private Question mQuestion;
        private Button bt_dx_next;

        private TextView mTv_score;
        private TextView mContent;
        private TextView mTvRightAnswer;
        private TextView mTvAnalytical;
        private TextView page_text;

        private RadioGroup mRadioOption;

        private RadioButton mRadioA;
        private RadioButton mRadioB;
        private RadioButton mRadioC;
        private RadioButton mRadioD;


        private Context mContext;

        private ArrayList<Question> mList;

        public WorkpaperExerciseDxAdapter(Context context, ArrayList<Question> list) {
            mContext = context;
            mList = list;
        }

        /**
         * Removes the page view that instantiateItem returned as its key.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Page count follows the list size, so the list must be non-null by the time the pager
            // asks.
            return mList.size();
        }

        /**
         * Inflates one page, binds the Question at position to it and inserts it into the
         * container. It returns the view, which doubles as the page key checked by identity in
         * isViewFromObject.
         */
        public Object instantiateItem(View container, final int position) {
            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_exercise_dx, null);
            mTv_score = (TextView) view.findViewById(R.id.tv_score);
            bt_dx_next = (Button) view.findViewById(R.id.bt_dx_next);
            page_text = (TextView) view.findViewById(R.id.page_text);
            mContent = (TextView) view.findViewById(R.id.content);
            mTvRightAnswer = (TextView) view.findViewById(R.id.tv_right_answer);
            mTvAnalytical = (TextView) view.findViewById(R.id.tv_answer_analytical);
            mRadioOption = (RadioGroup) view.findViewById(R.id.radio_option);

            mRadioA = (RadioButton) view.findViewById(R.id.radio_a);
            mRadioB = (RadioButton) view.findViewById(R.id.radio_b);
            mRadioC = (RadioButton) view.findViewById(R.id.radio_c);
            mRadioD = (RadioButton) view.findViewById(R.id.radio_d);


            mQuestion = mList.get(position);
            // The RadioGroup is tagged with this page's Question, linking the view back to its
            // data.
            mRadioOption.setTag(mQuestion);

            // Disabled so the recorded choice is displayed but cannot be changed here.
            mRadioA.setEnabled(false);
            mRadioB.setEnabled(false);
            mRadioC.setEnabled(false);
            mRadioD.setEnabled(false);

            int score = mQuestion.getStudentScore();
            // Score is shown as an integer after the label, e.g. "分数:5".
            mTv_score.setText("分数:" + score);

            String content = mQuestion.getContent();
            if (!TextUtils.isEmpty(content)) {
                mContent.setText(Html.fromHtml(content, new AsynImageGetter(mContent, content), null));
            }

            String rightAnswer = mQuestion.getRightAnswer();
            // When the right answer or analysis is empty, the view keeps its layout visibility and
            // text.
            if (!TextUtils.isEmpty(rightAnswer)) {
                mTvRightAnswer.setVisibility(View.VISIBLE);
                mTvRightAnswer.setText(rightAnswer);

            }
            String analytical = mQuestion.getAnalytical();
            if (!TextUtils.isEmpty(analytical)) {
                mTvAnalytical.setVisibility(View.VISIBLE);
                mTvAnalytical.setText(Html.fromHtml(analytical, new AsynImageGetter(mTvAnalytical, analytical), null));

            }
            // Only the last page relabels the button; with 3 questions only position 2 does.
            if (position == mList.size() - 1) {
                bt_dx_next.setText("返回");
            }

            bt_dx_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The else keeps the pager from being asked for position + 1 past the last
                    // page. position is the final index captured for this page.
                    if (position == mList.size() - 1) {
                        WorkpaperExerciseDxActivity.this.finish();
                    } else {
                        mPager.setCurrentItem(position + 1);
                    }

                }
            });

            List<QuestionItem> list = mQuestion.getQuestionItemList();
            if (list != null) {
                // The option count decides which buttons are filled and which are hidden; for
                // example, 3 options fill A to C and set D to GONE. A count outside 1 to 4, such
                // as 0 or 5, matches no case, so all four buttons stay visible with their layout
                // text.
                switch (list.size()) {
                    case 1:
                        mRadioA.setText(Html.fromHtml(list.get(0).getContent(), new AsynImageGetter(mRadioA, list.get(0).getContent()), null));
                        mRadioB.setVisibility(View.GONE);
                        mRadioC.setVisibility(View.GONE);
                        mRadioD.setVisibility(View.GONE);
                        break;
                    case 2:
                        mRadioA.setText(Html.fromHtml(list.get(0).getContent(), new AsynImageGetter(mRadioA, list.get(0).getContent()), null));
                        mRadioB.setText(Html.fromHtml(list.get(1).getContent(), new AsynImageGetter(mRadioB, list.get(1).getContent()), null));
                        mRadioC.setVisibility(View.GONE);
                        mRadioD.setVisibility(View.GONE);
                        break;
                    case 3:
                        mRadioA.setText(Html.fromHtml(list.get(0).getContent(), new AsynImageGetter(mRadioA, list.get(0).getContent()), null));
                        mRadioB.setText(Html.fromHtml(list.get(1).getContent(), new AsynImageGetter(mRadioB, list.get(1).getContent()), null));
                        mRadioC.setText(Html.fromHtml(list.get(2).getContent(), new AsynImageGetter(mRadioC, list.get(2).getContent()), null));
                        mRadioD.setVisibility(View.GONE);
                        break;
                    case 4:
                        mRadioA.setText(Html.fromHtml(list.get(0).getContent(), new AsynImageGetter(mRadioA, list.get(0).getContent()), null));
                        mRadioB.setText(Html.fromHtml(list.get(1).getContent(), new AsynImageGetter(mRadioB, list.get(1).getContent()), null));
                        mRadioC.setText(Html.fromHtml(list.get(2).getContent(), new AsynImageGetter(mRadioC, list.get(2).getContent()), null));
                        mRadioD.setText(Html.fromHtml(list.get(3).getContent(), new AsynImageGetter(mRadioD, list.get(3).getContent()), null));
                        break;
                }
            } else {
                // A null list blanks all four labels but leaves them visible.
                mRadioA.setText("");
                mRadioB.setText("");
                mRadioC.setText("");
                mRadioD.setText("");
            }
            String answer = mQuestion.getStudentAnswer();
            // Only an exact "A", "B", "C" or "D" checks a button, and at most one. Null, lowercase
            // or multi-letter values leave all four unchecked.
            if (answer != null) {
                if (answer.equals("A")) {
                    mRadioA.setChecked(true);
                } else if (answer.equals("B")) {
                    mRadioB.setChecked(true);
                } else if (answer.equals("C")) {
                    mRadioC.setChecked(true);
                } else if (answer.equals("D")) {
                    mRadioD.setChecked(true);
                }
            }


            // One-based page counter: position 0 of 4 shows "1/4".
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
         * Null means no adapter state is saved, and pages are rebuilt from mList.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {
        }
    }


}
