package com.pelvavan.tools.framework;

import java.util.Map;

/**
 * Blocking string-based HTTP calls; failures give null instead of an exception.
 */
public interface HttpRequest {
	/**
	 * http post请求
	 * 
	 * @param url
	 *            请求url
	 * @return
	 */
	public String post(String url);

	/**
	 * http post请求
	 * 
	 * @param url
	 *            请求url
	 * @param params
	 *            请求参数
	 * @return
	 */
	public String post(String url, Map<String, String> params);

	/**
	 * http post请求
	 * 
	 * @param url
	 *            请求url
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头部部信息
	 * @return
	 */
	public String post(String url, Map<String, String> params, Map<String, String> headers);

	/**
	 * http post请求
	 * 
	 * @param url
	 *            请求url
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头部部信息
	 * @param charSet
	 *            参数编码
	 * @return
	 */
	public String post(String url, Map<String, String> params, Map<String, String> headers, String charSet);

	/**
	 * 发送http get请求
	 * 
	 * @param url
	 *            请求url
	 * @return
	 */
	public String get(String url);

	/**
	 * 发送http get请求
	 * 
	 * @param url
	 *            请求url
	 * @param params
	 *            请求参数
	 * @return
	 */
	public String get(String url, Map<String, String> params);

	/**
	 * 发送http get请求
	 * 
	 * @param url
	 *            请求url
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头部信息
	 * @return
	 */
	public String get(String url, Map<String, String> params, Map<String, String> headers);

	/**
	 * 发送http get请求，自己设置编码
	 * 
	 * @param url
	 *            请求url
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头部信息
	 * @param charSet
	 *            参数编码
	 * @return
	 */
	public String get(String url, Map<String, String> params, Map<String, String> headers, String charSet);

	/**
	 * 取消正在进行的http请求
	 */
	public void cancel();

}
