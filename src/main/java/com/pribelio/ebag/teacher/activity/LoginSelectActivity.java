/*
 * Screen shown after a third-party login whose account is not yet linked: it shows the platform's
 * icon and tip and lets the user create a new account or bind an existing one. Both buttons open
 * BindingActivity with the platform flag and a "type" of "create" or "binding", passing on the ids
 * received from the login screen.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;

/**
 * 第三方登录后,为完善资料所选择创建或与已有账号绑定的界面
 */
public class LoginSelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTv_tips;
    private Button mBtn_create;
    private Button mBtn_binding;
    private ImageView mIv_thirdly;
    /**
     * Platform number from the launching intent, same numbering as LoginActivity's loginType (1
     * WeChat, 2 QQ, 3 Sina Weibo).
     */
    private int mFlag;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_login_select;
    }

    @Override
    protected void initViews() {
        setTitle("登录选择");
        mIv_thirdly = (ImageView) findViewById(R.id.iv_thirdly);
        mTv_tips = (TextView) findViewById(R.id.tv_tips);
        mBtn_create = (Button) findViewById(R.id.btn_create);
        mBtn_binding = (Button) findViewById(R.id.btn_binding);
    }

    @Override
    protected void bindEvents() {
        mBtn_create.setOnClickListener(this);
        mBtn_binding.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Defaults to -1 when the extra is missing, which matches no case, so the icon and tip
        // stay as the layout sets them.
        mFlag = getIntent().getIntExtra("flag", -1);
        switch (mFlag) {
            case 1:
                mIv_thirdly.setImageResource(R.drawable.share_weixin);
                mTv_tips.setText("您正在使用微信账号连接至云书包");
                break;
            case 2:
                mIv_thirdly.setImageResource(R.drawable.share_qq);
                mTv_tips.setText("您正在使用QQ账号连接至云书包");
                break;
            case 3:
                mTv_tips.setText("您正在使用新浪微博账号连接至云书包");
                mIv_thirdly.setImageResource(R.drawable.share_sina);
                break;
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The flag is added before the switch so both choices carry it; extras missing from the
        // launching intent are passed on as null.
        Intent intent = new Intent(this, BindingActivity.class);
        intent.putExtra("flag", mFlag);
        switch (v.getId()) {
            case R.id.btn_create:
                intent.putExtra("type", "create");
                intent.putExtra("openid", getIntent().getStringExtra("openid"));
                intent.putExtra("token", getIntent().getStringExtra("token"));
                intent.putExtra("unionid", getIntent().getStringExtra("unionid"));
                intent.putExtra("nickname", getIntent().getStringExtra("nickname"));
                intent.putExtra("sex", getIntent().getStringExtra("sex"));
                intent.putExtra("headIcon", getIntent().getStringExtra("headIcon"));
                startActivity(intent);
                break;
            case R.id.btn_binding:
                // Binding forwards only openid, token and unionid, while create also passes
                // nickname, sex and headIcon.
                intent.putExtra("type", "binding");
                intent.putExtra("openid", getIntent().getStringExtra("openid"));
                intent.putExtra("token", getIntent().getStringExtra("token"));
                intent.putExtra("unionid", getIntent().getStringExtra("unionid"));
                startActivity(intent);
                break;
        }
    }
}
