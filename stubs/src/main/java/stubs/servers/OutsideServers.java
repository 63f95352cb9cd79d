/* Stand-in for the four outside servers the library calls over HTTP: Atlas (SMS gateway and carrier
 * look-up, Atlas.java), SBS (subscription billing, at the SBS address and at Claro's, Sbs.java), CHUB
 * (content hub, Chub.java) and the Requester (retry queue, Requester.java). All four share one JDK
 * HttpServer on 127.0.0.1:<port>, under /atlas/, /sbs/, /claro/, /chub/ and /requester/.
 *
 * From the command line (the stubs jar and log4j on the class path):
 *     java stubs.servers.OutsideServers [port, 8090 by default] [CHUB content folder, none by default]
 * Tests start it in-process with start(0, folder), on a free port that getPort tells, and stop it
 * with stop; markSubscribed is their call that marks a phone as subscribed.
 *
 * The "integration" message repository (a MessageRepositoryService whose "used" attribute is
 * com.daldetix.upc.integration.IntegrationMessages) points the library here with these values, for
 * port 8090:
 *     atlas_url                  http://127.0.0.1:8090
 *     sbs_url                    http://127.0.0.1:8090/sbs/
 *     claro_auth_url             http://127.0.0.1:8090/claro/billing/
 *     requester_url              http://127.0.0.1:8090/requester/request
 *     list_categories            http://127.0.0.1:8090/chub/categories?applicationId={applicationId}
 *     list_resources             http://127.0.0.1:8090/chub/resources?categoryId={categoryId}
 *     download_url               http://127.0.0.1:8090/chub/download?id={id}
 *     preview_url                http://127.0.0.1:8090/chub/download?id={idr}
 *     preview_personalizada_url  http://127.0.0.1:8090/chub/download?id={idr}
 * (this CHUB makes no resized previews: a preview is the resource's own file). The repository also
 * needs billing_host, billing_port and billing_prices_url, which the library never reads (127.0.0.1,
 * 8090 and http://127.0.0.1:8090/sbs/ do), and tim_user_request_url and vivo_user_request_url, the
 * carriers' own gateways, which are not here: {url} sends the user straight back. */
package stubs.servers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class OutsideServers {

	private static final Logger log = Logger.getLogger(OutsideServers.class);

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Atlas atlas = new Atlas();
	private final Sbs sbs = new Sbs(atlas);
	private final Requester requester = new Requester();

	private OutsideServers(int port, File chubFolder) throws IOException {
		Chub chub = new Chub(chubFolder);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		serve("/atlas/", atlas);
		serve("/sbs/", sbs);
		serve("/claro/", sbs);
		serve("/chub/", chub);
		serve("/requester/", requester);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts the servers on the port (0: a free one), CHUB serving the folder (null: no content). */
	public static OutsideServers start(int port, File chubFolder) throws IOException {
		return new OutsideServers(port, chubFolder);
	}

	public static void main(String[] args) throws IOException {
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
		}
		OutsideServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				args.length > 1 ? new File(args[1]) : null);
		log.info("Atlas, SBS, CHUB and the Requester on http://127.0.0.1:" + servers.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** For tests only: from now on SBS finds a subscription of the phone, to any application. */
	public void markSubscribed(String phone) {
		sbs.markSubscribed(phone);
	}

	/** The text of the last SMS Atlas took for the phone, waiting up to millis for one; null if none. */
	public String awaitMessage(String phone, long millis) throws InterruptedException {
		return atlas.awaitMessage(phone, millis);
	}

	/** The retry requests POSTed to the Requester, in order. */
	public List<String> getRetryRequests() {
		return requester.getRequests();
	}

	private void serve(String prefix, HttpHandler handler) {
		server.createContext(prefix, exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				log.error(exchange.getRequestURI() + " failed", e);
				answer(exchange, 500, "text/plain", String.valueOf(e));
			} finally {
				exchange.close();
			}
		});
	}

	/** The path under the server's prefix, without a trailing slash: "billing/auth". */
	static String path(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	/** The query parameters, decoded; the first of a repeated name. */
	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
				values.putIfAbsent(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		answer(exchange, status, contentType + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The text for an XML element: markup characters escaped, all but ASCII as character references. */
	static String xml(String text) {
		StringBuilder out = new StringBuilder();
		text.codePoints().forEach(c -> {
			if (c == '&') {
				out.append("&amp;");
			} else if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c > 126) {
				out.append("&#").append(c).append(';');
			} else {
				out.appendCodePoint(c);
			}
		});
		return out.toString();
	}
}
