/* Stand-in for the portal framework's ServiceStorage: the services of the portal by name. The host
   initiates each configured service into it with add. */
package com.daldetix.portal.service;

import com.daldetix.portal.parser.bean.Item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceStorage {

	private static final ServiceStorage instance = new ServiceStorage();

	private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();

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
		service.initiate(configuration);
		services.put(name, service);
	}

	/** The service of that name, or null. */
	public Service get(String name) {
		return name == null ? null : services.get(name);
	}
}
