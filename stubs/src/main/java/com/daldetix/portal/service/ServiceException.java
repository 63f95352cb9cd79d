/* Stand-in for the portal framework's ServiceException: a service could not be initiated. */
package com.daldetix.portal.service;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
