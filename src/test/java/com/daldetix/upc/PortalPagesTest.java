/*
 * Drives the portal configured by portal-pages.xml end to end with mock servlet requests. It
 * checks the forwards, redirects, errors and request and session attributes its page processors
 * leave, and calls the taglib functions directly on the state those requests set up. Before each
 * test, setUp resets the carrier and application tables, loads the 'pages' application, starts the
 * portal and puts two channels into the shared ChannelStorage. run builds every request in the
 * session kept in a field, so a test needing a fresh session replaces that field. The request
 * field always holds the last request run, which nodeProperty and the attribute checks read.
 */
package com.daldetix.upc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.jsp.PageContext;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.channel.ChannelProvider;
import com.daldetix.portal.channel.ChannelStorage;
import com.daldetix.portal.host.PortalServlet;
import com.daldetix.portal.processor.ProvidersBundle;
import com.daldetix.portal.processor.result.ErrorResult;
import com.daldetix.portal.property.ArrayProperty;
import com.daldetix.portal.property.ChannelProperty;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.property.SimpleProperty;
import com.daldetix.portal.property.TemplateProperty;
import com.daldetix.portal.system.SystemProperties;
import com.daldetix.portal.taglib.URLFunctions;
import com.daldetix.portal.tree.Tree;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.channel.processor.ChannelHandlerProcessor;
import com.daldetix.upc.configuration.ApplicationManager;
import com.daldetix.upc.content.search.ChannelSearchEngine;
import com.daldetix.upc.message.MessageProcessor;
import com.daldetix.upc.taglib.FilterFunctions;
import com.daldetix.upc.taglib.MessageFunctions;
import com.daldetix.upc.taglib.ResourceFunctions;
import com.daldetix.upc.taglib.SearchFunctions;

/** The page processors and taglib functions of the portal in src/test/resources/portal-pages.xml. */
public class PortalPagesTest {

	private PortalServlet portal;
	/**
	 * Shared by every run in a test, so session attributes such as the disclaimer list carry from
	 * one request to the next; JUnit makes a new instance per test method, so each test starts
	 * with an empty session.
	 */
	private MockHttpSession session = new MockHttpSession();
	/**
	 * The request of the latest run call; the assertions that follow each run read its attributes.
	 */
	private MockHttpServletRequest request;
	/**
	 * Sent as User-Agent by run; tests switch it to change which content types the device accepts,
	 * e.g. with "Android" TrueTones is supported and with "Nokia" it is not.
	 */
	private String userAgent = "Android";
	private Channel fundos;
	private Channel mix;

	@Before
	public void setUp() throws Exception {
		// Deletes the link rows first, then the applications and carriers they name; the inserts
		// give application 20 the two carriers 1 and 5, which the manager test later trims to one.
		TestDatabase.execute("DELETE FROM Carrier_X_Application", "DELETE FROM Application", "DELETE FROM Carrier",
				"INSERT INTO Carrier (carrier_id, carrier_name) VALUES (1, 'VIVO'), (5, 'TIM')",
				"INSERT INTO Application (application_id, identifier, parent_folder, subscription_charge_unit, type_id)"
						+ " VALUES (20, 'pages', 200, 'unit', 1)",
				"INSERT INTO Carrier_X_Application (carrier_id, application_id) VALUES (1, 20), (5, 20)");
		// Registers 'pages' in ApplicationManager with its content and subscription messages from
		// pages_messages, the repository the message tests read.
		TestDatabase.loadApplication("pages", "pages_messages");
		portal = TestPortal.start("portal-pages.xml");
		// fundos holds content_710, a Wallpaper; mix holds content_711, a Wallpaper, and
		// content_700, a TrueTones, so mix is the channel whose visible elements depend on the
		// device.
		fundos = channel("Fundos_UPC", "710", "Praia Dourada", "Wallpaper");
		mix = channel("Mix", "711", "Por do sol", "Wallpaper");
		element(mix, "700", "Musica Classica", "TrueTones");
	}

	/** A channel as ChannelLoaderProcess leaves it in ChannelStorage, with one element. */
	private static Channel channel(String name, String id, String elementName, String type) {
		Channel channel = new Channel(name);
		// Starts as an empty array property; element then adds a channelType property with each
		// element's type.
		channel.addProperty(new ArrayProperty("channelType"));
		// Registered in the shared ChannelStorage so requests that name the channel, by node
		// property or by name, find it.
		ChannelStorage.getInstance().add(channel);
		element(channel, id, elementName, type);
		return channel;
	}

