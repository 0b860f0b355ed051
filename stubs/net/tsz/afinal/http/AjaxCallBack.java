/*
 * Stand-in for net.tsz.afinal.http.AjaxCallBack (afinal), not the real library: the callbacks
 * FinalHttp delivers on the main thread. Every method does nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** 请求开始前 */
    public void onStart() {
    }

    /**
     * 下载进度
     *
     * @param count   总字节数 (-1 if the server did not say and the transfer is not finished)
     * @param current 已下载字节数
     */
    public void onLoading(long count, long current) {
    }

    /** 请求成功 */
    public void onSuccess(T t) {
    }

    /**
     * 请求失败
     *
     * @param t       the cause
     * @param errorNo the HTTP status code, or 0 when no response came
     * @param strMsg  a message for the user
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
