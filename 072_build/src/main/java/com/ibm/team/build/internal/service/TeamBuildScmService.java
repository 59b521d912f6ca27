package com.ibm.team.build.internal.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.ITeamBuildScmService;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.DtoFactory;
import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.build.internal.common.model.dto.IncomingChangesResponse;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.Workspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports whether a build workspace differs from the local workspaces it accepts changes from.
 */
public class TeamBuildScmService extends AbstractTeamBuildService implements ITeamBuildScmService {

    private static final String SCOPED_DESCRIPTION = "Scoped"; //$NON-NLS-1$
    
    /**
     * Accepts a build definition handle, which is resolved through its team.scm.workspaceUUID
     * property, or a workspace handle.
     */
    @Override
    public IIncomingChangesResponse incomingChanges(IItemHandle itemHandle,
            IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {

        ValidationHelper.validateNotNull("itemHandle", itemHandle); //$NON-NLS-1$
        ValidationHelper.validateIsOneOfTypes("itemHandle", itemHandle, //$NON-NLS-1$
                new Class[] { IBuildDefinitionHandle.class, IWorkspaceHandle.class });
        if (itemHandle instanceof IBuildDefinitionHandle) {
            IRepositoryItemService repositoryItemService =
                (IRepositoryItemService) getService(IRepositoryItemService.class);
            IBuildDefinition buildDefiniton =
                (IBuildDefinition) repositoryItemService.fetchItem(itemHandle,
                        IBuildDefinition.PROPERTIES_COMPLETE);
            IBuildProperty property =
                buildDefiniton.getProperty("team.scm.workspaceUUID"); //$NON-NLS-1$
            // A missing or empty property value returns a newly created response on which this
            // method sets nothing.
            if (property != null && property.getValue().length() > 0) {
                IWorkspaceHandle workspaceHandle =
                    (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID
                            .valueOf(property.getValue()), null);
                return checkIncomingChanges(workspaceHandle, progress);
            }
        } else if (itemHandle instanceof IWorkspaceHandle) {
            return checkIncomingChanges((IWorkspaceHandle) itemHandle, progress);
        }
        return DtoFactory.eINSTANCE.createIncomingChangesResponse();
    }

    /**
     * Compares the workspace with its local accept sources and reports whether
     * there are changes between them.
     */
    private IIncomingChangesResponse checkIncomingChanges(IWorkspaceHandle itemHandle,
            IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {

        IRepositoryItemService repositoryItemService =
            (IRepositoryItemService) getService(IRepositoryItemService.class);
        IScmService scmService = (IScmService) getService(IScmService.class);

        IncomingChangesResponse result = DtoFactory.eINSTANCE.createIncomingChangesResponse();
        
        // get our repo id. This is needed to check that flow entries are local to this repo.
        UUID ourRepoId = repositoryItemService.getRepositoryRoot().getItemId();
        
        // get the build workspace and make a list of it's component state summaries
        IItem item = repositoryItemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
        // Both flags are set explicitly on this early return.
        if ((item instanceof Workspace) == false) {
            // the fetched item is not a workspace
            result.setChanges(false);
            result.setRemoteFlowTargetSkipped(false);
            return result;
        }

        Workspace workspace = (Workspace) item;
        IComponentStateSummary[] buildWorkspaceComponents =
            scmService.getWorkspaceComponentStateSummaries(workspace, progress);
        
        // This set is consumed: ids are removed as each local workspace target is checked. A
        // component found in two targets therefore makes the second target report changes.
        Set<UUID> buildWorkspaceComponentItemIds = new HashSet<UUID>();
        for (IComponentStateSummary componentStateSummary: buildWorkspaceComponents) {
            UUID componentItemId = componentStateSummary.getComponent().getItemId();
            buildWorkspaceComponentItemIds.add(componentItemId);
        }
        IFlowNodeHandle targetWorkspace;

        // Entries flagged as neither accept nor deliver are dropped. Deliver targets are only used
        // to decide scoping.
        List<IFlowEntry> acceptSources = new ArrayList<IFlowEntry>();
        List<IFlowEntry> deliverTargets = new ArrayList<IFlowEntry>();
        getFlowEntries(workspace, acceptSources, deliverTargets);

        Iterator<IFlowEntry> iFlowEntry = acceptSources.iterator();
        while (iFlowEntry.hasNext()) {
            IFlowEntry flowEntry = iFlowEntry.next();
            targetWorkspace = flowEntry.getFlowNode();
            UUID remoteRepositoryId = flowEntry.getRemoteRepositoryIdentifier();
            
            // A null remote repository id counts as local. Remote entries are flagged and skipped,
            // never compared.
            if (remoteRepositoryId != null && !remoteRepositoryId.equals(ourRepoId)) {
                // this is a remote flow target, skip
                result.setRemoteFlowTargetSkipped(true);
                continue;
            }

            IComponentStateSummary[] flowTargetComponentScopes;
            // Flow nodes that are not workspaces are not compared at all.
            if (targetWorkspace instanceof IWorkspaceHandle) {
                IComponentStateSummary[] flowTargetComponents =
                    scmService.getWorkspaceComponentStateSummaries((IWorkspaceHandle) targetWorkspace, progress);
                flowTargetComponentScopes = determineComponentScopes(acceptSources, deliverTargets, targetWorkspace, flowTargetComponents);
                IComponentHandle[] excludedComponents = null;
                // An empty scope arises from an unscoped flow or from scoped components the target
                // lacks. In both cases every target component is compared and nothing is excluded.
                if (flowTargetComponentScopes.length == 0) {
                    // no scope for this flow: compare all components of the flow target
                    flowTargetComponentScopes = flowTargetComponents;
                    excludedComponents = new IComponentHandle[0];
                } else {
                    // exclude build workspace components outside the flow target's scope
                    excludedComponents =  getExcludedComponents(buildWorkspaceComponents, flowTargetComponentScopes);
                }
                // Every in-scope component of the flow target must also be in the build
                // workspace; otherwise there are changes.
                for (IComponentStateSummary flowTargetComponentSummary: flowTargetComponentScopes) {
                    UUID componentUUID = flowTargetComponentSummary.getComponent().getItemId();
                    if (!buildWorkspaceComponentItemIds.remove(componentUUID)) {
                        // we hit a scoped flow target component that our workspace doesn't track, we have changes
                        result.setChanges(true);
                        return result;
                    }
                }
                
                // This leftover check runs only while handling a local workspace entry that is
                // last in the list.
                if (!iFlowEntry.hasNext() && !buildWorkspaceComponentItemIds.isEmpty()) {
                    // last one.. and we have components in our workspace that none of our
                    // flow targets contain, therefore there must be changes
                    result.setChanges(true);
                    return result;
                }
                
                // Build workspace components outside the scope are excluded, so they cannot
                // contribute change sets. A change set in either direction counts as a change.
                IChangeHistorySyncReport report = scmService.compareWorkspaces(
                        workspace,
                        (IWorkspaceHandle) targetWorkspace,
                        null, 0, excludedComponents, null, progress);
                if ((report.incomingChangeSets().size() > 0) || (report.outgoingChangeSets().size() > 0)) {
                    result.setChanges(true);
                    return result;
                }
            }
        }

        // No changes were found for any local flow target.
        result.setChanges(false);

        // Keeps true if a remote target was skipped; otherwise sets false, so the flag is always
        // set on this path.
        if (!result.isSetRemoteFlowTargetSkipped())
            result.setRemoteFlowTargetSkipped(false);

        return result;
    }

    /**
     * Returns build workspace components whose ids are absent from the scope. For example, build
     * components A, B, C with scope B exclude A and C.
     */
    private IComponentHandle[] getExcludedComponents(IComponentStateSummary[] buildWorkspaceComponents,
            IComponentStateSummary[] flowTargetComponentScopes) {
        // excluded components = our components that are not in the flow target scopes
        HashSet<UUID> helper = new HashSet<UUID>();
        ArrayList<IComponentHandle> exclusions = new ArrayList<IComponentHandle>();

        for (IComponentStateSummary flowTargetComponentStateSummary : flowTargetComponentScopes) {
            helper.add(flowTargetComponentStateSummary.getComponent().getItemId());
        }
        
        for (IComponentStateSummary componentStateSummary : buildWorkspaceComponents) {
            IComponentHandle component = componentStateSummary.getComponent();
            if (!helper.contains(component.getItemId())) {
                exclusions.add(component);
            }
        }
        
        IComponentHandle[] excludedComponents =  exclusions.toArray(new IComponentHandle[exclusions.size()]);
        return excludedComponents;
    }

    /**
     * Sorts the workspace's flow entries into accept sources (flag 1) and
     * deliver targets (flag 2).
     */
    private void getFlowEntries(Workspace workspace, List<IFlowEntry> acceptSources, List<IFlowEntry> deliverTargets) {
        for (FlowEntry flowEntry : workspace.getFlows()) {
            // Bit 1 is tested first, so an entry with both bits set counts only as an accept
            // source.
            if ((flowEntry.getFlags() & 1) != 0) {
                acceptSources.add(flowEntry);
            } else if ((flowEntry.getFlags() & 2) != 0) {
                deliverTargets.add(flowEntry);
            }
        }
    }
    
    
	/**
	 * Return the component summaries of the flow target that are in-scope for a
	 * particular flow.
	 * 
	 * @param acceptFlows the flow entries that represent incoming flows of the workspace.
	 * @param deliverFlows the flow entries that represent outgoing flows of the workspace.
	 * @param source the flow node whose scope is determined.
	 * @param flowTargetComponents the resolved component summaries for {@code source}.
	 * @return the intersection of those components that are {@link #getComponentScopes(List, List, IFlowNodeHandle) in scope} and those in {@code flowTargetComponents}.
	 * @throws TeamRepositoryException
	 */
	private static IComponentStateSummary[]	determineComponentScopes(List<IFlowEntry> acceptFlows, List<IFlowEntry> deliverFlows, IFlowNodeHandle source, IComponentStateSummary[] flowTargetComponents) throws TeamRepositoryException {
		List<IComponentStateSummary> componentScopes = new ArrayList<IComponentStateSummary>();
		// Keyed by component id, so duplicate summaries for one id keep the last one. The result
		// follows hash map order, not input order.
		Map<UUID, IComponentStateSummary> allComponentSummaries = new HashMap<UUID, IComponentStateSummary>(flowTargetComponents.length);
		for (IComponentStateSummary componentSummary : flowTargetComponents)
		    allComponentSummaries.put(componentSummary.getComponent().getItemId(), componentSummary);
		Set<UUID> toRetain = new HashSet<UUID>();

		for (IComponentHandle component : getComponentScopes(acceptFlows, deliverFlows, source))
		    toRetain.add(component.getItemId());

		// Keeps only target components that are also in scope. In-scope components the target
		// lacks are dropped.
		allComponentSummaries.keySet().retainAll(toRetain);
		componentScopes.addAll(allComponentSummaries.values());

		return componentScopes.toArray(new IComponentStateSummary[componentScopes.size()]);
	}

	/**
	 * Determine the {@link IFlowEntry#getComponentScopes() scope} for a pair of flows.
	 * 
	 * <ul>
	 * <li>If no deliver flow to {@code source} exists, the result is an empty set of components.</li>
	 * <li>If the first deliver flow to {@code source} is not {@link IFlowEntry#getDescription() described} as "Scoped", the result is an empty set of components.</li>
	 * <li>Otherwise the result is the component scope of the first accept flow from {@code source}, or an empty set if there is none.</li>
	 * </ul>
	 * 
	 * @param acceptFlows the flow entries that represent incoming flows of the workspace.
	 * @param deliverFlows the flow entries that represent outgoing flows of the workspace.
	 * @param source the flow node whose scope is determined.
	 * @return the components in scope.
	 */
	private static Collection<IComponentHandle> getComponentScopes(List<IFlowEntry> acceptFlows, List<IFlowEntry> deliverFlows, IFlowNodeHandle source) {
		// Deliver Flows (first in)
		boolean found= false;

		// Only the first deliver flow to source decides; later ones are not examined.
		for (IFlowEntry flow : deliverFlows) {
		    if (!source.sameItemId(flow.getFlowNode()))
		        continue;

		    found = true;

		    // Exact, case-sensitive match on the description; a null description is not scoped.
		    if (!SCOPED_DESCRIPTION.equals(flow.getDescription()))
		        return Collections.emptyList();

		    break;
		}

		if (found) {
		    // Accept Flows (second in)
		    for (IFlowEntry acceptEntry : acceptFlows) {
		        if (!source.sameItemId(acceptEntry.getFlowNode()))
		            continue;

		        // The first matching accept flow's scope is returned as a read-only view.
		        return Collections.unmodifiableCollection(acceptEntry.getComponentScopes());
		    }
		}

		// Fall through
		return Collections.emptyList();
	}
}
