/*
 * Sorts a homework's exercise questions by their type code into six lists and shows the row for
 * each type that has questions. Tapping a row opens the matching detail screen with that list.
 * Only the yy and ydlj screens are started for a result, and the Score lists they return with code
 * 260 are merged into mList, one entry per question id. Leaving by the back text or the back key
 * sums mList into problems_score and returns it with the list itself, again with result code 260.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 习题类型的作业列表展示页面
 */
@ContentView(R.layout.activity_workpaper_exercise)
public class WorkpaperExerciseActivity extends NoSwipeBaseActivity {


    @ViewInject(R.id.title_text)
    private TextView mTitleText;

    @ViewInject(R.id.ll_exercise_dx)
    private LinearLayout mLlDx;

    @ViewInject(R.id.ll_exercise_dxs)
    private LinearLayout mLlDxs;

    @ViewInject(R.id.ll_exercise_pd)
    private LinearLayout mLlPd;

    @ViewInject(R.id.ll_exercise_tk)
    private LinearLayout mLlTk;

    @ViewInject(R.id.ll_exercise_yy)
    private LinearLayout mLlYy;

    @ViewInject(R.id.ll_exercise_ydlj)
    private LinearLayout mLlYdlj;

    /**
     * One list per type code, filled once in onCreate and passed whole to its child screen. Each
     * row is made visible when its list gets a question.
     */
    private List<Question> mDxQuestionList = new ArrayList<>();
    private List<Question> mDxsQuestionList = new ArrayList<>();
    private List<Question> mPdQuestionList = new ArrayList<>();
    private List<Question> mTkQuestionList = new ArrayList<>();
    private List<Question> mYyQuestionList = new ArrayList<>();
    private List<Question> mYdljQuestionList = new ArrayList<>();


    /**
     * Falls back to 1 when the extra is missing and is forwarded only to the yy and ydlj screens.
     */
    private int mHomeworkType = 1;
    /**
     * Scores returned by child screens, kept to one per question id by putScores and summed on
     * exit.
     */
    private ArrayList<Score> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleText.setText("批改详情");
        Intent intent = getIntent();
        List<Question> questionList = (List<Question>) intent.getExtras().get("list");
        mHomeworkType = intent.getExtras().getInt("homework_type", 1);

        // Questions with any other type code are skipped. The ydlj list is fed by the code yd.
        for (int i = 0; i < questionList.size(); i++) {
            Question question = questionList.get(i);
            String type = question.getQuestionType();
            if (type.equals("dx")) {
                mLlDx.setVisibility(View.VISIBLE);
                mDxQuestionList.add(question);
            } else if (type.equals("dxs")) {
                mLlDxs.setVisibility(View.VISIBLE);
                mDxsQuestionList.add(question);
            } else if (type.equals("pd")) {
                mLlPd.setVisibility(View.VISIBLE);
                mPdQuestionList.add(question);
            } else if (type.equals("tk")) {
                mTkQuestionList.add(question);
                mLlTk.setVisibility(View.VISIBLE);
            } else if (type.equals("yy")) {
                mYyQuestionList.add(question);
                mLlYy.setVisibility(View.VISIBLE);
            } else if (type.equals("yd")) {
                mYdljQuestionList.add(question);
                mLlYdlj.setVisibility(View.VISIBLE);
            }

        }

    }

    @Event(R.id.ll_exercise_pd)
    private void onPdClick(View view) {
        Intent intent = new Intent(this, WorkpaperExercisePdActivity.class);
        intent.putExtra("list", (Serializable) mPdQuestionList);
        startActivity(intent);
    }

    @Event(R.id.ll_exercise_dx)
    private void onDxClick(View view) {
        Intent intent = new Intent(this, WorkpaperExerciseDxActivity.class);
        intent.putExtra("list", (Serializable) mDxQuestionList);
        startActivity(intent);
    }

    @Event(R.id.ll_exercise_dxs)
    private void onDxsClick(View view) {
        Intent intent = new Intent(this, WorkpaperExerciseDXSActivity.class);
        intent.putExtra("list", (Serializable) mDxsQuestionList);
        startActivity(intent);
    }

    @Event(R.id.ll_exercise_tk)
    private void onTkClick(View view) {
        Intent intent = new Intent(this, WorkpaperExerciseTkActivity.class);
        intent.putExtra("list", (Serializable) mTkQuestionList);
        startActivity(intent);
    }


    @Event(R.id.ll_exercise_yy)
    private void onYyClick(View view) {
        Intent intent = new Intent(this, WorkpaperExerciseYyActivity.class);
        intent.putExtra("list", (Serializable) mYyQuestionList);
        intent.putExtra("homework_type", mHomeworkType);
        // onActivityResult matches request codes 16 and 32. Screens opened with plain
        // startActivity return nothing here.
        startActivityForResult(intent, 16);
    }

    @Event(R.id.ll_exercise_ydlj)
    private void onYdljClick(View view) {
        Intent intent = new Intent(this, WorkpaperExerciseYdljActivity.class);
        intent.putExtra("list", (Serializable) mYdljQuestionList);
        intent.putExtra("homework_type", mHomeworkType);
        startActivityForResult(intent, 32);
    }

    /**
     * Gives the same result as onBackPressed. For example, stored scores of 80 and 15 give
     * problems_score 95; with no returned scores it is 0 and score_list is empty.
     */
    @Event(R.id.back_text)
    private void onBackClick(View view) {
        Intent intent = new Intent();
        int score = 0;
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                score += mList.get(i).getScore();
            }
            intent.putExtra("problems_score", score);
            intent.putExtra("score_list", mList);

        }
        setResult(260, intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the result is always set before finish().
        Intent intent = new Intent();
        int score = 0;
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                score += mList.get(i).getScore();
            }
            intent.putExtra("problems_score", score);
            intent.putExtra("score_list", mList);

        }
        setResult(260, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child results with code 260 are added to mList; a score for a question already in the
        // list replaces the earlier one, so opening a section twice does not add its scores twice.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            if (resultCode == 260) {
                if (data != null) {
                    // score_list is read as an ArrayList of Score. A null list is ignored and
                    // leaves mList unchanged.
                    ArrayList<Score> sco = (ArrayList<Score>) data.getExtras().get("score_list");
                    if (sco != null)
                        putScores(sco);
                }
            }
        } else if (requestCode == 32) {
            if (resultCode == 260) {
                if (data != null) {
                    ArrayList<Score> sco = (ArrayList<Score>) data.getExtras().get("score_list");
                    if (sco != null)
                        putScores(sco);
                }
            }
        }
    }

    /**
     * For each incoming score, earlier entries with the same id are removed and the new one is
     * appended. For example, mList [id 5 → 70] plus [id 5 → 90, id 7 → 60] gives [id 5 → 90, id 7
     * → 60]. Scanning backwards keeps the indices valid while removing.
     */
    private void putScores(ArrayList<Score> sco) {
        for (Score s : sco) {
            for (int i = mList.size() - 1; i >= 0; i--) {
                if (mList.get(i).getId() == s.getId()) {
                    mList.remove(i);
                }
            }
            mList.add(s);
        }
    }


}
