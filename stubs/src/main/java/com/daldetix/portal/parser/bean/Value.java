/* Stand-in for the portal framework's Value: the value of a configuration attribute, either one text
   (SimpleValue) or a list of values (ArrayValue). */
package com.daldetix.portal.parser.bean;

public abstract class Value {

	/** True when this value is a list of values. */
	public abstract boolean isArray();

	/** The text of a simple value; null for a list, which has no single text. */
	public abstract String getSimpleValue();
}
