/*
 * Carries one HTTP request and its result: url and post body going out, response text and state
 * coming back, an action tag and two objects passed back to the caller. clone gives a copy that
 * holds the same references. Setting a field on the copy leaves the original unchanged, but
 * changes made inside a shared object show in both.
 */
package com.pribelio.ebag.teacher.http;

/**
 * 服务器请求传输实体：请求地址、POST内容、返回内容及请求状态。
 * ExchangeBase 在发起请求时克隆一份，子线程只修改克隆后的对象。
 */
public class ExchangeBean implements Cloneable {

    /** 请求地址 */
    private String url;
    /** POST内容（JSON字符串，作为请求体发送） */
    private String postContent;
    /** 服务器返回内容，没有返回时为null */
    public String callBackContent;
    /** 请求标识，回调中用来区分是哪个请求 */
    public String action;
    /** 请求状态：默认"0"；"-1"表示连接服务器失败（超时、IO异常等） */
    private String state = "0";
    /** 发起请求时的对象（ExchangeBase.start 中设置为调用方） */
    private Object contextObj;
    /** 调用方附带的其他参数，原样带回 */
    private Object otherParameter;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getCallBackContent() {
        return callBackContent;
    }

    public void setCallBackContent(String callBackContent) {
        this.callBackContent = callBackContent;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Object getContextObj() {
        return contextObj;
    }

    public void setContextObj(Object contextObj) {
        this.contextObj = contextObj;
    }

    public Object getOtherParameter() {
        return otherParameter;
    }

    public void setOtherParameter(Object otherParameter) {
        this.otherParameter = otherParameter;
    }

    /**
     * 浅拷贝，contextObj 和 otherParameter 与原对象共用
     */
    @Override
    public ExchangeBean clone() {
        try {
            // Object.clone copies each field's reference; the String fields cannot change, so only
            // contextObj and otherParameter are truly shared.
            return (ExchangeBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
