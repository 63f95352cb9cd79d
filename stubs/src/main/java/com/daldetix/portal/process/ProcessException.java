/* Stand-in for the portal framework's ProcessException: a process could not be initiated. */
package com.daldetix.portal.process;

public class ProcessException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcessException(String message) {
		super(message);
	}
}
