/*
 * Asks for one page of the accept queue of a component in a workspace, placed by a page
 * descriptor.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetAcceptQueue implements IParameterWrapper {

	public ParmsIndexedPageDescriptor acceptQueuePageDescriptor;
	public String componentItemId;
	public ParmsWorkspace workspace;

	public ParmsGetAcceptQueue() {
	}
}
