/*
 * Shows one exam paper's questions grouped by question type code and lets the teacher open a
 * screen for each group, collecting scores from three of them. initDatas reads the question list
 * from the launching intent, and initData sorts each question into one of seven per-type lists,
 * showing that type's row and its count. Tapping a row starts that type's screen with its list;
 * the yy, yd and zw rows start for a result and send back any scores already collected.
 * onActivityResult stores the returned score lists only when no mark extra was given, and the
 * commit button merges them and hands them to the caller with result code 260 before finishing.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseDXSActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseDxActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExercisePdActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseTkActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseYdljActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseYyActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseZwActivity;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 试卷批改
 *
 */
public class ExamPaperActivity extends BaseActivity {
    /**
     * One row container per type code; each stays at its layout visibility until initData finds a
     * question of that type.
     */
    private RelativeLayout dx_rl, dxs_rl, tk_rl, pd_rl, yy_rl, yd_rl, zw_rl;
    private List<Question> mList;
    /**
     * Falls back to 1 when the intent has no homework_type, and is forwarded unchanged to the yy,
     * yd and zw screens.
     */
    private int mHomeworkType = 1;
    /**
     * When this extra is non-empty, onActivityResult ignores every returned score, so the score
     * labels and score lists never change.
     */
    private String mMark;
    private TextView mTv_dx, mTv_dxs, mTv_tk, mTv_pd, mTv_yy, mTv_yd, mTv_zw;
    private Button commit_btn;
    /**
     * Kept as fields, unlike the other four counts, because onActivityResult rebuilds the yy, yd
     * and zw labels as score plus count.
     */
    private int yySum, ydSum, zwSum;
    /**
     * 0x00010 is 16, 0x00020 is 32 and 0x00030 is 48; each code ties one scored screen to its
     * branch in onActivityResult: 16 for zw, 32 for yy, 48 for yd.
     */
    protected static final int REQUEST_CODE_1 = 0x00010;
    protected static final int REQUEST_CODE_2 = 0x00020;
    protected static final int REQUEST_CODE_3 = 0x00030;

    /**
     * Per-type buckets filled once by initData and passed to the child screens cast to
     * Serializable, which ArrayList satisfies.
     */
    private List<Question> mDxQuestionList = new ArrayList<Question>();
    private List<Question> mDxsQuestionList = new ArrayList<Question>();
    private List<Question> mPdQuestionList = new ArrayList<Question>();
    private List<Question> mTkQuestionList = new ArrayList<Question>();
    private List<Question> mYyQuestionList = new ArrayList<Question>();
    private List<Question> mYdQuestionList = new ArrayList<Question>();
    private List<Question> mZwQuestionList = new ArrayList<Question>();

    /**
     * Each list is replaced by what its child screen returns with result 260 and is empty until
     * then; mScoreList is the buffer the commit button merges them into.
     */
    private ArrayList<Score> mZwScoreList = new ArrayList<Score>();
    private ArrayList<Score> mYyScoreList = new ArrayList<Score>();
    private ArrayList<Score> mYdScoreList = new ArrayList<Score>();
    private ArrayList<Score> mScoreList = new ArrayList<Score>();

