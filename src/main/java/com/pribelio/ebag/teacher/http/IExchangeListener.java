package com.pribelio.ebag.teacher.http;

/**
 * 服务器请求抽象接口
 *
 */
public interface IExchangeListener {

    /**
     * 线程运行之前调用此方法
     *
     */
    public void beforeThreadRun();

    /**
     * 在此方法中，处理UI的逻辑，此方法完成这个为了防止重新创建UI时，没有可访问的UI实例问题，
     * 另外，此方法发生在主线程中，可以直接操作和刷新UI
     *
     * @param bean 传输实体
     */
    public void onAfterUIRun(ExchangeBean bean);

    /**
     * 在此方法对从服务器取得的数据进行解析处理
     *
     * @param bean 传输实体
     */
    public void onParseDataRun(ExchangeBean bean);
}
