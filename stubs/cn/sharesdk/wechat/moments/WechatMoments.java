/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments (ShareSDK), not the real
 * library: the WeChat Moments platform; see cn.sharesdk.framework.Platform for what it does.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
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
