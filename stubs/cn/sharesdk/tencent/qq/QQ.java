/*
 * Stand-in for cn.sharesdk.tencent.qq.QQ (ShareSDK), not the real library: the QQ platform; see
 * cn.sharesdk.framework.Platform for what it does.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
