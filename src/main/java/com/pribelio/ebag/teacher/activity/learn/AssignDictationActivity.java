/*
 * Collects the requirement and the words for a dictation assignment, then returns them to the
 * caller as a Question. initViews binds the views, limits what the content field accepts according
 * to the "type" extra, and pre-fills both fields from an optional "dictation" extra. bindEvents
 * lets a long press on either field start speech recognition, and isDemand records which field
 * gets the recognized text. Submitting checks both fields and finishes with result code 260.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.util.StringUtils;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.view.LimitChineseEditText;

import java.util.ArrayList;

/**
 * 布置听写作业
 */
public class AssignDictationActivity extends BaseActivity implements View.OnClickListener{

    private ListView mListView;
    private Button mBtn_create;
    private EditText mEditDemand;
    private LimitChineseEditText mEditContent;
    /**
     * Backs MyAdapter, which reports one row per element.
     */
    private ArrayList<Question> mList = new ArrayList<>();
    private final static int REQUEST_UI = 1;
    /**
     * The long-press listeners set this just before calling start, and onActivityResult reads it:
     * true sends the recognized text to the requirement field, false sends it to the content
     * field.
     */
    private boolean isDemand;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_assign_dictation;
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.listview);
        mBtn_create = (Button) findViewById(R.id.btn_create);
        mListView.setAdapter(new MyAdapter());

        findViewById(R.id.btn_submit).setOnClickListener(this);
        mEditDemand = (EditText) findViewById(R.id.edit_demand);
        mEditContent = (LimitChineseEditText) findViewById(R.id.edit_content);

        ((TextView) findViewById(R.id.title_text)).setText("布置听写作业");

        Question dictation = (Question) getIntent().getExtras().get("dictation");
        String type = getIntent().getStringExtra("type");
        // For yw the content field gets LimitChineseEditText's limit mode. For yy a key listener
        // accepts only the 52 Latin letters a–z and A–Z from the keyboard. Any other type leaves
        // the field unrestricted.
        if ("yw".equals(type)) {
            mEditContent.setLimit(true);
        }else if ("yy".equals(type)) {
            mEditContent.setKeyListener(new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    // Reports the password text variation to the keyboard as this field's input
                    // type.
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    char[] data = new String("qwertyuiopasdfghjklmnbvcxzQWERTYUIOPLKJHGFDSAZXCVBNM").toCharArray();
                    return data;
                }
            });
        }
        if (dictation != null) {
            String demand = dictation.getRequirements();
            if (!TextUtils.isEmpty(demand)) {
                mEditDemand.setText(demand);
                mEditDemand.setSelection(demand.length());
            }
            // The main point holds the words to dictate and is shown in the content field with the
            // cursor at its end.
            String newWord = dictation.getMainPoint();
            if (!TextUtils.isEmpty(newWord)) {
                mEditContent.setText(newWord);
                mEditContent.setSelection(newWord.length());
            }
        }
    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Equal to mList.size(), since a size is never negative.
            return mList.size() > 0 ? mList.size() : 0 ;
        }

        @Override
        public Object getItem(int position) {
            return mList.size() > 0 ? mList.get(position) : null ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.item_assign_dictation, null);
            TextView view1 = (TextView) view.findViewById(R.id.content);
            return view;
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
        // On RESULT_OK the first recognition candidate replaces the whole text of the field that
        // isDemand selects.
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
        // Both listeners return true, so the long press is consumed and only the recognizer
        // starts.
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

    /**
     * Messages 1 and 2 both close the waiting dialog, then show an upload success or failure
     * toast; any other what value is ignored.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DialogTools.closeWaittingDialog();
                    ToastUtils.showShort(mContext, "上传成功");
                    break;
                case 2:
                    DialogTools.closeWaittingDialog();
                    ToastUtils.showShort(mContext, "上传失败");
                    break;
            }
        }
    };
    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                String demand = mEditDemand.getText().toString();
                String newWord = mEditContent.getText().toString();
                // The requirement is checked before the content, so when both are empty only the
                // requirement toast is shown, and the screen stays open.
                if(StringUtils.isEmptyPlus(demand)){
                    ToastUtils.showShort(this, "要求不能为空");
                    break;
                }
                if(StringUtils.isEmptyPlus(newWord)){
                    ToastUtils.showShort(this, "内容不能为空");
                    break;
                }
                Question dictation = new Question();
                dictation.setRequirements(demand);
                dictation.setMainPoint(newWord);
                // The right answer is the content with every comma and space removed, so "a, b,c"
                // becomes "abc". Neither pattern is a regex metacharacter, so replaceAll matches
                // them literally.
                dictation.setRightAnswer(newWord.replaceAll(",", "").replaceAll(" ", ""));
                Intent intent = new Intent();
                intent.putExtra("dictation", dictation);
                // The caller must check for result code 260 and read the Question from the
                // "dictation" extra.
                setResult(260, intent);
                finish();
                break;
        }
    }
}
