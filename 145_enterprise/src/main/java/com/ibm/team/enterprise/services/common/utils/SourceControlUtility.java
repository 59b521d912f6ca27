package com.ibm.team.enterprise.services.common.utils;

import com.ibm.team.enterprise.services.common.nls.Messages;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.ComponentFlow;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ComponentChangeSetsPair;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.SynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A set of utility methods for easing the complexity around RTC's scm apis
 */
public class SourceControlUtility {

    /**
     * Each StaleDataException retry sleeps DEFAULT_WAIT_TO_RETRY seconds and subtracts that from
     * the budget. With 300 and 2, that is up to 150 retries (151 attempts in all) before the
     * exception is rethrown.
     */
    private static final int DEFAULT_WAIT_FOR_COMPONENT_IN_SYNC = 300; // wait
    // at
    // most 5
    // minutes
    private static final int DEFAULT_WAIT_TO_RETRY = 2; // wait 2 seconds if
    // services return
    // StaleData.

    /**
     * Checks for incoming to the specified workspace. No changes to the
     * workspace's content will be performed.
     * @param repositoryItemService
     * @param scmService
     * @param workspace
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static AcceptReport checkForIncoming(IRepositoryItemService repositoryItemService, IScmService scmService, IWorkspace workspace,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // checkOnly is true and the snapshot name is empty, so the workspace is left unchanged and
        // no snapshot is made. The report still lists accepts, discards, additions and removals,
        // including components that would be dropped.
        return acceptAllIncoming(repositoryItemService, scmService, workspace, "", true, true, monitor);
    }

    /**
     * Accepts all incoming changes for the specified workspace. This will accept
     * all changes for all of the components in the workspace and will accept
     * all changes for all incoming components. If there are changes and the
     * workspace has more than one accept flow defined, the current default
     * accept flow target will be used as the source of incoming changes.
     * @param repositoryItemService The repository.
     * @param scmService The source control service to use.
     * @param workspace The workspace to operate on.
     * @param snapshotName The name of the snapshot to create. If null no
     *            snapshot is created.
     * @param monitor The progress monitor to report on.
     * @throws TeamRepositoryException
     */
    public static AcceptReport acceptAllIncoming(IRepositoryItemService repositoryItemService, IScmService scmService, IWorkspace workspace,
            String snapshotName, IProgressMonitor monitor) throws TeamRepositoryException {
        // Removal of components that no flow provides is turned on here.
        return acceptAllIncoming(repositoryItemService, scmService, workspace, snapshotName, true, monitor);
    }

    /**
     * Accept all incoming changes for the specified workspace. This will accept
     * all the changes for all of the components in the workspace If there are
     * changes and the workspace has more than one accept flow defined, the
     * current default accept flow target will be used as the source of incoming
     * changes.
     * @param repositoryItemService The repository.
     * @param scmService The source control service to use.
     * @param workspace The workspace to operate on.
     * @param snapshotName snapshot name that will be created. If null, no
     *            snapshot is created.
     * @param updateDeletedComponents true if this method should also remove
     *            components of the active workspace that no incoming flow
     *            provides.
     * @param monitor The progress monitor to report on.
     * @throws TeamRepositoryException
     */
    public static AcceptReport acceptAllIncoming(IRepositoryItemService repositoryItemService, IScmService scmService, IWorkspace workspace,
            String snapshotName, boolean updateDeletedComponents, IProgressMonitor monitor) throws TeamRepositoryException {
        // checkOnly is false, so the accepts, additions, removals and snapshot in the report are
        // actually carried out.
        return acceptAllIncoming(repositoryItemService, scmService, workspace, snapshotName, false, updateDeletedComponents, monitor);
    }

