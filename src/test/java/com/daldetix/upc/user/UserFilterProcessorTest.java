/*
 * Drives UserFilterProcessor directly, without a portal. setUp registers the system messages the
 * processor reads and an application filter_app, then initiates the processor with a
 * bloqued_carriers table. Each test puts a user with a carrier in the session and a node naming
 * filter_app in the request. It then checks whether processing ends in a redirect, with the chosen
 * message text left in the session, or in success.
 */
package com.daldetix.upc.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.parser.bean.ArrayValue;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.parser.bean.SimpleValue;
import com.daldetix.portal.processor.result.RedirectResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.portal.property.SimpleProperty;
import com.daldetix.portal.service.ServiceStorage;
import com.daldetix.portal.tree.Tree;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.bean.Carrier;
import com.daldetix.upc.bean.User;
import com.daldetix.upc.configuration.ApplicationManager;
import com.daldetix.upc.message.MessageRepositoryService;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class UserFilterProcessorTest {

	private final UserFilterProcessor processor = new UserFilterProcessor();

	@Before
	public void setUp() throws Exception {
		Item messages = new Item("system_messages");
		messages.addAttribute(new Attribute("used", "com.daldetix.upc.configuration.SystemMessages"));
		// Each message the processor may show gets the text "text of" plus its name, so an
		// assertion can tell which message was chosen.
		for (String name : new String[] { "general_error", "configuration_error", "carrier_problems_title", "carrier_not_found_message",
				"carrier_bloqued_message", "user_not_identified", "default_error_title", "oi_configuration_error" }) {
			messages.addAttribute(new Attribute(name, "text of " + name));
		}
		ServiceStorage.getInstance().add("system_messages", new MessageRepositoryService(), messages);
		Application application = new Application(null);
		application.setIdentifier("filter_app");
		ApplicationManager.getInstance().addApplication(application);

		// Keys are lower-case while the users' carriers are Vivo and Tim, yet both are blocked, so
		// carrier names match here regardless of case. vivo is blocked for filter_app only, tim
		// for every application ("all") and claro for another application.
		Item blocked = new Item("bloqued_carriers");
		blocked.addAttribute(new Attribute("vivo", identifiers("filter_app")));
		blocked.addAttribute(new Attribute("tim", "all"));
		blocked.addAttribute(new Attribute("claro", identifiers("other_app")));
		Item item = new Item("userFilter");
		item.addSubitem(blocked);
		processor.initiate(item);
	}

	private static ArrayValue identifiers(String identifier) {
		ArrayValue value = new ArrayValue();
		value.getElements().add(new SimpleValue(identifier));
		return value;
	}

	/**
	 * The application comes from the identifier property of the node attribute and the user from
	 * the user_bean session attribute; the user has a carrier but no phone number.
	 */
	private MockHttpServletRequest request(String carrierName) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		Tree node = new Tree();
		node.addProperty(new SimpleProperty("identifier", "filter_app"));
		request.setAttribute("node", node);
		request.setAttribute("url", "filter_app/home");
		Carrier carrier = new Carrier();
		carrier.setName(carrierName);
		User user = new User();
		user.setCarrier(carrier);
		request.getSession().setAttribute("user_bean", user);
		return request;
	}

	@Test
	public void blockedCarriersGetTheBlockedMessage() throws Exception {
		for (String carrier : new String[] { "Vivo", "Tim" }) {
			MockHttpServletRequest request = request(carrier);
			assertTrue(carrier, processor.process(request, new MockHttpServletResponse()) instanceof RedirectResult);
			assertEquals("text of carrier_bloqued_message", request.getSession().getAttribute("message_text"));
		}
		// Claro is listed only for other_app, so a filter_app request passes.
		assertTrue(processor.process(request("Claro"), new MockHttpServletResponse()) instanceof SuccessResult);
	}

	@Test
	public void carrierWithoutPhoneGetsItsConfigurationMessage() throws Exception {
		// Oi is not in the blocked table; with a channel and element in the request, the
		// Oi-specific configuration message is expected instead of a block.
		MockHttpServletRequest request = request("Oi");
		request.setParameter("cn", "channel");
		request.setAttribute("element", new ChannelElement("element", new Channel("channel")));
		assertTrue(processor.process(request, new MockHttpServletResponse()) instanceof RedirectResult);
		assertEquals("text of oi_configuration_error", request.getSession().getAttribute("message_text"));
	}
}
