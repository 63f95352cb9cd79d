/*
 * Answers a request for a contact, use-terms or privacy page. It puts the application's title and
 * text for the mt parameter into the session and redirects to a message/ path. Session storage
 * lets the text survive the redirect to the page that shows it. A missing mt or application ends
 * in an InternalErrorResult instead.
 */
package com.daldetix.upc.user;

import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.InternalErrorResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.RedirectResult;
import com.daldetix.portal.taglib.URLFunctions;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.configuration.SystemMessages;
import com.daldetix.upc.content.ContentMessages;
import com.daldetix.upc.util.WebUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UserMessageProcessor extends Processor {

	public static final String ON_ERROR_REDIRECT = "message/";

	public static final String MESSAGE_TITLE_ATTRIBUTE = "message_title";
	public static final String MESSAGE_TEXT_ATTRIBUTE = "message_text";
	
	public static final String MESSAGE_TYPE_PARAMETER = "mt";
	
	public static final String CONTACT_TYPE_VALUE = "contact";
	public static final String USE_TERMS_TYPE_VALUE = "use_terms";
	public static final String LICENSE_TYPE_VALUE = "privacy";

	@Override
	public void initiate(Item items) {
	}

	@Override
	public ProcessorResult process(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		String url = (String) request.getAttribute("url");

		String messageTypeParameter = request.getParameter(MESSAGE_TYPE_PARAMETER);
		if (messageTypeParameter == null) {
			return new InternalErrorResult("[UserMessageProcessor] Message type parameter not found");
		}

		Application application = WebUtil.getApplication(request);
		if (application == null) {
			return new InternalErrorResult("[UserMessageProcessor] Application not found");
		}

		// An unknown mt value is not rejected; getTitle and getMessage fall back to the system
		// default error title and configuration error text.
		ContentMessages userMessages = new ContentMessages(application.getContentMessages());
		String title = getTitle(messageTypeParameter, userMessages);
		String message = getMessage(messageTypeParameter, userMessages);
		
		session.setAttribute(MESSAGE_TITLE_ATTRIBUTE, title);
		session.setAttribute(MESSAGE_TEXT_ATTRIBUTE, message);

		String redirectUrl = "#";
		// message/ is placed after the url's first segment before the URL is made absolute. A url
		// of shop/item/5 gives shop/message/, a url of home gives message/, and a null url leaves
		// the redirect at #.
		if (url != null) {
			if (url.indexOf("/") == -1) {
				redirectUrl = URLFunctions.getAbsoluteURL(ON_ERROR_REDIRECT);
			} else {
				redirectUrl = URLFunctions.getAbsoluteURL(url.substring(0, url.indexOf("/") + 1) + ON_ERROR_REDIRECT);
			}
		}

		// encodeURL lets the container add a session id to the link when cookies are not in use.
		return new RedirectResult(response.encodeURL(response.encodeURL(redirectUrl)));
	}
	
	/**
	 * Matching is exact and case-sensitive. The parameter is non-null here because process returns
	 * before this call when it is missing.
	 */
	private String getMessage (String messageTypeParameter, ContentMessages userMessages) {
		if (messageTypeParameter.equals(CONTACT_TYPE_VALUE)) {
			return userMessages.getContact();
		} else if (messageTypeParameter.equals(USE_TERMS_TYPE_VALUE)) {
			return userMessages.getUseTerms();
		} else if (messageTypeParameter.equals(LICENSE_TYPE_VALUE)) {
			return userMessages.getLicense();
		} else {
			return new SystemMessages().getConfigurationError();
		}
	}
	
	/**
	 * Uses the same mt values as getMessage, so title and text always come from the same source.
	 */
	private String getTitle (String messageTypeParameter, ContentMessages userMessages) {
		if (messageTypeParameter.equals(CONTACT_TYPE_VALUE)) {
			return userMessages.getContactTitle();
		} else if (messageTypeParameter.equals(USE_TERMS_TYPE_VALUE)) {
			return userMessages.getUseTermsTitle();
		} else if (messageTypeParameter.equals(LICENSE_TYPE_VALUE)) {
			return userMessages.getLicenseTitle();
		} else {
			return new SystemMessages().getDefaultErrorTitle();
		}
	}

	@Override
	public void terminate() {
	}

}
