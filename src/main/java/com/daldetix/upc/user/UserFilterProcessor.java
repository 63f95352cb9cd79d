/*
 * Stops a request with a message page when the user's carrier is blocked or the requested content
 * cannot be served. A carrier block table loaded by initiate lives in a static map shared by every
 * instance, and process checks it first. Then, only for requests with cn or en, it checks device
 * support for the element's resource type and whether the user and carrier are identified and
 * accepted by the application. Each refusal sets message_title and message_text and returns
 * MessageProcessor's result; otherwise a SuccessResult lets the request continue.
 */
package com.daldetix.upc.user;

import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.device.Device;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.ArrayValue;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.parser.bean.Value;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.portal.property.Property;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.bean.User;
import com.daldetix.upc.configuration.SystemMessages;
import com.daldetix.upc.content.ContentFilter;
import com.daldetix.upc.content.ContentMessages;
import com.daldetix.upc.log.DatabaseUserRegister;
import com.daldetix.upc.message.MessageProcessor;
import com.daldetix.upc.util.WebUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserFilterProcessor extends Processor {

	private static final String BLOQUED_CARRIERS_NODE = "bloqued_carriers";

	/**
	 * Maps an upper-cased carrier name to the application identifiers blocked for it, or to the
	 * single entry ALL, which blocks every application.
	 */
	private static Map<String, List<String>> bloquedCarriers = new HashMap<String, List<String>>();

	@Override
	public void initiate(Item items) {
		Item bloquedCarriersItem = items.getSubitem(BLOQUED_CARRIERS_NODE);
		if (bloquedCarriersItem != null) {
			for (Attribute carrierAttribute : bloquedCarriersItem.getAttributes()) {
				String carrier = carrierAttribute.getName();
				List<String> identifiers = new ArrayList<String>();
				// An array of identifiers blocks just those applications. A simple value all, in
				// any case, blocks all of them. Any other simple value is logged and stored as an
				// empty list that blocks nothing.
				if (carrierAttribute.getValue().isArray()) {
					ArrayValue identifiersArray = (ArrayValue) carrierAttribute.getValue();
					for (Value value : identifiersArray.getElements()) {
						identifiers.add(value.getSimpleValue());
					}
				} else {
					if ("all".equalsIgnoreCase(carrierAttribute.getSimpleValue())) {
						identifiers.add("ALL");
					} else {
						Logger.log("ultramobPortalCore.general", "[UserFilterProcessor] Invalid value for \"bloqued_carrier\"");
					}
				}
				// Names are upper-cased so lookups ignore case; a later attribute with the same
				// name in any case replaces the earlier list.
				bloquedCarriers.put(carrier.toUpperCase(), identifiers);
			}
		}
	}

	public ProcessorResult process(HttpServletRequest request, HttpServletResponse response) throws IOException {
		User user = (User) request.getSession().getAttribute("user_bean");
		Application application = WebUtil.getApplication(request);
		SystemMessages systemMessages = new SystemMessages();

		if (user != null && user.getCarrier() != null && user.getCarrier().getName() != null && application != null) {
			List<String> bloquedIdentifiers = bloquedCarriers.get(user.getCarrier().getName().toUpperCase());
			if (bloquedIdentifiers != null && (bloquedIdentifiers.contains("ALL") || bloquedIdentifiers.contains(application.getIdentifier()))) {
				// If a message was already set earlier in the request, it is left in place and the
				// block is skipped, so the checks below still run.
				if (request.getAttribute("message_text") == null) {
					request.setAttribute("message_title", systemMessages.getCarrierProblemsTitle());
					request.setAttribute("message_text", systemMessages.getCarrierBloquedMessage());
					return new MessageProcessor().process(request, response);
				}
			}
		}

		if (request.getParameter("cn") != null || request.getParameter("en") != null) {
			if (application == null) {	
				Logger.log("ultramobPortalCore.general", request.getAttribute("url"), "[UserFilterProcessor] Application or application identifier not found");
				return new SuccessResult();
			}
			ContentMessages userMessages = new ContentMessages(application.getContentMessages());

			ChannelElement channelElement = (ChannelElement) request.getAttribute("element");
			if (channelElement != null) {
				Device device = (Device) request.getAttribute("device");
				if (device != null) {
					Property resourceTypeProperty = channelElement.getProperty("resourceType");
					if (resourceTypeProperty != null) {
						// Support is checked only when the request carries a device and the
						// element has a resourceType property.
						if (!ContentFilter.getInstance().isContentTypeSupported(device, resourceTypeProperty.getSimpleValue())) {
							request.setAttribute("message_title", new SystemMessages().getDefaultErrorTitle());
							request.setAttribute("message_text", userMessages.getResourceNotSupported());
							return new MessageProcessor().process(request, response);
						}
					}
				}
				// User checks run only when a channel element is present.
				if (user == null) {
					DatabaseUserRegister.insereRegistrosPadrao(request, null, null, request.getRequestURI(), application.getId(), null, systemMessages.getUserNotIdentified(), request.getRemoteAddr());
					DatabaseUserRegister.getInstance().register(DatabaseUserRegister.obterMapFromRequest(request));
					request.setAttribute("message_title", systemMessages.getUserNotIdentified());
					request.setAttribute("message_text", systemMessages.getConfigurationError());
					return new MessageProcessor().process(request, response);
				} else if (user.getPhoneNumber() != null && !"".equals(user.getPhoneNumber())) {
					if (user.getCarrier() == null || !application.containsCarrierId(user.getCarrier().getId())) {
						request.setAttribute("message_title", systemMessages.getCarrierProblemsTitle());
						request.setAttribute("message_text", systemMessages.getCarrierNotFoundMessage());
						return new MessageProcessor().process(request, response);
					}
				} else if (user.getCarrier() == null) {
					DatabaseUserRegister.insereRegistrosPadrao(request, null, null, request.getRequestURI(), application.getId(), null, systemMessages.getCarrierNotFoundMessage(), request.getRemoteAddr());
					DatabaseUserRegister.getInstance().register(DatabaseUserRegister.obterMapFromRequest(request));
					request.setAttribute("message_title", systemMessages.getUserNotIdentified());
					request.setAttribute("message_text", systemMessages.getConfigurationError());
					return new MessageProcessor().process(request, response);
				} else {
					request.setAttribute("message_title", systemMessages.getCarrierProblemsTitle());
					// A phone-less user with a known carrier always gets a message page. It uses
					// the carrier's configuration text or, when that is empty or null, the
					// carrier-not-found text.
					String message = systemMessages.getCarrierConfigurationMessage(user.getCarrier().getName());
					if (!"".equals(message) && message != null) {
						request.setAttribute("message_text", message);
						
					} else {
						request.setAttribute("message_text", systemMessages.getCarrierNotFoundMessage());
					}
					return new MessageProcessor().process(request, response);
				}
			}
		}
		return new SuccessResult();
	}

	public void terminate() {

	}

}
