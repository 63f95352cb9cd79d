/*
 * A Process whose three lifecycle methods are all empty, so initiating, running or terminating it
 * has no effect.
 */
package com.daldetix.upc.configuration;

import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.process.ProcessException;

public class ConfigurationProcess extends com.daldetix.portal.process.Process {
	
	/**
	 * @see com.daldetix.portal.process.Process#initiateProcess(com.daldetix.portal.parser.bean.Item)
	 */
	@Override
	protected void initiateProcess(Item configurations) throws ProcessException {
	}

	@Override
	protected void runProcess() {
		
	}

	@Override
	public void terminateProcess() {
		
	}
}
