/*
 * Declares an empty type with no fields or methods, used as the element type of ClassTalk's
 * aliyunList.
 */
package com.pribelio.ebag.teacher.bean;

public class MsgAliyun {
}
