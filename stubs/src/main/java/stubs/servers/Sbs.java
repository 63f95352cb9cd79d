/* Stand-in for SBS, the subscription billing server, under /sbs/ and, as Claro's own SBS address,
 * under /claro/ (whose paths billing/auth, billing/checkAuth and billing/bill behave the same). A plain
 * billing that answers unpaid; all its answers are XML:
 *     subscription/profile         no subscriptions: <errorMessage>No subscriptions for user</errorMessage>,
 *                                  except for a phone a test marked as subscribed (one ACTIVE subscription)
 *     subscription/create, billing/bill, subscription/modifyCredit
 *                                  refused for want of credit (errorType NO_CREDIT; subscriptionResult
 *                                  INSUFFICIENT_CREDITS, sufficientCredit false)
 *     subscription/cancel          finds nothing: No subscriptions for user
 *     billing/auth                 issues a four-digit code for the phone and sends it by SMS through the
 *                                  Atlas stand-in; answers the transactionIdAuth (the one given, or a new
 *                                  one) and a protocol. At most 3 codes a phone while it runs; after that
 *                                  errorType LIMIT_EXCEEDED_AUTHENTICATION and no transaction.
 *     billing/checkAuth            <error>false</error> for the phone's last code only (and its
 *                                  transactionIdAuth, when one is given); else AUTHENTICATION_ERROR */
package stubs.servers;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.movile.protocolid.ProtocolGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class Sbs implements HttpHandler {

	private static final int CODES_PER_PHONE = 3;

	private static final String NO_SUBSCRIPTIONS = "<error>false</error><errorMessage>No subscriptions for user</errorMessage>";

	private static final String NO_CREDIT = "<error>true</error><errorMessage>Insufficient credit</errorMessage><errorType>NO_CREDIT</errorType>";

	private final Atlas atlas;
	private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
	/** The last code of each phone: {code, transactionIdAuth}. */
	private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
	private final Map<String, Integer> codesSent = new ConcurrentHashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();
	private final AtomicLong transactions = new AtomicLong(System.currentTimeMillis());

	Sbs(Atlas atlas) {
		this.atlas = atlas;
	}

	void markSubscribed(String phone) {
		subscribed.add(Atlas.msisdn(phone));
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = OutsideServers.path(exchange);
		Map<String, String> query = OutsideServers.query(exchange);
		String phone = Atlas.msisdn(query.get("phone"));
		String answer;
		if (path.equals("subscription/profile")) {
			answer = "<profileResponse>" + (subscribed.contains(phone) ? "<error>false</error><subscriptions><subscription><id>"
					+ phone + "</id><phone>" + phone + "</phone><enabled>true</enabled><status>ACTIVE</status></subscription></subscriptions>"
					: NO_SUBSCRIPTIONS + "<subscriptions/>") + "</profileResponse>";
		} else if (path.equals("subscription/create") || path.equals("billing/bill")) {
			answer = "<subscribeResponse>" + NO_CREDIT + "<subscriptionError>true</subscriptionError>"
					+ "<subscriptionResult>INSUFFICIENT_CREDITS</subscriptionResult><sufficientCredit>false</sufficientCredit></subscribeResponse>";
		} else if (path.equals("subscription/modifyCredit")) {
			answer = "<creditResponse>" + NO_CREDIT + "</creditResponse>";
		} else if (path.equals("subscription/cancel")) {
			answer = "<cancelResponse>" + NO_SUBSCRIPTIONS + "</cancelResponse>";
		} else if (path.equals("billing/auth")) {
			answer = "<authResponse>" + auth(phone, query) + "</authResponse>";
		} else if (path.equals("billing/checkAuth")) {
			String[] code = codes.get(phone);
			String transaction = query.get("transactionIdAuth");
			boolean right = code != null && code[0].equals(query.get("authCode")) && (transaction == null || code[1].equals(transaction));
			answer = "<authResponse>" + (right ? "<error>false</error>"
					: "<error>true</error><errorMessage>Wrong code</errorMessage><errorType>AUTHENTICATION_ERROR</errorType>") + "</authResponse>";
		} else {
			OutsideServers.answer(exchange, 404, "text/plain", "No such SBS service: " + path);
			return;
		}
		OutsideServers.answer(exchange, 200, "application/xml", answer);
	}

	private String auth(String phone, Map<String, String> query) {
		if (codesSent.merge(phone, 1, Integer::sum) > CODES_PER_PHONE) {
			return "<error>true</error><errorMessage>Too many codes sent to " + phone
					+ "</errorMessage><errorType>LIMIT_EXCEEDED_AUTHENTICATION</errorType>";
		}
		String code = String.format("%04d", random.nextInt(10000));
		String transaction = query.containsKey("transactionIdAuth") ? query.get("transactionIdAuth") : String.valueOf(transactions.incrementAndGet());
		String carrierId = query.get("carrierId");
		codes.put(phone, new String[] { code, transaction });
		atlas.send("SBS", carrierId, phone, "Codigo de confirmacao: " + code, query.get("applicationId"));
		String protocol = ProtocolGenerator.generateProtocol(carrierId != null && carrierId.matches("[0-9]+") ? Long.parseLong(carrierId) : 0);
		return "<error>false</error><transactionIdAuth>" + OutsideServers.xml(transaction) + "</transactionIdAuth><protocol>" + protocol + "</protocol>";
	}
}
