/* Stand-in for CHUB, the content hub, under /chub/, serving a folder of sample content. The folder
 * holds catalog.txt (UTF-8; lines starting with # are comments), one resource a line:
 *     application id|category id|category name|resource id|resource name|resource type|file|description
 * and the files it names. Answers, in the XML that CategoryList and ResourceList read:
 *     categories?applicationId=   <categoryList><categories><category><id/><name/></category>...
 *     resources?categoryId=       <resourceList><resources><resource><id/><name/><description/>
 *                                 [<resourceType/>: left out when empty]<adult/>[<imagePreviews>: its download, for an image]
 *                                 <downloadAPI/></resource>...
 *     download?id=                the resource's file (404 for an unknown id) */
package stubs.servers;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class Chub implements HttpHandler {

	private static final int APPLICATION = 0, CATEGORY = 1, CATEGORY_NAME = 2, ID = 3, NAME = 4, TYPE = 5, FILE = 6, DESCRIPTION = 7;

	private final File folder;
	private final List<String[]> catalog = new ArrayList<String[]>();

	Chub(File folder) throws IOException {
		this.folder = folder;
		if (folder != null) {
			for (String line : Files.readAllLines(new File(folder, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					String[] resource = line.split("\\|", -1);
					if (resource.length != 8) {
						throw new IOException("catalog.txt: not 8 fields: " + line);
					}
					catalog.add(resource);
				}
			}
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = OutsideServers.path(exchange);
		Map<String, String> query = OutsideServers.query(exchange);
		StringBuilder xml = new StringBuilder();
		if (path.equals("categories")) {
			Set<String> categories = new LinkedHashSet<String>();
			for (String[] resource : catalog) {
				if (resource[APPLICATION].equals(query.get("applicationId"))) {
					categories.add("<category><id>" + resource[CATEGORY] + "</id><name>" + OutsideServers.xml(resource[CATEGORY_NAME]) + "</name></category>");
				}
			}
			xml.append("<categoryList><categories>").append(String.join("", categories)).append("</categories></categoryList>");
		} else if (path.equals("resources")) {
			xml.append("<resourceList><resources>");
			for (String[] resource : catalog) {
				if (resource[CATEGORY].equals(query.get("categoryId"))) {
					String download = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/chub/download?id=" + resource[ID];
					xml.append("<resource><id>").append(resource[ID]).append("</id><name>").append(OutsideServers.xml(resource[NAME]))
							.append("</name><description>").append(OutsideServers.xml(resource[DESCRIPTION])).append("</description>")
							.append(resource[TYPE].isEmpty() ? "" : "<resourceType>" + resource[TYPE] + "</resourceType>").append("<adult>false</adult>");
					if (contentType(resource).startsWith("image/")) {
						xml.append("<imagePreviews><imagePreviewURL>").append(OutsideServers.xml(download)).append("</imagePreviewURL></imagePreviews>");
					}
					xml.append("<downloadAPI>").append(OutsideServers.xml(download)).append("</downloadAPI></resource>");
				}
			}
			xml.append("</resources></resourceList>");
		} else if (path.equals("download")) {
			for (String[] resource : catalog) {
				if (resource[ID].equals(query.get("id"))) {
					OutsideServers.answer(exchange, 200, contentType(resource), Files.readAllBytes(new File(folder, resource[FILE]).toPath()));
					return;
				}
			}
			OutsideServers.answer(exchange, 404, "text/plain", "No resource " + query.get("id"));
			return;
		} else {
			OutsideServers.answer(exchange, 404, "text/plain", "No such CHUB service: " + path);
			return;
		}
		OutsideServers.answer(exchange, 200, "application/xml", xml.toString());
	}

	private static String contentType(String[] resource) {
		String type = URLConnection.guessContentTypeFromName(resource[FILE]);
		return type == null ? "application/octet-stream" : type;
	}
}