    /**
     * Only flows with flag bit 1 and a workspace source are used. A flow with component scopes is
     * compared whatever its source. An unscoped flow is compared only when it is the current
     * accept flow, and then it covers every remote component. Components that no processed flow
     * covers are dropped afterwards if updateDeletedComponents is set.
     */
    private static AcceptReport acceptAllIncoming(IRepositoryItemService repositoryItemService, IScmService scmService, IWorkspace workspace,
            String snapshotName, boolean checkOnly, boolean updateDeletedComponents, IProgressMonitor monitor)
            throws TeamRepositoryException {
        AcceptReport acceptReport = new AcceptReport();
        
    	// Requires the internal Workspace implementation; any other IWorkspace fails with
    	// ClassCastException.
    	Workspace ws = (Workspace) workspace;
    	// get the current accept flow target
    	UUID currentAcceptFlowWsUuid = ws.getCurrentFlows().getCurrentAcceptFlow();
        List<IFlowEntry> flowEntries = ws.getFlows();
        HashSet<UUID> incomingComponentIds = new HashSet<UUID>();

        // get handles to the workspace's current components. It is important
        // that
        // these are retrieved before the accepts of the first incoming stream.
        // If there is an error in the user's workflow that causes the incoming
        // workspace to commonly have components that the outgoing workspace
        // does not
        // contain, and the outgoing workspace then accepts the data from two
        // streams, that have updated components that were the target of the
        // flows,
        // that second accept will not flow the inbound components. This is because
        // the incoming changes are up-to-date with respect to the previous accepts.
        List<ComponentFlow> currentComponentFlows = ws.getCurrentComponentFlows();
        List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
        for (ComponentFlow componentFlow : currentComponentFlows) {
            IComponentHandle componentHandle = componentFlow.getComponent();
            componentHandles.add(componentHandle);
        }
        boolean accepted = false;
        for (Iterator iter = flowEntries.iterator(); iter.hasNext();) {
            IFlowEntry entry = (IFlowEntry) iter.next();
            FlowEntry flowEntry = (FlowEntry) entry;
            IFlowNodeHandle source = flowEntry.getFlowNode();

            // only process flows that have flag bit 1 set and whose source
            // is a workspace.
            if ((flowEntry.getFlags() & 1) != 1) {
            	continue;
            }
            
            if (!(source instanceof IWorkspaceHandle)) {
            	continue;
            }
        	
            IWorkspace sourceWorkspace = (IWorkspace) repositoryItemService.fetchItem(source, IRepositoryItemService.COMPLETE);

            List<IComponentHandle> componentScopes = new ArrayList<IComponentHandle>();
            componentScopes.addAll(flowEntry.getComponentScopes());
            // if the component scopes are defined on the flow target, then this flow should only
            // flow the components listed in the scope. This does not automically mean that all
            // changes from those components listed in the scope will flow. The scm service
            // will determine that.
            //
            // if the component scopes are not defined on the target, then this flow should
            // flow all the components.
            IChangeHistorySyncReport report = null;
            if (!componentScopes.isEmpty()) {
                // compute the set of components in this workspace in the scope
                HashSet<UUID> localComponentIds = new HashSet<UUID>();
                // Scoped components the workspace did not hold at the start are excluded from the
                // comparison. They stay in componentScopes so addComponents can still add them.
                ArrayList<IComponentHandle> exclusions = new ArrayList<IComponentHandle>();
                for (IComponentHandle component : componentHandles) {
                	// Built from the snapshot taken before the loop. A component added by an
                	// earlier flow in this call therefore still counts as absent here.
                	localComponentIds.add( component.getItemId() );
                }
                for (IComponentHandle component : componentScopes) {
                	if (!localComponentIds.contains(component.getItemId()) )
                		exclusions.add( component );
                }
                IComponentHandle componentHandleArray[] = new IComponentHandle[exclusions.size()];
                exclusions.toArray(componentHandleArray);
                report = performCompareWorkspaces(workspace, sourceWorkspace, componentScopes, componentHandleArray, scmService,
                        DEFAULT_WAIT_FOR_COMPONENT_IN_SYNC);
            } else if (source.getItemId().equals(currentAcceptFlowWsUuid)) {
                report = performCompareWorkspaces(workspace, sourceWorkspace, componentScopes, null, scmService, DEFAULT_WAIT_FOR_COMPONENT_IN_SYNC);
                // Claiming every remote component means a later flow naming any of them trips the
                // duplicate check below.
                componentScopes.addAll(report.remoteComponents());
            } else {
            	continue;
            }
            // make sure each component in the incoming scope is processed
            // by one flow only. If a component is in multiple incoming
            // flows that fact is fatal to the process. So if multiple
            // flows are trying to flow the changes to the same component,
            // throw and and expect a human to determine the proper flow
            // of the changes.
            for (IComponentHandle componentHandle : componentScopes) {
                // When this throws, flows handled in earlier iterations have already been
                // accepted, and those changes are not rolled back. If the name lookup fails, the
                // message is built with an empty name.
                if (!incomingComponentIds.add(componentHandle.getItemId())) {
                    String componentName = "";
                    try {
                        IComponent component = (IComponent) repositoryItemService.fetchItem(componentHandle, IRepositoryItemService.COMPLETE);
                        componentName = component.getName();
                    } catch (TeamRepositoryException ex) {
                        // ignore
                    }
                    throw new TeamRepositoryException(
                            NLS.bind(Messages.getCommonString("SourceControlUtility_MULTIPLE_COMPONENT_ACCEPT_FLOWS"), componentName));
                }
            }

            // Missing components must be added and loaded first. The replace that follows is only
            // issued for components with incoming or outgoing change sets.
            addComponents(repositoryItemService, scmService, report, workspace, componentScopes, sourceWorkspace, checkOnly, acceptReport, monitor);

            acceptAllFromComponents(scmService, report, workspace, componentScopes, sourceWorkspace, checkOnly, acceptReport, monitor);
            // Set only once a flow is actually processed. If no flow qualifies, nothing is
            // removed, so a workspace without usable flows never loses all its components.
            accepted = true;
        }
        
        // drop the workspace's original components that none of the
        // processed incoming flows provide.
        if (accepted && updateDeletedComponents) {
        	removeComponents(scmService, workspace, componentHandles, incomingComponentIds, checkOnly, acceptReport, monitor);
        }

        // A null or empty name skips the snapshot. createBaselineSet2 is given no components, and
        // only the first returned item is recorded.
        if (!checkOnly && snapshotName != null && snapshotName.length() > 0) {
            WorkspaceItemListResult result = scmService.createBaselineSet2(workspace, new IComponentHandle[0], snapshotName, 
                    		Messages.getCommonString("SourceControlUtility_SNAPSHOT_CREATED_BY_BUILD"), 1, IScmService.DELTA_PER_INVOCATION, null, null);
            IBaselineSet baselineSet = (IBaselineSet) result.getItems().get(0);
            acceptReport.addSnapshot(baselineSet);
        }
        return acceptReport;
    }

