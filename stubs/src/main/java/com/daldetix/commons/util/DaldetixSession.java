/* Stand-in for the maker's commons library: a session per key (a phone number, an application and
 * phone...) kept in memory for the life of the JVM, shared by every caller asking for that key. */
package com.daldetix.commons.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.daldetix.commons.bean.UserSession;

public class DaldetixSession {

	private static final Map<String, UserSession> sessions = new ConcurrentHashMap<String, UserSession>();

	/** The session of that key, made empty on first use. A null key has a session too. */
	public static UserSession getSession(String key) {
		return sessions.computeIfAbsent(String.valueOf(key), k -> new UserSession());
	}
}
