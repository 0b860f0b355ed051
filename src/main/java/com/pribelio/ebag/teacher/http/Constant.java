/*
 * Builds the full addresses of the server endpoints from the configured base address, and holds
 * the result code that marks a successful call.
 */
package com.pribelio.ebag.teacher.http;

public class Constant {

	public static String KEY = "EpayMobi";
	
	/**
	 * Changing BASE_URL at runtime does not change the endpoint constants below, because they are
	 * concatenated once when the class is initialized.
	 */
	public static  String BASE_URL = Config.SERVER_API;

	public static final String HTTP_LOGIN= BASE_URL+"epaymobi/services/login/validate";//登陆
	/**
	 * Addresses ending in '?' expect the caller to append the query string.
	 */
	public static final String HTTP_PROFITS_FIND_ALL=BASE_URL+"epaymobi/services/profits/find/all?";//获取个人电子红包
	public static final String HTTP_PROFITS_FIND_DETAIL=BASE_URL+"epaymobi/services/profits/find/detail?";//获取电子红包明细
	public static final String HTTP_FORGET_PASSWORD=BASE_URL+"epaymobi/services/login/forget";//忘记密码
	public static final String HTTP_MODIFY_PASSWORD=BASE_URL+"epaymobi/services/login/updatepwd";//修改密码
	public static final String HTTP_INFOLIST=BASE_URL+"epaymobi/services/basic/find/infolist?batchCode=info";//find/infolist?batchCode=info 消息列表
	public static final String HTTP_UPDATE=BASE_URL+"epaymobi/services/login/version/up?";//升级版本
	
	public class AccessDataStatus {
		/**
		 * 执行结果为成功码
		 */
		public static final String RESULT_CODE_SUCCESS = "10000";
	}
	
}