	private static void element(Channel channel, String id, String name, String type) {
		// Elements are keyed 'content_' plus the id, the form the en parameter and getElement use,
		// e.g. id 710 gives content_710.
		ChannelElement element = new ChannelElement("content_" + id, channel);
		element.addProperty(new SimpleProperty("id", id));
		element.addProperty(new SimpleProperty("name", name));
		element.addProperty(new SimpleProperty("adult", "false"));
		element.addProperty(new SimpleProperty("resourceType", type));
		// Same value as the application's subscription_charge_unit written in setUp.
		element.addProperty(new SimpleProperty("chargeUnit", "unit"));
		element.addProperty(new SimpleProperty("urlPreview", "preview.gif"));
		channel.addProperty(new SimpleProperty("channelType", type));
		channel.addElement(element);
	}

	/** Runs GET /ctx/<path> with the parameters through the portal, in this test's session. */
	private MockHttpServletResponse run(String path, String... parameters) throws Exception {
		// The path is relative to the /ctx context, e.g. run("pages/mix/") requests
		// /ctx/pages/mix/.
		request = new MockHttpServletRequest("GET", "/ctx/" + path);
		request.setContextPath("/ctx");
		request.setSession(session);
		request.addHeader("User-Agent", userAgent);
		// Parameters come as name, value pairs; an odd count reads past the end of the array and
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		return TestPortal.run(portal, request);
	}

	private Property nodeProperty(String name) {
		// Reads the Tree node the portal left on the last request; without one, the call on null
		// throws NullPointerException.
		return ((Tree) request.getAttribute("node")).getProperty(name);
	}

	@Test
	public void channelHandlerFindsTheElementByPropertyOrByChannelName() throws Exception {
		// cp names a node property that points to the fundos channel, and en picks its element,
		// giving the element template with both channel and element on the request.
		assertEquals("/WEB-INF/templates/element.jsp", run("pages/", "cp", "fundos", "en", "content_710").getForwardedUrl());
		assertSame(fundos, request.getAttribute("channel"));
		assertSame(fundos.getElement("content_710"), request.getAttribute("element"));
		// cn names the channel instead; with Fundos.UPC the test expects the same fundos element
		// on the request, while the page forwards to the home template.
		assertEquals("/WEB-INF/templates/home.jsp", run("pages/", "cn", "Fundos.UPC", "en", "content_710").getForwardedUrl());
		assertSame(fundos.getElement("content_710"), request.getAttribute("element"));
	}

	@Test
	public void channelHandlerErrors() throws Exception {
		// Each row is the expected error message followed by the request parameters; copyOfRange
		// drops the message, so the first row runs cp=nada&en=content_710 and the fourth runs with
		// en alone.
		String[][] cases = { { "Property 'nada' not found", "cp", "nada", "en", "content_710" },
				{ "Property 'identifier' doesn't define a channel", "cp", "identifier", "en", "content_710" },
				{ "Channel 'Nada' not found", "cn", "Nada", "en", "content_710" }, { "Channel 'null' not found", "en", "content_710" },
				{ "Element 'nada' not found on channel 'Fundos_UPC'", "cp", "fundos", "en", "nada" } };
		for (String[] error : cases) {
			MockHttpServletResponse response = run("pages/", Arrays.copyOfRange(error, 1, error.length));
			// Every case must answer 500 with exactly that message.
			assertEquals(500, response.getStatus());
			assertEquals(error[0], response.getErrorMessage());
		}
		// The last case fails only on the element, so the channel it found is still left on the
		// request.
		assertSame(fundos, request.getAttribute("channel"));

		// what the host always gives, and an element template without id, which its configuration cannot give
		ChannelHandlerProcessor processor = new ChannelHandlerProcessor();
		// A bare request does not pass through the portal, so the processor lacks the attributes
		// it needs and reports each missing one in turn: the bundle, then the node, then a valid
		// template.
		MockHttpServletRequest bare = new MockHttpServletRequest();
		bare.addParameter("cp", "p");
		assertEquals("Providers bundler not found", ((ErrorResult) processor.process(bare, null)).getMessage());
		bare.setAttribute("providersBundle", new ProvidersBundle(ChannelProvider.getInstance()));
		assertEquals("Tree node not found", ((ErrorResult) processor.process(bare, null)).getMessage());
		Tree node = new Tree();
		node.addProperty(new ChannelProperty("p", "Fundos_UPC", new TemplateProperty("p", "")));
		bare.setAttribute("node", node);
		assertEquals("Invalid specified template for channel on property 'p'", ((ErrorResult) processor.process(bare, null)).getMessage());
	}

	@Test
	public void autoRedirectGoesToTheOnlyElementTheDeviceShows() throws Exception {
		// With this agent only content_711 of mix is expected to show, so the page redirects
		// straight to it with cp=contents and en set; with Android more is shown and the home
		// template comes back.
		userAgent = "Nokia 6600";
		assertEquals("/ctx/pages/mix/?cp=contents&en=content_711", run("pages/mix/").getRedirectedUrl());
		assertEquals("/WEB-INF/templates/element.jsp", run("pages/mix/", "cp", "contents", "en", "content_711").getForwardedUrl());
		userAgent = "Android";
		assertEquals("/WEB-INF/templates/home.jsp", run("pages/mix/").getForwardedUrl());
	}

