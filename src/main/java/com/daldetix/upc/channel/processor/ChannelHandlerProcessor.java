/*
 * Resolves which channel, and optionally which element of it, a request refers to, and stores them
 * as request attributes. The channel id comes either from the cp parameter, naming a
 * ChannelProperty on the tree node held in the request's node attribute, or from the cn parameter
 * with dots turned into underscores. Only when the en parameter is present are the channel and its
 * element looked up through the providers bundle. Every failure is logged under GENERAL_LOG with
 * the request's url attribute and returned as an InternalErrorResult.
 */
package com.daldetix.upc.channel.processor;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.ProvidersBundle;
import com.daldetix.portal.processor.result.InternalErrorResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.portal.property.ChannelProperty;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.tree.Tree;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChannelHandlerProcessor extends Processor {
	public static final String GENERAL_LOG = "processor.channelHandler";
	
	public static final String CHANNEL_NAME_PARAMETER = "cn";
	public static final String CHANNEL_PROPERTY_PARAMETER = "cp";
	public static final String CHANNEL_ELEMENT_NAME_PARAMETER = "en";
	
	public static final String CHANNEL_ATTRIBUTE = "channel";
	public static final String CHANNEL_ELEMENT_ATTRIBUTE = "element";
	
	/**
	 * The processor keeps no state, so neither initiate nor terminate does any work.
	 */
	@Override
	public void initiate(Item parameters) {
	}
	
	@Override
	public ProcessorResult process(HttpServletRequest request, HttpServletResponse response) {
		// Must already be on the request; without it the request fails at once, even when no
		// channel parameter was sent.
		ProvidersBundle providersBundler = (ProvidersBundle)request.getAttribute("providersBundle");
		
		if(providersBundler == null) {
			Logger.log(GENERAL_LOG, new Object[]{ request.getAttribute("url"), "Providers bundler not found"});
			return new InternalErrorResult("Providers bundler not found");
		}
		
		String channelId = null;
		String templateId = null;
		
		// cp takes precedence: when it is present, cn is ignored entirely.
		String channelPropertyParameter = request.getParameter(CHANNEL_PROPERTY_PARAMETER);
		if(channelPropertyParameter == null) {
			String channelNameParameter = request.getParameter(CHANNEL_NAME_PARAMETER);
			if(channelNameParameter != null) {
				// For example, cn=news.sports gives the id news_sports. If neither cp nor cn is
				// sent, channelId stays null and is passed as null to getChannel when en is
				// present.
				channelId = channelNameParameter.replace(".", "_");
			}
		} else {
			Tree node = (Tree)request.getAttribute("node");
			
			if(node == null) {
				Logger.log(GENERAL_LOG, new Object[]{ request.getAttribute("url"), "Tree node not found"});
				return new InternalErrorResult("Tree node not found");
			}
			
			Property property = node.getProperty(channelPropertyParameter);
			
			if(property == null) {
				Logger.log(GENERAL_LOG, new Object[]{ request.getAttribute("url"), "Property '" + channelPropertyParameter + "' not found"});
				return new InternalErrorResult("Property '" + channelPropertyParameter + "' not found");
			}
			
			if(!(property instanceof ChannelProperty)) {
				Logger.log(GENERAL_LOG, new Object[]{ request.getAttribute("url"), "Property '" + channelPropertyParameter + "' doesn't define a channel"});
				return new InternalErrorResult("Property '" + channelPropertyParameter + "' doesn't define a channel");
			}
			
			ChannelProperty channelProperty = (ChannelProperty)property;
			channelId = channelProperty.getChannelId();
			
			if(channelProperty.getElementTemplate() != null) {
				// A template with a null or empty id is an error, whereas no template at all is
				// accepted and leaves templateId null.
				if(channelProperty.getElementTemplate().getTemplateId() == null || "".equals(channelProperty.getElementTemplate().getTemplateId())) {
					Logger.log(GENERAL_LOG, new Object[]{ request.getAttribute("url"), "Invalid specified template for channel on property '" + channelPropertyParameter + "'"});
					return new InternalErrorResult("Invalid specified template for channel on property '" + channelPropertyParameter + "'");
				} else {
					templateId = channelProperty.getElementTemplate().getTemplateId();
				}
			}
		}
		
		String elementNameParameter = request.getParameter(CHANNEL_ELEMENT_NAME_PARAMETER);
		if(elementNameParameter != null) {
			// Lookup happens only when an element name is given; a cp or cn without en still
			// succeeds but sets no attributes.
			Channel channel = providersBundler.getChannelProvider().getChannel(channelId);
			if(channel == null) {
				Logger.log(GENERAL_LOG, new Object[]{ request.getAttribute("url"), "Channel '" + channelId + "' not found"});
				return new InternalErrorResult("Channel '" + channelId + "' not found");
			}
			
			// Set before the element check, so when the element is not found the request still
			// carries the channel attribute.
			request.setAttribute(CHANNEL_ATTRIBUTE, channel);
			ChannelElement channelElement = channel.getElement(elementNameParameter);
			if(channelElement == null) {
				Logger.log(GENERAL_LOG, new Object[]{ request.getAttribute("url"), "Element '" + elementNameParameter + "' not found on channel '" + channel.getName() + "'"});
				return new InternalErrorResult("Element '" + elementNameParameter + "' not found on channel '" + channel.getName() + "'");
			}
			
			request.setAttribute(CHANNEL_ELEMENT_ATTRIBUTE, channelElement);
			// templateId can be set only on the cp path, and only when that property defines a
			// template.
			if(templateId != null) {
				request.setAttribute("template", templateId);
			}
		}
		
		return new SuccessResult();
	}
	
	@Override
	public void terminate() {
	}
}
