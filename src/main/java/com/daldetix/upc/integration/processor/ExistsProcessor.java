/*
 * Answers with a plain-text YES or NO, telling whether a phone number holds a subscription to the
 * configured application. initiate reads the application id once from the item configuration. Each
 * process call normalises the phone, fills in a missing carrier through AtlasAPI, asks
 * BillingSystemAPI, and writes the answer as the whole response body.
 */
package com.daldetix.upc.integration.processor;

import com.daldetix.commons.exception.ExceptionFormatter;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.CommitResult;
import com.daldetix.portal.processor.result.InternalErrorResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.upc.integration.atlas.AtlasAPI;
import com.daldetix.upc.integration.sbs.BillingSystemAPI;
import com.daldetix.upc.util.PortalUtil;
import com.movile.commons.phone.Phone;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ExistsProcessor extends Processor {

	private static Logger exceptionLogger = Logger.getLogger("exceptions");
	private static Logger logWeb = Logger.getLogger("system_web");

	private static final String APPLICATION_ID_PARAMETER = "application_id";
	/**
	 * Stays empty if initiate throws, because that exception is only logged and later lookups then
	 * run with the empty id.
	 */
	private String applicationId = "";

	public void initiate(Item item) {
		try {
			this.applicationId = PortalUtil.getAttributeSimpleValue(item,
					APPLICATION_ID_PARAMETER);

		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
		}
	}

	public ProcessorResult process(HttpServletRequest request,
			HttpServletResponse response) {

		String phone = request.getParameter("phone");
		String carrierId = request.getParameter("carrierId");
		String referenceId = request.getParameter("referenceId");

		// AtlasAPI and the billing query both receive this normalised form of the number.
		phone = Phone.parse(phone, false).getPhoneAsString();

		if (StringUtils.isBlank(carrierId)) {
			carrierId = AtlasAPI.getCarrierId(phone);
		}

		try {
			// NO is the default, so a blank normalised phone still gets a NO body, with no billing
			// call made.
			String hasSubscription = "NO";

			if (phone != null && !"".equals(phone)) {

				boolean hasAccess = BillingSystemAPI.hasSubscription(phone,
						this.applicationId, carrierId, referenceId);

				if (hasAccess) {
					hasSubscription = "YES";
					logWeb.debug("User " + phone
							+ " is subscriber of application "
							+ this.applicationId);
				} else {
					hasSubscription = "NO";
					logWeb.debug("User " + phone
							+ " is not subscriber of application "
							+ this.applicationId);
				}
			}

			PrintWriter outGrade = response.getWriter();

			// The length is the character count, which is 3 for YES and 2 for NO.
			response.setContentLength(hasSubscription.length());
			outGrade.print(hasSubscription);
			outGrade.flush();

		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
			// Any exception, from the billing call or from getting the writer, yields an internal
			// error result instead of a commit.
			return new InternalErrorResult("[ExistsProcessor] Subscription lookup failed");
		}

		return new CommitResult();
	}

	public void terminate() {
	}

}
