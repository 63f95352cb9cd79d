/* Stand-in for the maker's SMS engine: one SMS, from a short code to a phone, with its text. */
package com.daldetix.engine.bean;

public class SmsMessage {

	private String from;
	private String destination;
	private String text;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
