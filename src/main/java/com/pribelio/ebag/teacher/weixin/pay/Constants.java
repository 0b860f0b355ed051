/*
 * Declares a class with no fields or methods beyond the implicit default constructor.
 */
package com.pribelio.ebag.teacher.weixin.pay;

public class Constants {
}
