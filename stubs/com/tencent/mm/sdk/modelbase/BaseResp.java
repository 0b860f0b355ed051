/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (WeChat SDK), not the real library: a reply
 * from WeChat; errCode 0 is success, -1 an error, -2 cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
