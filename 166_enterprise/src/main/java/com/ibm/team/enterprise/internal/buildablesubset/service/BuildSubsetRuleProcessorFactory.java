/*
 * Creates and keeps one process-wide factory that owns three rule processors, all built from the
 * services given on the first request. getRuleProcessor walks those processors in a fixed order
 * and returns the first one whose canProcessRule accepts the rule. All three processors share the
 * same query, link, SCM and repository services. The work item processor also gets the versioned
 * content and work item services, and the subset processor also gets the internal buildable subset
 * service.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;

public class BuildSubsetRuleProcessorFactory {
	
	private List<IBuildSubsetRuleProcessor>processors;
	/**
	 * Created by the first getInstance call. Every later call returns this object and ignores the
	 * services it is passed.
	 */
	private static BuildSubsetRuleProcessorFactory instance;
	
	protected BuildSubsetRuleProcessorFactory(IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService, 
			IRepositoryItemService repositoryItemService, 
			ILinkService linkService, IQueryService queryService, IWorkItemServer workItemService,
			IInternalBuildableSubsetService internalBuildableSubsetService) {
		// The list is filled once in the constructor and never changed afterwards.
		processors = new ArrayList<IBuildSubsetRuleProcessor>();	
		
		// The order of insertion is the order in which processors are checked. If more than one
		// processor accepts a rule, the default processor wins over the work item processor, and
		// the work item processor wins over the subset processor.
		processors.add(new DefaultBuildSubsetRuleProcessor(
				systemDefinitionService,
				scmService,
				repositoryItemService,
				linkService,
				queryService));
		processors.add(new WorkItemBuildSubsetRuleProcessor(
				systemDefinitionService,
				scmService,
				serverSideVersionedContentService,
				repositoryItemService,
				linkService,
				queryService, workItemService));
		processors.add(new SubsetBuildSubsetRuleProcessor(
				systemDefinitionService,
				scmService,
				repositoryItemService,
				linkService,
				queryService,
				internalBuildableSubsetService));
	}
	
	public static BuildSubsetRuleProcessorFactory getInstance(IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService,
			IRepositoryItemService repositoryItemService, ILinkService linkService,
			IQueryService queryService, IWorkItemServer workItemService,
			IInternalBuildableSubsetService internalBuildableSubsetService) {
		// Only the first call's arguments are used to build the processors.
		if (instance == null) {
			instance = new BuildSubsetRuleProcessorFactory(
					systemDefinitionService,
					scmService,
					serverSideVersionedContentService,
					repositoryItemService,
					linkService,
					queryService,
					workItemService,
					internalBuildableSubsetService);
		}
		return instance;
	}
	
	public IBuildSubsetRuleProcessor getRuleProcessor(IBuildSubsetRule rule) {
		for (IBuildSubsetRuleProcessor processor : processors)
			if (processor.canProcessRule(rule)) return processor;
		// Returns null when no processor accepts the rule, so callers must handle a null result.
		return null;
	}
}
