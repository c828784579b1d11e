/*
 * Builds server request addresses. GET urls are SERVER_RUL plus the method plus an encoded query
 * string, and POST forms are a copied map. The token variants add Config.USER_TOKEN under "token",
 * replacing any value the caller gave for that key.
 */
package com.fenvanor.redpacket.network.request;

import com.fenvanor.redpacket.Config;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器地址和请求参数的拼装. The address is the system property "redpacket.server" (it ends
 * with "/").
 */
public class RequestConfig {

	public static String SERVER_RUL = System.getProperty("redpacket.server", "http://localhost:8080/");

	/** 不带token的GET地址 */
	public static String createApi(String method, HashMap<String, Object> param) {
		return SERVER_RUL + method + "?" + toQuery(param);
	}

	/** 带token的GET地址 */
	public static String createApiWithToken(String method, HashMap<String, Object> param) {
		HashMap<String, Object> all = new HashMap<String, Object>();
		if (param != null)
			all.putAll(param);
		all.put("token", Config.USER_TOKEN);
		return createApi(method, all);
	}

	/** 带token的POST表单 */
	public static Map<String, Object> createApiWithTokenFeedBack(String method, HashMap<String, Object> param) {
		HashMap<String, Object> all = new HashMap<String, Object>(param);
		all.put("token", Config.USER_TOKEN);
		return all;
	}

	/**
	 * Null-valued entries are skipped, and only values are URL-encoded, in HashMap order: {"q":"a
	 * b","n":1} may give "q=a+b&n=1". A null map gives "", so createApi then ends the url with
	 * "?".
	 */
	private static String toQuery(HashMap<String, Object> param) {
		StringBuilder sb = new StringBuilder();
		if (param == null)
			return "";
		for (Map.Entry<String, Object> e : param.entrySet()) {
			if (e.getValue() == null)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			try {
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException ex) {
				throw new RuntimeException(ex);
			}
		}
		return sb.toString();
	}
}
