/*
 * Lets the teacher type or dictate the requirement for a composition assignment, then returns it
 * to the caller as a Question. onCreate wires the back and submit buttons and pre-fills the field
 * from an optional "composition" extra. It also makes a long press open an external speech
 * recognizer through start, and onActivityResult puts the recognized text into the field.
 * Submitting checks the text and finishes with result code 260.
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
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.StringUtils;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

/**
 * 布置作文
 */
public class AssignCompositionActivity extends Activity implements View.OnClickListener {
    private EditText mEditDemand;
    private String mType;

    /**
     * Request code passed when the recognizer is started.
     */
    private final static int REQUEST_UI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_composition);
        TextView tv_back = (TextView) findViewById(R.id.back_text);
        tv_back.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText("布置作文作业");
        mEditDemand = (EditText) findViewById(R.id.edit_demand);
        mType = getIntent().getStringExtra("type");
        Question composition = (Question) getIntent().getSerializableExtra("composition");
        if (composition != null) {
            String demand = composition.getRequirements();
            // Only a non-empty requirement is copied in, and the cursor is then placed after its
            // last character so that typing continues at the end.
            if (!TextUtils.isEmpty(demand)) {
                mEditDemand.setText(demand);
                mEditDemand.setSelection(demand.length());
            }
        }
        mEditDemand.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                start();
                // Returning true consumes the long press, so the field's own long-press handling,
                // such as text selection, does not also start.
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
        // The recognizer's answer comes back through onActivityResult.
        startActivityForResult(intent, REQUEST_UI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the first candidate in the results_recognition list replaces the whole
        // field text, including anything typed before.
        if (resultCode == Activity.RESULT_OK) {
            final ArrayList<String> results = data.getStringArrayListExtra("results_recognition");
            String mRecognizeResult = results.get(0);
            mEditDemand.setText(mRecognizeResult);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_text:
                finish();
                break;
            case R.id.btn_submit:
                String demand = mEditDemand.getText().toString();
                // If StringUtils.isEmptyPlus judges the requirement empty, a toast is shown and
                // the screen stays open with no result set.
                if(StringUtils.isEmptyPlus(demand)){
                    ToastUtils.showShort(this, "题目不能为空");
                    break;
                }
                DisplayUtil.closeKeyboard(this);
                // The new Question carries only the requirement; no other field of a Question
                // passed in is copied over.
                Question composition = new Question();
                composition.setRequirements(demand);
                Intent intent = new Intent();
                intent.putExtra("composition", composition);
                // The caller must check for result code 260, not RESULT_OK, and read the Question
                // from the "composition" extra.
                setResult(260, intent);
                finish();
                break;
        }
    }
}
