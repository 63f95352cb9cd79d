/* Stand-in for the maker's commons library: finds the carrier of a phone number in a table of
 * number prefixes that the application supplies.
 *
 * The table is the classpath resource carrier-prefixes.properties, read once, one line a prefix:
 *     <prefix>=<carrier id>
 * where the prefix is the first digits of the full number with country code, e.g. 5511987=5.
 * The number is reduced to its digits, with 55 put in front of a 10- or 11-digit national number;
 * the longest prefix it starts with gives the carrier id, and Carrier.getCarrierFromId the carrier.
 * Lines starting with # are comments. Without the resource no number has a carrier. */
package com.daldetix.commons.util;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import com.daldetix.commons.bean.Carrier;

public class Phone {

	private static final String TABLE = "carrier-prefixes.properties";
	private static final Logger log = Logger.getLogger(Phone.class);
	private static final Map<String, Long> prefixes = load();

	/** The carrier of the number, or null when no prefix of the table matches. */
	public static Carrier carrierIndentifier(String phone) {
		if (phone == null) {
			return null;
		}
		String digits = phone.replaceAll("[^0-9]", "");
		if (digits.length() == 10 || digits.length() == 11) {
			digits = "55" + digits;
		}
		String best = null;
		for (String prefix : prefixes.keySet()) {
			if (digits.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		return best == null ? null : Carrier.getCarrierFromId(prefixes.get(best));
	}

	private static Map<String, Long> load() {
		Map<String, Long> table = new TreeMap<String, Long>();
		Properties properties = readTable(TABLE);
		for (String prefix : properties.stringPropertyNames()) {
			try {
				table.put(prefix.trim(), Long.valueOf(properties.getProperty(prefix).trim()));
			} catch (NumberFormatException e) {
				log.warn(TABLE + ": carrier id of " + prefix + " is not a number");
			}
		}
		return table;
	}

	/** The lines of a table the application supplies as a classpath resource; none when it is absent. */
	public static Properties readTable(String name) {
		Properties properties = new Properties();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null || loader.getResource(name) == null) {
			loader = Phone.class.getClassLoader();
		}
		try (InputStream in = loader.getResourceAsStream(name)) {
			if (in == null) {
				log.warn(name + " not found on the classpath: an empty table");
			} else {
				properties.load(in);
			}
		} catch (Exception e) {
			log.warn("Failed to read " + name + ": " + e.getMessage());
		}
		return properties;
	}
}
