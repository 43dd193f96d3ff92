/*
 * Keeps one context object per servlet request, stored as a request attribute so it lives and ends
 * with that request. current creates it on the first call and captures the client's remote address
 * then. Later calls in the same request return that same instance together with its load-balance
 * map.
 */
package com.lc.ibps.cloud.request;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求的上下文，作为请求属性保存
 */
public class RequestLocal {
	private static final String KEY = RequestLocal.class.getName();

	private final String ip;

	private final Map<String, String> loadBalance = new HashMap<String, String>();

	private RequestLocal(String ip) {
		this.ip = ip;
	}

	/**
	 * 当前线程处理的请求的上下文，请求外为null
	 */
	public static RequestLocal current() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (!(attributes instanceof ServletRequestAttributes)) {
			return null;
		}
		// The key is the class name, so a second call in the same request finds the instance the
		// first call stored.
		RequestLocal requestLocal = (RequestLocal) attributes.getAttribute(KEY, RequestAttributes.SCOPE_REQUEST);
		if (requestLocal == null) {
			requestLocal = new RequestLocal(((ServletRequestAttributes) attributes).getRequest().getRemoteAddr());
			attributes.setAttribute(KEY, requestLocal, RequestAttributes.SCOPE_REQUEST);
		}
		return requestLocal;
	}

	public String getIp() {
		return ip;
	}

	public void putLoadBalance(String key, String value) {
		loadBalance.put(key, value);
	}

	public String getLoadBalance(String key) {
		return loadBalance.get(key);
	}
}
