/*
 * Contract for loading sync state from a workspace component.
 */
package com.ibm.team.scm.client.importz;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISyncFileReader {

	/**
	 * Failures surface as IOException for content reading or as TeamRepositoryException.
	 */
	void read(IWorkspaceConnection workspace, IComponent component,
			IProgressMonitor monitor) throws IOException,
			TeamRepositoryException;

}
