/* Stand-in for the portal framework's ChannelStorage: the portal's channels by key (their name),
   filled by the channel loader processes. */
package com.daldetix.portal.channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelStorage {

	private static final ChannelStorage instance = new ChannelStorage();

	private final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();

	private ChannelStorage() {
	}

	public static ChannelStorage getInstance() {
		return instance;
	}

	/** Keeps the channel under its key, replacing a channel of the same key. */
	public void add(Channel channel) {
		if (channel.getKey() == null) {
			throw new IllegalArgumentException("A channel needs a name to be stored");
		}
		channels.put(channel.getKey(), channel);
	}

	/** The channel of that key, or null. */
	public Channel get(String key) {
		return key == null ? null : channels.get(key);
	}
}
