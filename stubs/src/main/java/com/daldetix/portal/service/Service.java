/* Stand-in for the portal framework's Service: a named, long-lived object of a plug-in, initiated
   once with its configuration item and then found through ServiceStorage. */
package com.daldetix.portal.service;

import com.daldetix.portal.parser.bean.Item;

public abstract class Service {

	/** Called by ServiceStorage.add with the service's configuration item. */
	protected abstract void initiate(Item item) throws ServiceException;

	public abstract void terminate();
}