    /**
     * Static, so it is shared by every instance; initDatas replaces it with a new empty map each
     * time this screen starts.
     */
    public static HashMap<Integer, String> paperMap;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.exam_paper_layout;
    }

    @Override
    protected void initViews() {
        dx_rl = (RelativeLayout) findViewById(R.id.dx_rl);
        dxs_rl = (RelativeLayout) findViewById(R.id.dxs_rl);
        tk_rl = (RelativeLayout) findViewById(R.id.tk_rl);
        pd_rl = (RelativeLayout) findViewById(R.id.pd_rl);
        yy_rl = (RelativeLayout) findViewById(R.id.yy_rl);
        yd_rl = (RelativeLayout) findViewById(R.id.yd_rl);
        zw_rl = (RelativeLayout) findViewById(R.id.zw_rl);
        mTv_dx = (TextView) findViewById(R.id.tv_dx_sum);
        mTv_dxs = (TextView) findViewById(R.id.tv_dxs_sum);
        mTv_tk = (TextView) findViewById(R.id.tv_tk_sum);
        mTv_pd = (TextView) findViewById(R.id.tv_pd_sum);
        mTv_yy = (TextView) findViewById(R.id.tv_yy_sum);
        mTv_yd = (TextView) findViewById(R.id.tv_yd_sum);
        mTv_zw = (TextView) findViewById(R.id.tv_zw_sum);

        commit_btn = (Button) findViewById(R.id.commit_btn);
    }

    @Override
    protected void bindEvents() {
        dx_rl.setOnClickListener(new mOnClickListener());
        dxs_rl.setOnClickListener(new mOnClickListener());
        tk_rl.setOnClickListener(new mOnClickListener());
        pd_rl.setOnClickListener(new mOnClickListener());
        yy_rl.setOnClickListener(new mOnClickListener());
        yd_rl.setOnClickListener(new mOnClickListener());
        zw_rl.setOnClickListener(new mOnClickListener());
        commit_btn.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        // getExtras() returns null when the intent carries no extras, so the launcher must always
        // supply a questionList extra holding a List<Question>.
        mList = (List<Question>) intent.getExtras().get("questionList");
        mHomeworkType = intent.getExtras().getInt("homework_type", 1);
        mMark = intent.getStringExtra("mark");

        setTitle("试卷详情");
        paperMap = new HashMap<>();
        // Must run after initViews, because it changes the visibility and text of the views that
        // method looks up.
        initData(mList);
    }

    /**
     * A single pass over the list; a question whose type matches none of the seven codes is
     * dropped and counted nowhere. For example, types dx, dx, zw give the dx label a count of 2,
     * the zw label 1 and every other label 0.
     */
    private void initData(List<Question> list) {
        int dxSum = 0, dxsSum = 0, tkSum = 0, pdSum = 0;
        for (int i = 0; i < list.size(); i++) {
            Question question = list.get(i);
            String questionType = question.getQuestionType();
            if ("dx".equals(questionType)) {
                dx_rl.setVisibility(View.VISIBLE);
                mDxQuestionList.add(question);
                dxSum++;
            } else if ("dxs".equals(questionType)) {
                dxs_rl.setVisibility(View.VISIBLE);
                mDxsQuestionList.add(question);
                dxsSum++;
            } else if ("tk".equals(questionType)) {
                tk_rl.setVisibility(View.VISIBLE);
                mTkQuestionList.add(question);
                tkSum++;
            } else if ("pd".equals(questionType)) {
                pd_rl.setVisibility(View.VISIBLE);
                mPdQuestionList.add(question);
                pdSum++;
            } else if ("yy".equals(questionType)) {
                yy_rl.setVisibility(View.VISIBLE);
                mYyQuestionList.add(question);
                yySum++;
            } else if ("yd".equals(questionType)) {
                yd_rl.setVisibility(View.VISIBLE);
                mYdQuestionList.add(question);
                ydSum++;
            } else if ("zw".equals(questionType)) {
                zw_rl.setVisibility(View.VISIBLE);
                mZwQuestionList.add(question);
                zwSum++;
            }
        }
        // Every label is set, including those in rows that stay hidden, so a type that is absent
        // shows a count of 0.
        mTv_dx.setText(dxSum + "道");
        mTv_dxs.setText(dxsSum + "道");
        mTv_tk.setText(tkSum + "道");
        mTv_pd.setText(pdSum + "道");
        mTv_yy.setText(yySum + "道");
        mTv_yd.setText(ydSum + "道");
        mTv_zw.setText(zwSum + "道");
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * One listener class handles all eight views by switching on the clicked view's id; bindEvents
     * gives each view its own instance.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dx_rl:
                    if (null != mDxQuestionList) {
                        Intent dx = new Intent(ExamPaperActivity.this, WorkpaperExerciseDxActivity.class);
                        // The dx, dxs, tk and pd screens are started without a request code, so
                        // nothing they do comes back here.
                        dx.putExtra("list", (Serializable) mDxQuestionList);
                        startActivity(dx);
                    }
                    break;
                case R.id.dxs_rl:
                    if (null != mDxsQuestionList) {
                        Intent dxs = new Intent(ExamPaperActivity.this, WorkpaperExerciseDXSActivity.class);
                        dxs.putExtra("list", (Serializable) mDxsQuestionList);
                        startActivity(dxs);
                    }
                    break;
                case R.id.tk_rl:
                    if (null != mTkQuestionList) {
                        Intent intent = new Intent(ExamPaperActivity.this, WorkpaperExerciseTkActivity.class);
                        intent.putExtra("list", (Serializable) mTkQuestionList);
                        startActivity(intent);
                    }
                    break;
                case R.id.pd_rl:
                    if (null != mPdQuestionList) {
                        Intent pd = new Intent(ExamPaperActivity.this, WorkpaperExercisePdActivity.class);
                        pd.putExtra("list", (Serializable) mPdQuestionList);
                        startActivity(pd);
                    }
                    break;
                case R.id.yy_rl:
                    if (null != mYyQuestionList) {
                        Intent yy = new Intent(ExamPaperActivity.this, WorkpaperExerciseYyActivity.class);
                        yy.putExtra("list", (Serializable) mYyQuestionList);
                        yy.putExtra("homework_type", mHomeworkType);
                        // Scores from an earlier visit are sent back so the child screen can start
                        // from them; on the first visit no score_list extra is added.
                        if (null != mYyScoreList && mYyScoreList.size() > 0) {
                            yy.putExtra("score_list", mYyScoreList);
                        }
                        // Request code 32 routes this screen's reply to the yy branch of
                        // onActivityResult.
                        startActivityForResult(yy, REQUEST_CODE_2);
                    }
                    break;
                case R.id.yd_rl:
                    if (null != mYdQuestionList) {
                        Intent yd = new Intent(ExamPaperActivity.this, WorkpaperExerciseYdljActivity.class);
                        yd.putExtra("list", (Serializable) mYdQuestionList);
                        yd.putExtra("homework_type", mHomeworkType);
                        if (null != mYdScoreList && mYdScoreList.size() > 0) {
                            yd.putExtra("score_list", mYdScoreList);
                        }
                        // Request code 48 routes this screen's reply to the yd branch of
                        // onActivityResult.
                        startActivityForResult(yd, REQUEST_CODE_3);
                    }
                    break;
                case R.id.zw_rl:
                    if (null != mZwQuestionList) {
                        Intent zw = new Intent(ExamPaperActivity.this, WorkpaperExerciseZwActivity.class);
                        zw.putExtra("list", (Serializable) mZwQuestionList);
                        zw.putExtra("homework_type", mHomeworkType);
                        if (null != mZwScoreList && mZwScoreList.size() > 0) {
                            zw.putExtra("score_list", mZwScoreList);
                        }
                        // Request code 16 routes this screen's reply to the zw branch of
                        // onActivityResult.
                        startActivityForResult(zw, REQUEST_CODE_1);
                    }
                    break;
                case R.id.commit_btn:
                    // Merges in the order yy, yd, zw; a list whose screen never returned result
                    // 260 is still empty and adds nothing.
                    if (null != mYyScoreList && mYyScoreList.size() > 0) {
                        mScoreList.addAll(mYyScoreList);
                    }
                    if (null != mYdScoreList && mYdScoreList.size() > 0) {
                        mScoreList.addAll(mYdScoreList);
                    }
                    if (null != mZwScoreList && mZwScoreList.size() > 0) {
                        mScoreList.addAll(mZwScoreList);
                    }
                    System.out.println("mScoreList.size(): " + mScoreList.size());
                    Intent intent = new Intent();
                    intent.putExtra("score_list", mScoreList);
                    // The caller has to check for result code 260 to read the merged score_list
                    // extra.
                    setResult(260, intent);
                    finish();
                    mScoreList.clear();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TextUtils.isEmpty treats null as empty, so a launch without a mark extra takes this
        // branch.
        if (TextUtils.isEmpty(mMark)) {
            if (requestCode == REQUEST_CODE_1) {
                switch (resultCode) {
                    case 260:
                        // The returned list replaces the stored zw scores outright rather than
                        // being appended to them.
                        mZwScoreList = (ArrayList<Score>) data.getExtras().get("score_list");
                        int score = 0;
                        Score zwScore = (Score) data.getExtras().get("score");
                        if (null != mZwScoreList) {
                            for (int i = 0; i < mZwScoreList.size(); i++) {
                                score += mZwScoreList.get(i).getScore();
                            }
                        }
                        // The zw label takes its number from the separate "score" extra in the
                        // reply, followed by the zw question count.
                        mTv_zw.setText(zwScore.getScore() + " 分 " + zwSum + "道");
                        break;

                    default:
                        break;
                }
            } else if (requestCode == REQUEST_CODE_2) {
                switch (resultCode) {
                    case 260:
                        // The stored yy scores are replaced, and the label shows their total. For
                        // example, scores 3, 5 and 2 with yySum 4 produce "10 分 4道".
                        mYyScoreList = (ArrayList<Score>) data.getExtras().get("score_list");

                        System.out.println(mYyScoreList.size());
                        int score = 0;
                        if (null != mYyScoreList) {
                            for (int i = 0; i < mYyScoreList.size(); i++) {
                                score += mYyScoreList.get(i).getScore();
                            }
                        }
                        mTv_yy.setText(score + " 分 " + yySum + "道");
                        break;

                    default:
                        break;
                }
            } else if (requestCode == REQUEST_CODE_3) {
                switch (resultCode) {
                    case 260:
                        // The yd reply is handled the same way as yy: the stored list is replaced
                        // and the label shows its total score followed by ydSum.
                        mYdScoreList = (ArrayList<Score>) data.getExtras().get("score_list");
                        System.out.println(mYdScoreList.size());
                        int score = 0;
                        if (null != mYdScoreList) {
                            for (int i = 0; i < mYdScoreList.size(); i++) {
                                score += mYdScoreList.get(i).getScore();
                            }
                        }
                        mTv_yd.setText(score + " 分 " + ydSum + "道");
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
