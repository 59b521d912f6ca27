package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * The AbstractBuildSubsetRuleProcessor provides some utility methods useful for
 * rule processing. This class provides a higher level interface focused on processing
 * a single rule by specifying the build definition or workspace used when evaluating
 * the rule.
 */
public abstract class AbstractBuildSubsetRuleProcessor implements IBuildSubsetRuleProcessor {
	protected IServerSideSystemDefinitionService systemDefinitionService;
	protected IScmService scmService;
	protected IRepositoryItemService repositoryItemService;
	protected ILinkService linkService;
	protected IQueryService queryService;

	public AbstractBuildSubsetRuleProcessor(IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService, IRepositoryItemService repositoryItemService,
			ILinkService linkService, IQueryService queryService) {
		this.systemDefinitionService = systemDefinitionService;
		this.scmService = scmService;
		this.repositoryItemService = repositoryItemService;
		this.linkService = linkService;
		this.queryService = queryService;
	}

	// ----------------------------------------------------------------------
	// Utility methods
	// ----------------------------------------------------------------------

	/**
	 * Retrieves the stream associated with the build definition.
	 * The method assumes that the IBM EZ Enterprise build template is being used.
	 * @param buildDefinitionHandle
	 * @return the stream, or null if the build definition has no workspace UUID property
	 * @throws TeamRepositoryException
	 */
	protected IWorkspace retrieveAssociatedStream(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		// A COMPLETE fetch is needed so the definition's properties can be read.
		IBuildDefinition buildDefinition = (IBuildDefinition)
				repositoryItemService.fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);
		// The property id is resolved through the factory for this definition rather than used as
		// a literal, so the lookup follows whatever id the factory maps it to.
		String workspaceUUID = DependencyBuildPropertyFactory.getInstance()
				.resolvePropertyId("teamz.scm.workspaceUUID", buildDefinition); //$NON-NLS-1$
		IBuildProperty workspaceUUIDProperty = buildDefinition.getProperty(workspaceUUID);
		// A definition without the workspace UUID property yields null rather than an exception.
		// applyRule and applyRule2 pass that null on to their callers.
		if (workspaceUUIDProperty == null) return null;
		// The property value must be a UUID string. The handle is built with no state, so it
		// refers to the workspace itself.
		IWorkspaceHandle buildWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
			.createItemHandle(UUID.valueOf(workspaceUUIDProperty.getValue()), null);
		return Utils.getWorkspaceStream(buildWorkspaceHandle, repositoryItemService);
	}

	// ----------------------------------------------------------------------
	// Inherited implementations
	// ----------------------------------------------------------------------

	@Override
	public IBuildableSubset applyRule(IBuildSubsetRule rule,
			IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		// If no stream is associated with the definition, the caller gets null instead of an
		// evaluated subset.
		IWorkspaceHandle workspaceHandle = retrieveAssociatedStream(buildDefinition);
		if (workspaceHandle == null) return null;
		return applyRule(rule, workspaceHandle);
	}

	/**
	 * This mirrors applyRule, including the null result when the definition has no associated
	 * workspace.
	 */
	public IBuildableSubset2 applyRule2(IBuildSubsetRule rule,
			IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException{
		IWorkspaceHandle workspaceHandle = retrieveAssociatedStream(buildDefinition);
		if (workspaceHandle == null) return null;
		return applyRule2(rule, workspaceHandle);
	}

}
