/* Stand-in for the portal framework's SuccessResult: go on with the chain, then render the template. */
package com.daldetix.portal.processor.result;

public class SuccessResult extends ProcessorResult {

	@Override
	public boolean isError() {
		return false;
	}
}
