/* Stand-in for the portal framework's InternalErrorResult: an error of the portal itself (500). */
package com.daldetix.portal.processor.result;

import javax.servlet.http.HttpServletResponse;

public class InternalErrorResult extends ErrorResult {

	public InternalErrorResult(String message) {
		super(message, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}
}
