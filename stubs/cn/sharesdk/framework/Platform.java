/*
 * Stand-in for cn.sharesdk.framework.Platform (ShareSDK), not the real library: no sign-in page
 * is shown. authorize() reports on the main thread: a platform whose client is valid (QQ, Weibo)
 * signs in a made-up account at once (see PlatformDb); one whose client is not (the WeChat ones)
 * reports an error.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    /** action value of a sign-in */
    public static final int ACTION_AUTHORIZING = 1;
    /** action value of a share */
    public static final int SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
    }

    public abstract String getName();

    /** Whether the platform's own app can be used; true unless a platform says otherwise. */
    public boolean isClientValid() {
        return true;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isClientValid()) {
                    if (l != null) {
                        l.onError(Platform.this, ACTION_AUTHORIZING,
                                new IllegalStateException(getName() + " client is not installed"));
                    }
                    return;
                }
                db.putAccount(getName());
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            }
        });
    }
}
