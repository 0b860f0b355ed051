/*
 * Configures a WebView in one call with script, storage, layout and zoom settings. It also sets a
 * client that keeps navigation inside the view and a chrome client that drives an optional
 * progress bar. Each call replaces any clients set before.
 */
package com.pribelio.ebag.teacher.util;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebView 设置：支持JavaScript，链接在当前WebView中打开，进度条显示加载进度（加载完隐藏）
 */
public class WebSettingsUtil {

    private WebSettingsUtil() {
    }

    /**
     * @param webView     网页显示控件
     * @param progressBar 加载进度条，可为null
     * @param supportZoom 是否支持缩放
     */
    public static void SetWebSeting(WebView webView, final ProgressBar progressBar, boolean supportZoom) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode lay the page out at its declared width and zoom out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(supportZoom);
        settings.setBuiltInZoomControls(supportZoom);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading here and returning true keeps every clicked link inside this WebView
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar == null) {
                    return;
                }
                // At 100 the bar hides, and the next load's first update below 100 shows it again.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }
}
