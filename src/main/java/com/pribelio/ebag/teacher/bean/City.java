package com.pribelio.ebag.teacher.bean;

import java.util.List;

/**
 * 省市区数据的顶层项: {"cities":[...]}。
 * Gson 从地区接口 body 数组读入。
 */
public class City {

    private List<Cities> cities;// 省份列表

    public List<Cities> getCities() {
        return cities;
    }
}
