/* Stand-in for the portal framework's RedirectResult: end the request with a redirect to the URL. */
package com.daldetix.portal.processor.result;

public class RedirectResult extends ProcessorResult {

	private final String url;

	public RedirectResult(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean isError() {
		return false;
	}
}
