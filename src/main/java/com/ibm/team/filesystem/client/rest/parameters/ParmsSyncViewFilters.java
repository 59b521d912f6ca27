/*
 * Parameter wrapper of sync view filters. All three fields are primitives, so any field left unset
 * reads as false or 0.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsSyncViewFilters implements IParameterWrapper {

	public boolean allFlowTargets;
	public boolean hideEmptyBaselines;
	public int maxNumberChangesShownInChangeSet;

	public ParmsSyncViewFilters() {
	}
}