	@Test
	public void disclaimerGatesUntilEnteredAndRemembersTheUrl() throws Exception {
		// Without e=yes the adult page forwards to the disclaimer; accepting stores the path in
		// the session's disclaimered list, and a page under it such as adulto/fotos/ then passes
		// without asking.
		assertEquals("/WEB-INF/templates/disclaimer.jsp", run("pages/adulto/").getForwardedUrl());
		assertEquals("/WEB-INF/templates/home.jsp", run("pages/adulto/", "e", "yes").getForwardedUrl());
		assertEquals(Arrays.asList("pages/adulto/"), session.getAttribute("disclaimered"));
		assertEquals("/WEB-INF/templates/home.jsp", run("pages/adulto/fotos/").getForwardedUrl());
		// A fresh session has no accepted path, and e=YES in capitals is expected not to count as
		// acceptance.
		session = new MockHttpSession();
		assertEquals("/WEB-INF/templates/disclaimer.jsp", run("pages/adulto/fotos/", "e", "YES").getForwardedUrl());
	}

	@Test
	public void searchFindsByTextAndContentTypeAndShowsAnElementInTheResultTemplate() throws Exception {
		// Creates the index directory for 'pages' under the system path before the two channels
		// are indexed.
		new File(SystemProperties.getInstance().getPath(), "search/dirs/pages").mkdirs();
		ChannelSearchEngine.getInstance().addChannel(fundos, "pages");
		ChannelSearchEngine.getInstance().addChannel(mix, "pages");
		List<ChannelElement> praia = Arrays.asList(fundos.getElement("content_710"));
		// The text praia matches only Praia Dourada, across both indexed channels, both through
		// the search page and through the taglib call.
		assertEquals("/WEB-INF/templates/search.jsp", run("pages/busca/", "s", "praia").getForwardedUrl());
		assertEquals(praia, request.getAttribute("searchResult"));
		assertEquals(praia, SearchFunctions.searchChannelElements("praia", "pages"));
		// The search URL joins the node's search path and the text, with the space encoded as '+'.
		assertEquals("pages/busca/?s=praia+dourada", SearchFunctions.getSearchURL(new SimpleProperty("search", "busca/"), "praia dourada", "pages"));
		// The c parameter narrows the same text search by content type; these two values are
		// expected to give opposite results.
		run("pages/busca/", "s", "praia", "c", "7|none");
		assertEquals(praia, request.getAttribute("searchResult"));
		run("pages/busca/", "s", "praia", "c", "7");
		assertEquals(Collections.emptyList(), request.getAttribute("searchResult"));
		// A trailing AND gives an empty result.
		run("pages/busca/", "s", "praia AND");
		assertEquals(Collections.emptyList(), request.getAttribute("searchResult"));
		// The search node also forwards a request naming a channel and element to the element
		// template.
		assertEquals("/WEB-INF/templates/element.jsp", run("pages/busca/", "cn", "Fundos_UPC", "en", "content_710").getForwardedUrl());
	}

	@Test
	public void messageKeepsTheMessageInTheSessionAndRedirectsToTheMessagePage() throws Exception {
		// Built by hand with the title and text already set as request attributes, not as run's
		// parameters.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/ctx/pages/aviso/");
		request.setContextPath("/ctx");
		request.setSession(session);
		request.setAttribute("message_title", "Aviso");
		request.setAttribute("message_text", "Texto");
		// The processor moves both attributes into the session and redirects to the message page,
		// and sendingMessage then reports true for that request.
		assertEquals("/ctx/pages/message/", TestPortal.run(portal, request).getRedirectedUrl());
		assertEquals("Aviso", session.getAttribute("message_title"));
		assertEquals("Texto", session.getAttribute("message_text"));
		assertTrue(MessageProcessor.sendingMessage(request));
	}

	@Test
	public void messageFunctionGivesTheTextOfTheNamedMessage() throws Exception {
		// getContact is a message of the pages_messages repository loaded in setUp.
		assertEquals("Ligue 4004", MessageFunctions.getMessage("getContact", "pages_messages"));
	}

	@Test
	public void userMessagesShowContactTermsPrivacyOrAnError() throws Exception {
		// Each row is the mt value, then the expected title and text; an unknown mt such as
		// 'outro' gives the error title and text.
		String[][] pages = { { "contact", "Contato", "Ligue 4004" }, { "use_terms", "Termos", "Regras do servico" },
				{ "privacy", "Privacidade", "Numero guardado" }, { "outro", "Erro", "Configure o celular" } };
		for (String[] page : pages) {
			assertEquals("/ctx/pages/message/", run("pages/info/", "mt", page[0]).getRedirectedUrl());
			assertEquals(page[1], session.getAttribute("message_title"));
			assertEquals(page[2], session.getAttribute("message_text"));
		}
	}

