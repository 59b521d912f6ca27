/*
 * Turns a work-item rule into a buildable subset. Each applyRule variant validates the rule,
 * resolves its work item handles to numeric ids, and adds one work-item criterion per id to a new
 * subset. Criteria that are not dynamic are handed to one WorkItemCriteriaProcessor, which is
 * created on first need and reused for the rest of the loop; dynamic criteria are only recorded.
 * The applyRule pair builds the BuildableSubset model and the applyRule2 pair builds the
 * IBuildableSubset2 model through BuildablesubsetFactory; in each pair one method works against a
 * stream and the other against a build definition. Every variant wraps its work in
 * EnterpriseThreadCache init, with clear in a finally block that also runs when processing throws.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetWorkItemCriteria;
import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.InvalidRuleException;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetWorkItemCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubsetWorkItemCriteria;
import com.ibm.team.enterprise.common.EnterpriseThreadCache;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IBuildSubsetRuleProcessor} which processes {@link IWorkItemBuildSubsetRule} and creates an {@link IBuildableSubset} based on the work items included.
 */
@SuppressWarnings("restriction")
public class WorkItemBuildSubsetRuleProcessor extends AbstractBuildSubsetRuleProcessor implements IBuildSubsetRuleProcessor {

	/**
	 * Used here to resolve handles in handlesToIds, and also passed into every
	 * WorkItemCriteriaProcessor.
	 */
	private IWorkItemServer workItemService;
	/**
	 * Not used directly in this class; it is only handed on to the criteria processor.
	 */
	protected IServerSideVersionedContentService serverSideVersionedContentService;
	
	/**
	 * The five shared services go to the superclass, and the inherited fields (linkService,
	 * scmService and the others) are read back when the processor is built.
	 */
	public WorkItemBuildSubsetRuleProcessor(IServerSideSystemDefinitionService systemDefinitionService, IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService, IRepositoryItemService repositoryItemService, ILinkService linkService, IQueryService queryService, IWorkItemServer workItemService) {
		super(systemDefinitionService, scmService, repositoryItemService, linkService, queryService);
		this.serverSideVersionedContentService = serverSideVersionedContentService;
		this.workItemService = workItemService;
	}
	
	
	/**
	 * Stream variant: impacts are always off and the subset records no build definition.
	 */
	public IBuildableSubset applyRule(IBuildSubsetRule rule, IWorkspaceHandle streamHandle) throws TeamRepositoryException {
		// The null test comes first so isValid() is never called on null; a null or invalid rule
		// throws before the thread cache is touched.
		boolean isValidRule = rule != null && rule.isValid();
		if (!isValidRule) {
			throw new InvalidRuleException(Messages.WorkItemBuildSubsetRuleProcessor_INVALID_RULE);
		}
		
		// The try starts only after validation, so clear() in finally always follows a matching
		// init().
		try {
			
			// initialize thread cache
			EnterpriseThreadCache.init();
		
			// This cast assumes canProcessRule accepted the rule; a valid rule of another type
			// throws ClassCastException here, and the finally block still clears the cache.
			IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;
			IBuildableSubset subset = new BuildableSubset();
			subset.setLabel(rule.toString());
			// An empty list is set up front so the subset holds a list even when no criterion is
			// processed.
			subset.setBuildableFileDescs(new ArrayList<>());
			// For example, handles for work items 12 and 40 give [12, 40], which produces two
			// criteria, each holding a single id.
			List<Integer> workItems = handlesToIds(workItemRule.getWorkItemHandles());
			WorkItemCriteriaProcessor processor = null;
			// One criterion is created per work item, not one for the whole rule, and each gets
			// its own generated UUID.
			for (Integer wi : workItems) {
				UUID uuid = UUID.generate();
				IBuildableSubsetWorkItemCriteria criterion = new BuildableSubsetWorkItemCriteria();
				criterion.setIncludeImpacted(false);
				criterion.setIncludeChildren(workItemRule.isIncludeChildren());
				criterion.setDynamic(workItemRule.isDynamic());
				criterion.setUUID(uuid);
				// The criterion is linked to the subset and added to its criteria before any
				// processing, whether it is dynamic or not.
				criterion.setSubset(subset);
				criterion.getWorkItems().add(wi);
				subset.getCriteria().add(criterion);
				// Dynamic criteria stay in the subset unprocessed.
				if (!criterion.isDynamic()) {
					// At most one processor is built per call; if the list is empty or every
					// criterion is dynamic, none is created.
					if (processor == null) {// lazy instantiation
						processor = new WorkItemCriteriaProcessor(workItemService, linkService, repositoryItemService, scmService, queryService, systemDefinitionService, serverSideVersionedContentService);
					}
					// This overload passes the stream handle, while the build-definition overload
					// calls process without it.
					processor.process(criterion, streamHandle);
				}
			}
			return subset;
		} finally {
			// clear the thread cache
			EnterpriseThreadCache.clear();
		}
	}
	
	/**
	 * Build-definition variant: the includeImpacts argument is copied into every criterion, and
	 * the subset records the definition's UUID as a string.
	 */
	public IBuildableSubset applyRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
		boolean isValidRule = rule != null && rule.isValid();
		if (!isValidRule) {
			throw new InvalidRuleException(Messages.WorkItemBuildSubsetRuleProcessor_INVALID_RULE);
		}
		
