/* Stand-in for the portal framework's Property: a named value of a tree node, a channel or a channel
   element. */
package com.daldetix.portal.property;

public abstract class Property {

	private final String name;

	protected Property(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The property's single text, or null when it has none. */
	public abstract String getSimpleValue();

	/** True for a SimpleProperty. */
	public boolean isSimple() {
		return false;
	}

	/** True for a ChannelProperty. */
	public boolean isChannel() {
		return false;
	}
}
