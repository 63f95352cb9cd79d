/* Stand-in for the maker's commons library: the attributes of one DaldetixSession key, in memory. */
package com.daldetix.commons.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserSession {

	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public void clearSession() {
		attributes.clear();
	}
}
