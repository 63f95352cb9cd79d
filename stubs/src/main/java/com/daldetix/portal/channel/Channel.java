/* Stand-in for the portal framework's Channel: a named list of channel elements with properties.
   Its key, the name it is stored and found by, is its name. Loader threads change channels while
   requests read them, so the element list and maps are safe for that. */
package com.daldetix.portal.channel;

import com.daldetix.portal.property.ArrayProperty;
import com.daldetix.portal.property.Property;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {

	private String name;
	private final Map<String, Property> properties = Collections.synchronizedMap(new LinkedHashMap<String, Property>());
	private final List<ChannelElement> elements = new CopyOnWriteArrayList<ChannelElement>();
	private final Map<String, ChannelElement> elementsMap = new ConcurrentHashMap<String, ChannelElement>();

	public Channel() {
	}

	public Channel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name ChannelStorage keeps the channel under and ChannelProvider finds it by. */
	public String getKey() {
		return name;
	}

	/**
	 * When an ArrayProperty already holds the name, a property that is not itself an array is added
	 * to that array; otherwise the property replaces any of the same name.
	 */
	public void addProperty(Property property) {
		synchronized (properties) {
			Property existing = properties.get(property.getName());
			if (existing instanceof ArrayProperty && !(property instanceof ArrayProperty)) {
				((ArrayProperty) existing).getElements().add(property);
			} else {
				properties.put(property.getName(), property);
			}
		}
	}

	/** The property of that name, or null. */
	public Property getProperty(String name) {
		return properties.get(name);
	}

	/** The live map of properties by name. */
	public Map<String, Property> getProperties() {
		return properties;
	}

	/** The live list of elements, in order; kept in step with getElementsMap by callers. */
	public List<ChannelElement> getElements() {
		return elements;
	}

	/** The live map of elements by name. */
	public Map<String, ChannelElement> getElementsMap() {
		return elementsMap;
	}

	/** Appends the element and indexes it by name (a later element of the same name wins the index). */
	public void addElement(ChannelElement element) {
		elements.add(element);
		elementsMap.put(element.getName(), element);
	}

	/** The element of that name, or null. */
	public ChannelElement getElement(String name) {
		return name == null ? null : elementsMap.get(name);
	}
}