	@Test
	public void managerListsTheApplicationsAndReloadsOneFromTheDatabase() throws Exception {
		// The manager page lists the loaded applications; reload with i=pages rereads that
		// application after the table changes below, picking up the new charge unit and dropping
		// carrier 5, while the messages repository given at load time is kept.
		assertEquals("/WEB-INF/templates/manager.jsp", run("manager/").getForwardedUrl());
		assertTrue(((Collection<?>) request.getAttribute("applications")).contains(ApplicationManager.getInstance().getApplication("pages")));
		TestDatabase.execute("UPDATE Application SET subscription_charge_unit = 'nova' WHERE identifier = 'pages'",
				"DELETE FROM Carrier_X_Application WHERE carrier_id = 5");
		run("manager/", "c", "reload", "i", "pages");
		Application application = ApplicationManager.getInstance().getApplication("pages");
		assertEquals("nova", application.getSubscriptionChargeUnit());
		assertEquals("pages_messages", application.getContentMessages());
		assertTrue(application.containsCarrierId(1L));
		assertFalse(application.containsCarrierId(5L));
	}

	@Test
	public void filterFunctionsKeepWhatTheDeviceOfTheRequestShows() throws Exception {
		// With this agent only the Wallpaper element of mix passes the filter, and TrueTones is
		// not supported; the Android run below supports it.
		userAgent = "Nokia";
		run("pages/mix/", "cp", "contents");
		PageContext page = new MockPageContext(null, request);
		assertEquals(Arrays.asList(mix.getElement("content_711")), FilterFunctions.getFilteredChannel(page, nodeProperty("contents")).getElements());
		assertTrue(FilterFunctions.isChannelSupported(page, nodeProperty("contents")));
		assertTrue(FilterFunctions.isTreeChannelsSupported(page, (Tree) request.getAttribute("node")));
		assertFalse(FilterFunctions.isChannelElementSupported(page, mix.getElement("content_700")));
		assertFalse(FilterFunctions.isContentTypeSupported(page, "TrueTones"));
		userAgent = "Android";
		run("pages/mix/", "cp", "contents");
		assertTrue(FilterFunctions.isContentTypeSupported(new MockPageContext(null, request), "TrueTones"));

		List<ChannelElement> all = Arrays.asList(fundos.getElement("content_710"), mix.getElement("content_711"));
		// Matches on the elements' channel names, so 'Mi' keeps only the mix element.
		assertEquals(all.subList(1, 2), FilterFunctions.getFilterByChannelNameStartsWith(all, "Mi"));
		List<Object> elements = Arrays.asList(all.toArray());
		// Asking for 1 gives one member of the list, asking for 2, the list's full size, gives the
		// whole list in order, and asking for more than the size gives an empty collection.
		Collection<Object> one = FilterFunctions.getRandomElements(elements, 1);
		assertTrue(one.size() == 1 && elements.containsAll(one));
		assertEquals(elements, FilterFunctions.getRandomElements(elements, 2));
		assertTrue(FilterFunctions.getRandomElements(elements, 3).isEmpty());
	}

	@Test(timeout = 10000)
	public void randomElementsDrawsFromTheWholeOfALongList() throws Exception {
		// Drawing 10001 of 10002 items must finish within the 10 s timeout.
		assertEquals(10001, FilterFunctions.getRandomElements(Collections.nCopies(10002, (Object) "x"), 10001).size());
	}

	@Test
	public void resourceFunctionsGiveThePreviewAndContentUrlsOfAnElement() throws Exception {
		// Starts the outside servers, whose URLs the integration messages point at, and builds the
		// expected base from their port.
		String server = "http://127.0.0.1:" + TestServers.start().getPort();
		run("pages/", "cp", "fundos", "en", "content_710");
		ChannelElement element = (ChannelElement) request.getAttribute("element");
		PageContext page = new MockPageContext(null, request);
		// Both preview URLs are expected to be the download URL of the element id, whatever size
		// or tag is passed.
		assertEquals(server + "/chub/download?id=710", ResourceFunctions.getPreviewImage(page, element.getProperty("id"), "25%"));
		assertEquals(server + "/chub/download?id=710", ResourceFunctions.getPreviewImagePersonalizada(page, element.getProperty("id"), "50", "tag"));
		// getContentURL reads the current request from URLFunctions, so it is set for this call
		// and cleared in finally, so no later code sees this request.
		URLFunctions.setCurrentRequest(request);
		try {
			assertEquals("/ctx/pages/?cn=Fundos_UPC&en=content_710&content", ResourceFunctions.getContentURL(element));
		} finally {
			URLFunctions.setCurrentRequest(null);
		}
	}
}
