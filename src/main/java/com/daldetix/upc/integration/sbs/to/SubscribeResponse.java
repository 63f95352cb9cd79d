/*
 * Holds the outcome of a subscribe request as six independent boolean flags plus three strings,
 * with no XML annotations and no Serializable marker, so each value is set and read only through
 * its paired accessors.
 */
package com.daldetix.upc.integration.sbs.to;

public class SubscribeResponse {

	private boolean error;
	private boolean billingError;
	private boolean special;
	private boolean exists;
	private boolean invalidPhone;
	private boolean mustConfirm;
	private String extraInfo;
	private String protocol;
	private String errorType;

	/**
	 * Sets nothing, so until a setter runs each flag reads false and extraInfo, protocol and
	 * errorType read null; a fresh instance therefore reports no error unless setError(true) is
	 * called.
	 */
	public SubscribeResponse() {
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public boolean isBillingError() {
		return billingError;
	}

	public void setBillingError(boolean billingError) {
		this.billingError = billingError;
	}

	public boolean isSpecial() {
		return special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean isInvalidPhone() {
		return invalidPhone;
	}

	public void setInvalidPhone(boolean invalidPhone) {
		this.invalidPhone = invalidPhone;
	}

	public boolean isMustConfirm() {
		return mustConfirm;
	}

	public void setMustConfirm(boolean mustConfirm) {
		this.mustConfirm = mustConfirm;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}
}
