/*
 * Decides whether the workspace behind a build definition or a workspace handle has changes
 * relative to the workspaces it accepts from. incomingChanges resolves the handle to a workspace
 * and hands it to checkIncomingChanges. checkIncomingChanges splits the workspace's flows into
 * accept sources and deliver targets and walks the accept sources in order. For each one it
 * narrows the compared components to any scope tied to that node, then checks that the component
 * sets line up and compares change sets. It returns on the first difference it finds. A remote
 * source is skipped and noted in the response.
 */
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
 * {@link ITeamBuildScmService} implementation.
 */
public class TeamBuildScmService extends AbstractTeamBuildService implements ITeamBuildScmService {
	
	/**
	 * Flow description that marks a deliver flow as carrying a component scope; compared exactly,
	 * so other wording or null means unscoped.
	 */
	private static final String SCOPED_DESCRIPTION = "Scoped";

	/** 
	 * {@inheritDoc} 
	 */
	public IIncomingChangesResponse incomingChanges(IItemHandle itemHandle, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
		
			// Null or other handle types fail here with an exception before any fetch happens.
			ValidationHelper.validateNotNull("itemHandle", itemHandle);
			ValidationHelper.validateIsOneOfTypes("itemHandle", itemHandle, new Class[] {IBuildDefinitionHandle.class, IWorkspaceHandle.class});

		if (itemHandle instanceof IBuildDefinitionHandle) {
			IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			// A handle with no stored definition fails inside fetchItem, so the caller gets that
			// exception rather than an empty response.
			IBuildDefinition buildDefiniton = (IBuildDefinition)repositoryItemService.fetchItem(itemHandle, IBuildDefinition.PROPERTIES_COMPLETE);
			IBuildProperty property = buildDefiniton.getProperty("team.scm.workspaceUUID");
			// The definition stores the build workspace as a UUID string under this property; a
			// missing or empty value falls through to an empty response.
			if (property != null && property.getValue().length() > 0) {
				IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
						UUID.valueOf(property.getValue()), null);
				return checkIncomingChanges(workspaceHandle, progress);
			}
		} else if (itemHandle instanceof IWorkspaceHandle) {
			return checkIncomingChanges((IWorkspaceHandle) itemHandle, progress);
		}
		// Reached when the definition names no workspace; neither flag of the response is set.
		IIncomingChangesResponse result = DtoFactory.eINSTANCE.createIncomingChangesResponse();
		return result;
	}

	@SuppressWarnings("unchecked")
	private IIncomingChangesResponse checkIncomingChanges(IWorkspaceHandle itemHandle, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
		
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IScmService scmService = (IScmService) getService(IScmService.class);
		
		// The cast to the concrete class is needed for the setters, which the returned interface
		// does not offer.
		IncomingChangesResponse result = (IncomingChangesResponse)DtoFactory.eINSTANCE.createIncomingChangesResponse();
		UUID ourRepoId = repositoryItemService.getRepositoryRoot().getItemId();
		IItem item = repositoryItemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
		// Any fetched item that is not a concrete Workspace reports no changes.
		if (!(item instanceof Workspace)) {
			result.setChanges(false);
			return result;
		}
		Workspace workspace = (Workspace)item;
		
		IComponentStateSummary [] buildWorkspaceComponents = scmService.getWorkspaceComponentStateSummaries(workspace, progress);
		// Shared across all accept sources: each matched component id is removed, so later sources
		// only see what earlier ones left.
		Set<UUID> buildWorkspaceComponentItemIds = new HashSet<UUID>();
		for (IComponentStateSummary componentStateSummary : buildWorkspaceComponents) {
			final UUID componentItemId = componentStateSummary.getComponent().getItemId();
			buildWorkspaceComponentItemIds.add(componentItemId);
		}
		
		List<IFlowEntry> acceptSources = new ArrayList<IFlowEntry>();
		List<IFlowEntry> deliverTargets = new ArrayList<IFlowEntry>();
		
		// An entry flagged as both kinds goes only into acceptSources because of the else-if;
		// deliver targets are only used to look up scopes.
		getFlowEntries(workspace, acceptSources, deliverTargets);		
		for (Iterator<IFlowEntry> iterator = acceptSources.iterator(); iterator.hasNext();) {
			IFlowEntry flowEntry = iterator.next();
			IFlowNodeHandle flowTarget = flowEntry.getFlowNode();
			// only compare workspaces if the remote repo is us
			UUID remoteRepositoryId = flowEntry.getRemoteRepositoryIdentifier();
			// A null remote id counts as this repository; only a known foreign id is skipped, and
			// the skip is recorded even if a later source finds changes.
			if (remoteRepositoryId != null && !remoteRepositoryId.equals(ourRepoId)) {
				result.setRemoteFlowTargetSkipped(true);
				continue;
			}
			if (flowTarget instanceof IWorkspaceHandle) {
				IComponentHandle [] excludedComponents;
				
				IComponentStateSummary [] flowTargetComponents = scmService.getWorkspaceComponentStateSummaries((IWorkspaceHandle) flowTarget, progress);
				
				IComponentStateSummary [] flowTargetComponentScopes =
						determineComponentScopes(acceptSources, deliverTargets, flowTarget, flowTargetComponents);
				// No scope, or a scope that shares no component with the target, means the whole
				// target is compared with nothing excluded.
				if(flowTargetComponentScopes.length == 0) {
					flowTargetComponentScopes = flowTargetComponents;
					excludedComponents = new IComponentHandle[0];
				} else {
					excludedComponents = getExcludedComponents(buildWorkspaceComponents, flowTargetComponentScopes);
				}

				for(IComponentStateSummary flowTargetComponentSummary : flowTargetComponentScopes) {
					UUID componentUUID = flowTargetComponentSummary.getComponent().getItemId();
					// A target component the build workspace lacks, or one an earlier source
					// already consumed, counts as a change at once.
					if(!buildWorkspaceComponentItemIds.remove(componentUUID)) {
						result.setChanges(true);
						return result;
					}
				}
				// Only after the last accept source: build workspace components never matched by
				// any source also count as changes.
				if( !iterator.hasNext() && !buildWorkspaceComponentItemIds.isEmpty() ) {
					result.setChanges(true);
					return result;
				}
				
				// Build workspace components outside the scope are excluded so they do not show up
				// as differences.
				IChangeHistorySyncReport report = scmService.compareWorkspaces(workspace, (IWorkspaceHandle) flowTarget, null, 0, excludedComponents, null, progress);
				if (report.incomingChangeSets().size() > 0 || report.outgoingChangeSets().size() > 0) {
					result.setChanges(true);
					return result;
				}
			}
		}
		// No source differed, so changes is never set on this response.
		return result;
	}

	/**
	 * Returns the build workspace components whose ids are not in the scoped set, e.g. build {A,B}
	 * and scope {A} give [B].
	 */
	private IComponentHandle[] getExcludedComponents(IComponentStateSummary[] buildWorkspaceComponents, IComponentStateSummary[] flowTargetComponentScopes) {
		HashSet <UUID> helper = new HashSet<UUID>();
		ArrayList<IComponentHandle> exclusions = new ArrayList<IComponentHandle>();

		for(IComponentStateSummary flowTargetComponentStateSummary : flowTargetComponentScopes) {
			helper.add(flowTargetComponentStateSummary.getComponent().getItemId());
		}

		for(IComponentStateSummary componentStateSummary : buildWorkspaceComponents) {
			IComponentHandle component = componentStateSummary.getComponent();
			if(!helper.contains(component.getItemId())) {
				exclusions.add(component);
			}
		}
		IComponentHandle [] excludedComponents = exclusions.toArray(new IComponentHandle [exclusions.size()]);
		return excludedComponents;
	}

	private void getFlowEntries(Workspace workspace, List<IFlowEntry> acceptSources, List<IFlowEntry> deliverTargets) {
		for (Iterator iterator = workspace.getFlows().iterator(); iterator.hasNext();) {
			FlowEntry flowEntry = (FlowEntry)iterator.next();
			
			// Bit 1 is tested first, so an entry with both bits set counts only as an accept
			// source.
			if ((flowEntry.getFlags() & 1) != 0) {
				//accept source
				acceptSources.add(flowEntry);
			} else if ((flowEntry.getFlags() & 2) != 0) {
				//deliver target
				deliverTargets.add(flowEntry);
			}
		}
	}
	
	/**
	 * Determines the summaries of those flow target components that lie within the component
	 * scope defined for the flow to the given flow target.
	 * 
	 * @param acceptFlows
	 * @param deliverFlows
	 * @param flowTarget
	 * @param flowTargetComponents
	 * @return the scoped component summaries; empty if no scope is defined
	 */
	private static IComponentStateSummary [] determineComponentScopes(List<IFlowEntry> acceptFlows, List<IFlowEntry> deliverFlows, IFlowNodeHandle flowTarget, IComponentStateSummary [] flowTargetComponents) throws TeamRepositoryException {
		// E.g. target components {A,B,C} and scope {B,D} give only B's summary; D is ignored as
		// the target does not hold it.
		List<IComponentStateSummary> componentScopes = new ArrayList<IComponentStateSummary>();
					
		// index the flow target's component summaries by component id
		Map<UUID, IComponentStateSummary> allComponentSummaries = new HashMap<UUID, IComponentStateSummary>(flowTargetComponents.length);
		for(IComponentStateSummary componentSummary: flowTargetComponents) {
			allComponentSummaries.put(componentSummary.getComponent().getItemId(), componentSummary);
		}
		
		// keep only the components within the flow's component scope
		Set<UUID> toRetain = new HashSet<UUID>();
		for (IComponentHandle component : getComponentScopes(acceptFlows, deliverFlows, flowTarget) ) { 
			toRetain.add(component.getItemId());
		}
		
		// Dropping keys through keySet() also drops their values, leaving the intersection of
		// target components and scope.
		allComponentSummaries.keySet().retainAll(toRetain);

		componentScopes.addAll(allComponentSummaries.values());
		
		// Order follows HashMap iteration and is not the order of flowTargetComponents.
		return componentScopes.toArray(new IComponentStateSummary[componentScopes.size()]);
	}
	
	/**
	 * Find any scope settings for the flowTarget/deliver node (to match) in the given flows.
	 * 
	 * @param acceptFlows
	 *            the accept flow entries.
	 * @param deliverFlows
	 *            the deliver flow entries.
	 * @param source
	 *            the flow node to match.
	 * 
	 * @return a collection created from the component scope handles. This
	 *         collection of defined scopes may be empty. The caller is NOT
	 *         permitted to modify the returned collection's contents.
	 */
	private static Collection<IComponentHandle> getComponentScopes(List<IFlowEntry> acceptFlows, List<IFlowEntry> deliverFlows, IFlowNodeHandle source) {
		// Only the first deliver entry for the node decides: if its description is not exactly
		// "Scoped", the result is empty.
		boolean found = false;
		for (IFlowEntry flow: deliverFlows) {
			if (source.sameItemId(flow.getFlowNode())) {
				found = true;
				if (SCOPED_DESCRIPTION.equals(flow.getDescription())) {
					break;
				}
				return Collections.emptyList();
			}
		} 
		// A scope is taken only from the first accept entry for the same node, and only when a
		// matching deliver entry was found.
		if (found) {
			for (IFlowEntry acceptEntry: acceptFlows) {
				if (source.sameItemId(acceptEntry.getFlowNode())) {
					return Collections.unmodifiableCollection(acceptEntry.getComponentScopes());
				}
			}
		}
		return Collections.emptyList();
	}

}
