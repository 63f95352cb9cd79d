/*
 * Keeps a per-phone count of SMS sends in a static map and answers whether a phone is still under
 * the limit. The first putCacheMessage call starts a background sweep. Every sleepTime minutes the
 * sweep removes entries whose last send is eight or more hours old, which resets that phone's
 * count. The sweep locks the same class monitor as the static synchronized methods, so the map
 * never changes during a sweep.
 */
package com.daldetix.upc.thread;

import com.daldetix.commons.exception.ExceptionFormatter;
import com.daldetix.upc.bean.UserMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class SendMessageCache {

	private static Logger smsCache = Logger.getLogger("smsCache");
	private static Logger logExceptions = Logger.getLogger("exceptions");
	private static HashMap<String, UserMessage> cacheMessage = new HashMap<String, UserMessage>();
	private static boolean initiated = false;
	private static int numberMessage = 200;
	private static int sleepTime = 20;
	
	/**
	 * Each call counts one send and refreshes the send time, so an entry expires only after eight
	 * hours with no calls for that phone.
	 */
	public static synchronized void putCacheMessage(String phone){
		if (!initiated) {
			smsCache.info("Initializing SendMessageCache");
			initPersistProcess();
			initiated = true;			
		}
		
		UserMessage userMessage = cacheMessage.get(phone);
		if (userMessage == null) {
			smsCache.info("[" + phone + "] Creating new UserMessage.");
			userMessage = new UserMessage();
			userMessage.setMessageNumber(1);
			userMessage.setSendMessage(new Date());
		} else {
			userMessage.setMessageNumber(userMessage.getMessageNumber() + 1);
			userMessage.setSendMessage(new Date());
			smsCache.info("[" + phone + "] Recovering UserMessage. MessageNumber: " + userMessage.getMessageNumber());
		}
		
		cacheMessage.put(phone, userMessage);
	}
	
	public static synchronized boolean validSend(String phone){
		UserMessage userMessage = cacheMessage.get(phone);
		// Callers record a send before asking, so the count already includes the current send.
		// With a limit of 200, counts 1 to 199 pass and the 200th send in a window is refused. A
		// phone never recorded is refused.
		if (userMessage != null && userMessage.getMessageNumber() < numberMessage){
			return true;
		}
		return false;
	}
	
	public static void initPersistProcess(){
		Thread clearCache =  new Thread() {			
			@Override
			public void run() {
				while (true) {
					synchronized (SendMessageCache.class) {
						// entries are removed through the iterator so the loop can go on after a removal
						Iterator<String> phones = cacheMessage.keySet().iterator();
						while (phones.hasNext()) {
							String phone = phones.next();
							UserMessage userMessage = cacheMessage.get(phone);
							smsCache.info("[" + phone + "] Cheking UserMessage. MessageNumber: " + userMessage.getMessageNumber());
							if(expiratedTime(userMessage)){
								phones.remove();
								smsCache.info("[" + phone + "] Removing UserMessage.");
							}
						}
					}
					try {
						// The long literal makes this long arithmetic; 20 minutes gives 1,200,000
						// ms between sweeps.
						Thread.sleep((sleepTime * 60000L));
					} catch (InterruptedException e) {
						ExceptionFormatter.format(e, logExceptions);
					}	
				}
			}

		};
		clearCache.start();
	}
	
	private static boolean expiratedTime(UserMessage userMessage){
		// Hours are whole and truncated: a send 7 h 59 min ago gives 479/60 = 7 and is kept, while
		// 8 h 0 min gives 8 and is removed.
		long diff = ((new Date()).getTime() - userMessage.getSendMessage().getTime())/1000/60/60;
		if(diff >= 8){
			return true;
		}
		return false;
	}
}
