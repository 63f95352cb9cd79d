/*
 * Sends one SMS on its own thread: it records the destination in SendMessageCache, then calls
 * AtlasAPI only if that phone is still under the send limit. Every Throwable is caught and logged,
 * so nothing escapes the thread. The elapsed time is logged even when the send was skipped.
 */
package com.daldetix.upc.thread;

import com.daldetix.commons.exception.ExceptionFormatter;
import com.daldetix.engine.bean.SmsMessage;
import com.daldetix.upc.integration.atlas.AtlasAPI;

import org.apache.log4j.Logger;

public class SendMessageThread extends Thread {

	private Logger logger = Logger.getLogger("service");
	private static Logger logExceptions = Logger.getLogger("exceptions");
	private SmsMessage message;
	private String applicationIdentifier;
	private String carrierId;
	
	

	public SendMessageThread(SmsMessage message, String applicationIdentifier, String carrierId) {
		this.message = message;
		this.applicationIdentifier = applicationIdentifier;
		this.carrierId = carrierId;
		
	}

	@Override
	public void run(){
		logger.debug("Inicializando SendMessageThread");
		try {
			super.run();
			long start = System.currentTimeMillis();
			String text = message.getText();
			
			// Recording comes first, so a refused attempt is also counted and refreshes the
			// phone's expiry time.
			SendMessageCache.putCacheMessage(message.getDestination());
			if(SendMessageCache.validSend(message.getDestination())){
				AtlasAPI.send(this.applicationIdentifier, message.getFrom(), this.carrierId, message.getDestination(), text);				
			}
			long end = System.currentTimeMillis();
			logger.info("SMS Enviado - Time:" + (end-start));
		} catch (Throwable e) {
			ExceptionFormatter.format(e, logExceptions);
		} finally {
			logger.debug("SendMessageThread finalizada");
		}
	}
	
	
}