		try {
			
			// initialize thread cache
			EnterpriseThreadCache.init();
		
			IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;
			IBuildableSubset subset = new BuildableSubset();
			subset.setLabel(rule.toString());
			subset.setBuildableFileDescs(new ArrayList<>());
			// A null buildDefinitionHandle fails here, inside the try, so the cache is still
			// cleared.
			subset.setBuildDefinitionUUID(buildDefinitionHandle.getItemId().getUuidValue());
			List<Integer> workItems = handlesToIds(workItemRule.getWorkItemHandles());
			WorkItemCriteriaProcessor processor = null;
			for (Integer wi : workItems) {
				UUID uuid = UUID.generate();
				IBuildableSubsetWorkItemCriteria criterion = new BuildableSubsetWorkItemCriteria();
				criterion.setIncludeImpacted(includeImpacts);
				criterion.setIncludeChildren(workItemRule.isIncludeChildren());
				criterion.setDynamic(workItemRule.isDynamic());
				criterion.setUUID(uuid);
				criterion.setSubset(subset);
				criterion.getWorkItems().add(wi);
				subset.getCriteria().add(criterion);
				if (!criterion.isDynamic()) {
					if (processor == null) {// lazy instantiation
						processor = new WorkItemCriteriaProcessor(workItemService, linkService, repositoryItemService, scmService, queryService, systemDefinitionService, serverSideVersionedContentService);
					}
					processor.process(criterion);
				}
			}
			return subset;
		} finally {
			// clear the thread cache
			EnterpriseThreadCache.clear();
		}
	}

	/**
	 * Same flow as the stream applyRule, but the subset and criteria come from
	 * BuildablesubsetFactory, no buildable file list is set, and processing goes through process2.
	 */
	public IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IWorkspaceHandle streamHandle) throws TeamRepositoryException {
		boolean isValidRule = rule != null && rule.isValid();
		if (!isValidRule) {
			throw new InvalidRuleException(Messages.WorkItemBuildSubsetRuleProcessor_INVALID_RULE);
		}
		
		try {
			
			// initialize thread cache
			EnterpriseThreadCache.init();
		
			IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;
			IBuildableSubset2 subset = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();
			subset.setLabel(rule.toString());
			List<Integer> workItems = handlesToIds(workItemRule.getWorkItemHandles());
			WorkItemCriteriaProcessor processor = null;
			for (Integer wi : workItems) {
				UUID uuid = UUID.generate();
				IBuildableSubsetWorkItemCriteria2 criterion = BuildablesubsetFactory.eINSTANCE.createWorkItemSubsetCriteria2();
				criterion.setIncludeImpacted(false);
				criterion.setIncludeChildren(workItemRule.isIncludeChildren());
				criterion.setDynamic(workItemRule.isDynamic());
				criterion.setUUID(uuid);
				criterion.setSubset(subset);
				criterion.getWorkItems().add(wi);
				subset.getCriteria().add(criterion);
				if (!criterion.isDynamic()) {
					if (processor == null) {// lazy instantiation
						processor = new WorkItemCriteriaProcessor(workItemService, linkService, repositoryItemService, scmService, queryService, systemDefinitionService, serverSideVersionedContentService);
					}
					processor.process2(criterion, streamHandle);
				}
			}
			return subset;
		} finally {
			// clear the thread cache
			EnterpriseThreadCache.clear();
		}
	}
	/**
	 * IBuildableSubset2 build-definition variant; it stores the handle itself instead of its UUID
	 * string.
	 */
	public IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
		boolean isValidRule = rule != null && rule.isValid();
		if (!isValidRule) {
			throw new InvalidRuleException(Messages.WorkItemBuildSubsetRuleProcessor_INVALID_RULE);
		}
		
		try {
			
			// initialize thread cache
			EnterpriseThreadCache.init();
		
			IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;
			IBuildableSubset2 subset = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();
			subset.setLabel(rule.toString());
			subset.setBuildDefinition(buildDefinitionHandle);
			List<Integer> workItems = handlesToIds(workItemRule.getWorkItemHandles());
			WorkItemCriteriaProcessor processor = null;
			for (Integer wi : workItems) {
				UUID uuid = UUID.generate();
				IBuildableSubsetWorkItemCriteria2 criterion = BuildablesubsetFactory.eINSTANCE.createWorkItemSubsetCriteria2();
				criterion.setIncludeImpacted(includeImpacts);
				criterion.setIncludeChildren(workItemRule.isIncludeChildren());
				criterion.setDynamic(workItemRule.isDynamic());
				criterion.setUUID(uuid);
				criterion.setSubset(subset);
				criterion.getWorkItems().add(wi);
				subset.getCriteria().add(criterion);
				if (!criterion.isDynamic()) {
					if (processor == null) {// lazy instantiation
						processor = new WorkItemCriteriaProcessor(workItemService, linkService, repositoryItemService, scmService, queryService, systemDefinitionService, serverSideVersionedContentService);
					}
					processor.process2(criterion);
				}
			}
			return subset;
		} finally {
			// clear the thread cache
			EnterpriseThreadCache.clear();
		}
	}
	
	
	/**
	 * Resolves all handles in one call with SMALL_PROFILE and no progress monitor, then keeps only
	 * each work item's numeric id, in the order of the resolved list.
	 */
	private List<Integer> handlesToIds(List<IWorkItemHandle> handles) throws TeamRepositoryException {
		List<IWorkItem> workItems = workItemService.getAuditableCommon().resolveAuditables(handles, IWorkItem.SMALL_PROFILE, null);
		List<Integer> ids = new ArrayList<Integer>(workItems.size());
		for (IWorkItem wi : workItems) {
			ids.add(Integer.valueOf(wi.getId()));
		}
		return ids;
	}


	/**
	 * A type check only; whether the rule is valid is checked later by applyRule.
	 */
	public boolean canProcessRule(IBuildSubsetRule rule) {
		return rule instanceof IWorkItemBuildSubsetRule;
	}
	
}
