/* Stand-in for the portal framework's ChannelProvider: finds channels for requests and taglib
   functions; the channels are those in ChannelStorage. */
package com.daldetix.portal.channel;

public class ChannelProvider {

	private static final ChannelProvider instance = new ChannelProvider();

	private ChannelProvider() {
	}

	public static ChannelProvider getInstance() {
		return instance;
	}

	/** The channel of that key, or null (also for a null key). */
	public Channel getChannel(String key) {
		return ChannelStorage.getInstance().get(key);
	}
}
