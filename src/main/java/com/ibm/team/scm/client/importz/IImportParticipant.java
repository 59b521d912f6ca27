/*
 * Callback for extra work during an import; IMigrationFactory.createImportParticipant returns one,
 * or null when none is needed. changeSetRead receives a change set as read. postCommit receives
 * the committed change set's handle, update report, versionables, source changes and removed
 * items. postImport receives the target component.
 */
package com.ibm.team.scm.client.importz;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IImportParticipant {
    public void changeSetRead(IWorkspaceConnection workspaceConnection, IComponentHandle component, IImportChangeSet read, IProgressMonitor monitor);
    
    public void postCommit(IWorkspaceConnection workspaceConnection, IComponentHandle component, 
                    IImportChangeSet derived, IChangeSetHandle changeSetHandle, IUpdateReport changeSetReport, 
                    IVersionable[] versionables, IImportChange[] changes, IVersionableHandle[] removed, IProgressMonitor monitor);

    public void postImport(IWorkspaceConnection workspaceConnection, IComponent component, IProgressMonitor monitor);
}
