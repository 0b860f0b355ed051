/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat (ShareSDK), not the real
 * library: the WeChat platform; see cn.sharesdk.framework.Platform for what it does.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** No WeChat app is installed. */
    @Override
    public boolean isClientValid() {
        return false;
    }
}
