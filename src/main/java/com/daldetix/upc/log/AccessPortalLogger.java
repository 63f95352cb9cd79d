package com.daldetix.upc.log;

import javax.servlet.http.HttpServletRequest;

import com.daldetix.upc.bean.Application;
import com.daldetix.upc.bean.User;
import com.daldetix.upc.util.WebUtil;

/**
 * Writes one access record per call to the access buffer file through DatabaseAccessRegister.
 */
public final class AccessPortalLogger {

	/** What the record is about */
	public enum TraceLevel {
		ACCESS,
		/**
		 * level.name() goes into the stored record, so renaming a constant changes the recorded
		 * text.
		 */
		DOWNLOAD_ATTEMPTY,
		DOWNLOAD_SUCCESS,
		DOWNLOAD_ERROR }

	private AccessPortalLogger() {
		// final class without instances
	}

	public static void Log(HttpServletRequest request, TraceLevel level) {
		Log(request, level, null);
	}

	/**
	 * The user comes from the session's user bean; the level, and the message when there is one,
	 * go into the extra info. The request's access map is dropped once written, so a later call on
	 * the same request (ContentProcessor logs an attempt, then its outcome) makes a record of its own.
	 */
	public static void Log(HttpServletRequest request, TraceLevel level, String message) {
		User user = (User) request.getSession().getAttribute("user_bean");
		Application application = WebUtil.getApplication(request);
		// A missing user or carrier leaves phone and carrier id null rather than failing.
		String phone = user != null ? user.getPhoneNumber() : null;
		Long carrierId = user != null && user.getCarrier() != null ? user.getCarrier().getId() : null;
		Long applicationId = application != null ? application.getId() : null;
		// e.g. DOWNLOAD_ERROR with message "x" gives "DOWNLOAD_ERROR x"; a null message gives just
		// "DOWNLOAD_ERROR".
		String extraInfo = message == null ? level.name() : level.name() + " " + message;

		DatabaseAccessRegister.insereRegistrosPadrao(request, phone, (String) request.getAttribute("userAgent"),
				(String) request.getAttribute("url"), applicationId, carrierId, extraInfo, request.getRemoteAddr());
		// Reads the access map from the request, so this must come after insereRegistrosPadrao and
		// before the map is removed.
		DatabaseAccessRegister.getInstance().register(DatabaseAccessRegister.obterMapFromRequest(request));
		request.removeAttribute(DatabaseAccessRegister.ACCESS_LOG_COMPLEMENT_MAP_ATTRIBUTE);
	}
}