    /**
     * Drops, one at a time, each original component whose id never appeared in a processed flow.
     * Drops run without force, and each one goes through the StaleDataException retry. In check
     * mode the removal is only recorded.
     */
    private static void removeComponents(IScmService scmService, IWorkspace workspace, List<IComponentHandle> components, HashSet<UUID> incomingComponentIds, boolean checkOnly, AcceptReport acceptReport, IProgressMonitor monitor)
    	throws TeamRepositoryException {
    	
    	for (IComponentHandle componentHandle : components) {
    		if (!incomingComponentIds.contains(componentHandle.getItemId())) {
    			if (!checkOnly) {
    				List<IComponentHandle> deletedComponents = new ArrayList<IComponentHandle>(1);
    				deletedComponents.add(componentHandle);
    				IComponentOpDescriptor[] descriptors = new IComponentOpDescriptor[] { IComponentOpDescriptor.FACTORY.dropComponent(componentHandle, false) };
    				performUpdateComponents(workspace, descriptors, deletedComponents, false, DEFAULT_WAIT_FOR_COMPONENT_IN_SYNC, scmService, monitor);
    			}
    			acceptReport.componentRemoval(componentHandle);
    		}
    	}
    }
    
    /**
     * Changes are taken by replacing each affected component with the source workspace's version,
     * with force on. Outgoing change sets are therefore lost, which is why they are reported as
     * discards. The report is filled even in check mode.
     */
    private static void acceptAllFromComponents(IScmService scmService, IChangeHistorySyncReport syncReport, IWorkspace workspace,
            List<IComponentHandle> components, IWorkspace sourceWorkspace, boolean checkOnly,
            AcceptReport acceptReport, IProgressMonitor monitor) throws TeamRepositoryException {

        acceptReport.addAcceptChangeSets(syncReport.incomingChangeSets());
        acceptReport.addDiscardChangeSets(syncReport.outgoingChangeSets());

        if (checkOnly) {
            return;
        }

        ArrayList<IComponentHandle> replaceComponents = new ArrayList<IComponentHandle>();
        ArrayList<IWorkspace> replaceSource = new ArrayList<IWorkspace>();

        for (IComponentHandle componentHandle : components) {
            List<IChangeSetHandle> incomingChanges = syncReport.incomingChangeSets(componentHandle);
            List<IChangeSetHandle> outgoingChanges = syncReport.outgoingChangeSets(componentHandle);
            if (!incomingChanges.isEmpty() || !outgoingChanges.isEmpty()) {
                replaceComponents.add(componentHandle);
                replaceSource.add(sourceWorkspace);
            }
        }
        if (!replaceComponents.isEmpty()) {
            // One FALSE per component keeps the list length equal to the component list, as
            // replaceComponents requires; detailed updates are off.
            List<Boolean> falses = new ArrayList<Boolean>(replaceComponents.size());
            for (int i = 0; i < replaceComponents.size(); i++) {
                falses.add(Boolean.FALSE);
            }
            replaceComponents(scmService, workspace, replaceComponents, replaceSource, falses, true, monitor);
            return;
        }
    }

