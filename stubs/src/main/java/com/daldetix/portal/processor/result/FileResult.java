/* Stand-in for the portal framework's FileResult: the processor has sent a file as the response. */
package com.daldetix.portal.processor.result;

public class FileResult extends ProcessorResult {

	@Override
	public boolean isError() {
		return false;
	}
}
