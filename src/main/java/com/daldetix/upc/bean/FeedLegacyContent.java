/*
 * Plain mutable holder of one channel content row: channel and content ids and names, a date, a
 * value string and an active flag, each read and written through its own accessor with no checks.
 */
package com.daldetix.upc.bean;

import java.util.Date;

/**
 * One content of a channel as the legacy database holds it.
 */
public class FeedLegacyContent {
	
	/**
	 * The ids are wrapper Longs, so an unset id reads as null, not zero; active reads false until
	 * set.
	 */
	private Long channelId;
	private String channelName;
	private Long contentId;
	private String contentName;
	private Date date;
	private String value;
	private boolean active;
	
	public Long getChannelId() {
		return channelId;
	}
	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public Long getContentId() {
		return contentId;
	}
	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}
	public String getContentName() {
		return contentName;
	}
	public void setContentName(String contentName) {
		this.contentName = contentName;
	}
	public Date getDate() {
		return date;
	}
	/**
	 * The Date reference is stored as given, so later changes to the caller's object show through
	 * getDate.
	 */
	public void setDate(Date date) {
		this.date = date;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
}
