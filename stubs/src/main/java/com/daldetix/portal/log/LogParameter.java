/* Stand-in for the portal framework's LogParameter: a named argument of a log record. */
package com.daldetix.portal.log;

public class LogParameter {

	private final String argument;
	private final String value;

	public LogParameter(String argument, String value) {
		this.argument = argument;
		this.value = value;
	}

	public String getArgument() {
		return argument;
	}

	public String getValue() {
		return value;
	}
}
