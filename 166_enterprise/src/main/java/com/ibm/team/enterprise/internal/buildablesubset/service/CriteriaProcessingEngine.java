/*
 * Dispatches buildable-subset criteria to a fixed, ordered chain of processors, and hands each
 * criterion to the first processor that claims it. A single shared instance is built on the first
 * getInstance call, which wires the work item processor and the subset processor from the services
 * passed in. The process methods take IBuildableSubsetCriteria and the process2 methods take
 * IBuildableSubsetCriteria2, and the two paths otherwise match.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.ICriteriaProcessor;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;

public class CriteriaProcessingEngine {
	/**
	 * Order matters: the work item processor is checked before the subset processor, so a
	 * criterion both support goes only to the work item processor.
	 */
	private List<ICriteriaProcessor> processors = new ArrayList<ICriteriaProcessor>();
	private static CriteriaProcessingEngine SINGLETON = null;
	
	private CriteriaProcessingEngine(IWorkItemServer workItemService, ILinkService linkService, 
			IRepositoryItemService repositoryItemService, IScmService scmService, 
			IQueryService queryService, IServerSideSystemDefinitionService systemDefinitionService,
			IServerSideVersionedContentService serverSideVersionedContentService, IInternalBuildableSubsetService internalBuildableSubsetService) {
		ICriteriaProcessor wiProcessor = new WorkItemCriteriaProcessor(workItemService, linkService, repositoryItemService, scmService, queryService, systemDefinitionService, serverSideVersionedContentService);
		processors.add(wiProcessor);
		ICriteriaProcessor subsetProcessor = new SubsetCriteriaProcessor(internalBuildableSubsetService);
		processors.add(subsetProcessor);
	}
	
	/**
	 * The services passed in are used only on the first call; every later call returns the
	 * existing instance and ignores its arguments. The method is synchronized so two first calls
	 * cannot build two instances.
	 */
	public synchronized static CriteriaProcessingEngine getInstance(IWorkItemServer workItemService, ILinkService linkService, 
			IRepositoryItemService repositoryItemService, IScmService scmService, IQueryService queryService, 
			IServerSideSystemDefinitionService systemDefinitionService, IServerSideVersionedContentService serverSideVersionedContentService, IInternalBuildableSubsetService internalBuildableSubsetService) {
		if (SINGLETON == null) {
			SINGLETON = new CriteriaProcessingEngine(workItemService, linkService, repositoryItemService, 
					scmService, queryService, systemDefinitionService, serverSideVersionedContentService, internalBuildableSubsetService);
		}
		return SINGLETON;
	}
	
	/**
	 * Criteria are handled one at a time in list order, and an exception from one stops the rest.
	 * A null list throws NullPointerException.
	 */
	public void process(List<IBuildableSubsetCriteria> criteria) throws TeamRepositoryException {
		for (IBuildableSubsetCriteria nextCriterion : criteria) {
			process(nextCriterion);
		}
	}
	
	/**
	 * The break stops the search at the first processor whose supports returns true. A criterion
	 * that no processor supports is silently ignored.
	 */
	public void process(IBuildableSubsetCriteria criterion) throws TeamRepositoryException {
		for (ICriteriaProcessor processor : processors) {
			if (processor.supports(criterion)) {
				processor.process(criterion);
				break;
			}
		}
	}
	
	public void process2(List<IBuildableSubsetCriteria2> criteria) throws TeamRepositoryException {
		for (IBuildableSubsetCriteria2 nextCriterion : criteria) {
			process2(nextCriterion);
		}
	}
	
	public void process2(IBuildableSubsetCriteria2 criterion) throws TeamRepositoryException {
		for (ICriteriaProcessor processor : processors) {
			if (processor.supports(criterion)) {
				processor.process2(criterion);
				break;
			}
		}
	}
}
