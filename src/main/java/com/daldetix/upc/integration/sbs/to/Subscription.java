/*
 * Models one subscription record as a bean that JAXB maps to a subscription XML element through
 * annotated getters, and that Java serialization turns into bytes and back. clone, equals,
 * hashCode and toString each walk the fields by hand, so a new field takes part in them only if it
 * is added to each. equals and hashCode cover the same 27 fields and leave out carrierId and
 * applicationId, while clone and toString cover all 29.
 */
package com.daldetix.upc.integration.sbs.to;

import com.daldetix.upc.integration.enums.SubscriptionStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "subscription")
public class Subscription implements Serializable {

	/**
	 * Kept fixed so bytes made by toObjectByte can still be read by fromObjectByte after
	 * recompiling; changing it makes earlier bytes fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5972567015749674187L;

	private String id;

	private Long configurationId;

	private Long carrierId;

	private Long applicationId;

	private String phone;

	/**
	 * Boolean rather than boolean, so it has three states: true, false, and null when never set.
	 */
	private Boolean enabled;

	private SubscriptionStatus status;

	private Long currentLifecycleId;

	private Date creationDate;

	private Date activedDate;

	private Date lastCreditDate;

	private Date lastValidationDate;

	private Date lastSuccessfullyTransaction;

	private Date timeoutDate;

	private Date cancelledDate;

	private Boolean createdAsFreeUser;

	/**
	 * May hold null; getTotalCredit reports that as 0, but clone, equals, hashCode and toString
	 * read this field directly and keep null distinct from 0.
	 */
	private Long totalCredit;

	private Long billingCount;

	private Long renewCount;

	private String extraInfo;

	private String adPartner;

	private String billingShare;

	private Long cpa;

	private String referenceId;

	private String externalReferenceId;

	private String adDetail;

	private String relatedSubscriptionId;

	private Long chargeId;

	private String origin;

	/**
	 * Leaves every field null; JAXB needs a no-argument constructor to create instances while
	 * unmarshalling.
	 */
	public Subscription() {

	}

	/**
	 * Sets only id; every other field stays null.
	 */
	public Subscription(String id) {
		this.id = id;
	}

	/**
	 * The annotations sit on getters, so JAXB binds each element through the getter and setter
	 * pair rather than through the field.
	 */
	@XmlElement(name = "id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlElement(name = "configurationId")
	public Long getConfigurationId() {
		return configurationId;
	}

	/**
	 * Private, so only code inside this class can assign configurationId; in this class only clone
	 * calls it.
	 */
	private void setConfigurationId(Long configurationId) {
		this.configurationId = configurationId;
	}

	@XmlElement(name = "carrierId")
	public Long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(Long carrierId) {
		this.carrierId = carrierId;
	}

	@XmlElement(name = "applicationId")
	public Long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}

	@XmlElement(name = "phone")
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@XmlElement(name = "enabled")
	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	@XmlElement(name = "status")
	public SubscriptionStatus getStatus() {
		return status;
	}

	public void setStatus(SubscriptionStatus status) {
		this.status = status;
	}

	@XmlElement(name = "currentLifecycleId")
	public Long getCurrentLifecycleId() {
		return currentLifecycleId;
	}

	public void setCurrentLifecycleId(Long currentLifecycleId) {
		this.currentLifecycleId = currentLifecycleId;
	}

	@XmlElement(name = "creationDate")
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@XmlElement(name = "activedDate")
	public Date getActivedDate() {
		return activedDate;
	}

	public void setActivedDate(Date activedDate) {
		this.activedDate = activedDate;
	}

	@XmlElement(name = "lastCreditDate")
	public Date getLastCreditDate() {
		return lastCreditDate;
	}

	public void setLastCreditDate(Date lastCreditDate) {
		this.lastCreditDate = lastCreditDate;
	}

	@XmlElement(name = "lastValidationDate")
	public Date getLastValidationDate() {
		return lastValidationDate;
	}

	public void setLastValidationDate(Date lastValidationDate) {
		this.lastValidationDate = lastValidationDate;
	}

