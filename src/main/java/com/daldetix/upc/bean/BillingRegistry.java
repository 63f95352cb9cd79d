package com.daldetix.upc.bean;

/**
 * One billed download: the content, the device and the phone, and when it was billed.
 */
public class BillingRegistry {
	
	private String contentUrl;
	private String userAgent;
	private String phone;
	/**
	 * Not set by the constructor: stays 0 until setTime is called.
	 */
	private long time;
	
	public BillingRegistry(String contentUrl, String userAgent, String phone) {
		this.contentUrl = contentUrl;
		this.userAgent = userAgent;
		this.phone = phone;
	}
	
	public String getContentUrl() {
		return contentUrl;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public String getPhone() {
		return phone;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
