/*
 * Read-only holder for one foundation member's name, image address and introduction. It has no
 * setters, so its fields are filled only by reflection or Java deserialization.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 基金会成员（FundMenber 的 fundMemberVoList 的一项）。
 */
public class FundMemberVoList implements Serializable {

    private static final long serialVersionUID = 878087758521907194L;

    private String name;
    private String image;// 图片地址
    private String introduce;// 介绍

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIntroduce() {
        return introduce;
    }
}
