/*
 * Shows a fixed payment-result screen. initViews sets the title, makes the image and text views
 * visible, and wires the return button to close the screen; no data is loaded.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.view.View;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

public class PaySuccessActivity extends BaseActivity {


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_pay_success;
    }

    @Override
    protected void initViews() {
        setTitle("支付结果");
        // Both views are shown explicitly, whatever visibility the layout gives them.
        findViewById(R.id.iv).setVisibility(View.VISIBLE);
        findViewById(R.id.tv).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }
}
