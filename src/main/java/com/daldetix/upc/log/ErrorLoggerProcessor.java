/*
 * When the previous step left an error result on the request, writes its message and error code to
 * the error_logger log, together with the request URL and the session user's phone. The result is
 * then passed on unchanged.
 */
package com.daldetix.upc.log;

import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.ErrorResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.upc.bean.User;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorLoggerProcessor extends Processor {

	public void initiate (Item item) {
	}

	public ProcessorResult process (HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		ProcessorResult processorResult = (ProcessorResult) request
		.getAttribute ("processorResult");

		// Any result that reports isError must be an ErrorResult, because it is cast to one below.
		if (processorResult != null && processorResult.isError ()) {

			String url = (String) request.getAttribute ("url");
			User user = (User) request.getSession ().getAttribute ("user_bean");

			// Used when there is no session user or the user has no phone number.
			String userId = "not found";

			if (user != null) {
				if (user.getPhoneNumber () != null) {
					userId = user.getPhoneNumber ();
				}
			}

			ErrorResult error = (ErrorResult) processorResult;

			Logger.log ("ultramobPortalCore.error_logger",
					error.getMessage () + " - " + error.getErrorCode (), url, userId);

		}

		// Returned unchanged, null included.
		return processorResult;
	}

	public void terminate () {
	}

}
