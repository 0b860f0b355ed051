/*
 * Shows a web page in a WebView. initViews hands the WebView and its progress bar to
 * WebSettingsUtil, and initDatas then loads the "url" extra sent by the news lists. The back key
 * walks the page history before leaving the screen.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.graphics.Color;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.util.WebSettingsUtil;

/**
 * 新闻详情
 */
public class NewsDetailsActivity extends BaseActivity{
    /** 网页显示控件 */
    private WebView webView;
    /** 网页加载进度条 */
    private ProgressBar progressBar;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_newsdetails;
    }

    @Override
    protected void initViews() {
        RelativeLayout layout_titleBar = (RelativeLayout) findViewById(R.id.titleBarView);
        layout_titleBar.setBackgroundColor(Color.parseColor("#4a4a4a"));
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        //设置WebView的Settings
        WebSettingsUtil.SetWebSeting(webView, progressBar, false);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        String url=getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    protected boolean setImmersionType() {
        // Unlike the other fund screens, this one returns true for the immersion setting.
        return true;
    }

    /**
     * 按键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first steps through the WebView's own history and consumes the key; only when no
        // history is left does it finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            // Keys other than back, and back with no history left, still go to the superclass.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
