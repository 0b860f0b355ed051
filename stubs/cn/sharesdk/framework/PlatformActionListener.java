/*
 * Stand-in for cn.sharesdk.framework.PlatformActionListener (ShareSDK), not the real library: the
 * result of a platform action (sign-in or share), called on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
