/*
 * Holds one shared list of build subset rule processors and picks the one that handles a given
 * rule. getInstance builds the factory lazily on its first call from the services passed in. Later
 * calls return that same instance and ignore their arguments. The constructor registers a default
 * processor and then a work item processor, and getRuleProcessor asks each in that order,
 * returning the first that accepts the rule.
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

public class BuildSubsetRuleProcessorFactory {
	/**
	 * Set on the first getInstance call and never reset, so the services captured then stay in use
	 * for the life of the class.
	 */
	private static BuildSubsetRuleProcessorFactory instance;
	private List<IBuildSubsetRuleProcessor> processors = new ArrayList<IBuildSubsetRuleProcessor>();

	protected BuildSubsetRuleProcessorFactory(IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService,
			IRepositoryItemService repositoryItemService, ILinkService linkService, IBuildMapService buildMapService,
			IWorkItemServer workItemService) {
		// Registration order is lookup order: if both processors accept a rule, the default one
		// wins because it is added first.
		processors.add(new DefaultBuildSubsetRuleProcessor(systemDefinitionService, scmService, repositoryItemService,
				linkService, buildMapService));
		processors.add(new WorkItemBuildSubsetRuleProcessor(systemDefinitionService, scmService,
				serverSideVersionedContentService, repositoryItemService, linkService, buildMapService,
				workItemService));
	}

	public static BuildSubsetRuleProcessorFactory getInstance(
			IServerSideSystemDefinitionService systemDefinitionService, IScmService scmService,
			IServerSideVersionedContentService serverSideVersionedContentService,
			IRepositoryItemService repositoryItemService, ILinkService linkService, IBuildMapService buildMapService,
			IWorkItemServer workItemService) {
		if (null == instance) {
			instance = new BuildSubsetRuleProcessorFactory(systemDefinitionService, scmService,
					serverSideVersionedContentService, repositoryItemService, linkService, buildMapService,
					workItemService);
		}
		return instance;
	}

	/**
	 * Stops at the first processor whose canProcessRule returns true, so later processors are
	 * never asked once one matches.
	 */
	public IBuildSubsetRuleProcessor getRuleProcessor(IBuildSubsetRule rule) {
		for (IBuildSubsetRuleProcessor processor : processors) {
			if (processor.canProcessRule(rule)) {
				return processor;
			}
		}
		// Returned when no registered processor accepts the rule; no exception is raised here.
		return null;
	}
}
