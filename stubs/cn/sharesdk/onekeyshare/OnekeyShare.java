/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK one-key share), not the real
 * library: no share page is shown and nothing is sent. show() reports success to the callback,
 * on the main thread, when a callback and a known platform are set; otherwise it does nothing.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private String platform;
    private PlatformActionListener callback;

    public void setTitle(String title) {
    }

    public void setText(String text) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setUrl(String url) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    /** 分享到的平台名, e.g. QQ.NAME */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final PlatformActionListener l = callback;
        final Platform plat = platform == null ? null : ShareSDK.getPlatform(context, platform);
        if (l == null || plat == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(plat, Platform.SHARE, new HashMap<String, Object>());
            }
        });
    }
}
