package com.daldetix.upc;

import java.io.File;

import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.service.ServiceStorage;
import com.daldetix.upc.integration.IntegrationMessages;
import com.daldetix.upc.message.MessageRepositoryService;

import stubs.servers.OutsideServers;

/**
 * The outside-server stand-ins, started once for all tests on a free port (CHUB serving
 * src/test/resources/chub), and the "integration" message repository that points the library at
 * them. The API classes read their addresses when first loaded: every test uses this one server.
 */
public final class TestServers {

	private static OutsideServers servers;

	private TestServers() {
	}

	public static synchronized OutsideServers start() throws Exception {
		// Started once per JVM; port 0 lets the system pick a free port.
		if (servers == null) {
			servers = OutsideServers.start(0, new File(TestServers.class.getResource("/chub").toURI()));
		}
		String url = "http://127.0.0.1:" + servers.getPort();
		// Re-added on every call, always with the same addresses; {id}, {idr}, {applicationId} and
		// {categoryId} are filled in by the callers.
		ServiceStorage.getInstance().add("integration", new MessageRepositoryService(), item("integration",
				"used", IntegrationMessages.class.getName(), "atlas_url", url, "sbs_url", url + "/sbs/",
				"claro_auth_url", url + "/claro/billing/", "requester_url", url + "/requester/request",
				"list_categories", url + "/chub/categories?applicationId={applicationId}",
				"list_resources", url + "/chub/resources?categoryId={categoryId}", "download_url", url + "/chub/download?id={id}",
				"preview_url", url + "/chub/download?id={idr}", "preview_personalizada_url", url + "/chub/download?id={idr}",
				"billing_host", "127.0.0.1", "billing_port", String.valueOf(servers.getPort()), "billing_prices_url", url + "/sbs/",
				"tim_user_request_url", "{url}", "vivo_user_request_url", "{url}"));
		return servers;
	}

	/** A configuration item with the attributes given as name, value, name, value... */
	public static Item item(String name, String... attributes) {
		Item item = new Item(name);
		// Attributes come as name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < attributes.length; i += 2) {
			item.addAttribute(new Attribute(attributes[i], attributes[i + 1]));
		}
		return item;
	}
}
