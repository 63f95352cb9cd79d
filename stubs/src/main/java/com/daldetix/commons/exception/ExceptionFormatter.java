/* Stand-in for the maker's commons library: writes a caught exception to a log4j logger, at ERROR,
 * as one record with its class, message, causes and stack trace. */
package com.daldetix.commons.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class ExceptionFormatter {

	public static void format(Throwable throwable, Logger logger) {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		throwable.printStackTrace(writer);
		writer.flush();
		logger.error(text.toString().trim());
	}
}
