package com.inter.sharesdk.model;

import java.io.IOException;

/**
 * @Description 请求监听接口，获得请求响应
 */
public interface RequestListener {
	
	/**
	 * 请求成功回调方法
	 * @param response 服务器返回的结果
	 */
	public void onComplete(String response);
	
	/**
	 * 请求异常回调方法
	 * @param error 自定义异常类
	 */
	public void onError(InterException error);
	
	/**
	 * IO异常回调方法
	 * @param ioException IO异常
	 */
	public void onIOException(IOException ioException);
}
