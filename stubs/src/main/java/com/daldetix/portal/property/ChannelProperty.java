/* Stand-in for the portal framework's ChannelProperty: a property pointing at a channel by its key,
   optionally with the template that shows one element of it. */
package com.daldetix.portal.property;

public class ChannelProperty extends Property {

	private final String channelId;
	private final TemplateProperty elementTemplate;

	/** elementTemplate may be null. */
	public ChannelProperty(String name, String channelId, TemplateProperty elementTemplate) {
		super(name);
		this.channelId = channelId;
		this.elementTemplate = elementTemplate;
	}

	/** The key the channel is found by in the ChannelProvider. */
	public String getChannelId() {
		return channelId;
	}

	/** The template for one element of the channel, or null. */
	public TemplateProperty getElementTemplate() {
		return elementTemplate;
	}

	@Override
	public String getSimpleValue() {
		return channelId;
	}

	@Override
	public boolean isChannel() {
		return true;
	}
}