	@XmlElement(name = "lastSuccessfullyTransaction")
	public Date getLastSuccessfullyTransaction() {
		return lastSuccessfullyTransaction;
	}

	public void setLastSuccessfullyTransaction(Date lastSuccessfullyTransaction) {
		this.lastSuccessfullyTransaction = lastSuccessfullyTransaction;
	}

	@XmlElement(name = "timeoutDate")
	public Date getTimeoutDate() {
		return timeoutDate;
	}

	public void setTimeoutDate(Date timeoutDate) {
		this.timeoutDate = timeoutDate;
	}

	@XmlElement(name = "cancelledDate")
	public Date getCancelledDate() {
		return cancelledDate;
	}

	public void setCancelledDate(Date cancelledDate) {
		this.cancelledDate = cancelledDate;
	}

	@XmlElement(name = "createdAsFreeUser")
	public Boolean getCreatedAsFreeUser() {
		return createdAsFreeUser;
	}

	public void setCreatedAsFreeUser(Boolean createdAsFreeUser) {
		this.createdAsFreeUser = createdAsFreeUser;
	}

	@XmlElement(name = "totalCredit")
	public Long getTotalCredit() {

		// A missing credit reads as 0, so callers and XML marshalling, which goes through this
		// getter, see 0 rather than null; for example, after setTotalCredit(null) this returns 0L
		// while toString still prints totalCredit=null.
		if (totalCredit == null)
			return 0L;

		return totalCredit;
	}

	public void setTotalCredit(Long totalCredit) {
		this.totalCredit = totalCredit;
	}

	@XmlElement(name = "billingCount")
	public Long getBillingCount() {
		return billingCount;
	}

	public void setBillingCount(Long billingCount) {
		this.billingCount = billingCount;
	}

	@XmlElement(name = "renewCount")
	public Long getRenewCount() {
		return renewCount;
	}

	public void setRenewCount(Long renewCount) {
		this.renewCount = renewCount;
	}

	@XmlElement(name = "extraInfo")
	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	@XmlElement(name = "adPartner")
	public String getAdPartner() {
		return adPartner;
	}

	public void setAdPartner(String adPartner) {
		this.adPartner = adPartner;
	}

	@XmlElement(name = "billingShare")
	public String getBillingShare() {
		return billingShare;
	}

	public void setBillingShare(String billingShare) {
		this.billingShare = billingShare;
	}

	@XmlElement(name = "cpa")
	public Long getCpa() {
		return cpa;
	}

	public void setCpa(Long cpa) {
		this.cpa = cpa;
	}

	@XmlElement(name = "referenceId")
	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	@XmlElement(name = "externalReferenceId")
	public String getExternalReferenceId() {
		return externalReferenceId;
	}

	public void setExternalReferenceId(String externalReferenceId) {
		this.externalReferenceId = externalReferenceId;
	}

	@XmlElement(name = "adDetail")
	public String getAdDetail() {
		return adDetail;
	}

	public void setAdDetail(String adDetail) {
		this.adDetail = adDetail;
	}

	@XmlElement(name = "relatedSubscriptionId")
	public String getRelatedSubscriptionId() {
		return relatedSubscriptionId;
	}

	public void setRelatedSubscriptionId(String relatedSubscriptionId) {
		this.relatedSubscriptionId = relatedSubscriptionId;
	}

	@XmlElement(name = "chargeId")
	public Long getChargeId() {
		return chargeId;
	}

	public void setChargeId(Long chargeId) {
		this.chargeId = chargeId;
	}

