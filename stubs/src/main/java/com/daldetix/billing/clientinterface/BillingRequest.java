/* Stand-in for the maker's billing client: the description of one charge for a content, as the
 * content processor fills it and writes it to the billing log. Nothing in the library sets the
 * application id: it is read only, and stays null. */
package com.daldetix.billing.clientinterface;

public class BillingRequest {

	private String phone;
	private Long carrierId;
	private Long applicationId;
	private String chargeUnitName;
	private OriginatingInterface originatingInterface;
	private boolean preverifiedCredit;
	private String partner;
	private String referenceId;
	private String extraInfo;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(Long carrierId) {
		this.carrierId = carrierId;
	}

	public Long getApplicationId() {
		return applicationId;
	}

	public String getChargeUnitName() {
		return chargeUnitName;
	}

	public void setChargeUnitName(String chargeUnitName) {
		this.chargeUnitName = chargeUnitName;
	}

	public OriginatingInterface getOriginatingInterface() {
		return originatingInterface;
	}

	public void setOriginatingInterface(OriginatingInterface originatingInterface) {
		this.originatingInterface = originatingInterface;
	}

	public boolean getPreverifiedCredit() {
		return preverifiedCredit;
	}

	public void setPreverifiedCredit(boolean preverifiedCredit) {
		this.preverifiedCredit = preverifiedCredit;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
}