    /**
     * The three lists are index-aligned: entry i of each describes one replace operation. Null
     * lists, unequal lengths or a null seed workspace throw IllegalArgumentException before
     * anything is sent. All replaces go out in one updateComponents call.
     */
    private static void replaceComponents(IScmService scmService, IWorkspace workspace, List<IComponentHandle> components,
            List<IWorkspace> seedWorkspaces, List<Boolean> produceDetailedUpdates, boolean force, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (components == null) {
            throw new IllegalArgumentException("component cannot be null");
        }
        if (seedWorkspaces == null) {
            throw new IllegalArgumentException("seedConnections cannot be null");
        }
        if (components.size() != seedWorkspaces.size()) {
            throw new IllegalArgumentException("component/connection ratio must be one-to-one");
        }
        if (components.size() != produceDetailedUpdates.size()) {
            throw new IllegalArgumentException("component/produceDetailedReports ratio must be one-to-one");
        }
        IComponentOpDescriptor[] operations = new IComponentOpDescriptor[components.size()];
        for (int index = 0; index < components.size(); index++) {
            IWorkspace seedWorkspace = seedWorkspaces.get(index);
            if (seedWorkspace == null) {
                throw new IllegalArgumentException();
            }
            IComponentHandle component = components.get(index);
            IContextHandle seed = seedWorkspace;
            operations[index] = IComponentOpDescriptor.FACTORY.replaceComponent(component, seed, produceDetailedUpdates.get(index));
        }
        performUpdateComponents(workspace, operations, components, force, DEFAULT_WAIT_FOR_COMPONENT_IN_SYNC, scmService, null);
    }

