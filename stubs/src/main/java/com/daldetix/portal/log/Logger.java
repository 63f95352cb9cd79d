/* Stand-in for the portal framework's Logger: writes one record to the log4j logger of the given
   name, at INFO, with the values joined by "|". A Throwable among the values is also handed to
   log4j, so that its stack trace is written. */
package com.daldetix.portal.log;

public final class Logger {

	public static final String SEPARATOR = "|";

	private Logger() {
	}

	public static void log(String name, Object... values) {
		StringBuilder text = new StringBuilder();
		Throwable throwable = null;
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					text.append(SEPARATOR);
				}
				text.append(String.valueOf(values[i]));
				if (values[i] instanceof Throwable) {
					throwable = (Throwable) values[i];
				}
			}
		}
		org.apache.log4j.Logger.getLogger(name).info(text.toString(), throwable);
	}
}
