/*
 * Picks which rule processor handles a given build-subset rule. One shared factory instance holds
 * a fixed, ordered list of processors. getRuleProcessor returns the first processor in that list
 * that accepts the rule.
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

import java.util.ArrayList;
import java.util.List;

public class BuildSubsetRuleProcessorFactory {
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static BuildSubsetRuleProcessorFactory instance;
	
	/**
	 * Order matters, because the first processor that accepts a rule wins.
	 */
	private List<IBuildSubsetRuleProcessor> processors = new ArrayList<IBuildSubsetRuleProcessor>();

	protected BuildSubsetRuleProcessorFactory(IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService,
			IRepositoryItemService repositoryItemService, ILinkService linkService,
			IBuildMapService buildMapService) {
		// The default processor is tried before the work-item processor.
		processors.add(new DefaultBuildSubsetRuleProcessor(systemDefinitionService, scmService, repositoryItemService,
				linkService, buildMapService));
		processors.add(new WorkItemBuildSubsetRuleProcessor(systemDefinitionService, scmService,
				serverSideVersionedContentService, repositoryItemService, linkService, buildMapService));
	}
	
	/*
	 * Singleton..
	 */
	public static BuildSubsetRuleProcessorFactory getInstance(IServerSideSystemDefinitionService systemDefinitionService,
			IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService,
			IRepositoryItemService repositoryItemService, ILinkService linkService,
			IBuildMapService buildMapService) {
		// Only the first call's services are used; arguments passed on later calls are ignored.
		if (instance == null) {
			instance = new BuildSubsetRuleProcessorFactory(systemDefinitionService, scmService,
					serverSideVersionedContentService, repositoryItemService, linkService, buildMapService);
		}
		return instance;
	}
	
	public IBuildSubsetRuleProcessor getRuleProcessor(IBuildSubsetRule rule) {
		for (IBuildSubsetRuleProcessor processor : processors) {
			if (processor.canProcessRule(rule)) {
				return processor;
			}
		}
		
		// Returns null when no processor accepts the rule, so callers must handle null.
		return null;
	}
}