    /**
     * Adds, with a replace from the source workspace, each scoped component the comparison did not
     * report as local. The component is matched by item id. The add is recorded in the report even
     * in check mode.
     */
    private static void addComponents(IRepositoryItemService repositoryItemService, IScmService scmService,
            IChangeHistorySyncReport report, IWorkspace workspace, List<IComponentHandle> components,
            IWorkspace sourceWorkspace, boolean checkOnly, AcceptReport acceptReport, IProgressMonitor monitor) throws TeamRepositoryException {
        for (IComponentHandle componentHandle : components) {
            if (!componentExists(componentHandle, report.localComponents())) {
                if (!checkOnly) {
                    scmService.addComponent((IWorkspaceHandle) workspace.getItemHandle(), componentHandle, false,
                            IScmService.DELTA_PER_INVOCATION,  null, monitorFor(monitor));
                    // component is added to the workspace, now we need to load the
                    // code.
                    List<IComponentHandle> replaceComponents = new ArrayList<IComponentHandle>();
                    replaceComponents.add(componentHandle);
                    List<Boolean> falses = new ArrayList<Boolean>(replaceComponents.size());
                    for (int i = 0; i < replaceComponents.size(); i++) {
                        falses.add(Boolean.FALSE);
                    }
                    ArrayList<IWorkspace> replaceSource = new ArrayList<IWorkspace>();
                    replaceSource.add(sourceWorkspace);
                    // force is false here, unlike the replace in acceptAllFromComponents.
                    replaceComponents(scmService, workspace, replaceComponents, replaceSource, falses, false, monitor);
                }
                acceptReport.componentAdd(componentHandle);
            }
        }

        // close all change sets that are still active in the workspace
        if (!checkOnly) {
            // Closes active change sets in every component of the workspace, not just the added
            // ones. This runs once per processed flow, even when nothing was added.
            ComponentChangeSetsPair[] componentChangeSetsPairs = scmService.activeChangeSetsByComponent((IWorkspaceHandle) workspace.getItemHandle(), null,
                    monitorFor(monitor));
            for (ComponentChangeSetsPair componentChangeSetsPair : componentChangeSetsPairs) {
                List<IChangeSetHandle> list = componentChangeSetsPair.getChangeSets();
                int size = list.size();
                // Pairs with no change sets are skipped so closeChangeSets is never called with an
                // empty array.
                if (size > 0) {
                    IChangeSet[] changeSets = new IChangeSet[size];
                    for (int i = 0; i < size; i++) {
                        changeSets[i] = (IChangeSet) repositoryItemService.fetchItem(list.get(i), IRepositoryItemService.COMPLETE);
                    }
                    scmService.closeChangeSets((IWorkspaceHandle) workspace.getItemHandle(), changeSets, true,
                            IScmService.DELTA_PER_INVOCATION, null, monitorFor(monitor));
                }

            }
        }
    }

    /**
     * Matches on item id rather than handle identity, since different handle objects can refer to
     * the same component.
     */
    private static boolean componentExists(IComponentHandle componentHandle, List<IComponentHandle> components) {
        for (IComponentHandle existingComponentHandle : components) {
            if (existingComponentHandle.getItemId().equals(componentHandle.getItemId())) {
                return true;
            }
        }
        return false;
    }

