/* Stand-in for the Requester, the retry queue, under /requester/: request takes a POSTed retry
 * request (the XML naming the URL to call again, how often and until which answer), logs and keeps
 * it, and answers OK. It calls nothing itself. */
package stubs.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class Requester implements HttpHandler {

	private static final Logger log = Logger.getLogger(Requester.class);

	private final List<String> requests = new CopyOnWriteArrayList<String>();

	public void handle(HttpExchange exchange) throws IOException {
		if (!OutsideServers.path(exchange).equals("request") || !exchange.getRequestMethod().equals("POST")) {
			OutsideServers.answer(exchange, 404, "text/plain", "Retry requests are POSTed to /requester/request");
			return;
		}
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		log.info("Retry request: " + request);
		requests.add(request);
		OutsideServers.answer(exchange, 200, "text/plain", "OK");
	}

	List<String> getRequests() {
		return new ArrayList<String>(requests);
	}
}
