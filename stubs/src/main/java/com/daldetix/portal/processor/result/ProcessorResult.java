/* Stand-in for the portal framework's ProcessorResult: what a processor tells the host to do next. */
package com.daldetix.portal.processor.result;

public abstract class ProcessorResult {

	/** True for results that end the request with an error (ErrorResult and its subclasses). */
	public abstract boolean isError();
}
