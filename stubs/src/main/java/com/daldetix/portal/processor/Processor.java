/* Stand-in for the portal framework's Processor: one step of a node's processor chain. The host
   calls initiate once with the processor's configuration item, process on each request, and
   terminate on shutdown. */
package com.daldetix.portal.processor;

import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.result.ProcessorResult;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Processor {

	public abstract void initiate(Item item);

	/** The result tells the host how to go on; null keeps the previous result. */
	public abstract ProcessorResult process(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;

	public abstract void terminate();
}
