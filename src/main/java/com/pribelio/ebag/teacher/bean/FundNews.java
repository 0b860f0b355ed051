/*
 * Read-only pair of a news title and its page address, with no setters.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 基金会新闻，Gson 从新闻列表读入。
 */
public class FundNews {

    private String title;
    private String url;// 新闻页地址

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
