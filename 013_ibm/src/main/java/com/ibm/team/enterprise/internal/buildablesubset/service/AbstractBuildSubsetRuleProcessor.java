/*
 * Turns a build-subset rule plus a build definition into a buildable subset. The build
 * definition's workspace-UUID property is first resolved to a stream, and the work is then handed
 * to the applyRule overload that takes a workspace handle. The five services are injected once
 * through the constructor and shared with subclasses.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Leaves canProcessRule and the workspace-handle form of applyRule to concrete processors.
 */
public abstract class AbstractBuildSubsetRuleProcessor  implements IBuildSubsetRuleProcessor {
	protected IServerSideSystemDefinitionService systemDefinitionService;
	protected IScmService scmService;
	protected IRepositoryItemService repositoryItemService;
	protected ILinkService linkService;
	protected IBuildMapService buildMapService;

	public AbstractBuildSubsetRuleProcessor(IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService, IRepositoryItemService repositoryItemService, ILinkService linkService,
			IBuildMapService buildMapService) {
		this.systemDefinitionService = systemDefinitionService;
		this.scmService = scmService;
		this.repositoryItemService = repositoryItemService;
		this.linkService = linkService;
		this.buildMapService = buildMapService;
	}
	
	/**
	 * Returns null when the definition has no workspace-UUID property, so callers must check for
	 * null before going on.
	 */
	protected IWorkspace retrieveAssociatedStream(IBuildDefinitionHandle buildDefinitionHandle)
			throws TeamRepositoryException {
		// A complete fetch is needed so that the definition's properties can be read.
		IBuildDefinition buildDefinition = (IBuildDefinition) repositoryItemService.fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);
		// Resolves the property id to look up for this particular definition before reading it.
		String workspaceUUID = DependencyBuildPropertyFactory.getInstance()
				.resolvePropertyId("teamz.scm.workspaceUUID", buildDefinition);
		IBuildProperty workspaceUUIDProperty = buildDefinition.getProperty(workspaceUUID);
		if (workspaceUUIDProperty == null) {
			return null;
		}
		// Builds a handle from the stored UUID string alone, with no state id.
		IWorkspaceHandle buildWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
				.createItemHandle(UUID.valueOf(workspaceUUIDProperty.getValue()), null);
		return Utils.getWorkspaceStream(buildWorkspaceHandle, repositoryItemService);
	}
	
	@Override
	public IBuildableSubset applyRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle)
			throws TeamRepositoryException {
		// The returned IWorkspace is used here as a workspace handle.
		IWorkspaceHandle workspaceHandle = retrieveAssociatedStream(buildDefinitionHandle);
		// A definition with no associated stream produces a null subset instead of an exception.
		if (workspaceHandle == null) {
			return null;
		}
		return applyRule(rule, workspaceHandle);
	}
}
