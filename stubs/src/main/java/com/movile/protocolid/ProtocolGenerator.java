/* Stand-in for the protocol-number library of the SMS partner: a new protocol number on each call,
 * the carrier id followed by a number that grows with every call (the current time in milliseconds,
 * or one more than the last number when the clock has not moved on). */
package com.movile.protocolid;

import java.util.concurrent.atomic.AtomicLong;

public class ProtocolGenerator {

	private static final AtomicLong last = new AtomicLong();

	public static String generateProtocol(long carrierId) {
		long now = System.currentTimeMillis();
		long number = last.updateAndGet(previous -> Math.max(previous + 1, now));
		return String.valueOf(carrierId) + number;
	}
}
