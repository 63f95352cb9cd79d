/*
 * Gathers user, device and application details from the request and session and records them as
 * one user log entry. initiate reads the interval from the process item. process returns early
 * when no application is found and logs diagnostics for a missing user, device or tree node. It
 * then resolves the carrier, classifies the entry, fills the request's log map through
 * DatabaseUserRegister, writes that map to the buffer file and sends the same fields to the
 * user_logger log. The processor result from the request is returned unchanged on both exits.
 */
package com.daldetix.upc.log;

import com.daldetix.portal.device.Device;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.tree.Tree;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.bean.Carrier;
import com.daldetix.upc.bean.User;
import com.daldetix.upc.user.UserProcessor;
import com.daldetix.upc.util.PortalUtil;
import com.daldetix.upc.util.WebUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This processor logs user information based on the HttpServletRequest and the results obtained after process.
 * The logs are in the follow fashion: [phone|useragent|url|date_time_epoch|application_id|carrier_id|extra_info|ip]
 *
 * To use it, pass an "interval" parameter to this process; it is handed to DatabaseAccessRegister.
 */
public class UserLoggerProcessor extends Processor {

	public static final String INTERVAL_ATTRIBUTE = "interval";
	public static final String ON_ERROR_REDIRECT = "message/";

	public static final String MESSAGE_TITLE_ATTRIBUTE = "message_title";
	public static final String MESSAGE_TEXT_ATTRIBUTE = "message_text";

	public static final String COMPLEMENT_MAP_ATTRIBUTE = "complement_map";


	public void initiate (Item item) {

		Long interval = null;

		try {
			// A value that cannot be parsed, or a failure reading the item, is logged and leaves
			// interval null.
			interval = Long.valueOf (PortalUtil.getProcessAttributeSimpleValue (item, INTERVAL_ATTRIBUTE));

		} catch (Exception e) {
			Logger.log ("ultramobPortalCore.general", "[UserLoggerProcessor] Invalid interval or item. Message: " + e.getMessage ());
		}

		// Called even when interval is null.
		DatabaseAccessRegister.init (interval);
	}


	public ProcessorResult process (HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// getSession creates a session when none exists.
		HttpSession session = request.getSession ();

		ProcessorResult processorResult = (ProcessorResult) request
		.getAttribute ("processorResult");

		Application application = WebUtil.getApplication (request);
		User user = (User) session.getAttribute ("user_bean");

		// configura usuario
		String userId = "not found";
		// phone comes only from the session user, so a user found later on the request does not
		// supply it.
		String phone = null;

		if (user != null) {
			if (user.getPhoneNumber () != null) {
				userId = user.getPhoneNumber ();
				phone = user.getPhoneNumber ();
			}
		}

		// Returns before any logging or map writes when no application is resolved.
		if (application == null) {
			return processorResult;
		}

		if (user == null) {
			
			// Falls back to a request-scoped user, which the carrier lookup below can use.
			user = (User) request.getAttribute ("user_bean");
		}

		// bug tracking for defining user's phone
		if (user == null) {

			Logger.log ("ultramobPortalCore.general", request
					.getAttribute ("url"), "[UserLoggerProcessor] User not found");
		}

		// bug tracking for detecting user's device
		Device device = (Device) request.getAttribute ("device");

		if (device == null) {

			Logger.log ("ultramobPortalCore.general", request
					.getAttribute ("url"), "[UserLoggerProcessor] Device not found. User : " + userId);
		}

		// bug tracking for detecting user's node on the tree
		Tree node = (Tree) request.getAttribute ("node");

		if (node == null) {

			Logger.log ("processor.userFilter", request
					.getAttribute ("url"), "[UserLoggerProcessor] Tree node not found. User : " + userId);
		}
		
		// Recupera os dados do request para inserção em Log
		
		String userAgent 	= (String) request.getAttribute ("userAgent");
		String url 				= (String) request.getAttribute ("url");
		Long applicationId = application != null ? application.getId() : null;
		
		Carrier carrier = null;

		if (user != null) {
			try {
				// Uses the user's own carrier, or looks one up by the client address when the user
				// has none; an exception is logged and leaves carrier null.
				carrier = user.getCarrier () == null ? UserProcessor.
							getUserCarrier (request.getRemoteAddr (), application) : user.getCarrier ();

			} catch (Exception e) {
				Logger.log ("ultramobPortalCore.general",
						"[UserLoggerProcessor] Error getting carrier : " + e.getMessage ());
			}
		} else {
			carrier = null;
		}
		
		Long carrierId	= null;
		
		if (carrier != null && user != null) {
			carrierId	= carrier.getId();
		}
		
		// No phone gives "User Not Identified", a phone without a carrier id gives "Carrier Not
		// Identified", and both present keep "User Identified".
		String extraInfo = "User Identified";
		
		if (phone == null) {
			extraInfo = "User Not Identified";
			
		} else if (carrierId == null) {
			extraInfo = "Carrier Not Identified";
		}
		
		String ip = request.getRemoteAddr();
		
		// Both calls write only when isShowLoadedItemWarnings is true; the map given to register
		// also holds any entries that other code added to the request earlier.
		DatabaseUserRegister.insereRegistrosPadrao(request, phone, userAgent, url, applicationId, carrierId, extraInfo, ip);
		DatabaseUserRegister.getInstance().register(DatabaseUserRegister.obterMapFromRequest(request));
		
		// Logs the same fields whatever that flag is, with the time here as epoch milliseconds.
		Logger.log ("ultramobPortalCore.user_logger", phone, userAgent, url, new Date ().getTime (), applicationId, carrierId, extraInfo, ip);

		return processorResult;
		
	}


	public void terminate () {
	}

}
