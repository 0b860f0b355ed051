/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (WeChat SDK), not the real library: base of
 * the requests sent through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
