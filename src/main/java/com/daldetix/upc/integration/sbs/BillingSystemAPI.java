/*
 * A static client for an HTTP billing and subscription service. Each public method normalises the
 * phone with Phone.parse and builds a relative path with a query string. It sends a GET to the
 * shared base urlAPI and judges the lowercased body by searching for literal XML fragments, with
 * only a few fields read through XMLParser. When create or subscribe get an error that is not an
 * invalid phone, they pass the same URL, with a protocol added, to RequesterAPI.request and report
 * success. Because urlAPI is static, a change made through setUrlAPI affects every later call from
 * any caller.
 */
package com.daldetix.upc.integration.sbs;

import com.daldetix.commons.exception.ExceptionFormatter;
import com.daldetix.upc.integration.IntegrationMessages;
import com.daldetix.upc.integration.sbs.to.ProfileResponse;
import com.daldetix.upc.integration.sbs.to.SubscribeResponse;
import com.daldetix.upc.util.RequesterAPI;
import com.daldetix.upc.util.WebUtil;
import com.daldetix.upc.util.XMLParser;
import com.movile.commons.phone.Carrier;
import com.movile.commons.phone.Phone;
import com.movile.protocolid.ProtocolGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class BillingSystemAPI {
	/**
	 * Every method except subscribe logs caught request and parsing exceptions here through
	 * ExceptionFormatter.
	 */
	private static Logger exceptionLogger = Logger.getLogger("exceptions");
	/**
	 * Only cancel uses this logger, to record the URL of a cancellation that failed.
	 */
	private static Logger errorSbsLogger = Logger.getLogger("error_sbs");
	/**
	 * Stored in upper case, unlike every other value read from a response, which is lowercased
	 * before it is used.
	 */
	private static final String LIMIT_EXCEEDED_BILLING = "LIMIT_EXCEEDED_BILLING";
	/**
	 * Falls back to a fixed host when no URL is configured. The value must end with a slash,
	 * because each method appends its path straight after it, for example urlAPI +
	 * "subscription/create".
	 */
	public static String urlAPI = IntegrationMessages.getSbsRequestUrl()!=null?IntegrationMessages.getSbsRequestUrl():"http://203.0.113.10:2508/";
	
	public static String getUrlAPI() {
		return urlAPI;
	}

	/**
	 * Replaces the base URL for all callers in the process, including calls already building a
	 * URL, since the field is static and read at request time.
	 */
	public static void setUrlAPI(String urlAPI) {
		BillingSystemAPI.urlAPI = urlAPI;
	}

	/**
	 * Returns null for a null value, and StringBuilder.append then writes the text null into the
	 * query. Optional parameters avoid this by being checked for null before they are appended.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	public static SubscribeResponse create(String phone, String applicationId,
			String carrierId, String freeDays, String referenceId,
			String originId, String authorId, String transactionIdAuth,
			String authCode) {
		// Passes null for adPartner, adDetail and extraInfo, which the full overload then leaves
		// out of the query because it skips null or empty values.
		return create(phone, applicationId, carrierId, freeDays, referenceId, originId,
				authorId, transactionIdAuth, authCode, null, null, null);
	}
	
	public static SubscribeResponse create(String phone, String applicationId,
			String carrierId, String freeDays, String referenceId,
			String originId, String authorId, String transactionIdAuth,
			String authCode, String adPartner, String adDetail, String extraInfo) {
		
		String response = "";
		StringBuilder url = new StringBuilder(128);
		
		// The normalised phone goes into the query as it is, without encode.
		phone = Phone.parse(phone, false).getPhoneAsString();
		
		url.append("subscription/create");
		url.append("?phone=").append(phone);
		url.append("&applicationId=").append(encode(applicationId));
		url.append("&carrierId=").append(encode(carrierId));
		url.append("&originId=").append(encode(originId));
		url.append("&authorId=").append(encode(authorId));
		
		// Each optional parameter below is added only when it is neither null nor empty.
		if (freeDays != null && !"".equals(freeDays)) {
			url.append("&freeDays=").append(encode(freeDays));
		}

		if (referenceId != null && !"".equals(referenceId)) {
			url.append("&referenceId=").append(encode(referenceId));
		}

		if (transactionIdAuth != null && !"".equals(transactionIdAuth)) {
			url.append("&transactionIdAuth=").append(encode(transactionIdAuth));
		}

		if (authCode != null && !"".equals(authCode)) {
			url.append("&authCode=").append(encode(authCode));
		}
		
		if (adPartner != null && !"".equals(adPartner)) {
			url.append("&adPartner=").append(encode(adPartner));
		}
		
		if (adDetail != null && !"".equals(adDetail)) {
			url.append("&adDetail=").append(encode(adDetail));
		}
		
		if (extraInfo != null && !"".equals(extraInfo)) {
			url.append("&extraInfo=").append(encode(extraInfo));
		}
		
		try {
			// If the request throws, response stays the empty string, so none of the success
			// fragments match and the call is treated as an error.
			response = WebUtil.doGet(urlAPI + url);
		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
		}

		// Lowercasing lets the checks below match tags in any letter case, so every literal they
		// search for must be written in lower case.
		response = response.trim().toLowerCase();
		SubscribeResponse subscribeResponse = new SubscribeResponse();

		// Any one of these three results counts as success, including a subscription that already
		// exists.
		if (response.contains("<subscriptionresult>subscription_created</subscriptionresult>")
				|| response.contains("<subscriptionresult>subscription_already_exists</subscriptionresult>")
				|| response.contains("<subscriptionresult>subscription_reactivated</subscriptionresult>")) {
			subscribeResponse.setError(false);
		} else {
			subscribeResponse.setError(true);
		}

		// An invalid phone needs both fragments. For example, a body holding subscriptionError
		// TRUE and subscriptionResult INVALID_PHONE lowercases to a match on both, so error and
		// invalidPhone stay true and nothing is resent.
		subscribeResponse.setInvalidPhone(response.contains("<subscriptionerror>true</subscriptionerror>") && response.contains("<subscriptionresult>invalid_phone</subscriptionresult>"));
    if (response.contains("<subscriptionresult>subscription_already_exists</subscriptionresult>")) {
      subscribeResponse.setExists(true);
    }
    
		String protocol = "";
		
		// Any other error is reported to the caller as success. A protocol is generated from the
		// numeric carrierId and the URL is handed to RequesterAPI.request. If carrierId is not a
		// number, parseLong throws, the exception is logged, and the URL goes out with protocol
		// left as the empty string.
		if (subscribeResponse.isError() && !subscribeResponse.isInvalidPhone()) {
			subscribeResponse.setError(false);
			
			try {
				protocol = ProtocolGenerator.generateProtocol(Long.parseLong(carrierId));
				url.append("&protocol=").append(protocol);
			} catch (Exception e) {
				ExceptionFormatter.format(e, exceptionLogger);
			}
			
			RequesterAPI.request(urlAPI + url.toString());
		} else {
			// On success or an invalid phone, the protocol comes from the protocol element of the
			// lowercased body.
			protocol = new XMLParser(response).getPropertyText("protocol");
		}
		
		subscribeResponse.setProtocol(protocol);
		
		return subscribeResponse;
	}
	
	public static SubscribeResponse subscribe(String phone, String applicationId, 
			String carrierId, String adPartner, String extraInfo, String referenceId, String transactionIdAuth, 
			String authCode, String originId, String protocolAuth) {
		// Passes null for adDetail, so that parameter is left out of the query.
		return subscribe(phone, applicationId, carrierId, adPartner, null, extraInfo, referenceId, transactionIdAuth, authCode, originId, protocolAuth);
	}
	
	public static SubscribeResponse subscribe(String phone, String applicationId, 
			String carrierId, String adPartner, String adDetail, String extraInfo, String referenceId, String transactionIdAuth, 
			String authCode, String originId, String protocolAuth) {

		StringBuilder url = new StringBuilder(128);
		
		phone = Phone.parse(phone, false).getPhoneAsString();
		
		url.append("billing/bill");
		url.append("?phone=").append(phone);
		url.append("&applicationId=").append(encode(applicationId));
		url.append("&carrierId=").append(encode(carrierId));
		url.append("&originId=").append(encode(originId));
		
		// Only carrier "9" is billed with currencyId 2. Every other carrier, and a null carrierId,
		// gets 0.
		if (carrierId != null && carrierId.equals("9")) {
			url.append("&currencyId=2");
		} else {
			url.append("&currencyId=0");
		}
		
		// A referenceId turns the charge into an ALERT charge for that reference; without one the
		// charge is SUBSCRIPTION.
		if (referenceId != null && !"".equals(referenceId)) {
			url.append("&charge=ALERT");
			url.append("&referenceId=").append(encode(referenceId));
		} else {
			url.append("&charge=SUBSCRIPTION");
		}
		

		if (adPartner != null && !"".equals(adPartner)) {
			url.append("&adPartner=").append(encode(adPartner));
		}
		
		if (adDetail != null && !"".equals(adDetail)) {
			url.append("&adDetail=").append(encode(adDetail));
		}
		
		// The protocol obtained at authorisation is sent as the protocol parameter, which is why
		// the fallback below does not append it again.
		if (protocolAuth != null && !"".equals(protocolAuth)) {
			url.append("&protocol=").append(encode(protocolAuth));
		}

		if (transactionIdAuth != null && !"".equals(transactionIdAuth)) {
			url.append("&transactionIdAuth=").append(encode(transactionIdAuth));
		}

		if (authCode != null && !"".equals(authCode)) {
			url.append("&authCode=").append(encode(authCode));
		}

		if (extraInfo != null && !"".equals(extraInfo)) {
			url.append("&extraInfo=").append(encode(extraInfo));
		}

		// carrier 5 is billed without the server-side cache
		if(carrierId.equals("5")) {
		    url.append("&noCache=1");
		}
		
		String response = "";

		try {
			response = WebUtil.doGet(urlAPI + url);
		} catch (Exception e) {
			// Unlike the other methods, this failure goes to standard error rather than
			// exceptionLogger. The empty response then falls through to the error branch.
			e.printStackTrace();
		}

		response = response.trim().toLowerCase();
		SubscribeResponse subscribeResponse = new SubscribeResponse();

		// For carrier "5" a success result still counts as an error when the body also holds error
		// true.
		if ((response.contains("<subscriptionresult>subscription_created</subscriptionresult>")
				|| response.contains("<subscriptionresult>subscription_already_exists</subscriptionresult>")
				|| response.contains("<subscriptionresult>subscription_reactivated</subscriptionresult>"))
				&& !(carrierId.equals("5") && response.contains("<error>true</error>"))) {
			subscribeResponse.setError(false);
		} else {
			subscribeResponse.setError(true);
			// The error type is read from the lowercased body, so it arrives in lower case.
			subscribeResponse.setErrorType(new XMLParser(response).getPropertyText("errortype"));
		}

    // Set on its own terms, so a call can report success while still carrying billingError true.
    subscribeResponse.setBillingError(response.contains("<error>true</error>"));
		if (response.contains("<subscriptionresult>subscription_already_exists</subscriptionresult>")) {
			subscribeResponse.setExists(true);
		}

		// Matches must_confirm anywhere in the body. The transaction code is extracted into
		// extraInfo for the confirmation step.
		if (response.contains("must_confirm")) { 
			subscribeResponse.setMustConfirm(true);
			subscribeResponse.setExtraInfo(getCode(response));
		}

		// Flags a body that reports insufficient credit.
		subscribeResponse.setSpecial(response.contains("<sufficientcredit>false</sufficientcredit>"));
		subscribeResponse.setInvalidPhone(response.contains("<subscriptionerror>true</subscriptionerror>") && response.contains("<subscriptionresult>invalid_phone</subscriptionresult>"));
    // This forces an error and replaces the parsed type with the upper-case constant. The fallback
    // below can still clear error, but errorType keeps this value.
    if (response.contains("<errortype>limit_exceeded_billing</errortype>")) {
			subscribeResponse.setError(true);
      subscribeResponse.setErrorType(LIMIT_EXCEEDED_BILLING);
		}
	
		String protocol = "";
		boolean isBillingExpress = carrierId.equals("5");
		// Carrier "5" and invalid phones skip the fallback, so their error reaches the caller.
		// Every other error is cleared and the request is resent with a protocol.
		if (subscribeResponse.isError() && !subscribeResponse.isInvalidPhone() && !isBillingExpress) {
			subscribeResponse.setError(false);

			try {
				// the protocol of the auth is already in the url
				if (protocolAuth != null && !"".equals(protocolAuth)) {
					// Nothing is appended here, since the protocol parameter was already added to
					// the query above.
					protocol = protocolAuth;
				} else {
					protocol = ProtocolGenerator.generateProtocol(Long.parseLong(carrierId));
					url.append("&protocol=").append(protocol);
				}
			} catch (Exception e) {
				ExceptionFormatter.format(e, exceptionLogger);
			}
			
			RequesterAPI.request(urlAPI + url.toString());
		} else {
			protocol = new XMLParser(response).getPropertyText("protocol");
		}
	
		subscribeResponse.setProtocol(protocol);
		
		return subscribeResponse;
	}
	
	/**
	 * Returns true when the request fails or the body is null, so only an explicit negative answer
	 * yields false.
	 */
	public static boolean hasSubscription(String phone, String applicationId, String carrierId,
			String referenceId) {
		String result = null;
		
		phone = Phone.parse(phone, false).getPhoneAsString();
		
		StringBuilder url = new StringBuilder(128);

		url.append("subscription/profile");
		url.append("?phone=").append(phone);
		url.append("&applicationId=").append(encode(applicationId));
		
		if (carrierId != null) {
			url.append("&carrierId=").append(encode(carrierId));
		}
		
		if (referenceId != null) {
			url.append("&referenceId=").append(encode(referenceId));
		}
		
		try {
			result = WebUtil.doGet(urlAPI + url);
		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
			result = null;
		}
		
		// The body is not lowercased here, so both fragments must match exactly, including the
		// capitals in errorMessage.
		if(result != null && (result.indexOf("<exists>false</exists>") >= 0 
				|| result.indexOf("<errorMessage>No subscriptions for user</errorMessage>") >= 0)) {
			return false;
		}
		
		return true;
	}

	public static boolean cancel(String phone, String applicationId, String groupId, String carrierId,
			String referenceId) {
		
		String response = "";
		boolean result = false;
		
		phone = Phone.parse(phone, false).getPhoneAsString();
		
		StringBuilder url = new StringBuilder(128);
		
		url.append("subscription/cancel");
		url.append("?phone=").append(phone);
		
		if (applicationId != null && !"".equals(applicationId)) {
			url.append("&applicationId=").append(encode(applicationId));
		}

		if (groupId != null && !"".equals(groupId)) {
			url.append("&groupId=").append(encode(groupId));
		}
		
		url.append("&carrierId=").append(encode(carrierId));
		// Author, origin and status are fixed at 1, 2 and 3 for every cancellation.
		url.append("&authorId=").append("1");
		url.append("&originId=").append("2");
		url.append("&statusId=").append("3");
		
		if (referenceId != null && !"".equals(referenceId)) {
			url.append("&referenceId=").append(encode(referenceId));
		}
		
		try {
			response = WebUtil.doGet(urlAPI + url);
		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
		}

		if (response == null) response = "";
		
		// A reply saying the user has no subscriptions counts as a failure, even though it carries
		// error false.
		result = response.trim().toLowerCase().contains("<error>false</error>") &&
				!response.trim().toLowerCase().contains("<errormessage>no subscriptions for user</errormessage>");

		// A failed cancel is handed to RequesterAPI.request and its URL is logged at debug level.
		if (!result) {
			RequesterAPI.request(urlAPI + url);
			
			errorSbsLogger.debug(urlAPI + url);
		}

		return result;
	}
	
	public static ProfileResponse profile(String phone, String applicationId,
			String carrierId, String referenceId, String showInactives) {
		
		ProfileResponse response = new ProfileResponse();
		
		phone = Phone.parse(phone, false).getPhoneAsString();
		
		StringBuilder url = new StringBuilder(128);
		
		url.append("subscription/profile");
		url.append("?phone=").append(phone);
		
		if (applicationId != null && !"".equals(applicationId)) {
			url.append("&applicationId=").append(encode(applicationId));
		}
		
		if (carrierId != null && !"".equals(carrierId)) {
			url.append("&carrierId=").append(encode(carrierId));
		}
		
		if (referenceId != null && !"".equals(referenceId)) {
			url.append("&referenceId=").append(encode(referenceId));
		}
		
		if (showInactives != null && !"".equals(showInactives)) {
			url.append("&showInactives=").append(encode(showInactives));
		}
		
		try {
			// A fresh ProfileResponse is passed to the handler, and the object it returns is cast
			// back. If anything throws, that fresh object is returned with error set.
			response = (ProfileResponse) IntegrationRequestHandler.getObjectResponse(urlAPI + url, response);
		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
			response.setError(true);
		}
		
		return response;
	}
	
	public static String auth(String phone, String carrierId, String applicationId, String transactionIdAuth, String authType) {
		phone = Phone.parse(phone, false).getPhoneAsString();
		
		StringBuilder url = new StringBuilder(128);
		
		url.append("billing/auth");
		url.append("?phone=").append(phone);
		url.append("&applicationId=").append(encode(applicationId));
		url.append("&carrierId=").append(encode(carrierId));
		url.append("&authType=").append(encode(authType));
		
		// Any non-null transactionIdAuth is appended, even an empty one.
		if (transactionIdAuth != null) {
			url.append("&transactionIdAuth=").append(encode(transactionIdAuth));
		}
		
		String response = null;

		try {
			response = WebUtil.doGet(urlAPI + url);
		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
		}

		if (response == null) response = "";
		
		// Returns the trimmed raw body, or the empty string when the request failed.
		return response.trim();
	}
	
	public static boolean checkAuth(String phone, String carrierId, String applicationId, String authType, String authCode) {
		phone = Phone.parse(phone, false).getPhoneAsString();
		
		StringBuilder url = new StringBuilder(128);
		
		url.append("billing/checkAuth");
		url.append("?phone=").append(phone);
		url.append("&applicationId=").append(encode(applicationId));
		url.append("&carrierId=").append(encode(carrierId));
		url.append("&authType=").append(encode(authType));
		url.append("&authCode=").append(encode(authCode));
		
		String response = null;

		try {
			response = WebUtil.doGet(urlAPI + url);
		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
		}

		if (response == null) response = "";
		
		// The match is case-sensitive because the body is not lowercased, so an empty or failed
		// response gives false.
		return response.contains("<error>false</error>");
	}
	
	// the response reaching here is already lower-cased
	private static String getCode(String response) {
		String code = "";
		
		try {
			String responseMessage = response.substring(response.indexOf("must_confirm"), response.indexOf("</errormessage>"));
			String[] params = responseMessage.split("\\|");
			code = params[1].replace("transaction_id=","").trim();
		} catch(Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
		}
		
		return code;
	}
	
	public static SubscribeResponse addSubscriptionPromotion(String phone, String applicationId, String carrierId,
			String charge, String originId, String authorId, String referenceId, String promotionDays, String adPartner, String extraInfo) {
		
		phone = Phone.parse(phone, false).getPhoneAsString();
		// Telemig subscriptions are created under the next carrier id
		if (carrierId.equals(Carrier.TELEMIG.getId().toString())) { carrierId = String.valueOf(Long.valueOf(carrierId) + 1); } 
		
		StringBuilder url = new StringBuilder(128);
		
		url.append("subscription/create");
		url.append("?phone=").append(phone);
		url.append("&authorId=").append(encode(authorId));
		url.append("&carrierId=").append(encode(carrierId));
		url.append("&applicationId=").append(encode(applicationId));
		url.append("&charge=").append(encode(charge));
		url.append("&originId=").append(encode(originId));
		// extraInfo is appended without a null check, so a null value is sent as the text null.
		url.append("&extraInfo=").append(encode(extraInfo));
		
		// Unlike create, these parameters are skipped only when null, so empty strings are still
		// sent.
		if (adPartner != null) {
			url.append("&adPartner=").append(encode(adPartner));
		}
		
		if (referenceId != null) {
			url.append("&referenceId=").append(encode(referenceId));
		}
		
		if (promotionDays != null) {
			url.append("&promotionDays=").append(encode(promotionDays));
		}
		
		String response = null;
		
		try {
			response = WebUtil.doGet(urlAPI + url);
		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
		}

		if (response != null) {
			response = response.trim().toLowerCase();
		}
		
		SubscribeResponse subscribeResponse = new SubscribeResponse();
		// Only billingError is filled in. A failed request leaves response null, which gives
		// false.
		subscribeResponse.setBillingError(response != null && response.contains("<error>true</error>"));
		
		return subscribeResponse;
	}
	
	public static Boolean billContent(String phone, String carrierId, Long applicationId, Long authorId, Long credits) {
		boolean result = false;
		phone = Phone.parse(phone, false).getPhoneAsString();
		
		StringBuilder url = new StringBuilder(128);
		
		url.append("subscription/modifyCredit");
		url.append("?phone=").append(phone);
		// The Long arguments are appended through toString without encode, so a null value becomes
		// the text null.
		url.append("&credits=").append(credits);
		url.append("&authorId=").append(authorId);
		url.append("&carrierId=").append(encode(carrierId));
		url.append("&applicationId=").append(applicationId);
		
		String response = null;
		
		try {
			response = WebUtil.doGet(urlAPI + url);
		} catch (Exception e) {
			ExceptionFormatter.format(e, exceptionLogger);
		}

		if (response != null) {
			response = response.trim().toLowerCase();
		}
		// True only when the lowercased body holds error false, so a failed request gives false,
		// never null.
		result = response != null && response.contains("<error>false</error>");
		
		return result;
	}
}
