package com.pribelio.ebag.teacher.http;

public class HttpResponseCodeUtil {

	/**
	 * Http响应成功
	 */
	public static final int HTTP_RESPONSE_SUC = 200;

	/**
	 * Http请求含有语法错误或不能满足请求
	 */
	public static final int HTTP_RESPONSE_ERROR_403 = 403;

	/**
	 * Http请求服务器请求错误
	 */
	public static final int HTTP_RESPONSE_ERROR_500 = 500;
	
	/**
	 * 其他网络请求错误
	 */
	public static final int HTTP_RESPONSE_ERROR_OTHER = -1;
	
	/**
	 * Http请求-- 成功
	 */
	public static final int HTTP_MESSAGE_RESPONSE_SUC = 200;
	
	/**
	 * Http请求 失败
	 */
	public static final int HTTP_MESSAGE_RESPONSE_FAILED = -202;
	
	
	/**
	 * Http请求 -- 验证码不能为空
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_201 = -201;
	
	
	/**
	 * Http请求 -- 手机号格式错误
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_202 = -202;
	
	/**
	 * Http请求-- 请勿频繁获取验证码
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_203 = -203;
	/**
	 * Http请求-- 验证码错误
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_204 = -204;
	/**
	 * Http请求-- 密码不能为空
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_205 = -205;
	/**
	 * Http请求-- 密码必须为6-16位字符
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_206 = -206;
	/**
	 * Http请求-- 两次输入密码不一致
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_207 = -207;
	/**
	 * Http请求-- 该手机号已存在
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_208 = -208;
	
	/**
	 * Http请求 -- 用户未注册
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_301 = -301;
	
	/**
	 * Http请求-- 密码错误
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_302 = -302;
	
	/**
	 * Http请求 -- 支付密码未设置
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_303 = -303;
	
	/**
	 * Http请求-- 账户异常或被冻结
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_304 = -304;
	
	/**
	 * Http请求-- 登录密码错误:
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_401 = -401;
	/**
	 * Http请求-- 原密码不能为空
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_402 = -402;
	/**
	 * Http请求-- 登录密码必须为6-16位字符
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_403 = -403;
	/**
	 * Http请求-- 新支付密码不能为空
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_404 = -404;
	
	/**
	 * Http请求-- 支付密码必须为6-20位字符
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_405 = -405;
	
	/**
	 * Http请求-- 新支付密码不能和登录密码相同
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_406 = -406;
	
	/**
	 * Http请求-- 登录密码和支付密码不能同时为空
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_407 = -407;
	
	/**
	 * Http请求-- 数据异常
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_500 = -500;
	
	/**
	 * Http请求-- 图片上传生成失败
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_501 = -501;
	
	/**
	 * Http请求-- 写入图片Image上传失败
	 */
	public static final int HTTP_MESSAGE_RESPONSE_ERROR_502 = -502;
	
}
