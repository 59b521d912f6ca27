/*
 * Keeps one shared factory that registers two rule processors and, for a given rule, returns the
 * first registered processor that accepts it. Both getInstance overloads fill the static instance
 * on their first call, so the services passed to that first call are fixed for every later caller.
 * Processors are asked in registration order, which sets their precedence.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The factory that returns the appropriate processor for every rule.
 */
public class BuildSubsetRuleProcessorFactory {
	
	/**
	 * Set by whichever getInstance overload runs first; later calls return it and ignore their own
	 * arguments.
	 */
	private static BuildSubsetRuleProcessorFactory instance;

	/**
	 * List order is the lookup order in getRuleProcessor, so an earlier processor wins when two
	 * accept the same rule.
	 */
	private List<IBuildSubsetRuleProcessor> processors = new ArrayList<IBuildSubsetRuleProcessor>();

	/**
	 * A singleton factory for DUBS
	 */
	protected BuildSubsetRuleProcessorFactory(
			IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService,
			IServerSideVersionedContentService vcService,
			IRepositoryItemService repoService,
			ILinkService linkService,
			IBuildMapService buildMapService,
			IWorkItemServer workItemService) {
		//Register processors
		processors.add(new DefaultBuildSubsetRuleProcessor(systemDefinitionService, scmService, repoService, linkService, buildMapService));
		// Registered after the default processor, so it is returned only for rules the default
		// processor declines.
		processors.add(new WorkItemBuildSubsetRuleProcessor(systemDefinitionService, scmService, vcService, repoService, linkService, buildMapService, workItemService));
	}
	
	public static BuildSubsetRuleProcessorFactory getInstance(
			IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService,
			IServerSideVersionedContentService vcService,
			IRepositoryItemService repoService,
			ILinkService linkService,
			IBuildMapService buildMapService) {
		if (null == instance) {
			// This overload has no work item service, so the work item processor is built with
			// null for it.
			instance = new BuildSubsetRuleProcessorFactory(
				systemDefinitionService,
				scmService,
				vcService,
				repoService,
				linkService,
				buildMapService,
				null);
		}
		return instance;
	}
	
	public static BuildSubsetRuleProcessorFactory getInstance(
			IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService,
			IServerSideVersionedContentService vcService,
			IRepositoryItemService repoService,
			ILinkService linkService,
			IBuildMapService buildMapService,
			IWorkItemServer workItemService) {
		// If the six-argument overload already ran, the work item service given here is not used.
		if (null == instance) {
			instance = new BuildSubsetRuleProcessorFactory(
				systemDefinitionService,
				scmService,
				vcService,
				repoService,
				linkService,
				buildMapService,
				workItemService);
		}
		return instance;
	}
	
	public IBuildSubsetRuleProcessor getRuleProcessor(IBuildSubsetRule rule) {
		// For example, a rule both processors accept gets the default one.
		for (IBuildSubsetRuleProcessor processor : processors) {
			if (processor.canProcessRule(rule)) {
				return processor;
			}
		}
		// No registered processor accepts the rule, so callers must handle null.
		return null;
	}

}