	@XmlElement(name = "origin")
	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	@Override
	public Subscription clone() {

		// Builds a new instance with setters instead of calling super.clone, so the class needs no
		// Cloneable. The copy is shallow: all 29 fields are assigned by reference, so the Date
		// objects are shared, and calling setTime on a date of the copy changes the original as
		// well.
		Subscription result = new Subscription();

		result.setActivedDate(activedDate);
		result.setAdDetail(adDetail);
		result.setAdPartner(adPartner);
		result.setBillingCount(billingCount);
		result.setBillingShare(billingShare);
		result.setCancelledDate(cancelledDate);
		result.setChargeId(chargeId);
		result.setConfigurationId(configurationId);
		result.setCarrierId(carrierId);
		result.setApplicationId(applicationId);
		result.setReferenceId(referenceId);
		result.setCpa(cpa);
		result.setCreatedAsFreeUser(createdAsFreeUser);
		result.setCreationDate(creationDate);
		result.setCurrentLifecycleId(currentLifecycleId);
		result.setEnabled(enabled);
		result.setExternalReferenceId(externalReferenceId);
		result.setExtraInfo(extraInfo);
		result.setId(id);
		result.setLastCreditDate(lastCreditDate);
		result.setLastSuccessfullyTransaction(lastSuccessfullyTransaction);
		result.setLastValidationDate(lastValidationDate);
		result.setPhone(phone);
		result.setRelatedSubscriptionId(relatedSubscriptionId);
		result.setRenewCount(renewCount);
		result.setStatus(status);
		result.setTimeoutDate(timeoutDate);
		result.setTotalCredit(totalCredit);
		result.setOrigin(origin);

		return result;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		// Prints all 29 fields, carrierId and applicationId included even though equals ignores
		// them, in the form "[ id=...; configurationId=...; ...]", with unset fields shown as null
		// and dates through Date.toString.
		sb.append("[");
		sb.append(" id=").append(id);
		sb.append("; configurationId=").append(configurationId);
		sb.append("; applicationId=").append(applicationId);
		sb.append("; carrierId=").append(carrierId);
		sb.append("; phone=").append(phone);
		sb.append("; enabled=").append(enabled);
		sb.append("; status=").append(status);
		sb.append("; currentLifecycleId=").append(currentLifecycleId);
		sb.append("; creationDate=").append(creationDate);
		sb.append("; activedDate=").append(activedDate);
		sb.append("; lastCreditDate=").append(lastCreditDate);
		sb.append("; lastValidationDate=").append(lastValidationDate);
		sb.append("; lastSuccessfullyTransaction=").append(lastSuccessfullyTransaction);
		sb.append("; timeoutDate=").append(timeoutDate);
		sb.append("; cancelledDate=").append(cancelledDate);
		sb.append("; createdAsFreeUser=").append(createdAsFreeUser);
		sb.append("; totalCredit=").append(totalCredit);
		sb.append("; billingCount=").append(billingCount);
		sb.append("; renewCount=").append(renewCount);
		sb.append("; extraInfo=").append(extraInfo);
		sb.append("; adPartner=").append(adPartner);
		sb.append("; billingShare=").append(billingShare);
		sb.append("; cpa=").append(cpa);
		sb.append("; referenceId=").append(referenceId);
		sb.append("; externalReferenceId=").append(externalReferenceId);
		sb.append("; adDetail=").append(adDetail);
		sb.append("; chargeId=").append(chargeId);
		sb.append("; relatedSubscriptionId=").append(relatedSubscriptionId);
		sb.append("; origin=").append(origin);
		sb.append("]");

		return sb.toString();
	}

	public byte[] toObjectByte() throws IOException {

		// Writes the whole object graph with Java serialization; a field holding an object that is
		// not Serializable makes writeObject throw NotSerializableException.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		// ObjectOutputStream buffers what it writes, so without this flush toByteArray could
		// return a truncated stream that readObject cannot parse.
		oos.flush();

		return bos.toByteArray();
	}

	/**
	 * Reads an object from the bytes and returns it as a new instance; the receiver is neither
	 * read nor changed, so the caller must keep the result. Bytes from toObjectByte with the same
	 * serialVersionUID give back the same field values, bytes holding another type fail with
	 * ClassCastException at the cast, and truncated bytes raise an IOException.
	 */
	public Subscription fromObjectByte(byte[] info) throws IOException, ClassNotFoundException {

		ByteArrayInputStream bis = new ByteArrayInputStream(info);
		ObjectInputStream ois = new ObjectInputStream(bis);
		Subscription subscription = (Subscription) ois.readObject();

		return subscription;
	}

