/*
 * Base holder of the error fields shared by SBS responses, read and written through plain
 * accessors; subclasses can also reach the protected fields directly.
 */
package com.daldetix.upc.integration.sbs.to;

import com.daldetix.upc.integration.enums.ErrorType;

/**
 * Fields every SBS response carries: <error>, <errorMessage> and <errorType>.
 */
public class GeneralResponse {

	/**
	 * False until set, so a response whose error was never filled in reads as no error, and
	 * errorType stays null.
	 */
	protected boolean error;

	protected String errorMessage;

	protected ErrorType errorType;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	public void setErrorType(ErrorType errorType) {
		this.errorType = errorType;
	}
}
