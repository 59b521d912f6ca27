/*
 * Places a page by starting index, sync time and total size, all Long, so any may stay null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsIndexedPageDescriptor implements IParameterWrapper {

	public Long startingIndex;
	public Long syncTime;
	public Long totalSize;

	public ParmsIndexedPageDescriptor() {
	}
}
