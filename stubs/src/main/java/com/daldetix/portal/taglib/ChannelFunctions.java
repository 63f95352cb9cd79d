/* Stand-in for the portal framework's ChannelFunctions: channel helpers for processors and
   templates. Element URLs point at the node of the current request (URLFunctions' current
   request; its "url" attribute is the node path under the context) with the channel and element
   as parameters, both URL-encoded in UTF-8. */
package com.daldetix.portal.taglib;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.channel.ChannelProvider;
import com.daldetix.portal.property.ChannelProperty;
import com.daldetix.portal.property.Property;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

public final class ChannelFunctions {

	private ChannelFunctions() {
	}

	/** The channel a ChannelProperty points at; null for any other property or an unknown channel. */
	public static Channel getChannel(Property property) {
		if (!(property instanceof ChannelProperty)) {
			return null;
		}
		return ChannelProvider.getInstance().getChannel(((ChannelProperty) property).getChannelId());
	}

	/**
	 * The node URL with "?cp=<property>&en=<element>": the element of the channel that the node's
	 * property names.
	 */
	public static String getChannelElementURL(Property property, ChannelElement element) {
		return getNodeURL() + "?cp=" + encode(property.getName()) + "&en=" + encode(element.getName());
	}

	/** The node URL with "?cn=<channel>&en=<element>": the element found by its channel's key. */
	public static String getChannelElementURL(ChannelElement element) {
		Channel channel = element.getChannel();
		String channelKey = channel == null ? null : channel.getKey();
		return getNodeURL() + "?cn=" + encode(channelKey) + "&en=" + encode(element.getName());
	}

	/** The absolute URL of the current request's node; empty outside a request. */
	private static String getNodeURL() {
		HttpServletRequest request = URLFunctions.getCurrentRequest();
		if (request == null) {
			return "";
		}
		return URLFunctions.getAbsoluteURL((String) request.getAttribute("url"));
	}

	private static String encode(String text) {
		return URLEncoder.encode(String.valueOf(text), StandardCharsets.UTF_8);
	}
}