    private static IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
        return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
    }

    /**
     * Retries on StaleDataException, recursing once per retry. Sync times are rebuilt on every
     * attempt, so each retry is checked against the workspace state at that moment. A null
     * exclusion array is replaced by an empty one.
     */
    private static IChangeHistorySyncReport performCompareWorkspaces(IWorkspace localWorkspace, IWorkspace remoteWorkspace,
            List<IComponentHandle> components, IComponentHandle[] excludedComponents, IScmService scmService, int waitTimeInSeconds)
            throws TeamRepositoryException {
        try {
        	if (excludedComponents == null) {
        		excludedComponents = new IComponentHandle[0];
        	}
            return scmService.compareWorkspaces(localWorkspace, remoteWorkspace, null, 0, excludedComponents,
                    createCurrentSyncTimes(localWorkspace, components, scmService), null);
        } catch (StaleDataException ex) {
            if (waitTimeInSeconds > 0) {
                // For example, a 300 second budget becomes 298, 296 and so on. The attempt made
                // with 0 left rethrows the exception wrapped in a TeamRepositoryException.
                int secondsLeft = waitTimeInSeconds - DEFAULT_WAIT_TO_RETRY;
                sleep(DEFAULT_WAIT_TO_RETRY);
                return performCompareWorkspaces(localWorkspace, remoteWorkspace, components, excludedComponents, scmService, secondsLeft);
            }
            throw new TeamRepositoryException(ex);
        }
    }

    /**
     * Same retry scheme as performCompareWorkspaces. A successful retry returns normally, and only
     * an exhausted budget surfaces the stale data error.
     */
    private static void performUpdateComponents(IWorkspace workspace, IComponentOpDescriptor[] operations,
            List<IComponentHandle> componentHandles, boolean force, int waitTimeInSeconds, IScmService scmService, IProgressMonitor monitor)
            throws TeamRepositoryException {
        try {
            scmService.updateComponents(workspace, null, operations, force, IScmService.DELTA_PER_INVOCATION,
                    createCurrentSyncTimes(workspace, componentHandles, scmService), monitorFor(monitor));
        } catch (StaleDataException ex) {
            if (waitTimeInSeconds > 0) {
                int secondsLeft = waitTimeInSeconds - DEFAULT_WAIT_TO_RETRY;
                sleep(DEFAULT_WAIT_TO_RETRY);
                performUpdateComponents(workspace, operations, componentHandles, force, secondsLeft, scmService, monitor);
            } else {
                throw new TeamRepositoryException(ex);
            }
        }
    }

    /**
     * Refreshes the workspace and returns one SynchronizationTimes entry holding its time and the
     * time of each listed component. With null components, only the workspace time is set.
     */
    private static ISynchronizationTimes[] createCurrentSyncTimes(IWorkspaceHandle workspace, List<IComponentHandle> components,
            IScmService scmService) throws TeamRepositoryException {
        WorkspaceRefreshParameter refreshParameter = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
        refreshParameter.setWorkspace(workspace);
        WorkspaceRefreshResult[] refreshResult = scmService.refreshWorkspaces(new WorkspaceRefreshParameter[] { refreshParameter }, null);
        WorkspaceRefreshResult workspaceResult = refreshResult[0];
        SynchronizationTimes syncTimes = ScmDtoFactory.eINSTANCE.createSynchronizationTimes();
        syncTimes.setWorkspace(workspaceResult.getWorkspace());
        syncTimes.setWorkspaceTime(((Workspace)workspaceResult.getWorkspace()).getTime());
        if (components != null) {
            for (IComponentHandle component : components) {
                syncTimes.getComponentTimes().add(workspaceResult.getComponent(component));
            }
        }
        return new ISynchronizationTimes[] { syncTimes };
    }

    /**
     * An interrupt ends the sleep early and is not propagated; the caller goes on to retry anyway.
     */
    private static final void sleep(int seconds) {
        try {
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException ex) {
        }
    }
    
    /**
     * Returns the component handle for the component in the specified workspace that contains an item 
     * which has the same itemID as the specified item handle. If no such component is found for 
     * the given workspace and versionable then null is returned.
     * Errors resolving the given inputs will result in a TeamRepositoryException.
     * 
     * @param scmService
     * @param workspace
     * @param vHandle
     * @return resolved component containing given versionable in the given workspace or null if not found
     * @throws TeamRepositoryException
     */
    public static IComponentHandle resolveComponentInWorkspace(IScmService scmService, IWorkspace workspace, IVersionableHandle vHandle) throws TeamRepositoryException {
    	// Zero containing components gives null. Exactly one is returned. More than one throws,
    	// with the item id and the count in the message.
    	IComponentHandle componentHandle = null;

		// determine which component the input file belongs to
    	IComponentHandle[] components = scmService.getComponentsContainingVersionable(workspace, vHandle, null, null);
    	
    	// verify the returned component list
    	if (components.length == 1) {
    		// set the componentHandle as the only component
    		componentHandle = components[0];
    	} else if (components.length > 1) {
    		// the file is contained in more than one component, fail
    		throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableFilesGenerator_UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE,
					new String[] { vHandle.getItemId().getUuidValue(), Integer.toString(components.length)}));
    	}
    	
    	return componentHandle;
    }
}
