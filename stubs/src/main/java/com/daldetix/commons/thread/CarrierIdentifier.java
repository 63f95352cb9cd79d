/* Stand-in for the maker's commons library: finds the carrier of a client IP address in a table of
 * address ranges that the application supplies.
 *
 * The table is the classpath resource carrier-ips.properties, read once, one line a range:
 *     <IPv4 address>/<prefix bits>=<carrier id>      e.g. 10.20.0.0/16=1
 * or a single address without /bits. The most specific range holding the address gives the carrier
 * id, and Carrier.getCarrierFromId the carrier. Lines starting with # are comments. Addresses that
 * are not IPv4 match nothing; without the resource no address has a carrier. */
package com.daldetix.commons.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.daldetix.commons.bean.Carrier;
import com.daldetix.commons.util.Phone;

public class CarrierIdentifier {

	private static final String TABLE = "carrier-ips.properties";
	private static final Logger log = Logger.getLogger(CarrierIdentifier.class);
	private static final List<long[]> ranges = load();

	/** The carrier of the address, or null when no range of the table holds it. */
	public static Carrier identifyByIP(String ip) {
		long address = parse(ip);
		if (address < 0) {
			return null;
		}
		long[] best = null;
		for (long[] range : ranges) {
			long mask = range[1] == 0 ? 0 : (0xFFFFFFFFL << (32 - range[1])) & 0xFFFFFFFFL;
			if ((address & mask) == (range[0] & mask) && (best == null || range[1] > best[1])) {
				best = range;
			}
		}
		return best == null ? null : Carrier.getCarrierFromId(best[2]);
	}

	/** The IPv4 address as a number, or -1 when the text is not one. */
	private static long parse(String ip) {
		if (ip == null) {
			return -1;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long address = 0;
		for (String part : parts) {
			if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
				return -1;
			}
			address = address * 256 + Integer.parseInt(part);
		}
		return address;
	}

	/** Each range as {address, prefix bits, carrier id}. */
	private static List<long[]> load() {
		List<long[]> table = new ArrayList<long[]>();
		Properties properties = Phone.readTable(TABLE);
		for (String key : properties.stringPropertyNames()) {
			String[] range = key.trim().split("/");
			long address = parse(range[0]);
			try {
				long bits = range.length > 1 ? Long.parseLong(range[1]) : 32;
				long id = Long.parseLong(properties.getProperty(key).trim());
				if (address < 0 || range.length > 2 || bits < 0 || bits > 32) {
					throw new NumberFormatException();
				}
				table.add(new long[] { address, bits, id });
			} catch (NumberFormatException e) {
				log.warn(TABLE + ": line " + key + " is not <IPv4 address>[/bits]=<carrier id>");
			}
		}
		return table;
	}
}
