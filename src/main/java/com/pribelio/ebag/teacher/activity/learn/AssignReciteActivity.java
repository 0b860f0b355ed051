/*
 * Collects the requirement and the text for a 默写 assignment, then returns them as a Question.
 * initViews binds the views, restricts the content field according to the "type" extra, and
 * pre-fills both fields from an optional "recite" extra. A long press on either field starts
 * speech recognition, and isDemand decides which field receives the result. Submitting checks both
 * fields and finishes with result code 260.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.util.StringUtils;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.LimitChineseEditText;

import java.util.ArrayList;

/**
 * 布置默写作业
 */
public class AssignReciteActivity extends BaseActivity implements View.OnClickListener{

    private EditText mEditDemand;
    private LimitChineseEditText mEditContent;
    private final static int REQUEST_UI = 1;
    /**
     * True when recognition was started from the requirement field, false when it was started from
     * the content field. bindEvents sets it before each call to start.
     */
    private boolean isDemand;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_assign_recite;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btn_submit).setOnClickListener(this);
        mEditDemand = (EditText) findViewById(R.id.edit_demand);
        mEditContent = (LimitChineseEditText) findViewById(R.id.edit_content);
        ((TextView) findViewById(R.id.title_text)).setText("布置默写作业");

        // Expects the launching Intent to carry extras, though the "recite" Question among them is
        // optional.
        Question recite = (Question) getIntent().getExtras().get("recite");
        String type = getIntent().getStringExtra("type");
        // yw switches on LimitChineseEditText's limit mode, and yy accepts only the Latin letters
        // a–z and A–Z typed on the keyboard. Any other type adds no restriction.
        if ("yw".equals(type)) {
            mEditContent.setLimit(true);
        } else if ("yy".equals(type)) {
            mEditContent.setKeyListener(new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    char[] data = new String("qwertyuiopasdfghjklmnbvcxzQWERTYUIOPLKJHGFDSAZXCVBNM").toCharArray();
                    return data;
                }
            });
        }
        if (recite != null) {
            String demand = recite.getRequirements();
            if (!TextUtils.isEmpty(demand)) {
                mEditDemand.setText(demand);
                mEditDemand.setSelection(demand.length());
            }
            // The main point is the text to be written and goes into the content field with the
            // cursor at its end.
            String content = recite.getMainPoint();
            if (!TextUtils.isEmpty(content)) {
                mEditContent.setText(content);
                mEditContent.setSelection(content.length());
            }
        }
    }

    /**
     * 启动百度语音识别
     */
    private void start() {

        Intent intent = new Intent();
        // 设置百度语音识别的action: com.baidu.action.RECOGNIZE_SPEECH
        intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
        // 识别参数
        intent.putExtra("sample", 16000);
        intent.putExtra("language", "cmn-Hans-CN");
        intent.putExtra("prop", 20000);
        // 离线文件路径
        intent.putExtra("asr-base-file-path",
                CloudBagApplication.getVoicePath() + "/easr/s_1");
        // 语言模型文件路径
        intent.putExtra("lm-res-file-path",
                CloudBagApplication.getVoicePath() + "/easr/s_2_InputMethod");
        startActivityForResult(intent, REQUEST_UI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the first entry of results_recognition replaces the whole text of the field
        // that isDemand selects.
        if (resultCode == Activity.RESULT_OK) {
            final ArrayList<String> results = data.getStringArrayListExtra("results_recognition");
            String mRecognizeResult = results.get(0);
            if (isDemand) {
                mEditDemand.setText(mRecognizeResult);
            }else{
                mEditContent.setText(mRecognizeResult);
            }

        }
    }

    @Override
    protected void bindEvents() {
        // Each listener sets isDemand before calling start and returns true, so the field's own
        // long-press action does not run.
        mEditDemand.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isDemand = true;
                start();
                return true;
            }
        });
        mEditContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isDemand = false;
                start();
                return true;
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                String demand = mEditDemand.getText().toString();
                String content = mEditContent.getText().toString();
                // An empty requirement is reported before empty content, and either one keeps the
                // screen open without returning anything.
                if(StringUtils.isEmptyPlus(demand)){
                    ToastUtils.showShort(this, "要求不能为空");
                    break;
                }
                if(StringUtils.isEmptyPlus(content)){
                    ToastUtils.showShort(this, "内容不能为空");
                    break;
                }
                Question recite = new Question();
                recite.setRequirements(demand);
                recite.setMainPoint(content);
                // The right answer is the content with every comma and space removed, so "ab, c d"
                // becomes "abcd".
                recite.setRightAnswer(content.replaceAll(",","").replaceAll(" ", ""));
                Intent intent = new Intent();
                intent.putExtra("recite", recite);
                // Result code 260, not RESULT_OK, marks success, and the Question travels in the
                // "recite" extra.
                setResult(260, intent);
                finish();
                break;
        }
    }
}
