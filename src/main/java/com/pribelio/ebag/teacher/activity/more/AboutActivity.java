/*
 * Shows the about screen and lets the user place a phone call from it. Tapping the phone row runs
 * dialog(), which asks for confirmation in an AlertDialog. The neutral button starts a call to a
 * fixed number, and the positive button only closes the dialog.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

//关于我们
public class AboutActivity extends BaseActivity {

    private LinearLayout phone_ll, notice_ll;
    @Override
    protected int getInflateLayoutId() {
        return R.layout.about_us_layout;
    }

    @Override
    protected void initViews() {
        // This lookup must run before bindEvents, which dereferences phone_ll.
        phone_ll = (LinearLayout) findViewById(R.id.phone_ll);
    }

    @Override
    protected void bindEvents() {
        phone_ll.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        setTitle("关于我们");

    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * Builds and shows a new dialog on every call, so each tap on the row opens its own dialog.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定拨打此号码吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tel = "10086";
                // The CALL action places the call directly instead of opening the dialer with the
                // number filled in.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel));
                mContext.startActivity(intent);
            }
        });
        builder.create().show();
    }

    private class mOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            // Dispatches by view id. Only phone_ll is given this listener on this screen, so the
            // default branch is not reached from here.
            switch (v.getId()) {
                case R.id.phone_ll:
                    dialog();
                    break;
                default:
                    break;
            }
        }
    }
}
