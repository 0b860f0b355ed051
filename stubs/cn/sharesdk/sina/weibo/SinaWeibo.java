/*
 * Stand-in for cn.sharesdk.sina.weibo.SinaWeibo (ShareSDK), not the real
 * library: the Sina Weibo platform; see cn.sharesdk.framework.Platform for what it does.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
