/* Stand-in for Atlas, the SMS gateway and carrier look-up server, under /atlas/:
 *     getCarrier/?msisdn=       the id of the number's carrier, from the table of number prefixes that
 *                               com.daldetix.commons.util.Phone reads; an empty answer for a number
 *                               not in MSISDN form (digits, country code 55 first) or of no carrier
 *     sendMessage/?source=&carrierId=&destination=&messageText=&applicationIdentifier=
 *                               takes the SMS (logged, one line each, and kept) and answers OK
 * The SBS stand-in sends its authorisation codes through it too. */
package stubs.servers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.daldetix.commons.bean.Carrier;
import com.daldetix.commons.util.Phone;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class Atlas implements HttpHandler {

	private static final Logger log = Logger.getLogger(Atlas.class);

	/** Each SMS taken: {destination, text}. */
	private final List<String[]> messages = new ArrayList<String[]>();

	public void handle(HttpExchange exchange) throws IOException {
		String path = OutsideServers.path(exchange);
		Map<String, String> query = OutsideServers.query(exchange);
		if (path.equals("getCarrier")) {
			String msisdn = query.get("msisdn");
			Carrier carrier = msisdn != null && msisdn.matches("55[0-9]{10,11}") ? Phone.carrierIndentifier(msisdn) : null;
			OutsideServers.answer(exchange, 200, "text/plain", carrier == null ? "" : String.valueOf(carrier.getId()));
		} else if (path.equals("sendMessage")) {
			send(query.get("source"), query.get("carrierId"), query.get("destination"), query.get("messageText"),
					query.get("applicationIdentifier"));
			OutsideServers.answer(exchange, 200, "text/plain", "OK");
		} else {
			OutsideServers.answer(exchange, 404, "text/plain", "No such Atlas service: " + path);
		}
	}

	synchronized void send(String source, String carrierId, String destination, String text, String application) {
		log.info("SMS from " + source + " to " + destination + " (carrier " + carrierId + ", application " + application + "): " + text);
		messages.add(new String[] { msisdn(destination), text });
		notifyAll();
	}

	synchronized String awaitMessage(String phone, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		String destination = msisdn(phone);
		while (true) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i)[0].equals(destination)) {
					return messages.get(i)[1];
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	static String msisdn(String phone) {
		return String.valueOf(com.movile.commons.phone.Phone.parse(phone, false).getPhoneAsString());
	}
}
