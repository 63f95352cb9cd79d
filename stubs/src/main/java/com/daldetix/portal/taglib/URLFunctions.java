/* Stand-in for the portal framework's URLFunctions: URL helpers for processors and templates. They
   work on the request the current thread is serving, which the host sets with setCurrentRequest
   when a request starts and clears (null) when it ends. */
package com.daldetix.portal.taglib;

import javax.servlet.http.HttpServletRequest;

public final class URLFunctions {

	private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	private URLFunctions() {
	}

	/** Sets the request served by this thread; null clears it. */
	public static void setCurrentRequest(HttpServletRequest request) {
		if (request == null) {
			currentRequest.remove();
		} else {
			currentRequest.set(request);
		}
	}

	/** The request served by this thread, or null outside a request. */
	public static HttpServletRequest getCurrentRequest() {
		return currentRequest.get();
	}

	/**
	 * The context path of the current request followed by the path, joined by one "/": with context
	 * "/portal", "app/message/" gives "/portal/app/message/". Outside a request the context path is
	 * empty.
	 */
	public static String getAbsoluteURL(String path) {
		HttpServletRequest request = currentRequest.get();
		String contextPath = request == null || request.getContextPath() == null ? "" : request.getContextPath();
		String relative = path == null ? "" : path;
		if (relative.startsWith("/")) {
			relative = relative.substring(1);
		}
		if (contextPath.endsWith("/")) {
			contextPath = contextPath.substring(0, contextPath.length() - 1);
		}
		return contextPath + "/" + relative;
	}
}
