/*
 * Runs the whole portal of portal-user.xml against the test servers and database. The tests cover
 * identifying the user from headers, parameters, cookies or an encoded identifier, and finding the
 * carrier. They also cover sending the login link by SMS and filtering requests the user may not
 * get. portal fills the database and the carrier and channel registries before starting the
 * portal, and start builds it again before each test. portal, request and assertMessage are public
 * static so other tests can reuse them.
 */
package com.daldetix.upc.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

import com.daldetix.commons.util.Criptografia;
import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.channel.ChannelStorage;
import com.daldetix.portal.host.PortalServlet;
import com.daldetix.portal.parser.bean.ArrayValue;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.parser.bean.SimpleValue;
import com.daldetix.portal.property.SimpleProperty;
import com.daldetix.portal.system.SystemProperties;
import com.daldetix.upc.TestDatabase;
import com.daldetix.upc.TestPortal;
import com.daldetix.upc.TestServers;
import com.daldetix.upc.bean.User;
import com.daldetix.upc.configuration.ApplicationManager;
import com.daldetix.upc.configuration.CarrierLoaderProcess;

/** The user, login and user filter processors run by the portal of portal-user.xml. */
public class UserPortalTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PortalServlet portal;

	@Before
	public void start() throws Exception {
		portal = portal(folder);
	}

	/**
	 * Application "userapp" (id 71, VIVO and TIM) and the carriers (VIVO's WAP gateway 10.9.0.1)
	 * loaded from MariaDB, the channel UserChannel, and the portal, writing its logs to the folder.
	 */
	public static PortalServlet portal(TemporaryFolder folder) throws Exception {
		TestServers.start();
		// Carrier ids 1, 2 and 5 are those of VIVO, CLARO and TIM, and userapp (71) is linked only
		// to VIVO and TIM; CLARO users are therefore outside the application.
		TestDatabase.execute("DELETE FROM Carrier_X_Application", "DELETE FROM Application", "DELETE FROM Carrier",
				"INSERT INTO Carrier (carrier_id, carrier_name) VALUES (1, 'VIVO'), (2, 'CLARO'), (5, 'TIM')",
				"INSERT INTO Application (application_id, identifier, type_id) VALUES (71, 'userapp', 1)",
				"INSERT INTO Carrier_X_Application (carrier_id, application_id) VALUES (1, 71), (5, 71)");
		TestDatabase.loadApplication("userapp", "user_messages");
		ArrayValue gateways = new ArrayValue();
		gateways.getElements().add(new SimpleValue("10.9.0.1"));
		Item carriers = TestDatabase.databaseItem("carriers");
		carriers.addSubitem(new Item("carriers"));
		carriers.getSubitem("carriers").addAttribute(new Attribute("VIVO", gateways));
		new CarrierLoaderProcess().initiate(carriers);

		Channel channel = new Channel("UserChannel");
		// Each string is name, id and resourceType split on spaces, e.g. "beach 710 Wallpaper"
		// gives element beach with id 710, resourceType Wallpaper and chargeUnit UNIT_beach.
		for (String element : new String[] { "beach 710 Wallpaper", "tone 700 TrueTones", "lost 799 Wallpaper", "alert 720 Alertas" }) {
			String[] values = element.split(" ");
			ChannelElement channelElement = new ChannelElement(values[0], channel);
			channelElement.addProperty(new SimpleProperty("id", values[1]));
			channelElement.addProperty(new SimpleProperty("resourceType", values[2]));
			channelElement.addProperty(new SimpleProperty("chargeUnit", "UNIT_" + values[0]));
			channel.addElement(channelElement);
		}
		ChannelStorage.getInstance().add(channel);
		PortalServlet portal = TestPortal.start("portal-user.xml");
		SystemProperties.getInstance().setPath(folder.getRoot().getPath());
		return portal;
	}

	/** A request under the portal, with parameters given as name, value... */
	public static MockHttpServletRequest request(String uri, String... parameters) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		// Parameters are taken in pairs; an odd count throws ArrayIndexOutOfBoundsException when
		// reading the missing last value.
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		return request;
	}

	/** Runs the request, which must end on the message page with that title and text. */
	public static void assertMessage(PortalServlet portal, MockHttpServletRequest request, String title, String text) throws Exception {
		assertEquals("/userapp/message/", TestPortal.run(portal, request).getRedirectedUrl());
		assertEquals(title, request.getSession().getAttribute("message_title"));
		assertEquals(text, request.getSession().getAttribute("message_text"));
	}

	/**
	 * Answers the user the portal left in the session, or null when none was set.
	 */
	private User identify(MockHttpServletRequest request) throws Exception {
		TestPortal.run(portal, request);
		return (User) request.getSession().getAttribute("user_bean");
	}

	@Test
	public void identifiesTheUserOfTheMsisdnHeaderWithCarrierSubscriptionAndOrigin() throws Exception {
		// Only this phone is marked subscribed on the test server. The o, cmp and idf parameters
		// end up in the session as origin, cmp and idf.
		TestServers.start().markSubscribed("5511981700001");
		MockHttpServletRequest request = request("/userapp/", "o", "web", "cmp", "12", "idf", "lp3");
		request.addHeader("msisdn", "5511981700001");
		assertEquals("/WEB-INF/templates/home.jsp", TestPortal.run(portal, request).getForwardedUrl());

		User user = (User) request.getSession().getAttribute("user_bean");
		assertEquals("5511981700001", user.getPhoneNumber());
		assertEquals("VIVO", user.getCarrier().getName());
		assertEquals(Long.valueOf(71), user.getApplicationId());
		assertTrue(user.getSubscriber());
		assertEquals(Long.valueOf(0), user.getCredits());
		// id_user is the encoding of the phone number followed by a 1.
		assertEquals(Criptografia.criptografarNumerosMinusculos("55119817000011"), request.getSession().getAttribute("id_user"));
		assertEquals("web", request.getSession().getAttribute("origin"));
		assertEquals("12", request.getSession().getAttribute("cmp"));
		assertEquals("lp3", request.getSession().getAttribute("idf"));
	}

	@Test
	public void takesThePhoneFromParameterOrCookieOfAWapGatewayOnlyOrFromEncryptedIdentifier() throws Exception {
		assertMessage(portal, request("/userapp/", "cn", "UserChannel", "en", "beach", "phone_redirect", "5511981700002"),
				"user_not_identified", "configuration_error");
		MockHttpServletRequest request = request("/userapp/", "cn", "UserChannel", "en", "beach");
		request.setCookies(new Cookie("phoneCookie", "5511981700003"));
		assertMessage(portal, request, "user_not_identified", "configuration_error");
		request = request("/userapp/");
		request.setRemoteAddr("10.9.0.1");
		request.setCookies(new Cookie("phoneCookie", "5511981700003"));
		assertEquals("5511981700003", identify(request).getPhoneNumber());

		// The i parameter carries the encoded phone; this number resolves to CLARO and was not
		// marked subscribed.
		User user = identify(request("/userapp/", "i", Criptografia.criptografarNumerosMinusculos("5511982700004")));
		assertEquals("5511982700004", user.getPhoneNumber());
		assertEquals("CLARO", user.getCarrier().getName());
		assertFalse(user.getSubscriber());
	}

	@Test
	public void findsTheCarrierByAddressRangeGatewayOrApplicationDefault() throws Exception {
		MockHttpServletRequest request = request("/userapp/");
		request.setRemoteAddr("10.2.0.7");
		request.addHeader("msisdn", "5511981700005");
		assertEquals("CLARO", identify(request).getCarrier().getName());

		// From VIVO's gateway the msisdn parameter is taken as the phone, and the carrier is the
		// gateway's VIVO.
		request = request("/userapp/", "msisdn", "5511982700006");
		request.setRemoteAddr("10.9.0.1");
		User user = identify(request);
		assertEquals("VIVO", user.getCarrier().getName());
		assertEquals("5511982700006", user.getPhoneNumber());

		// A number that neither table nor address places gets the application's default carrier;
		// id 5 is TIM.
		ApplicationManager.getInstance().getApplication("userapp").setUserDefaultCarrierId(5L);
		request = request("/userapp/");
		request.addHeader("msisdn", "5599900000007");
		assertEquals("TIM", identify(request).getCarrier().getName());
	}

	@Test
	public void loginSendsTheAccessLinkThroughAtlasAndTheLinkIdentifiesTheUser() throws Exception {
		// A phone without ddd, or an empty phone, ends in user_fail_message. With both, the link
		// goes out by SMS through the test server and login.jsp is shown.
		MockHttpServletRequest request = request("/userapp/login/", "phone", "981700011");
		TestPortal.run(portal, request);
		assertEquals("user_fail_message", request.getAttribute("login_message"));
		request = request("/userapp/login/", "ddd", "11", "phone", "");
		TestPortal.run(portal, request);
		assertEquals("user_fail_message", request.getAttribute("login_message"));

		request = request("/userapp/login/", "ddd", "11", "phone", "981700010");
		assertEquals("/WEB-INF/templates/login.jsp", TestPortal.run(portal, request).getForwardedUrl());
		assertEquals("sent_message", request.getAttribute("login_message"));
		String sms = TestServers.start().awaitMessage("5511981700010", 5000);
		assertTrue(sms, sms.startsWith("Entre:\n\nhttp://portal.test/userapp/?i=") && sms.endsWith("&o=web"));

		// The i value is cut out between "?i=" and "&o=" and sent back, which must identify the
		// same phone and carrier.
		User user = identify(request("/userapp/", "i", sms.substring(sms.indexOf("?i=") + 3, sms.indexOf("&o="))));
		assertEquals("5511981700010", user.getPhoneNumber());
		assertEquals("VIVO", user.getCarrier().getName());

		// no sms_url: a landing-page access still gets the link to the portal's own address
		request = request("/userapp/local/", "ddd", "11", "phone", "981700012");
		request.getSession().setAttribute("smsLpUrl", true);
		request.getSession().setAttribute("idf", "lp3");
		TestPortal.run(portal, request);
		sms = TestServers.start().awaitMessage("5511981700012", 5000);
		assertTrue(sms, sms != null && sms.startsWith("Entre:\n\nhttp://127.0.0.1:80/?i="));
	}

	@Test
	public void userFilterStopsUnsupportedContentUnknownUsersAndCarriersOutsideTheApplication() throws Exception {
		MockHttpServletRequest request = request("/userapp/", "cn", "UserChannel", "en", "tone");
		// Nokia6600 is expected not to support the TrueTones element tone, and that check comes
		// before the missing phone. 5511982700020 is identified, but its carrier is not linked to
		// userapp.
		request.addHeader("User-Agent", "Nokia6600");
		assertMessage(portal, request, "default_error_title", "resource_not_supported");
		assertMessage(portal, request("/userapp/", "cn", "UserChannel", "en", "beach"), "user_not_identified", "configuration_error");
		request = request("/userapp/", "cn", "UserChannel", "en", "beach");
		request.addHeader("msisdn", "5511982700020");
		assertMessage(portal, request, "carrier_problems_title", "carrier_not_found_message");
	}
}
