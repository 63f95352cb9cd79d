/* Stand-in for the portal framework's ArrayProperty: a property holding a list of properties.
   The list tolerates being read by requests while a loader thread adds to it. */
package com.daldetix.portal.property;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArrayProperty extends Property {

	private final List<Property> elements = new CopyOnWriteArrayList<Property>();

	public ArrayProperty(String name) {
		super(name);
	}

	/** The live list of properties; Channel.addProperty adds to it. */
	public List<Property> getElements() {
		return elements;
	}

	/** A list has no single text. */
	@Override
	public String getSimpleValue() {
		return null;
	}
}
