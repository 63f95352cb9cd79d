/* Stand-in for the portal framework's ErrorResult: end the request with an HTTP error; the host
   sends getErrorCode with getMessage. A plain ErrorResult is a bad request (400). */
package com.daldetix.portal.processor.result;

import javax.servlet.http.HttpServletResponse;

public class ErrorResult extends ProcessorResult {

	private final String message;
	private final int errorCode;

	public ErrorResult(String message) {
		this(message, HttpServletResponse.SC_BAD_REQUEST);
	}

	protected ErrorResult(String message, int errorCode) {
		this.message = message;
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	/** The HTTP status code to send. */
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public boolean isError() {
		return true;
	}
}
