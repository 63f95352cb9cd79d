/* Stand-in for the portal framework's SimpleProperty: a property holding one text. */
package com.daldetix.portal.property;

public class SimpleProperty extends Property {

	private final String value;

	public SimpleProperty(String name, String value) {
		super(name);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String getSimpleValue() {
		return value;
	}

	@Override
	public boolean isSimple() {
		return true;
	}
}
