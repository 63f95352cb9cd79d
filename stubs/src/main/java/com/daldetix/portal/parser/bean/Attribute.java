/* Stand-in for the portal framework's Attribute: a named value of a configuration item. */
package com.daldetix.portal.parser.bean;

public class Attribute {

	private final String name;
	private final Value value;

	public Attribute(String name, Value value) {
		this.name = name;
		this.value = value;
	}

	/** Keeps String.valueOf(value), so a null text becomes the text "null". */
	public Attribute(String name, String value) {
		this(name, new SimpleValue(String.valueOf(value)));
	}

	public String getName() {
		return name;
	}

	public Value getValue() {
		return value;
	}

	/** The text of the value; null when there is no value or it is a list. */
	public String getSimpleValue() {
		return value == null ? null : value.getSimpleValue();
	}
}
