/* Stand-in for the portal framework's Item: a named node of the portal configuration, with
   attributes and named sub-items, both kept in configuration order. */
package com.daldetix.portal.parser.bean;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Item {

	private final String name;
	private final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();
	private final Map<String, Item> subitems = new LinkedHashMap<String, Item>();

	public Item(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Adds the attribute, replacing one of the same name. */
	public void addAttribute(Attribute attribute) {
		attributes.put(attribute.getName(), attribute);
	}

	/** Adds the sub-item, replacing one of the same name. */
	public void addSubitem(Item item) {
		subitems.put(item.getName(), item);
	}

	/** The attribute of that name, or null. */
	public Attribute getAttribute(String name) {
		return attributes.get(name);
	}

	/** The text of the attribute of that name; null when the attribute is absent. */
	public String getAttributeSimpleValue(String name) {
		Attribute attribute = attributes.get(name);
		return attribute == null ? null : attribute.getSimpleValue();
	}

	public Collection<Attribute> getAttributes() {
		return attributes.values();
	}

	/** The sub-item of that name, or null. */
	public Item getSubitem(String name) {
		return subitems.get(name);
	}
}
