/*
 * Plain mutable holder for one user's account and device details, linking to a Carrier object and
 * to an application by id; it has no logic beyond getters and setters.
 */
package com.daldetix.upc.bean;

import java.util.Date;

public class User {

	private Long credits;
	private Long applicationId;
	/**
	 * Boxed Boolean, so it is null until set; unboxing it in a condition without a null check
	 * throws NullPointerException.
	 */
	private Boolean subscriber;
	private Carrier carrier;
	private String phoneNumber;
	private String userAgent;
	/**
	 * The setter and getter pass the same Date object, so a caller that mutates it changes this
	 * user's value.
	 */
	private Date subscriptionDate;
	private String origin;
	
	public Long getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}
	public Long getCredits() {
		return credits;
	}
	public void setCredits(Long credits) {
		this.credits = credits;
	}
	public Boolean getSubscriber() {
		return subscriber;
	}
	public void setSubscriber(Boolean subscriber) {
		this.subscriber = subscriber;
	}
	public Carrier getCarrier() {
		return carrier;
	}
	public void setCarrier(Carrier carrier) {
		this.carrier = carrier;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	public Date getSubscriptionDate() {
		return subscriptionDate;
	}
	public void setSubscriptionDate(Date subscriptionDate) {
		this.subscriptionDate = subscriptionDate;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
