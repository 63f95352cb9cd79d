/* Stand-in for the portal framework's ProvidersBundle: the providers the host hands to processors
   in the "providersBundle" request attribute. */
package com.daldetix.portal.processor;

import com.daldetix.portal.channel.ChannelProvider;

public class ProvidersBundle {

	private final ChannelProvider channelProvider;

	public ProvidersBundle(ChannelProvider channelProvider) {
		this.channelProvider = channelProvider;
	}

	public ChannelProvider getChannelProvider() {
		return channelProvider;
	}
}
