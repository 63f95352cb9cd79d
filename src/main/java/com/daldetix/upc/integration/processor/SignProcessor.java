/*
 * Completes a phone sign-up: it checks the code the user typed, then subscribes the phone to the
 * configured application and sends confirmation SMS texts. initiate loads the application id, the
 * SMS texts and the sender code. process resolves the carrier and reads the per-phone UserSession
 * that the code-request step filled. It validates the code either through a carrier service or
 * against the locally stored code, then checks for and creates the subscription through
 * BillingSystemAPI or ClaroAuthAPI. The outcome is written as a single status word that forms the
 * whole response body.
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
import com.daldetix.upc.bean.User;
import com.daldetix.upc.configuration.CarrierManager;
import com.daldetix.upc.integration.sbs.BillingSystemAPI;
import com.daldetix.upc.integration.sbs.ClaroAuthAPI;
import com.daldetix.upc.integration.sbs.to.SubscribeResponse;
import com.daldetix.upc.thread.SendMessageThread;
import com.daldetix.upc.util.PortalUtil;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SignProcessor extends Processor {

	private static Logger exceptionLogger = Logger.getLogger("exceptions");
	private static Logger logWeb = Logger.getLogger("system_web");

	private static final String ORIGIN_DEFAULT = "0";
	/**
	 * Bounds how many times a locally generated code can be checked before it is cleared.
	 */
	private static final int PASSWORD_ATTEMPTS = 3;

	private static final String APPLICATION_ID_PARAMETER = "application_id";
	private static final String MSG_SUCCESS_PARAMETER = "msg_success";
	private static final String MSG_SUCCESS_TIM_PARAMETER = "msg_tim_success";
	private static final String MSG_SUCCESS_2_PARAMETER = "msg_success_2";
	private static final String MSG_NOCREDIT_MESSAGE_ATTRIBUTE = "msg_no_credit_tim";
	private static final String MSG_EXISTS_PARAMETER = "msg_exists";
	private static final String LA_PARAMETER = "la";

	private String applicationId = "";
	private String msgSuccess = "";
	private String msgSuccessTim = "";
	private String msgSuccess2 = "";
	private String msgExists = "";
	private String noCreditMessageTim = "";
	private String la = "";

	public void initiate(Item item) {
		try {
			this.applicationId = PortalUtil.getAttributeSimpleValue(item,
					APPLICATION_ID_PARAMETER);
			this.msgSuccess = PortalUtil.getAttributeSimpleValue(item,
					MSG_SUCCESS_PARAMETER);
			this.msgSuccessTim = PortalUtil.getAttributeSimpleValue(item,
					MSG_SUCCESS_TIM_PARAMETER);

			this.msgSuccess2 = PortalUtil.getAttributeSimpleValue(item,
					MSG_SUCCESS_2_PARAMETER);

			this.msgExists = PortalUtil.getAttributeSimpleValue(item,
					MSG_EXISTS_PARAMETER);

			this.noCreditMessageTim = PortalUtil.getAttributeSimpleValue(item,
					MSG_NOCREDIT_MESSAGE_ATTRIBUTE);

			this.la = PortalUtil.getAttributeSimpleValue(item, LA_PARAMETER);

		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
		}
	}

	public ProcessorResult process(HttpServletRequest request,
			HttpServletResponse response) {

		String carrierId = request.getParameter("carrierId");
		String applicationName = request.getParameter("applicationName");
		String phone = request.getParameter("phone");
		String originId = request.getParameter("o");
		String passwordParameter = request.getParameter("password");
		String url = request.getParameter("url");
		String freeDays = request.getParameter("freeDays");
		String referenceId = request.getParameter("referenceId");
		String charge = request.getParameter("chargeUnit");
		// Passed as the author to the promotional subscription call and never changed.
		String authorId = "0";

		// A missing or empty origin becomes "0", so every billing call receives an origin value.
		if (originId == null || "".equals(originId)) {
			originId = ORIGIN_DEFAULT;
		}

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

		// An explicit carrierId is used directly, with its name looked up by id; otherwise
		// CarrierManager resolves the carrier from the phone.
		Carrier carrier = new Carrier();

		if (carrierId != null && !carrierId.equals("")) {
			carrier.setId(Long.valueOf(carrierId));
			carrier.setName(com.daldetix.commons.bean.Carrier
					.getCarrierFromId(Long.valueOf(carrierId)).name());

		} else {
			carrier = CarrierManager.getInstance().getCarrier(null, phone);
		}

		// When the carrier came from CarrierManager, its id fills carrierId for the later billing
		// calls.
		if (carrier != null && (carrierId == null || "".equals(carrierId))) {
			carrierId = carrier.getId().toString();
		}

		try {

			String resp = "ERROR";
			PrintWriter outGrade = response.getWriter();

			// This is the same key, applicationId-phone, that the code-request step uses, so the
			// code, protocol and transaction id it stored are visible here.
			UserSession userSession = DaldetixSession
					.getSession(this.applicationId + "-" + phone);

			String passwordSession = (String) userSession
					.getAttribute("password");

			// The stored transaction id and the typed code, reused as authCode, apply only to the
			// carrier handled by ClaroAuthAPI; for any other carrier both are null.
			String transactionIdAuth = "claro".equals(carrier.getName()
					.toLowerCase()) ? (String) userSession
					.getAttribute("transactionIdAuth") : null;
			String authCode = "claro".equals(carrier.getName().toLowerCase()) ? passwordParameter
					: null;

			// A typed code is checked when a local code exists in the session or when the carrier
			// is one of the two that check codes remotely. Otherwise the answer is
			// PASSWORDSESSION_ERROR.
			if ((passwordParameter != null)
					&& ((passwordSession != null)
							|| ("TIM".equalsIgnoreCase(carrier.getName())) || "claro"
								.equals(carrier.getName().toLowerCase()))) {

				boolean matchPassword = false;

				// The first carrier is checked by BillingSystemAPI.checkAuth. The second is
				// checked by ClaroAuthAPI only when a transaction id is stored, and otherwise
				// falls through to the local comparison.
				if (carrier.getName().equalsIgnoreCase("TIM")) {
					matchPassword = BillingSystemAPI.checkAuth(phone,
							carrierId, this.applicationId, "bySite",
							passwordParameter);

				} else if (carrier.getName().equalsIgnoreCase("CLARO")
						&& !StringUtils.isEmpty(transactionIdAuth)) {
					matchPassword = ClaroAuthAPI.checkAuth(phone,
							this.applicationId, transactionIdAuth, authCode);
				} else {
					matchPassword = passwordParameter.equals(passwordSession);

					// A senha vale uma vez, e por no maximo PASSWORD_ATTEMPTS tentativas
					Integer attempts = (Integer) userSession.getAttribute("passwordAttempts");
					// Trace: the first failure stores 1 and the second stores 2. The third reaches
					// 3 and clears both the code and the counter. A match on any try also clears
					// them, so each code validates at most once.
					attempts = attempts == null ? 1 : attempts + 1;
					if (matchPassword || attempts >= PASSWORD_ATTEMPTS) {
						userSession.setAttribute("password", null);
						attempts = null;
					}
					userSession.setAttribute("passwordAttempts", attempts);
				}

				if (matchPassword) {

					User user = new User();
					user.setPhoneNumber(phone);

					// An existing subscription skips billing and resends the exists text with the
					// download URL.
					boolean hasSubscription = BillingSystemAPI.hasSubscription(
							user.getPhoneNumber(), this.applicationId,
							carrierId, referenceId);

					if (!hasSubscription) {

						// This protocol was stored by the code-request step; only the plain
						// subscribe call passes it on.
						String protocol = (String) userSession
								.getAttribute("protocol");

						SubscribeResponse subscribeResponse = new SubscribeResponse();

						/**
						 * Verifica se tem assinatura gratis
						 */
						if ((freeDays != null) && !"".equals(freeDays)
								&& !"0".equals(freeDays)) {// assinatura Gratis
							// A freeDays value other than empty or "0" selects the promotional
							// path: the ClaroAuthAPI carrier gets freeDays passed to bill, and
							// other carriers use addSubscriptionPromotion.
							if (carrier.getName().equalsIgnoreCase("CLARO")) {

								subscribeResponse = ClaroAuthAPI.bill(phone,
										this.applicationId, originId,
										authCode, transactionIdAuth, freeDays);
							} else {

								subscribeResponse = BillingSystemAPI
										.addSubscriptionPromotion(
												user.getPhoneNumber(),
												this.applicationId, carrierId,
												charge, originId, authorId,
												referenceId, freeDays, null,
												applicationName);
							}

						} else {
							if (carrier.getName().equalsIgnoreCase("CLARO")) {

								subscribeResponse = ClaroAuthAPI.bill(phone,
										this.applicationId, originId,
										authCode, transactionIdAuth, null);
							} else {

								subscribeResponse = BillingSystemAPI
										.subscribe(user.getPhoneNumber(),
												this.applicationId, carrierId,
												null, null, referenceId,
												transactionIdAuth, authCode,
												originId, protocol);
							}

						}

						SmsMessage smsMessage = new SmsMessage();
						smsMessage.setFrom(this.la);
						smsMessage.setDestination(phone);

						// Without a protocol, the success text is cut just before the word
						// Protocolo when it appears; for example "Ok. Protocolo #protocol#"
						// becomes "Ok. ".
						if (subscribeResponse.getProtocol() == null
								|| "".equals(subscribeResponse.getProtocol())) {

							 if (msgSuccess.contains("Protocolo")) {
					                int indexProtocol = msgSuccess.indexOf("Protocolo");
					                smsMessage.setText(msgSuccess.substring(0, indexProtocol));
					            } else {
					                smsMessage.setText(msgSuccess);
					            }

						} else {
							// With a protocol, the #protocol# placeholder is filled in; the first
							// carrier uses its own success text.
							if (carrier.getName().equalsIgnoreCase("TIM")) {
								smsMessage.setText(this.msgSuccessTim.replace(
										"#protocol#",
										subscribeResponse.getProtocol()));
							} else {
								smsMessage.setText(this.msgSuccess.replace(
										"#protocol#",
										subscribeResponse.getProtocol()));
							}
						}

						// The download URL goes into the first SMS only when no second success
						// text is configured; otherwise only the second SMS carries it.
						if (this.msgSuccess2 == null
								|| "".equals(this.msgSuccess2)) {
							smsMessage.setText(smsMessage.getText() + " "
									+ urlDownload);
						}

						// For the first carrier both success texts are sent only when subscribing
						// reported no error; other carriers always receive them.
						if (!"TIM".equalsIgnoreCase(carrier.getName())
								|| ("TIM".equalsIgnoreCase(carrier.getName()) && !subscribeResponse
										.isError())) {
							new SendMessageThread(smsMessage, applicationName,
									carrier.getId().toString()).start();
						}

						if (this.msgSuccess2 != null
								&& !"".equals(this.msgSuccess2)
								&& (!"TIM"
										.equalsIgnoreCase(carrier.getName()) || ("TIM"
										.equalsIgnoreCase(carrier.getName()) && !subscribeResponse
										.isError()))) {
							SmsMessage smsMessage2 = new SmsMessage();
							smsMessage2.setFrom(this.la);
							smsMessage2.setDestination(phone);
							smsMessage2.setText(this.msgSuccess2 + urlDownload);

							new SendMessageThread(smsMessage2, applicationName,
									carrier.getId().toString()).start();
						}

						// On an error for that carrier, blocked_by_carrier maps to
						// BLOCKED_BY_CARRIER. Any other error reuses the first message object to
						// send the no-credit text and answers ERROR.
						if ("TIM".equalsIgnoreCase(carrier.getName())
								&& subscribeResponse.isError()) {
							if (subscribeResponse.getErrorType() != null
									&& subscribeResponse.getErrorType()
											.equalsIgnoreCase(
													"blocked_by_carrier"))
								resp = "BLOCKED_BY_CARRIER";
							else {
								smsMessage.setFrom(this.la);
								smsMessage.setDestination(phone);
								smsMessage
										.setText(this.noCreditMessageTim);

								new SendMessageThread(smsMessage,
										applicationName, carrier.getId()
												.toString()).start();

								resp = "ERROR";
							}
						} else {
							// For the remaining outcomes an invalid phone takes precedence over an
							// existing subscription, and anything else counts as SUCCESS.
							if (subscribeResponse.isInvalidPhone()) {
								resp = "INVALID_PHONE";
							} else if (subscribeResponse.isExists()) {
								resp = "SUBSCRIPTION_ALREADY_EXISTS";
							} else {
								resp = "SUCCESS";
							}
						}

						logWeb.debug("Assinatura efetuada para o telefone "
								+ user.getPhoneNumber() + " referenceId "
								+ referenceId);

					} else {

						SmsMessage smsMessage = new SmsMessage();
						smsMessage.setFrom(this.la);
						smsMessage.setDestination(phone);
						smsMessage.setText(this.msgExists + "\n" + urlDownload);

						new SendMessageThread(smsMessage, applicationName,
								carrier.getId().toString()).start();

						resp = "SUBSCRIPTION_ALREADY_EXISTS";

					}

				} else {
					// This is reached by a local mismatch or by a failed remote check.
					resp = "CHECK_PASSWORD_FAIL";

					logWeb.debug("Password passado por par\ufffdmetro"
							+ " diferente ao password da sess\ufffdo"
							+ " para o usu\ufffdrio " + phone);
				}

			} else {

				resp = "PASSWORDSESSION_ERROR";

				logWeb.debug("Password inv\ufffdlido "
						+ "(passwordSession == null) || (passwordParameter == null)"
						+ " para o usu\ufffdrio " + phone + ".");
			}

			// Every branch above sets resp, and the chosen word becomes the whole body, with its
			// length set from its character count.
			response.setContentLength(resp.length());
			outGrade.print(resp);

			outGrade.flush();

		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
			// Any exception from the session, the remote calls or the writer yields an internal
			// error result instead of a commit.
			return new InternalErrorResult("[SignProcessor] Subscription failed");
		}

		return new CommitResult();

	}

	public void terminate() {
	}

}
