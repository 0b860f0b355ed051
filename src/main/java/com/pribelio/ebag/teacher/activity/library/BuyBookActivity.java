/*
 * Payment-method screen for a paid book: three radio buttons act as a single choice through a
 * shared listener, beside a pay button.
 */
package com.pribelio.ebag.teacher.activity.library;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

/**
 * 收费书本购买页面
 */
public class BuyBookActivity extends BaseActivity {
    private RadioButton alipay_rb;
    private RadioButton weixin_rb;
    private RadioButton unionpay_rb;
    private Button pay_btn;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.buy_book_layout;
    }

    @Override
    protected void initViews() {
        alipay_rb = (RadioButton) findViewById(R.id.alipay_rb);
        weixin_rb = (RadioButton) findViewById(R.id.weixin_rb);
        unionpay_rb = (RadioButton) findViewById(R.id.unionpay_rb);
        pay_btn = (Button) findViewById(R.id.pay_btn);
    }

    @Override
    protected void bindEvents() {
        // Three separate listener instances are created, but the class holds no state, so they
        // behave the same.
        alipay_rb.setOnCheckedChangeListener(new mOnCheckedChangeListener());
        weixin_rb.setOnCheckedChangeListener(new mOnCheckedChangeListener());
        unionpay_rb.setOnCheckedChangeListener(new mOnCheckedChangeListener());
        pay_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void initDatas() {
        setTitle("购买书本");
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * Checking one button clears the other two. The setChecked(false) calls re-enter this listener
     * with isChecked false, which the guards ignore. setChecked(true) on a button that is already
     * checked does not notify again, because its state does not change.
     */
    private class mOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.alipay_rb:
                    if (isChecked) {
                        alipay_rb.setChecked(true);
                        weixin_rb.setChecked(false);
                        unionpay_rb.setChecked(false);
                    }
                    break;
                case R.id.weixin_rb:
                    if (isChecked) {
                        alipay_rb.setChecked(false);
                        weixin_rb.setChecked(true);
                        unionpay_rb.setChecked(false);
                    }
                    break;
                case R.id.unionpay_rb:
                    if (isChecked) {
                        alipay_rb.setChecked(false);
                        weixin_rb.setChecked(false);
                        unionpay_rb.setChecked(true);
                    }

                    break;


                default:
                    break;
            }
        }
    }
}
