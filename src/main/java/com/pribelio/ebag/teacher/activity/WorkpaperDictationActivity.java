/*
 * Shows a student's 默写 or 听写 answer image together with the task text. In marking mode it lets the
 * teacher enter a score, which goes back to the caller with result code 260. The BaseActivity
 * hooks split the work: initViews finds the views and reads type and question from the intent, and
 * bindEvents makes the score text clickable only when homework_type is 1. initDatas fills in the
 * text and the image, relying on the mQuestion that initViews has already set.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

/**
 * 默写/听写作业
 */
public class WorkpaperDictationActivity extends BaseActivity implements View.OnClickListener {


    //作业内容
    private TextView mTv_content;
    //作业要求
    private TextView mTv_requirement;
    //学生答案
    private ImageView mIv_answer;
    //学生得分
    private TextView mTv_mark;
    /**
     * Intent extra "type". "mx" selects the 默写 labels; any other value, null included, selects the
     * 听写 labels.
     */
    private String mType;
    //标题
    private TextView mTv_title;
    private Question mQuestion;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_workpaper_dictation;
    }

    @Override
    protected void initViews() {
        mTv_requirement = (TextView) findViewById(R.id.tv_requirements);
        mTv_content = (TextView) findViewById(R.id.tv_content);
        mTv_mark = (TextView) findViewById(R.id.tv_release);
        // The score text is always visible. It shows the stored student score (for example 90 as
        // 90分) and keeps its layout text when no question is passed.
        mTv_mark.setVisibility(View.VISIBLE);
        mTv_title = (TextView) findViewById(R.id.title_text);
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mQuestion = (Question) intent.getExtras().get("question");
        if (mQuestion != null) {
            mTv_mark.setText(mQuestion.getStudentScore() + "分");
        }
        if ("mx".equals(mType)) {
            mTv_title.setText("默写作业");
        } else {
            mTv_title.setText("听写作业");
        }
        mIv_answer = (ImageView) findViewById(R.id.iv_answer);


    }

    @Override
    protected void bindEvents() {
        // 批改作业时(homework_type 1)点分数打分
        if (getIntent().getIntExtra("homework_type", 0) == 1) {
            mTv_mark.setOnClickListener(this);
        }
    }

    @Override
    protected void initDatas() {
        if (mQuestion != null) {
            String requirements = mQuestion.getRequirements();
            String content = mQuestion.getContent();
            if (!TextUtils.isEmpty(requirements)) {
                if ("mx".equals(mType)) {
                    mTv_requirement.setText("默写要求:" + requirements);
                } else {
                    mTv_requirement.setText("听写要求:" + requirements);

                }
            }
            if (!TextUtils.isEmpty(content)) {
                if ("mx".equals(mType)) {
                    mTv_content.setText("默写内容:" + content);

                } else {
                    mTv_content.setText("听写内容:" + content);

                }
            }
            String answerStr = mQuestion.getStudentAnswer();
            // 答案格式为 "..___图片地址"
            String[] split = answerStr.split("___");
            // Only the second piece is loaded: "a___b" splits into [a, b] and loads b. An answer
            // without the separator gives a single element and no image.
            if (split.length > 1) {
                ImageLoadingUtil.loadingImg(mIv_answer,split[1]);
            }
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // mTv_mark is the only view bound to this listener, so any click opens the dialog. The
        // title reuses the screen title, for example 请给默写作业打分,满分100分.
        scoreDialog("请给" + mTv_title.getText().toString() + "打分,满分100分");
    }


    void scoreDialog(String title) {

        View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout, null);
        final EditText edit = (EditText) view.findViewById(R.id.editText);
        // The full score shown comes from the question, but the range accepted below stays 0 to
        // 100 whatever that value is.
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
                alert.dismiss();
                String scoreStr = edit.getText().toString();
                if (!TextUtils.isEmpty(scoreStr)) {
                    int score;
                    try {
                        score = Integer.valueOf(scoreStr);
                    } catch (NumberFormatException e) {
                        score = -1;
                    }
                    // An accepted score goes back as a Score object under "score" with result code
                    // 260. Empty or out-of-range input only shows a toast, and the activity stays
                    // open.
                    if (score >= 0 && score <= 100) {
                        Score sco = new Score();
                        sco.setId(mQuestion.getId());
                        sco.setScore(score);
                        Intent intent = new Intent();
                        intent.putExtra("score", sco);
                        setResult(260, intent);
                        finish();
                    } else {
                        ToastUtils.showShort(mContext, "请输入正确的分数");
                    }
                } else {
                    ToastUtils.showShort(mContext, "请输入正确的分数");
                }
            }
        });
        alert.show();
    }
}
