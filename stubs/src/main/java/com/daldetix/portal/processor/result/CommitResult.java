/* Stand-in for the portal framework's CommitResult: the processor has written the response itself. */
package com.daldetix.portal.processor.result;

public class CommitResult extends ProcessorResult {

	@Override
	public boolean isError() {
		return false;
	}
}
