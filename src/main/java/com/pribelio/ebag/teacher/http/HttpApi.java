/*
 * Wraps one shared FinalHttp client, set to UTF-8 with a form-encoded content header, and offers
 * calls to a portal user service and a file download, each reporting through the given callback.
 */
package com.pribelio.ebag.teacher.http;

import com.pribelio.ebag.teacher.util.EncryptionUtils;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class HttpApi {
	private static HttpApi instance;
	private FinalHttp http = new FinalHttp();

	private HttpApi() {
		http.addHeader("ContentType", "application/x-www-form-urlencoded");
		http.configCharset("utf-8");
	}

	public static HttpApi getInstance() {
		if (instance == null) {
			instance = new HttpApi();
		}
		return instance;
	}

	/**
	 * 判断用户是否存在
	 * 
	 * @param mobile
	 * @param millis
	 * @param callBack
	 */
	public void checkUserIsExist(String mobile, String millis, AjaxCallBack<String> callBack) {
		// If building the parameters throws, the error is only printed and callBack is never
		// called.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("loginId", mobile);
			AjaxParams params = new AjaxParams();
			params.put("millis", millis);
			// The JSON body is encrypted with millis, which is also sent in clear as its own
			// parameter.
			params.put("body", EncryptionUtils.getInstance().encrypt(jsonObject.toString(), millis));
			http.post("https://www.portal.example/portal/services/user/checkUserIsExist", params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 登陆
	 * 
	 * @param mobile
	 * @param password
	 * @param callBack
	 */
	public void login(String mobile, String password, AjaxCallBack<String> callBack) {
		try {
			AjaxParams params = new AjaxParams();
			// Unlike checkUserIsExist, the credentials go as plain form fields without encryption.
			params.put("username", mobile);
			params.put("password", password);
			http.post("https://www.portal.example/portal/services/user/login", params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void downloadBook(String url,String target,AjaxCallBack<File> callback){
		http.download(url, target, true, callback);
	}
}
