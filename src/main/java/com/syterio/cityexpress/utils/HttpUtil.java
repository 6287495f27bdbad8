/*
 * Thin wrapper over one shared xUtils HttpUtils instance for GET and POST, plus builders that turn
 * a string map into body parameters. getRequestParamsSign sorts the map, builds the sign string
 * and then reuses getRequestParams for the body, so both paths drop null values the same way.
 */
package com.syterio.cityexpress.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 网络请求：参数为空值的项不发送；签名参数 sign 为按参数名排序的 k=v 用 & 连接后的 MD5
 */
public class HttpUtil {
	/**
	 * Every call here uses this one instance, and getClient exposes it, so settings changed on it
	 * affect all requests.
	 */
	private static HttpUtils client = new HttpUtils();

	public static HttpUtils getClient() {
		return client;
	}

	public static void get(String url, RequestParams params, RequestCallBack<String> callBack) {
		client.send(HttpRequest.HttpMethod.GET, url, params, callBack);
	}

	public static void get(String url, RequestCallBack<String> callBack) {
		client.send(HttpRequest.HttpMethod.GET, url, null, callBack);
	}

	public static void post(String url, RequestParams params, RequestCallBack<String> callBack) {
		client.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	public static RequestParams getRequestParams(Map<String, String> map) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue() != null) {
				params.addBodyParameter(entry.getKey(), entry.getValue());
			}
		}
		return params;
	}

	public static RequestParams getRequestParamsSign(Map<String, String> map) {
		Map<String, String> sorted = new TreeMap<String, String>(map);
		StringBuilder sb = new StringBuilder();
		// Example: {b=2, a=1, c=null} signs "a=1&b=2". The & goes only between included pairs, and
		// values are used as given, without URL encoding.
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (entry.getValue() != null) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		RequestParams params = getRequestParams(sorted);
		// sign is added after the other parameters and is not part of its own input.
		params.addBodyParameter("sign", MD5Util.MD5(sb.toString()));
		return params;
	}
}
