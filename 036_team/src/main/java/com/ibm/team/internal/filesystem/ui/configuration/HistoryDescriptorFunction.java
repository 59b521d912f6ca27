/*
 * Wraps a change history so that fetching its history descriptor, with the flag set to true, can
 * run as a deferred remote function.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IChangeHistoryDescriptor;

import org.eclipse.core.runtime.IProgressMonitor;

public class HistoryDescriptorFunction extends ChangeHistoryFunction<IChangeHistoryDescriptor>{

	public HistoryDescriptorFunction(IChangeHistory changeHistory) {
		super(changeHistory);
	}

	public IChangeHistoryDescriptor compute(IProgressMonitor monitor) throws TeamRepositoryException {
		return getChangeHistory().getHistoryDescriptor(true, monitor);
	}
	
	@Override
	public String toString() {
		// Names the era by its identifier UUID together with the call being made; building the
		// text does not fetch anything.
		return "IChangeHistory(" + getChangeHistory().getEraIdentifier().getUuidValue() + ").getHistoryDescriptor()";
	}

}
