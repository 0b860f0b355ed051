/*
 * Shows a fixed web page in a WebView through the BaseActivity steps: getInflateLayoutId gives the
 * layout, initViews binds the WebView and progress bar and applies shared settings, and initDatas
 * loads the page. The back key moves back through the WebView's history and closes the screen only
 * when no earlier page is left.
 */
package com.pribelio.ebag.teacher.activity;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.util.WebSettingsUtil;

public class ProtocolActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        WebSettingsUtil.SetWebSeting(webView, progressBar, false);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        webView.loadUrl("http://www.school-portal.example/ebag-portal/privacyProtection.jsp");
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the history is empty, finish is called and the key still goes on to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
