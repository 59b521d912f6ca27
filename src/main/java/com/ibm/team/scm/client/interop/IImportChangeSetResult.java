package com.ibm.team.scm.client.interop;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.dto.IUpdateReport;

/**
 * The result of importing a change set. When a change set is imported into a workspace, new
 * versions are added to the workspace to represent each of the items changed by that change set.
 * 
 * @see IWorkspaceConnectionInteropAdapter#importChangeSet(IComponentHandle, String, java.util.Collection, long, IContributorHandle, IProgressMonitor)
 */
public interface IImportChangeSetResult
{
    /**
     * Returns the imported change set.
     */
    public IChangeSet getChangeSet();

    /**
     * Returns the update report describing the new workspace versions added.
     */
    public IUpdateReport getUpdateReport();
}
