/*
 * A read-only crowdfunding project record filled by Gson from field names, with getters only.
 * Money values are plain ints, so sum, amount and supportAmount carry whole units only and default
 * to 0 when missing. expireDate stays a raw string for the caller to parse.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 众筹项目，Gson 从众筹列表读入，作为 Intent 的 "crowd"/"crowdfund" 传递。
 */
public class CrowFund implements Serializable {

    private static final long serialVersionUID = 3849946758382168023L;

    private int id;// 项目ID
    private String projectName;
    private String image;// 图片地址
    private String intro;// 简介
    private String url;// 详情页地址
    private int sum;// 已筹金额
    private int amount;// 总金额
    private int supportAmount;// 每次支持金额
    private String expireDate;// 截至日期 yyyy-MM-dd...
    /**
     * Supporters nest as CrowSupportUser, which is also Serializable, so the whole project can be
     * written as one object.
     */
    private List<CrowSupportUser> crowdfundingUserList;// 支持的用户

    public int getId() {
        return id;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public String getUrl() {
        return url;
    }

    public int getSum() {
        return sum;
    }

    public int getAmount() {
        return amount;
    }

    public int getSupportAmount() {
        return supportAmount;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public List<CrowSupportUser> getCrowdfundingUserList() {
        return crowdfundingUserList;
    }
}
