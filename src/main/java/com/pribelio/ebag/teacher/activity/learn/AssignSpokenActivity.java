/*
 * Collects the requirement and the text to read aloud for a reading assignment, then returns them
 * as a Question. onCreate binds the back and submit buttons, pre-fills both fields from an
 * optional "spoken" extra, and installs long-press listeners that start speech recognition.
 * onActivityResult writes the recognized text into whichever field isDemand names. Submitting
 * checks both fields and finishes with result code 260.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.util.StringUtils;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

/**
 * 布置朗读作业
 */
public class AssignSpokenActivity extends Activity implements View.OnClickListener{

    private EditText mEditDemand;
    private EditText mEditContent;
    private String mType;
    /**
     * Request code passed when the recognizer is started.
     */
    private final static int REQUEST_UI = 1;
    /**
     * Records which field started recognition: true for the requirement, false for the content.
     */
    private boolean isDemand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_spoken);
        TextView tv_back = (TextView) findViewById(R.id.back_text);
        tv_back.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText("布置朗读作业");
        mEditDemand = (EditText) findViewById(R.id.edit_demand);
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mType = getIntent().getStringExtra("type");
        // Unlike the dictation and recite screens, this screen takes its text from the Question's
        // content field, not its main point.
        Question spoken = (Question) getIntent().getExtras().get("spoken");
        if (spoken != null) {
            String demand = spoken.getRequirements();
            if (!TextUtils.isEmpty(demand)) {
                mEditDemand.setText(demand);
                mEditDemand.setSelection(demand.length());
            }
            String content = spoken.getContent();
            if (!TextUtils.isEmpty(content)) {
                mEditContent.setText(content);
                mEditContent.setSelection(content.length());
            }
        }
        mEditDemand.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isDemand = true;
                start();
                // Returning true consumes the long press, so only recognition starts.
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
        // On RESULT_OK the first candidate in results_recognition replaces the whole text of the
        // field that isDemand selects.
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
    public void onClick(View v) {
        switch (v.getId()){
            // The back button finishes without setting a result.
            case R.id.back_text:
                finish();
                break;
            case R.id.btn_submit:
                String demand = mEditDemand.getText().toString();
                String content = mEditContent.getText().toString();
                // The requirement is checked first. An empty content field shows the 生字不能为空 toast,
                // and in both cases nothing is returned and the screen stays open.
                if(StringUtils.isEmptyPlus(demand)){
                    ToastUtils.showShort(this, "要求不能为空");
                    break;
                }
                if(StringUtils.isEmptyPlus(content)){
                    ToastUtils.showShort(this, "生字不能为空");
                    break;
                }
                // The returned Question sets only the requirements and the content; no right
                // answer is derived here.
                Question spoken = new Question();
                spoken.setRequirements(demand);
                spoken.setContent(content);
                Intent intent = new Intent();
                intent.putExtra("spoken", spoken);
                // The caller must check for result code 260 and read the Question from the
                // "spoken" extra.
                setResult(260, intent);
                finish();
                break;
        }
    }
}
