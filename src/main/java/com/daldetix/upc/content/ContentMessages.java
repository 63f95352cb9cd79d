/*
 * Exposes named user-facing messages as one getter each, all resolving through the same repository
 * whose name is fixed at construction. Every getter asks MessageRepositoryFactory for the
 * repository named by the stored field on each call, then passes its own arguments straight to get
 * in signature order. The @Message annotation pairs each getter with a message name and, for
 * templated messages, the parameter names in that same positional order.
 */
package com.daldetix.upc.content;

import com.daldetix.upc.message.Message;
import com.daldetix.upc.message.MessageRepositoryFactory;

public class ContentMessages {
	/**
	 * The empty initial value is always overwritten by the only constructor, so every instance
	 * holds whatever name the caller passed, null included.
	 */
	private String repository = "";

	public ContentMessages(String repository) {
		this.repository = repository;
	}

	/**
	 * The annotation says "credits" where the Java parameter is userCredits; only position counts,
	 * since get receives the values without names.
	 */
	@Message(name = "credits_cost", parameters = { "price", "credits", "subscriptionUrl" })
	public String getCreditsCost(String price, String userCredits, String subscriptionUrl) {
		// The repository is looked up again on every call rather than kept in a field, so each
		// message uses whatever the factory returns at that moment.
		return MessageRepositoryFactory.getRepository(repository).get(price, userCredits, subscriptionUrl);
	}
	/**
	 * Four values reach get in this order: subscription price, buy price, subscription URL, buy
	 * URL; swapping two arguments would fill the wrong slots.
	 */
	@Message(name = "resubscription_or_buy", parameters = { "subscriptionPrice", "buyPrice", "subscriptionUrl", "buyUrl" })
	public String getResubscriptionBuy(String subscriptionPrice, String buyPrice, String subscriptionUrl, String buyUrl) {
		return MessageRepositoryFactory.getRepository(repository).get(subscriptionPrice, buyPrice, subscriptionUrl, buyUrl);
	}

	@Message(name = "resubscription", parameters = { "price", "subscriptionUrl" })
	public String getResubscription(String price, String subscriptionUrl) {
		return MessageRepositoryFactory.getRepository(repository).get(price, subscriptionUrl);
	}

	@Message(name = "subscription", parameters = { "price", "subscriptionUrl" })
	public String getSubscription(String price, String subscriptionUrl) {
		return MessageRepositoryFactory.getRepository(repository).get(price, subscriptionUrl);
	}

	@Message(name = "subscription_cancel", parameters = { "cancelUrl" })
	public String getSubscriptionCancel(String cancelUrl) {
		return MessageRepositoryFactory.getRepository(repository).get(cancelUrl);
	}

	@Message(name = "price_cost", parameters = { "price" })
	public String getPriceCost(String price) {
		return MessageRepositoryFactory.getRepository(repository).get(price);
	}

	/**
	 * Time left arrives as three separate strings for hours, minutes and seconds, so callers split
	 * any duration before calling.
	 */
	@Message(name = "free_of_charge", parameters = { "hoursLeft", "minutesLeft", "secondsLeft" })
    public String getFreeOfCharge(String hoursLeft, String minutesLeft, String secondsLeft) {
		return MessageRepositoryFactory.getRepository(repository).get(hoursLeft, minutesLeft, secondsLeft);
    }

	@Message(name = "resource_not_found")
	public String getResourceNotFound(String price) {
		// Messages without parameters call get with no arguments.
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	@Message(name = "download_error")
	public String getDownloadError() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	@Message(name = "out_of_money")
	public String getOutOfMoney() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	@Message(name = "resource_not_supported")
	public String getResourceNotSupported() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	@Message(name = "success")
	public String getSuccess() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	@Message(name = "cancel_success")
	public String getCancelSuccess() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	@Message(name = "use_terms")
	public String getUseTerms() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	@Message(name = "contact")
	public String getContact() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	/**
	 * This getter is tied to the message named privacy, as getLicenseTitle below is to
	 * privacy_title.
	 */
	@Message(name = "privacy")
	public String getLicense() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	@Message(name = "use_terms_title")
	public String getUseTermsTitle() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	
	@Message(name = "contact_title")
	public String getContactTitle() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	@Message(name = "privacy_title")
	public String getLicenseTitle() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
	@Message(name = "resubscription_error")
	public String getReSubscriptionError() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}

	@Message(name = "subscription_limit_error")
	public String getSubscriptionLimitError() {
		return MessageRepositoryFactory.getRepository(repository).get();
	}
}
