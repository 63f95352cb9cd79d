/* Stand-in for the portal framework's ServiceStorage: the services of the portal by name. The host
   initiates each configured service into it with add. Asked before any service was added (no host
   started), it first loads the services of the portal configuration named by the system property
   portal.configuration (a classpath resource), if set, so that a plain program finds them. */
package com.daldetix.portal.service;

import com.daldetix.portal.host.PortalConfiguration;
import com.daldetix.portal.parser.bean.Item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceStorage {

	private static final ServiceStorage instance = new ServiceStorage();

	public static final String CONFIGURATION_PROPERTY = "portal.configuration";

	private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();
	private volatile boolean started;

	private ServiceStorage() {
	}

	public static ServiceStorage getInstance() {
		return instance;
	}

	/**
	 * Initiates the service with its configuration item and keeps it under the name, replacing a
	 * service of the same name. A service that fails to initiate is not kept.
	 */
	public void add(String name, Service service, Item configuration) throws ServiceException {
		started = true;
		service.initiate(configuration);
		services.put(name, service);
	}

	/** The service of that name, or null. */
	public Service get(String name) {
		if (!started) {
			startFromProperty();
		}
		return name == null ? null : services.get(name);
	}

	private synchronized void startFromProperty() {
		if (!started && System.getProperty(CONFIGURATION_PROPERTY) != null) {
			try {
				PortalConfiguration.read(System.getProperty(CONFIGURATION_PROPERTY)).startServices();
			} catch (Exception e) {
				throw new IllegalStateException("Services of " + System.getProperty(CONFIGURATION_PROPERTY) + " not started", e);
			}
		}
	}
}
