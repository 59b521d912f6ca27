/*
 * Declares the single entry point that loads sync state for one component of a workspace
 * connection, reporting progress through a monitor.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISyncFileReader {
    public void read(IWorkspaceConnection workspace, IComponent component, IProgressMonitor monitor)
        throws IOException, TeamRepositoryException;
}
