/*
 * Pairs an int message number with a Date; the number reads 0 until set, while the date reads
 * null.
 */
package com.daldetix.upc.bean;

import java.util.Date;

public class UserMessage {
	
	private int messageNumber;
	private Date sendMessage;
	
	public int getMessageNumber() {
		return messageNumber;
	}
	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}
	public Date getSendMessage() {
		return sendMessage;
	}
	public void setSendMessage(Date sendMessage) {
		this.sendMessage = sendMessage;
	}
}
