/*
 * Declares client-side interop operations on a workspace connection. They cover importing
 * versionables from an outside source into a component as a change set, creating a baseline after
 * an import, and closing a change set with a given timestamp and owner. Every operation reports
 * failures as TeamRepositoryException.
 */
package com.ibm.team.scm.client.interop;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interop adapter for an <code>IWorkspaceConnection</code>
 */
public interface IWorkspaceConnectionInteropAdapter
{        
    /**
     * Returns both the created change set and the update report for the versions added;
     * sourceVersionables is an untyped collection.
     */
    public IImportChangeSetResult importChangeSet(IComponentHandle component, String targetName, Collection sourceVersionables, long timeStamp, 
        IContributorHandle creator, IProgressMonitor monitor)
        throws TeamRepositoryException;
    
    public IBaseline createPostImportBaseline(IComponentHandle component, String name, String description, IProgressMonitor monitor)
    throws TeamRepositoryException;

    public IChangeSet closeChangeSet(IChangeSetHandle changeSet, long timestamp, IContributorHandle owner, IProgressMonitor monitor) throws TeamRepositoryException;


}
