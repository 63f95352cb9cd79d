/* Stand-in for the portal framework's ArrayValue: a list of values of a configuration attribute. */
package com.daldetix.portal.parser.bean;

import java.util.ArrayList;
import java.util.List;

public class ArrayValue extends Value {

	private final List<Value> elements = new ArrayList<Value>();

	/** The live list of values, in configuration order; the parser adds to it. */
	public List<Value> getElements() {
		return elements;
	}

	@Override
	public boolean isArray() {
		return true;
	}

	/** A list has no single text. */
	@Override
	public String getSimpleValue() {
		return null;
	}
}
