/*
 * Loads buildable subsets from JFS storage through a JfsBuildableSubsetClient and, when asked,
 * runs their dynamic criteria through a CriteriaProcessingEngine. There are two parallel paths.
 * The IBuildableSubset path lets the client parse the stored content. The IBuildableSubset2 path
 * fetches the raw content, parses it here with BuildableSubset2Parser and then associates files
 * with criteria. Each get call builds a fresh client through makeJfsClient and makeDefaultClient,
 * so no client state is kept between calls.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubset2Parser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.service.IWorkItemServer;

import org.eclipse.osgi.util.NLS;

public class InternalBuildableSubsetService extends AbstractService implements IInternalBuildableSubsetService {

	@Override
	public IBuildableSubset getBuildableSubset(String buildableSubsetSlug, boolean evaluateDynamicCriteria) throws TeamRepositoryException {
		try {
			// A new client is made per call; subclasses can override makeJfsClient to supply a
			// different client.
			JfsBuildableSubsetClient client = makeJfsClient();
			// retrieveBuildableSubset returns null for a null slug or missing content, and
			// evaluateBuildableSubset accepts null, so a missing subset comes back as null rather
			// than an error.
			IBuildableSubset buildableSubset = client.retrieveBuildableSubset(buildableSubsetSlug);
			
			if (evaluateDynamicCriteria) {
				evaluateBuildableSubset(buildableSubset);
			}
			return buildableSubset;
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_RETRIEVE, e.getMessage()), e);
		}
	}
	
	@Override
	public IBuildableSubset evaluateBuildableSubset(IBuildableSubset buildableSubset) throws TeamRepositoryException {
		
		if (buildableSubset != null) {
			// The engine is created lazily on the first dynamic criterion, so a subset with only
			// static criteria never looks up the services; one engine then serves the remaining
			// criteria.
			CriteriaProcessingEngine engine = null;
			for (IBuildableSubsetCriteria criterion: buildableSubset.getCriteria()) {
				if (criterion.isDynamic()) {
					if (engine == null) {
						// This service itself is passed as the last argument, whereas
						// evaluateBuildableSubset2 looks up IInternalBuildableSubsetService
						// through getService.
						engine = CriteriaProcessingEngine.getInstance(
								(IWorkItemServer) getService(IWorkItemServer.class),
								(ILinkService) getService(ILinkService.class),
								(IRepositoryItemService) getService(IRepositoryItemService.class),
								(IScmService) getService(IScmService.class),
								(IQueryService) getService(IQueryService.class),
								(IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class),
								(IServerSideVersionedContentService) getService(IServerSideVersionedContentService.class),
								this
						);
					}
					// Criteria are processed in place, so the subset object returned is the same
					// one that was passed in.
					engine.process(criterion);
				}
			}
		}

		return buildableSubset;
	}
	
	@Override
	public IBuildableSubset2 getBuildableSubset2(String buildableSubsetSlug, boolean evaluateDynamicCriteria) throws TeamRepositoryException {
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			String content = client.retrieveBuildableSubsetContent(buildableSubsetSlug);
			// Null or empty content returns null before parsing, so the parser never sees an empty
			// document and evaluation and file association are skipped.
			if (content == null || content.isEmpty())
				return null;
			IBuildableSubset2 subset = (IBuildableSubset2) new BuildableSubset2Parser().parse(content);
			if (evaluateDynamicCriteria) {
				evaluateBuildableSubset2(subset);
			}
			// This runs after any dynamic evaluation and regardless of the flag, so it sees the
			// criteria as evaluation left them.
			BuildableSubsetUtil.associateFilesWithCriteria(subset);
			return subset;
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_RETRIEVE, e.getMessage()), e);
		}
	}
	
	@Override
	public IBuildableSubset2 evaluateBuildableSubset2(IBuildableSubset2 buildableSubset) throws TeamRepositoryException {
		
		if (buildableSubset != null) {
			CriteriaProcessingEngine engine = null;
			for (IBuildableSubsetCriteria2 criterion: buildableSubset.getCriteria()) {
				if (criterion.isDynamic()) {
					if (engine == null) {
						engine = CriteriaProcessingEngine.getInstance(
								(IWorkItemServer) getService(IWorkItemServer.class),
								(ILinkService) getService(ILinkService.class),
								(IRepositoryItemService) getService(IRepositoryItemService.class),
								(IScmService) getService(IScmService.class),
								(IQueryService) getService(IQueryService.class),
								(IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class),
								(IServerSideVersionedContentService) getService(IServerSideVersionedContentService.class),
								(IInternalBuildableSubsetService) getService(IInternalBuildableSubsetService.class)
						);
					}
					// process2 is the IBuildableSubsetCriteria2 counterpart of process and is
					// likewise applied only to dynamic criteria.
					engine.process2(criterion);
				}
			}
		}

		return buildableSubset;
	}

	protected JfsBuildableSubsetClient makeJfsClient() throws Exception {
		// The public repository URL becomes the client's repository location; the client
		// constructor appends a trailing slash when one is missing.
		return new JfsBuildableSubsetClient(getPublicRepositoryURL(), makeDefaultClient());
	}

	protected JfsClientUtil makeDefaultClient() {
		// The indexing rules are read with getResourceAsStream through BuildableSubsetService's
		// class, using an absolute classpath path that starts with "/"; the other arguments are
		// passed through as given.
		return JfsClientUtil.makeDefaultClient(this, "com.ibm.teamz.buildablesubset", false,  1, //$NON-NLS-1$
				BuildableSubsetService.class.getResourceAsStream(
						"/com/ibm/team/enterprise/internal/buildablesubset/service/indexing_rules.rdf")); //$NON-NLS-1$
	}

}