	@Override
	public int hashCode() {

		// Folds fields with a multiplier of 31: each step multiplies the running value by 31 and
		// adds the next field's hash, with null adding 0 and int overflow wrapping silently; for
		// example, an instance with every field null hashes to 31 to the 27th power in wrapped int
		// arithmetic.
		final int prime = 31;
		int result = 1;

		// Only the 27 fields compared in equals feed this hash, with carrierId and applicationId
		// left out, so equal objects always get equal hashes.
		result = (prime * result) + ((activedDate == null) ? 0 : activedDate.hashCode());
		result = (prime * result) + ((adDetail == null) ? 0 : adDetail.hashCode());
		result = (prime * result) + ((adPartner == null) ? 0 : adPartner.hashCode());
		result = (prime * result) + ((billingCount == null) ? 0 : billingCount.hashCode());
		result = (prime * result) + ((billingShare == null) ? 0 : billingShare.hashCode());
		result = (prime * result) + ((cancelledDate == null) ? 0 : cancelledDate.hashCode());
		result = (prime * result) + ((chargeId == null) ? 0 : chargeId.hashCode());
		result = (prime * result) + ((configurationId == null) ? 0 : configurationId.hashCode());
		result = (prime * result) + ((cpa == null) ? 0 : cpa.hashCode());
		result = (prime * result) + ((createdAsFreeUser == null) ? 0 : createdAsFreeUser.hashCode());
		result = (prime * result) + ((creationDate == null) ? 0 : creationDate.hashCode());
		result = (prime * result) + ((currentLifecycleId == null) ? 0 : currentLifecycleId.hashCode());
		result = (prime * result) + ((enabled == null) ? 0 : enabled.hashCode());
		result = (prime * result) + ((externalReferenceId == null) ? 0 : externalReferenceId.hashCode());
		result = (prime * result) + ((extraInfo == null) ? 0 : extraInfo.hashCode());
		result = (prime * result) + ((id == null) ? 0 : id.hashCode());
		result = (prime * result) + ((lastCreditDate == null) ? 0 : lastCreditDate.hashCode());
		result = (prime * result) + ((lastSuccessfullyTransaction == null) ? 0 : lastSuccessfullyTransaction.hashCode());
		result = (prime * result) + ((lastValidationDate == null) ? 0 : lastValidationDate.hashCode());
		result = (prime * result) + ((phone == null) ? 0 : phone.hashCode());
		result = (prime * result) + ((referenceId == null) ? 0 : referenceId.hashCode());
		result = (prime * result) + ((relatedSubscriptionId == null) ? 0 : relatedSubscriptionId.hashCode());
		result = (prime * result) + ((renewCount == null) ? 0 : renewCount.hashCode());
		result = (prime * result) + ((status == null) ? 0 : status.hashCode());
		result = (prime * result) + ((timeoutDate == null) ? 0 : timeoutDate.hashCode());
		result = (prime * result) + ((totalCredit == null) ? 0 : totalCredit.hashCode());
		result = (prime * result) + ((origin == null) ? 0 : origin.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		// Identity shortcut, which also makes an instance equal to itself when all its fields are
		// null.
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		// Requires an exact class match, so an instance of a subclass never equals a plain
		// Subscription, which keeps the relation symmetric.
		if (getClass() != obj.getClass())
			return false;

		Subscription other = (Subscription) obj;

		// Each block compares one field with nulls handled: both null counts as a match, one null
		// is a mismatch, and otherwise the field's own equals decides; the first mismatch returns
		// false.
		if (activedDate == null) {
			if (other.activedDate != null)
				return false;
		}
		else if (!activedDate.equals(other.activedDate)) {
			return false;
		}

		if (adDetail == null) {
			if (other.adDetail != null)
				return false;
		}
		else if (!adDetail.equals(other.adDetail)) {
			return false;
		}

		if (adPartner == null) {
			if (other.adPartner != null)
				return false;
		}
		else if (!adPartner.equals(other.adPartner)) {
			return false;
		}

		if (billingCount == null) {
			if (other.billingCount != null)
				return false;
		}
		else if (!billingCount.equals(other.billingCount)) {
			return false;
		}

		if (billingShare == null) {
			if (other.billingShare != null)
				return false;
		}
		else if (!billingShare.equals(other.billingShare)) {
			return false;
		}

		if (cancelledDate == null) {
			if (other.cancelledDate != null)
				return false;
		}
		else if (!cancelledDate.equals(other.cancelledDate)) {
			return false;
		}

		if (chargeId == null) {
			if (other.chargeId != null)
				return false;
		}
		else if (!chargeId.equals(other.chargeId)) {
			return false;
		}

		if (configurationId == null) {
			if (other.configurationId != null)
				return false;
		}
		else if (!configurationId.equals(other.configurationId)) {
			return false;
		}

		if (cpa == null) {
			if (other.cpa != null)
				return false;
		}
		else if (!cpa.equals(other.cpa)) {
			return false;
		}

		if (createdAsFreeUser == null) {
			if (other.createdAsFreeUser != null)
				return false;
		}
		else if (!createdAsFreeUser.equals(other.createdAsFreeUser)) {
			return false;
		}

		if (creationDate == null) {
			if (other.creationDate != null)
				return false;
		}
		else if (!creationDate.equals(other.creationDate)) {
			return false;
		}

		if (currentLifecycleId == null) {
			if (other.currentLifecycleId != null)
				return false;
		}
		else if (!currentLifecycleId.equals(other.currentLifecycleId)) {
			return false;
		}

		if (enabled == null) {
			if (other.enabled != null)
				return false;
		}
		else if (!enabled.equals(other.enabled)) {
			return false;
		}

		if (externalReferenceId == null) {
			if (other.externalReferenceId != null)
				return false;
		}
		else if (!externalReferenceId.equals(other.externalReferenceId)) {
			return false;
		}

		if (extraInfo == null) {
			if (other.extraInfo != null)
				return false;
		}
		else if (!extraInfo.equals(other.extraInfo)) {
			return false;
		}

		if (id == null) {
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id)) {
			return false;
		}

		if (lastCreditDate == null) {
			if (other.lastCreditDate != null)
				return false;
		}
		else if (!lastCreditDate.equals(other.lastCreditDate)) {
			return false;
		}

		if (lastSuccessfullyTransaction == null) {
			if (other.lastSuccessfullyTransaction != null)
				return false;
		}
		else if (!lastSuccessfullyTransaction.equals(other.lastSuccessfullyTransaction)) {
			return false;
		}

		if (lastValidationDate == null) {
			if (other.lastValidationDate != null)
				return false;
		}
		else if (!lastValidationDate.equals(other.lastValidationDate)) {
			return false;
		}

		if (phone == null) {
			if (other.phone != null)
				return false;
		}
		else if (!phone.equals(other.phone)) {
			return false;
		}

		if (referenceId == null) {
			if (other.referenceId != null)
				return false;
		}
		else if (!referenceId.equals(other.referenceId)) {
			return false;
		}

		if (relatedSubscriptionId == null) {
			if (other.relatedSubscriptionId != null)
				return false;
		}
		else if (!relatedSubscriptionId.equals(other.relatedSubscriptionId)) {
			return false;
		}

		if (renewCount == null) {
			if (other.renewCount != null)
				return false;
		}
		else if (!renewCount.equals(other.renewCount)) {
			return false;
		}

		if (status == null) {
			if (other.status != null)
				return false;
		}
		else if (!status.equals(other.status)) {
			return false;
		}

		if (timeoutDate == null) {
			if (other.timeoutDate != null)
				return false;
		}
		else if (!timeoutDate.equals(other.timeoutDate)) {
			return false;
		}

		// Compares the raw field, so a null totalCredit does not match 0 even though
		// getTotalCredit returns 0 for both.
		if (totalCredit == null) {
			if (other.totalCredit != null)
				return false;
		}

		else if (!totalCredit.equals(other.totalCredit)) {
			return false;
		}

		if (origin == null) {
			if (other.origin != null)
				return false;
		}
		else if (!origin.equals(other.origin)) {
			return false;
		}

		// Reached only when all 27 compared fields match; for example, two instances that differ
		// only in carrierId or applicationId return true here.
		return true;
	}

}
