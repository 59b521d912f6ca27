package com.ibm.team.scm.client.importz;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Callback invoked with the accepted changes; may throw to fail the step.
 */
public interface IImportAcceptHelper {

	/**
	 * Allows the client to perform some action on the accepted changes.
	 */
	public void postAccept(List changes, IProgressMonitor monitor)
			throws TeamRepositoryException;

}
