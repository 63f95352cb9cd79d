/*
 * Handles the SMS login step when the session user lacks a phone or carrier and no i parameter is
 * present. It shows the login template and, given a phone plus an area or country code, looks up
 * the carrier and builds a link carrying an identifier derived from phone and carrier. It then
 * hands the SMS to a SendMessageThread. Settings read in initiate supply the sender, the link base
 * and the texts put in login_message. Sending is asynchronous, so the sent text only means a
 * thread was started now or earlier in this session.
 */
package com.daldetix.upc.user;

import com.daldetix.commons.util.Criptografia;
import com.daldetix.engine.bean.SmsMessage;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.bean.User;
import com.daldetix.upc.integration.atlas.AtlasAPI;
import com.daldetix.upc.thread.SendMessageThread;
import com.daldetix.upc.util.FlowUtil;
import com.daldetix.upc.util.PortalUtil;
import com.daldetix.upc.util.WebUtil;
import com.movile.commons.phone.Phone;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class LoginProcessor extends Processor {

	private static final String TEMPLATE_MESSAGE_ATTRIBUTE = "login_message";
	private static final String APPLICATION_URL_ATTRIBUTE = "sms_url";
	private static final String SMS_MESSAGE_ATTRIBUTE = "sms_message";
	private static final String SMS_SENT_MESSAGE_ATTRIBUTE = "sent_message";
	private static final String USER_FAIL_MESSAGE_ATTRIBUTE = "user_fail_message";
	private static final String LA_ATTRIBUTE = "la";
	
	private static final String PHONE_PARAMETER = "phone";
	private static final String DDD_PARAMETER = "ddd";
	private static final String DDI_PARAMETER = "ddi";

	private static final String LOGIN_TEMPLATE_ATTRIBUTE = "login_template";

	private static final String LOG = "ultramobPortalCore.login";
	
	private String loginTemplate = "" ;
	private String applicationUrl = null;
	private String smsMessage = "";
	private String smsSentMessage = "";
	private String userFailMessage = "";
	private String la = "";

	@Override
	public void initiate(Item properties) {
		try {
			smsMessage = PortalUtil.getAttributeSimpleValue(properties, SMS_MESSAGE_ATTRIBUTE);
			applicationUrl = PortalUtil.getAttributeSimpleValue(properties, APPLICATION_URL_ATTRIBUTE);
			la = PortalUtil.getAttributeSimpleValue(properties, LA_ATTRIBUTE);
			smsSentMessage = PortalUtil.getAttributeSimpleValue(properties, SMS_SENT_MESSAGE_ATTRIBUTE);
			userFailMessage = PortalUtil.getAttributeSimpleValue(properties, USER_FAIL_MESSAGE_ATTRIBUTE);
			loginTemplate = PortalUtil.getAttributeSimpleValue(properties, LOGIN_TEMPLATE_ATTRIBUTE);
		} catch (Exception e) {
			Logger.log(LOG, "[LoginProcessor] Fail on startup configuration. Message : " + e.getMessage());
		}
	}

	@Override
	public ProcessorResult process(HttpServletRequest request, HttpServletResponse response) throws IOException {
		User user = (User) request.getSession().getAttribute("user_bean");
		// A request carrying i, or a session user with both phone and carrier, skips the login
		// step and still gets a SuccessResult.
		if (request.getParameter("i") == null && (user == null || user.getPhoneNumber() == null || user.getCarrier() == null)) {
			FlowUtil.changeTemplate(request, loginTemplate);
			// A phone with a ddd or ddi triggers a send. Exactly one of phone and ddd gets the
			// failure text. A ddi-only request or an empty request just shows the template.
			if (request.getParameter(PHONE_PARAMETER) != null && (request.getParameter(DDD_PARAMETER) != null || request.getParameter(DDI_PARAMETER) != null)) {
				sendMessage(request, response);
			} else if ((request.getParameter(PHONE_PARAMETER) == null && request.getParameter(DDD_PARAMETER) != null) || (request.getParameter(PHONE_PARAMETER) != null && request.getParameter(DDD_PARAMETER) == null)) {
				request.setAttribute(TEMPLATE_MESSAGE_ATTRIBUTE, userFailMessage);
			}
		}
		return new SuccessResult();

	}

	@Override
	public void terminate() {

	}

	private void sendMessage(HttpServletRequest request, HttpServletResponse response) {
		String phone = request.getParameter("phone");
		String ddd = request.getParameter("ddd");
		String ddi = request.getParameter("ddi");
		String url = (String) request.getAttribute("url");
		boolean error = false;
		String carrierId = null;
		System.out.println("[LoginProcessor] Entrou no m\ufffdtodo");
		// Unlike process, this also rejects empty or whitespace-only values.
		if (StringUtils.isNotBlank(phone) && (StringUtils.isNotBlank(ddd) || StringUtils.isNotBlank(ddi))) {
			try {
				if (StringUtils.isNotBlank(ddd)) {
					// Only ddd is prefixed; ddi just lets the call proceed. With ddd 11 and phone
					// 12345678, the number parsed is 1112345678.
					phone = ddd + phone;
				}
				phone = Phone.parse(phone, false).getPhoneAsString();
				carrierId = AtlasAPI.getCarrierId(phone);
				// A blank carrier returns at once with the failure text, before the success text
				// at the end can be set.
				if (StringUtils.isNotBlank(carrierId)) {
					System.out.println("[LoginProcessor] Identificou operadora: " + carrierId);
					String identifier = Criptografia.criptografarNumerosMinusculos(phone + carrierId);
					if (url != null) {
						
						try {
							SmsMessage sms = new SmsMessage();
							sms.setFrom(la);
							sms.setDestination(phone);
							Application application = WebUtil.getApplication(request);
							String text = smsMessage;
							String lpText;
							// With no configured URL, the link base is built from this server's
							// local address, port and context path. Either way the text becomes
							// smsMessage, a blank line, then base/?i=identifier&o=web.
							if (applicationUrl == null || "".equals(applicationUrl)) {
								text += "\n\nhttp://" + request.getLocalAddr() + ":" + request.getLocalPort() + request.getContextPath() + "/?i=" + identifier;
							} else {
								text += "\n\n" +applicationUrl + "/?i=" + identifier;
							}
							text+= "&o=web";
							sms.setText(text);

							Boolean smsLpWap = (Boolean) request.getSession().getAttribute("smsLpUrl");
							String idf = (String) request.getSession().getAttribute("idf");
							String cmp = (String) request.getSession().getAttribute("cmp");

							// When the session holds smsLpUrl and a non-empty idf, and a URL is
							// configured, the text is replaced. It becomes smsMessage plus a link
							// where every wap in the URL becomes lp, followed by idf, i, o=wap and
							// cmp when present; the web link is dropped.
							if (smsLpWap != null && !"".equals(smsLpWap) && idf != null && !"".equals(idf) && applicationUrl != null && !"".equals(applicationUrl)) {
								lpText = "\n\n" + applicationUrl.replace("wap", "lp");
								lpText += "/?idf=" + idf + "&i=" + identifier + "&o=wap";

								if (cmp != null && !"".equals(cmp)) {
									lpText += "&cmp=" + cmp;
								}

								sms.setText(smsMessage + lpText);
							}

							System.out.println("[LoginProcessor] Montou mensagem com url: " + sms.getText());
							// The session flag limits one session to one send per phone. A repeat
							// still ends without error and shows the sent text.
							if (request.getSession().getAttribute("sentMessage_" + phone) == null) {
								(new SendMessageThread(sms, application.getIdentifier(), carrierId)).start();
								System.out.println("[LoginProcessor] Enviou mensagem");
								request.getSession().setAttribute("sentMessage_" + phone, true);
							}
						} catch (Exception e) {
							Logger.log(LOG, "[LoginRequestProcessor] Url not found. " + phone + " .Carrier: " +carrierId);
							request.setAttribute(TEMPLATE_MESSAGE_ATTRIBUTE, userFailMessage);
							error = true;
						}
					} else {
						Logger.log(LOG, "[LoginRequestProcessor] Url not found. " + phone + " .Carrier: " + carrierId);
						request.setAttribute(TEMPLATE_MESSAGE_ATTRIBUTE, userFailMessage);
						error = true;
					}
				} else {
					Logger.log(LOG, "[LoginRequestProcessor] Carrier not found. " + phone + " .Carrier: " + carrierId);
					request.setAttribute(TEMPLATE_MESSAGE_ATTRIBUTE, userFailMessage);
					return;
				}
			} catch (Exception e) {
				Logger.log(LOG, "[LoginRequestProcessor] Error on user login. Message : " + e.getMessage());
				request.setAttribute(TEMPLATE_MESSAGE_ATTRIBUTE, userFailMessage);
				error = true;
			}
		} else {
			request.setAttribute(TEMPLATE_MESSAGE_ATTRIBUTE, userFailMessage);
			error = true;
		}
		if (!error) {
			Logger.log(LOG, "[LoginRequestProcessor] Message sent to user: " + phone + " .Carrier: " + carrierId);
			request.setAttribute(TEMPLATE_MESSAGE_ATTRIBUTE, smsSentMessage);
		}
	}

}
