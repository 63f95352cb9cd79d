/* Stand-in for the portal framework's SimpleValue: one text value of a configuration attribute. */
package com.daldetix.portal.parser.bean;

public class SimpleValue extends Value {

	private final String value;

	public SimpleValue(String value) {
		this.value = value;
	}

	@Override
	public boolean isArray() {
		return false;
	}

	@Override
	public String getSimpleValue() {
		return value;
	}
}
