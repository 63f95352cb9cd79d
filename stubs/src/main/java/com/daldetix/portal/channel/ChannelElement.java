/* Stand-in for the portal framework's ChannelElement: one named item of a channel (one content),
   with its properties in the order they were added. */
package com.daldetix.portal.channel;

import com.daldetix.portal.property.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChannelElement {

	private final String name;
	private final Channel channel;
	private final Map<String, Property> properties = Collections.synchronizedMap(new LinkedHashMap<String, Property>());

	/** The element does not add itself to the channel; the caller does. */
	public ChannelElement(String name, Channel channel) {
		this.name = name;
		this.channel = channel;
	}

	public String getName() {
		return name;
	}

	public Channel getChannel() {
		return channel;
	}

	/** Adds the property, replacing one of the same name. */
	public void addProperty(Property property) {
		properties.put(property.getName(), property);
	}

	/** The property of that name, or null. */
	public Property getProperty(String name) {
		return properties.get(name);
	}

	/** A copy of the properties, in the order they were added. */
	public List<Property> getPropertiesList() {
		synchronized (properties) {
			return new ArrayList<Property>(properties.values());
		}
	}
}
