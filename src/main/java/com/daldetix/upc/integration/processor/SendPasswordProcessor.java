/*
 * Runs the code-request step of a phone sign-up: a requesting phone either has the download link
 * resent, if already subscribed, or is issued a one-time code for a later sign call. initiate
 * loads the application id, the SMS texts, the sender code and a comma-separated deny list of
 * hosts. process rejects listed hosts, builds the download URL, resolves the carrier and branches
 * on subscription state and carrier name. Codes come either from carrier services through
 * BillingSystemAPI or ClaroAuthAPI, whose protocol or transaction id is stored in the per-phone
 * UserSession, or are generated here and sent by SMS.
 */
package com.daldetix.upc.integration.processor;

import com.daldetix.commons.bean.UserSession;
import com.daldetix.commons.exception.ExceptionFormatter;
import com.daldetix.commons.util.DaldetixSession;
import com.daldetix.commons.util.Criptografia;
import com.daldetix.engine.bean.SmsMessage;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.CommitResult;
import com.daldetix.portal.processor.result.InternalErrorResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.upc.bean.Carrier;
import com.daldetix.upc.configuration.CarrierManager;
import com.daldetix.upc.integration.sbs.BillingSystemAPI;
import com.daldetix.upc.integration.sbs.ClaroAuthAPI;
import com.daldetix.upc.thread.SendMessageThread;
import com.daldetix.upc.util.PortalUtil;
import com.daldetix.upc.util.XMLParser;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SendPasswordProcessor extends Processor {

	private static Logger logExceptions = Logger.getLogger("exceptions");
	private static Logger logWeb = Logger.getLogger("system_web");

	private static final String APPLICATION_ID_PARAMETER = "application_id";
	private static final String MSG_PASSWORD_PARAMETER = "msg_password";
	private static final String MSG_EXISTS_PARAMETER = "msg_exists";
	private static final String MSG_EXISTS_TIM_PARAMETER = "msg_exists_tim";
	private static final String LA_PARAMETER = "la";
	private static final String IP_DENY = "ip_deny";

	private String applicationId = "";
	private String msgPassword = "";
	private String msgExists = "";
	private String la = "";
	private String ipDeny = "";
	/**
	 * Filled only when ip_deny is non-empty, with entries kept exactly as split on commas, so
	 * "a,b" gives two entries. Each entry is compared as a whole string with the request's remote
	 * host.
	 */
	private ArrayList<String> ipDenyList = new ArrayList<String>();

	public void initiate(Item item) {
		try {
			this.applicationId = PortalUtil.getAttributeSimpleValue(item,
					APPLICATION_ID_PARAMETER);
			this.msgPassword = PortalUtil.getAttributeSimpleValue(item,
					MSG_PASSWORD_PARAMETER);
			this.msgExists = PortalUtil.getAttributeSimpleValue(item,
					MSG_EXISTS_PARAMETER);
			PortalUtil.getAttributeSimpleValue(item, MSG_EXISTS_TIM_PARAMETER);
			this.la = PortalUtil.getAttributeSimpleValue(item, LA_PARAMETER);
			this.ipDeny = PortalUtil.getAttributeSimpleValue(item, IP_DENY);

			if (ipDeny != null && !ipDeny.equals("")) {
				this.ipDenyList.addAll(Arrays.asList(ipDeny.split(",")));
			}
		} catch (Exception e) {
			ExceptionFormatter.format(e, logExceptions);
		}
	}

	public ProcessorResult process(HttpServletRequest request,
			HttpServletResponse response) {

		// This check runs before any parameter is read. A listed host gets the BLOCKED body and
		// has its HTTP session invalidated, yet a commit result is still returned.
		if (this.ipDenyList.contains(request.getRemoteHost())) {

			try {
				PrintWriter outGradeBlocked = response.getWriter();

				response.setContentLength("BLOCKED".length());
				outGradeBlocked.print("BLOCKED");

				outGradeBlocked.flush();

			} catch (Exception e) {
				ExceptionFormatter.format(e, logExceptions);
			}

			request.getSession().invalidate();

			logWeb.debug("IP: " + request.getRemoteHost() + " blocked. Phone: "
					+ request.getParameter("phone"));

			return new CommitResult();
		}

		String applicationName = request.getParameter("applicationName");
		String phone = request.getParameter("phone");
		String url = request.getParameter("url");
		String origin = request.getParameter("o");
		String carrierId = request.getParameter("carrierId");

		// The i and o query parameters are appended with ? or & depending on whether a query
		// string already exists; for example "/x" with origin 5 becomes "/x?i=...&o=5".
		String urlDownload = url;

		if (phone != null && urlDownload != null) {
			String identification = Criptografia
					.criptografarNumerosMinusculos(phone);

			if (urlDownload.contains("?")) {
				urlDownload += "&i=" + identification;
			} else {
				urlDownload += "?i=" + identification;
			}
		}

		if (origin != null && !"".equals(origin) && urlDownload != null) {
			urlDownload += (urlDownload.contains("?") ? "&o=" : "?o=") + origin;
		}

		try {
			// With no phone parameter nothing is written to the response, and a commit result is
			// returned.
			if (phone != null) {
				Carrier carrier = new Carrier();

				// An explicit carrierId is used directly, with its name looked up by id in the
				// commons Carrier type; otherwise CarrierManager resolves the carrier from the
				// phone.
				if (carrierId != null && !carrierId.equals("")) {
					carrier.setId(Long.valueOf(carrierId));
					carrier.setName(com.daldetix.commons.bean.Carrier
							.getCarrierFromId(Long.valueOf(carrierId)).name());
				} else {
					carrier = CarrierManager.getInstance().getCarrier(null,
							phone);
				}

				boolean hasSubscription = BillingSystemAPI.hasSubscription(
						phone, this.applicationId, carrier.getId().toString(),
						null);

				String resp = "ERROR";

				// An existing subscriber gets the exists text plus the download URL by SMS instead
				// of a code.
				if (hasSubscription) {
					SmsMessage sms = new SmsMessage();
					sms.setFrom(this.la);
					sms.setDestination(phone);
					sms.setText(this.msgExists + " \n" + urlDownload);

					// start() runs the send on its own thread, so the response is written without
					// waiting for delivery.
					new SendMessageThread(sms, applicationName, carrier.getId()
							.toString()).start();

					resp = "SUBSCRIPTION_ALREADY_EXISTS";
				} else {

					// For this carrier the billing system issues the code itself. The protocol
					// parsed from its XML reply is kept in the session, where the sign step reads
					// it for the subscribe call.
					if (carrier.getName().equalsIgnoreCase("TIM")) {

						UserSession userSession = DaldetixSession
								.getSession(this.applicationId + "-" + phone);

						String responseAuth = BillingSystemAPI.auth(phone,
								carrier.getId().toString(), this.applicationId,
								null, "bySite");

						logWeb.debug("Auth da spring chamado para o telefone "
								+ phone + " response " + responseAuth);

						String protocol = new XMLParser(responseAuth)
								.getPropertyText("protocol");

						userSession.setAttribute("protocol", protocol);

						resp = "SUCCESS";

					} else if ("claro".equals(carrier.getName().toLowerCase())) {
						UserSession userSession = DaldetixSession
								.getSession(this.applicationId + "-" + phone);
						// The current time in milliseconds serves as the transaction id. A null id
						// returned by ClaroAuthAPI is still stored in the session and is answered
						// with EXCESSIVE_PASSWORDS_SENT.
						String transactionId = String.valueOf(new Date()
								.getTime());

						String transactionIdAuth = ClaroAuthAPI.auth(phone,
								this.applicationId, transactionId);

						userSession.setAttribute("transactionIdAuth",
								transactionIdAuth);

						if (transactionIdAuth == null) {
							resp = "EXCESSIVE_PASSWORDS_SENT";
						} else {
							resp = "SUCCESS";
						}

					} else {
						UserSession userSession = DaldetixSession
								.getSession(this.applicationId + "-" + phone);

						DecimalFormat df = new DecimalFormat("0000");
						SecureRandom rnd = new SecureRandom();

						// A code already in the session is reused, so repeated requests resend the
						// same code until the sign step clears it.
						String password = (String) userSession
								.getAttribute("password");

						if (password == null) {

							// DecimalFormat "0000" pads the random value, which lies in 0..9999,
							// to four digits; for example 42 becomes "0042".
							password = df.format(rnd.nextInt(10000));

							userSession.setAttribute("password", password);

						}

						SmsMessage sms = new SmsMessage();
						sms.setFrom(this.la);
						sms.setDestination(phone);
						// The #key# placeholder in the configured text is replaced by the code.
						sms.setText(this.msgPassword.replace("#key#", password));

						new SendMessageThread(sms, applicationName, carrier
								.getId().toString()).start();

						logWeb.debug("Password enviado para o telefone "
								+ phone);

						resp = "SUCCESS";
					}
				}

				// The status word is written as the whole body, with the length set from its
				// character count.
				PrintWriter outGrade = response.getWriter();

				response.setContentLength(resp.length());
				outGrade.print(resp);

				outGrade.flush();

			}
		} catch (Exception e) {
			ExceptionFormatter.format(e, logExceptions);
			// Any exception from the carrier lookup, the remote calls or the writer yields an
			// internal error result.
			return new InternalErrorResult("[SendPasswordProcessor] Password not sent");
		}

		return new CommitResult();
	}

	public void terminate() {
	}

}
