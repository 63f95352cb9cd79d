/*
 * Builds query-string GET requests to an authorization and billing service at a configurable base
 * URL, and reads the text replies through substring checks and an XMLParser. auth starts an
 * authorization and returns the service's transactionIdAuth. authWithExtraArguments, retryAuth and
 * cancelAuth send the same auth request, adding a JSON extraArguments block that names the action.
 * checkAuth validates a code against a transactionIdAuth, and bill charges a subscription and maps
 * the reply into a SubscribeResponse. Every request reads the shared static claroAuthURL and sends
 * carrierId=2; every method except bill also sends authType=bySite, and a required argument that
 * is empty returns null or FALSE before any request is made.
 */
package com.daldetix.upc.integration.sbs;

import com.daldetix.commons.exception.ExceptionFormatter;
import com.daldetix.upc.integration.IntegrationMessages;
import com.daldetix.upc.integration.sbs.to.SubscribeResponse;
import com.daldetix.upc.util.RequesterAPI;
import com.daldetix.upc.util.WebUtil;
import com.daldetix.upc.util.XMLParser;
import com.movile.protocolid.ProtocolGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ClaroAuthAPI {
	
	/**
	 * Used only by bill and getCode to log exceptions that they catch and do not rethrow.
	 */
	private static Logger EXCEPTION_LOGGER = Logger.getLogger("exceptions");

	/**
	 * Action names that createJson writes into extraArguments, one for each of
	 * authWithExtraArguments, retryAuth and cancelAuth.
	 */
	public static final String AUTH_ACTION = "auth";
	public static final String RETRY_ACTION = "retry";
	public static final String CANCEL_ACTION = "cancel";

	/**
	 * Endpoint suffixes end in '?' so the built parameter string can be appended directly to the
	 * base URL plus suffix.
	 */
	private static final String AUTH = "auth?";
	private static final String CHECK = "checkAuth?";
	private static final String BILL = "bill?";
	
	/**
	 * The raw tag is checked before an XMLParser is built, while TRANSACTION_ID_AUTH below is the
	 * property name handed to that parser.
	 */
	private static final String TRANSACTION_ID_AUTH_TAG = "<transactionIdAuth>";
	
	private static final String TRANSACTION_ID_AUTH = "transactionIdAuth";

	/**
	 * Resolved once at class load, falling back to the literal when IntegrationMessages returns
	 * null; each method reads the current value when it is called.
	 */
	private static String claroAuthURL = IntegrationMessages.getClaroAuthUrl() != null ? IntegrationMessages.getClaroAuthUrl() : "http://sbs.example:2509/billing/";
	
	/**
	 * Replaces the base URL for all later calls. The suffixes are appended with no separator, so
	 * the value needs its own trailing slash, as the default has.
	 */
	public static void setClaroAuthURL(String authUrl) {
		ClaroAuthAPI.claroAuthURL = authUrl;
	}

	/**
	 * Returns the transactionIdAuth from a success reply, or the id taken from an authReqId[...]
	 * marker in an error reply, or null for empty input, an empty reply, or a reply with neither.
	 */
	public static String auth(String phone, String applicationId, String transactionId) { 
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(applicationId) || 
				StringUtils.isEmpty(transactionId)) {
			return null;
		}

		StringBuilder url = new StringBuilder(128);
		// User values go through encodeParam, and fixed parameters are written literally.
		url.append("phone=").append(encodeParam(phone));
		url.append("&applicationId=").append(encodeParam(applicationId));
		url.append("&transactionIdAuth=").append(encodeParam(transactionId));
		url.append("&carrierId=2");
		url.append("&authType=bySite");
		
		String authResponse = WebUtil.doGet(claroAuthURL + AUTH + url.toString());
		String transactionIdAuth = null;
		if (!StringUtils.isEmpty(authResponse)) {
			// A reply counts as success unless it contains <error>true</error> in any letter case
			// or starts with 'ERRO>'; a success reply without the tag leaves the result null.
			if (!authResponse.toLowerCase().contains("<error>true</error>") && !authResponse.startsWith("ERRO>")) {
				if (authResponse.contains(TRANSACTION_ID_AUTH_TAG)) {
					XMLParser parser = new XMLParser(authResponse);
					transactionIdAuth = parser.getPropertyText(TRANSACTION_ID_AUTH);
				}
			} else {
				// A pending authorization is reported as authReqId[...]; retry it
				Integer beginIndex = authResponse.indexOf("authReqId[");
				// indexOf with a negative start searches from 0, so the beginIndex >= 0 check is
				// what stops a stray ']' from being used when the marker is absent.
				Integer endIndex = authResponse.indexOf("]", beginIndex);
				if(beginIndex >= 0 && endIndex >= 0) {
					// Skips the 10 characters of "authReqId[": for "x authReqId[ab12] y" this
					// yields "ab12".
					transactionIdAuth = authResponse.substring(beginIndex + ("authReqId[").length(), endIndex);
					if(!StringUtils.isEmpty(transactionIdAuth)) {
						// The result of retryAuth is discarded, and the method still returns the
						// extracted id; the description and URL arguments are fixed literals.
						retryAuth(phone, applicationId, transactionIdAuth, "Sampleservice", "www.sampleservice.example");
					}
				}
			}
		}
		return transactionIdAuth;

	}
	
	/**
	 * Same request as auth plus extraArguments with action auth, and all five arguments must be
	 * non-empty. Unlike auth, an error reply is not inspected and gives null.
	 */
	public static String authWithExtraArguments(String phone, String applicationId, String transactionId,
			String serviceDescription, String authenticationURL) { 
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(applicationId) || 
				StringUtils.isEmpty(transactionId) || StringUtils.isEmpty(serviceDescription) 
				 || StringUtils.isEmpty(authenticationURL)) {
			return null;
		}
		
		String json = createJson(AUTH_ACTION, serviceDescription, authenticationURL);
		
		StringBuilder url = new StringBuilder(128);
		url.append("phone=").append(encodeParam(phone));
		url.append("&applicationId=").append(encodeParam(applicationId));
		url.append("&transactionIdAuth=").append(encodeParam(transactionId));
		url.append("&carrierId=2");
		url.append("&authType=bySite");
		// The JSON is encoded with the one-argument URLEncoder.encode, which uses the platform
		// default charset, not the UTF-8 that encodeParam uses.
		url.append("&extraArguments=").append(URLEncoder.encode(json));
		
		String authResponse = WebUtil.doGet(claroAuthURL + AUTH + url.toString());
		String responseAuth = null;
		if (!StringUtils.isEmpty(authResponse)) {
			if (!authResponse.toLowerCase().contains("<error>true</error>")) {
				if (authResponse.contains(TRANSACTION_ID_AUTH_TAG)) {
					XMLParser parser = new XMLParser(authResponse);
					responseAuth = parser.getPropertyText(TRANSACTION_ID_AUTH);
				}
			} 
		}
		return responseAuth;

	}
	
	/**
	 * Sends the auth request with action retry and returns the transactionIdAuth from a non-error
	 * reply.
	 */
	public static String retryAuth(String phone, String applicationId, String transactionIdAuth ,
			String serviceDescription, String authenticationURL) {
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(applicationId) || 
				StringUtils.isEmpty(transactionIdAuth) || StringUtils.isEmpty(serviceDescription) || 
				StringUtils.isEmpty(authenticationURL) ) {
			return null;
		}
		
		String json = createJson(RETRY_ACTION, serviceDescription, authenticationURL);
		
		StringBuilder url = new StringBuilder();
		url.append("phone=").append(encodeParam(phone));
		url.append("&applicationId=").append(encodeParam(applicationId));
		url.append("&transactionIdAuth=").append(encodeParam(transactionIdAuth));
		url.append("&carrierId=2");
		url.append("&authType=bySite");
		url.append("&extraArguments=").append(URLEncoder.encode(json));
		
		String authResponse = WebUtil.doGet(claroAuthURL + AUTH + url.toString());
		String responseAuth = null;
		if (!StringUtils.isEmpty(authResponse)) {
			if (!authResponse.toLowerCase().contains("<error>true</error>")) {
				if (authResponse.contains(TRANSACTION_ID_AUTH_TAG)) {
					XMLParser parser = new XMLParser(authResponse);
					responseAuth = parser.getPropertyText(TRANSACTION_ID_AUTH);
				}
			} else {
				// Only an AUTHENTICATION_ERROR reply calls cancelAuth with the same arguments. Its
				// result is returned unless the error reply itself carries the tag, in which case
				// the value parsed from the error reply replaces it; any other error gives null.
				if(authResponse.contains("<errorType>AUTHENTICATION_ERROR</errorType>")) {
					responseAuth = cancelAuth(phone, applicationId, transactionIdAuth, serviceDescription, authenticationURL);
					if (authResponse.contains(TRANSACTION_ID_AUTH_TAG)) {
						XMLParser parser = new XMLParser(authResponse);
						responseAuth = parser.getPropertyText(TRANSACTION_ID_AUTH);
					}
				}
			}
		}
		return responseAuth;
	}
	
	
	/**
	 * Sends the auth request with action cancel; returns the transactionIdAuth from a non-error
	 * reply, and null otherwise.
	 */
	public static String cancelAuth(String phone, String applicationId, String transactionIdAuth ,
			String serviceDescription, String authenticationURL) {
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(applicationId) || 
				StringUtils.isEmpty(transactionIdAuth) || StringUtils.isEmpty(serviceDescription) || 
				StringUtils.isEmpty(authenticationURL) ) {
			return null;
		}
		
		String json = createJson(CANCEL_ACTION, serviceDescription, authenticationURL);
		
		StringBuilder url = new StringBuilder(128);
		url.append("phone=").append(encodeParam(phone));
		url.append("&applicationId=").append(encodeParam(applicationId));
		url.append("&transactionIdAuth=").append(encodeParam(transactionIdAuth));
		url.append("&carrierId=2");
		url.append("&authType=bySite");
		url.append("&extraArguments=").append(URLEncoder.encode(json));
		
		String authResponse = WebUtil.doGet(claroAuthURL + AUTH + url.toString());
		String responseAuth = null;
		if (!StringUtils.isEmpty(authResponse)) {
			if (!authResponse.toLowerCase().contains("<error>true</error>")) {
				if (authResponse.contains(TRANSACTION_ID_AUTH_TAG)) {
					XMLParser parser = new XMLParser(authResponse);
					responseAuth = parser.getPropertyText(TRANSACTION_ID_AUTH);
				}
			} 
		}
		return responseAuth;
	}

	/**
	 * Returns TRUE when the reply is non-empty and lacks <error>true</error> in any case, and the
	 * rest of the body is not read. Empty inputs return FALSE with no request.
	 */
	public static Boolean checkAuth(String phone, String applicationId, String transactionIdAuth,
			String authCode) {
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(applicationId) || 
				StringUtils.isEmpty(authCode) || StringUtils.isEmpty(transactionIdAuth)) {
			return Boolean.FALSE;
		}

		StringBuilder url = new StringBuilder(128);
		url.append("phone=").append(encodeParam(phone));
		url.append("&applicationId=").append(encodeParam(applicationId));
		url.append("&authCode=").append(encodeParam(authCode));
		url.append("&transactionIdAuth=").append(encodeParam(transactionIdAuth));
		url.append("&carrierId=2");
		url.append("&authType=bySite");

		String checkResponse = WebUtil.doGet(claroAuthURL + CHECK
				+ url.toString());

		Boolean responseCheck = Boolean.FALSE;
		if (!StringUtils.isEmpty(checkResponse) && !checkResponse.toLowerCase().contains("<error>true</error>")) {
			responseCheck = Boolean.TRUE;
		}
		return responseCheck;
	}

	/**
	 * promotionDays is optional and is sent only when non-empty. The other five arguments are
	 * required, or null is returned before any request.
	 */
	public static SubscribeResponse bill(String phone, String applicationId,
			String originId, String authCode, String transactionIdAuth , String promotionDays) {
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(applicationId) || 
				StringUtils.isEmpty(transactionIdAuth) || StringUtils.isEmpty(originId) || 
				StringUtils.isEmpty(authCode)) {
			return null;
		}

		StringBuilder url = new StringBuilder(128);
		url.append("phone=").append(encodeParam(phone));
		url.append("&applicationId=").append(encodeParam(applicationId));
		url.append("&transactionIdAuth=").append(encodeParam(transactionIdAuth));
		url.append("&carrierId=2");
		url.append("&originId=").append(encodeParam(originId));
		url.append("&charge=SUBSCRIPTION");
		url.append("&currencyId=1");
		url.append("&authCode=").append(encodeParam(authCode));
		url.append("&authType=bySite");
		
		if (!StringUtils.isEmpty(promotionDays)) {
			url.append("&promotionDays=").append(encodeParam(promotionDays));
		}

		String authResponse = WebUtil.doGet(claroAuthURL + BILL
				+ url.toString());
		// Keeps the original case because getCode searches for the upper-case MUST_CONFIRM and
		// </errorMessage> markers; all other checks run on the trimmed lower-case copy.
		String originalResponse = authResponse;

		authResponse = authResponse.trim().toLowerCase();
		String protocol;

		SubscribeResponse subscribeResponse = new SubscribeResponse();
		// Erro identificado na cobrança
		if (!authResponse
				.contains("<subscriptionresult>subscription_created</subscriptionresult>")
				&& !authResponse
						.contains("<subscriptionresult>subscription_already_exists</subscriptionresult>")
				&& !authResponse
						.contains("<subscriptionresult>subscription_reactivated</subscriptionresult>")) {

			// Set unless the result is subscription_created, subscription_already_exists or
			// subscription_reactivated; it may be cleared again further down.
			subscribeResponse.setError(true);
		} else {
			subscribeResponse.setError(false);
		}
		
		// Erro no billing
		subscribeResponse.setBillingError(authResponse.contains("<error>true</error>"));
				
		// Cliente já assinou este serviço
		if (authResponse
				.contains("<subscriptionresult>subscription_already_exists</subscriptionresult>")) {
			subscribeResponse.setExists(true);
		}

		// Erro de MUST_CONFIRM
		if (authResponse.contains("must_confirm")) {
			// extraInfo receives the transaction id from the MUST_CONFIRM message, or an empty
			// string if it can't be extracted.
			subscribeResponse.setMustConfirm(true);
			subscribeResponse.setExtraInfo(getCode(originalResponse));
		}

		// Cliente sem crédito suficiente
		subscribeResponse.setSpecial(authResponse.contains("<sufficientcredit>false</sufficientcredit>"));

		// Número inválido
		subscribeResponse
				.setInvalidPhone(authResponse
						.contains("<subscriptionerror>true</subscriptionerror>")
						&& authResponse
								.contains("<subscriptionresult>invalid_phone</subscriptionresult>"));
		
		protocol = "";
		
		// When the error is not an invalid phone, the flag is cleared and a ProtocolGenerator
		// protocol is appended (left empty if generation throws). The bill request is then sent
		// again through RequesterAPI, and its result is not read.
		if(subscribeResponse.isError() && !subscribeResponse.isInvalidPhone()) {
			
			subscribeResponse.setError(false);
			
			try {
				protocol = ProtocolGenerator.generateProtocol(2L);
				url.append("&protocol=").append(protocol);
			} catch (Exception e) {
				ExceptionFormatter.format(e, EXCEPTION_LOGGER);
			}

			RequesterAPI.request(claroAuthURL + BILL + url.toString());
			
		} else {
			// Parses the lower-cased text, so the property name is given in lower case.
			XMLParser parser = new XMLParser(authResponse);
			protocol = parser.getPropertyText("protocol");
		}

		subscribeResponse.setProtocol(protocol);

		return subscribeResponse;

	}
	
	/**
	 * Joins the values without escaping: ("auth", "S", "U") gives {
	 * "action":"auth","serviceDescription":"S","authenticationURL":"U" }.
	 */
	public static String createJson(String action, String serviceDescription, String authenticationURL) {
		StringBuilder json = new StringBuilder();
		json.append("{ ");
		json.append("\"action\":").append("\"").append(action).append("\",");
		json.append("\"serviceDescription\":").append("\"").append(serviceDescription).append("\",");
		json.append("\"authenticationURL\":").append("\"").append(authenticationURL).append("\"");
		json.append(" }");

		return json.toString();
	}
	
	/**
	 * Encodes as UTF-8 and falls back to the platform-default one-argument form only if that
	 * charset is reported unsupported.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return URLEncoder.encode(value);
		}
	}
	
	/**
	 * For "MUST_CONFIRM|TRANSACTION_ID=123</errorMessage>", the substring
	 * "MUST_CONFIRM|TRANSACTION_ID=123" splits on '|' into two parts, and the second part without
	 * its prefix gives "123". A missing marker or a missing second part is logged and gives "".
	 */
	private static String getCode(String response) {

		String code = "";
		try {
			String responseMessage = response.substring(response.indexOf("MUST_CONFIRM"), response.indexOf("</errorMessage>"));
			String[] params = responseMessage.split("\\|");
			code = params[1].replace("TRANSACTION_ID=", "").trim();
		} catch (Exception e) {
			ExceptionFormatter.format(e, EXCEPTION_LOGGER);
		}
		
		return code;
	}

}
