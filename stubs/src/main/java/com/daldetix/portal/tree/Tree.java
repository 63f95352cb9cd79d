/* Stand-in for the portal framework's Tree: a node of the portal's page tree, with its properties
   in configuration order. The host puts the node a request falls under in the "node" attribute. */
package com.daldetix.portal.tree;

import com.daldetix.portal.property.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tree {

	private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

	/** Adds the property, replacing one of the same name. */
	public void addProperty(Property property) {
		properties.put(property.getName(), property);
	}

	/** The property of that name, or null. */
	public Property getProperty(String name) {
		return properties.get(name);
	}

	public List<Property> getPropertiesList() {
		return new ArrayList<Property>(properties.values());
	}
}
