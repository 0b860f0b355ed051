/*
 * Edits the title, requirement and main points of a speak or write assignment, chosen by the
 * "flag" intent extra. It shares state with CreateZuoYeActivity through that class's static
 * ldZuoYe and sxZuoYe fields. initDatas pre-fills the form from the matching field, and confirm
 * replaces that field with a new Zuoye built from the trimmed inputs, then finishes. Cancel
 * finishes without touching either field.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Zuoye;
import com.pribelio.ebag.teacher.util.ToastUtils;

public class CreateSpeakWriteActivity extends BaseActivity {

    private EditText title_edit, require_edit, main_point_edit;
    private Button confirm_btn, cancel_btn;
    /**
     * Read once in initDatas and checked again on confirm: "speak" selects ldZuoYe, and any other
     * value pre-fills from sxZuoYe.
     */
    private String flag;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.create_speak_write_layout;
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    @Override
    protected void initViews() {
        title_edit = (EditText) findViewById(R.id.title_edit);
        require_edit = (EditText) findViewById(R.id.require_edit);
        main_point_edit = (EditText) findViewById(R.id.main_point_edit);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
    }

    @Override
    protected void bindEvents() {
        // One listener class serves both buttons and dispatches on the view id.
        confirm_btn.setOnClickListener(new mOnClickListener());
        cancel_btn.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {

        flag = getIntent().getStringExtra("flag");

        if (flag.equals("speak")) {
            setTitle("朗读");
            if (CreateZuoYeActivity.ldZuoYe != null) {
                title_edit.setText(CreateZuoYeActivity.ldZuoYe.title);
                require_edit.setText(CreateZuoYeActivity.ldZuoYe.require);
                main_point_edit.setText(CreateZuoYeActivity.ldZuoYe.mainPoint);
            }
        } else {
            setTitle("书写");
            if (CreateZuoYeActivity.sxZuoYe != null) {
                title_edit.setText(CreateZuoYeActivity.sxZuoYe.title);
                require_edit.setText(CreateZuoYeActivity.sxZuoYe.require);
                main_point_edit.setText(CreateZuoYeActivity.sxZuoYe.mainPoint);
            }
        }
    }

    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_btn:
                    // Inputs are trimmed, so whitespace-only text counts as empty. Example: the
                    // title 春 with the requirement "   " shows 要求不能为空 and keeps the screen open.
                    String title = title_edit.getText().toString().trim();
                    String require = require_edit.getText().toString().trim();
                    String mainPoint = main_point_edit.getText().toString().trim();
                    if (TextUtils.isEmpty(title)) {
                        ToastUtils.showShort(mContext, "标题不能为空");
                    } else if (TextUtils.isEmpty(require)) {
                        ToastUtils.showShort(mContext, "要求不能为空");
                    } else if (TextUtils.isEmpty(mainPoint)) {
                        ToastUtils.showShort(mContext, "要点不能为空");
                    } else {
                        if (flag.equals("speak")) {
                            CreateZuoYeActivity.ldZuoYe = new Zuoye();
                            CreateZuoYeActivity.ldZuoYe.title = title;
                            CreateZuoYeActivity.ldZuoYe.require = require;
                            CreateZuoYeActivity.ldZuoYe.mainPoint = mainPoint;
                        } else if (flag.equals("write")) {
                            CreateZuoYeActivity.sxZuoYe = new Zuoye();
                            CreateZuoYeActivity.sxZuoYe.title = title;
                            CreateZuoYeActivity.sxZuoYe.require = require;
                            CreateZuoYeActivity.sxZuoYe.mainPoint = mainPoint;
                        }
                        finish();
                    }
                    break;

                case R.id.cancel_btn:
                    finish();
                    break;
            }
        }
    }
}
