/*
 * Turns a workspace update report into a file area update report for a client. run gathers the
 * regular or incidental resolution item updates (or both) chosen by a bit mask and has ChangeUtils
 * compute logical adds, deletes, moves and modifies. Depending on whether the client supports
 * versionable permissions, it then either passes them through ChangeFilter into a
 * FileAreaUpdateReport or copies them unfiltered into a FileAreaUpdateReport2. The support setters
 * must be called before run, and the getter used afterwards must match the permissions flag, since
 * only one of the two reports is built.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport2;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOPackage;
import com.ibm.team.filesystem.common.internal.dto.SharePoint;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.changes.ChangeFilter;
import com.ibm.team.filesystem.service.internal.changes.ChangeUtils;
import com.ibm.team.filesystem.service.internal.changes.IUpdateWrapper;
import com.ibm.team.filesystem.service.internal.updates.UpdateWrapper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.HashMap;

public class IncrementalUpdateOperation
{

    private IWorkspaceHandle workspace;
    private IUpdateReport delta;
    private boolean includeDetails;
    private ServiceHelper services;
    private FileAreaUpdateReport incrementalUpdates;
    private FileAreaUpdateReport2 incrementalUpdates2;
    /**
     * Excluded components keyed by item id, so a component listed twice is kept once.
     */
    private HashMap<UUID, IComponentHandle> excludedComponents;
    private ISynchronizationTimes[] syncTimes;
    /**
     * Bit mask selecting update kinds: 1 for regular updates, 2 for incidental resolution updates.
     */
    private final int updatesToProcess;
    /**
     * Shares handed to ChangeFilter; null when built through the constructor that takes no shares.
     */
    private SharePoint[] currentShares;
    private boolean clientSupportsSymbolicLinks;
    private boolean clientSupportsVersionableProperties;
    private boolean clientSupportsSymbolicLinkTypes;
    private boolean clientSupportsVersionablePermissions;

    public IncrementalUpdateOperation(
        IWorkspaceHandle workspaceHandle,
        IUpdateReport delta, 
        IComponentHandle[] excludedComponents, 
        SharePoint[] currentShares,
        boolean includeFileContents,
        int updatesToProcess,
        ServiceHelper services,
        ISynchronizationTimes[] syncTimes)
    {
        this.workspace = workspaceHandle;
        this.delta = delta;
        this.includeDetails = includeFileContents;
        this.updatesToProcess = updatesToProcess;
        this.services = services;
        this.excludedComponents = new HashMap<UUID, IComponentHandle>();
        this.currentShares = currentShares;
        this.syncTimes = syncTimes;
        this.clientSupportsSymbolicLinks = false;
        this.clientSupportsVersionableProperties = false;
        this.clientSupportsVersionablePermissions = false;
        for (IComponentHandle component: excludedComponents)
        {
            this.excludedComponents.put(component.getItemId(), component);
        }
    }
    
    /**
     * Same as the first constructor, except that currentShares is left null.
     */
    public IncrementalUpdateOperation(
            IWorkspaceHandle workspaceHandle,
            IUpdateReport delta, 
            IComponentHandle[] excludedComponents, 
            boolean includeFileContents,
            int updatesToProcess,
            ServiceHelper services,
            ISynchronizationTimes[] syncTimes)
    {
        this.workspace = workspaceHandle;
        this.delta = delta;
        this.includeDetails = includeFileContents;
        this.updatesToProcess = updatesToProcess;
        this.services = services;
        this.excludedComponents = new HashMap<UUID, IComponentHandle>();
        this.syncTimes = syncTimes;
        this.clientSupportsSymbolicLinks = false;
        this.clientSupportsVersionableProperties = false;
        this.clientSupportsVersionablePermissions = false;
        for (IComponentHandle component: excludedComponents)
        {
            this.excludedComponents.put(component.getItemId(), component);
        }
    }

    /**
     * The flags are read only in run, so they must be set before calling it.
     */
    public void supportSymbolicLinks(boolean support) 
    {
        this.clientSupportsSymbolicLinks = support;
    }

    public void supportsVersionableProperties(boolean support) 
    {
        this.clientSupportsVersionableProperties = support;
    }
    
    public void supportsSymbolicLinkTypes(boolean support) 
    {
        this.clientSupportsSymbolicLinkTypes = support;
    }
    
    public void supportsVersionablePermissions(boolean support)
    {
        this.clientSupportsVersionablePermissions = support;
    }
    
    public void run(IRepositoryProgressMonitor monitor) throws TeamRepositoryException
    {
        // Sized for both update lists even when the mask selects only one.
        ArrayList<IUpdateWrapper> updatesToAnalyse = new ArrayList<IUpdateWrapper>(delta.updates().size() + delta.incidentalResolutionUpdates().size());
        // bit 1: regular updates
        if ((updatesToProcess & 1) == 1)
        {
            for (IItemUpdateReport change:delta.updates())
            {
                updatesToAnalyse.add(new UpdateWrapper(change));
            }
        }
        // bit 2: incidental resolution updates
        if ((updatesToProcess & 2) == 2)
        {
            for (IItemUpdateReport change:delta.incidentalResolutionUpdates())
            {
                updatesToAnalyse.add(new UpdateWrapper(change));
            }
        }

        ChangeUtils changeUtils = new ChangeUtils(
            updatesToAnalyse, FilesystemDTOPackage.eINSTANCE.getFileAreaUpdate(), 
            includeDetails, true, clientSupportsVersionableProperties, excludedComponents, services, syncTimes);
        // Computes the logical changes that getAdds, getDeletes, getMoves and getModifies return
        // below.
        changeUtils.calcLogicalChanges();
        // Cancellation is checked once, after the change calculation and before any filtering.
        services.checkCancelled(monitor);
        
        // Clients without permission support get the older report, filtered against shares,
        // excluded and affected components and their link capabilities, and including share
        // parents; incrementalUpdates2 stays null.
        if (!clientSupportsVersionablePermissions)
        {
            incrementalUpdates = FilesystemDTOFactory.eINSTANCE.createFileAreaUpdateReport();
            ChangeFilter changeFilter = new ChangeFilter(this.workspace, currentShares, excludedComponents, delta.getAffectedComponents(), 
                clientSupportsSymbolicLinks, this.clientSupportsSymbolicLinkTypes, this.clientSupportsVersionablePermissions, this.services, syncTimes);
            changeFilter.setDeletes(changeUtils.getDeletes());
            changeFilter.setAdds(changeUtils.getAdds());
            changeFilter.setMoves(changeUtils.getMoves());
            changeFilter.setModifies(changeUtils.getModifies());
    
            changeFilter.filter(monitor);

            incrementalUpdates.getAdds().addAll(changeFilter.getAdds());
            incrementalUpdates.getDeletes().addAll(changeFilter.getDeletes());
            incrementalUpdates.getModifies().addAll(changeFilter.getModifies());
            incrementalUpdates.getMoves().addAll(changeFilter.getMoves());
            incrementalUpdates.getShareParents().addAll(changeFilter.getShareParents());
        }
        else
        {
            // Permission-aware clients get the changes unfiltered and without share parents;
            // incrementalUpdates stays null.
            incrementalUpdates2 = FilesystemDTOFactory.eINSTANCE.createFileAreaUpdateReport2();
            incrementalUpdates2.getAdds().addAll(changeUtils.getAdds());
            incrementalUpdates2.getDeletes().addAll(changeUtils.getDeletes());
            incrementalUpdates2.getModifies().addAll(changeUtils.getModifies());
            incrementalUpdates2.getMoves().addAll(changeUtils.getMoves());
        }
    
    }

	/**
	 * @return the incrementalUpdates
	 */
	public FileAreaUpdateReport getIncrementalUpdates() 
	{
		// Refuses to hand out the report that run did not build; before run, the matching getter
		// returns null.
		if (this.clientSupportsVersionablePermissions)
		{
		    throw new IllegalStateException("Caller should be using getIncrementalUpdates2"); //$NON-NLS-1$
		}
		return this.incrementalUpdates;
	}

    public FileAreaUpdateReport2 getIncrementalUpdates2()
    {
        // Mirror of getIncrementalUpdates: only valid when the permissions flag was true during
        // run.
        if (!this.clientSupportsVersionablePermissions)
        {
            throw new IllegalStateException("Caller should be using getIncrementalUpdates"); //$NON-NLS-1$
        }
        return this.incrementalUpdates2;
    }
}
