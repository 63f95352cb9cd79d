/* Stand-in for the portal framework's SystemProperties: portal-wide settings the host reads from
   its configuration. getPath is the portal's working folder (log buffers, search data); it starts
   as the working directory. showLoadedItemWarnings starts off. */
package com.daldetix.portal.system;

public class SystemProperties {

	private static final SystemProperties instance = new SystemProperties();

	private volatile String path = System.getProperty("user.dir");
	private volatile boolean showLoadedItemWarnings = false;

	private SystemProperties() {
	}

	public static SystemProperties getInstance() {
		return instance;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isShowLoadedItemWarnings() {
		return showLoadedItemWarnings;
	}

	public void setShowLoadedItemWarnings(boolean showLoadedItemWarnings) {
		this.showLoadedItemWarnings = showLoadedItemWarnings;
	}
}
