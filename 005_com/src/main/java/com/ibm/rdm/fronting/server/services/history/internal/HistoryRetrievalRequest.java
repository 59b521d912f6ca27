/*
 * Serves a history GET request: it builds HistoryParams from the REST parameters, runs a storage
 * CHECK on the base URI, and may redirect an RDF concept to its bound artifact before branching. A
 * diff request goes to the VVC retrieval's two-version diff. Otherwise an audit history is
 * produced: after waiting for pending feed additions, it writes either a JSON summary or an RDF
 * model, to which a ChangeLogLoader adds detail unless minimal detail was requested. The
 * bound-artifact step keeps the concept URI and its model on params as internal parameters for
 * later steps.
 */
package com.ibm.rdm.fronting.server.services.history.internal;

import com.google.common.util.concurrent.Uninterruptibles;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.history.ChangeLogFeedHandler;
import com.ibm.rdm.fronting.server.services.history.internal.loader.ChangeLogLoader;
import com.ibm.rdm.fronting.server.services.history.internal.loader.IChangeLogLoader;
import com.ibm.rdm.fronting.server.services.history.internal.loader.ILoaderContext;
import com.ibm.rdm.fronting.server.services.history.internal.loader.LoaderContext;
import com.ibm.rdm.fronting.server.services.history.internal.loader.LoaderUtil;
import com.ibm.rdm.fronting.server.util.HttpClientUtil;
import com.ibm.team.json.JSONObject;

import java.util.concurrent.Future;

public class HistoryRetrievalRequest extends AbstractHistoryGetRequest
{
	
	protected HistoryRetrievalRequest(InternalHttpExecutionContext context) {
		super(context);
	}

	@Override
	protected void execute() throws Exception {
		
		HistoryParams params = new HistoryParams(context.getRestParams());
		
		// Check the current user is authorized to see this change log
		checkIfUserIsAuthorized(params.getBaseUri());
		
		logger.debug("History retrieval request detail level: " +  params.getDetails() + ", for URI: " +  params.getConceptUri() );
		
		// retrieve artifact/concept uri
		handleBoundArtifact(params);
		
		
		// The branch must come after handleBoundArtifact, because that step can replace the
		// artifact URI both paths read.
		if (params.isDiffTwoVersionsRequest())
		{
			diffTwoVersions(params);
		}
		else
		{
			generateAuditHistoryLog(params);
		}
		
	}

	
	
	/**
	 * Stops when a previous version URI is present. Otherwise it retrieves the base URI and, for
	 * RDF/XML content only, looks for a boundArtifact property. Any other content type, or no such
	 * property, leaves params unchanged.
	 */
	private void handleBoundArtifact(HistoryParams params) {
		String conceptUri = params.getBaseUri();
		if(params.getPreviousVersionUri() != null) return;

		StorageParams retrieveConceptParams = (StorageParams) params.init(new StorageParams());
		retrieveConceptParams.setURI(conceptUri);
		IServiceRequest retrieveConceptRequest = IStorageService.RETRIEVE.create(retrieveConceptParams);
		IServiceResponse retrieveResponse = retrieveConceptRequest.execute();
		// only rdf concept could have bound artifact
		if(!(HttpContentTypes.RdfXml.equals(retrieveResponse.getContentType())))
			return;
		Model model = (Model)retrieveResponse.getAdapter(Model.class);
		Resource resource = model.getResource(conceptUri);
		Statement boundArtifactStmt = resource.getProperty(RRMModules.boundArtifact);
		String boundArtifactConceptUri = null;
		if(boundArtifactStmt != null)
		{
			boundArtifactConceptUri = boundArtifactStmt.getResource().getURI();
		}
		// For example, a concept whose boundArtifact points at another resource makes that
		// resource the artifact URI. The original concept URI and its parsed model stay reachable
		// under the binding.* parameters.
		if(boundArtifactConceptUri != null)
		{
			// rewrite the base uri, from concept to artifact
			params.setArtifactUri(boundArtifactConceptUri);
			params.internalSetParameter("binding.concept", conceptUri);
			params.internalSetParameter("binding.model", model);
		}
	}

	private void diffTwoVersions(HistoryParams params) throws Exception 
	{
		new ChangeLogRetrievalFromVVC(context).diffTwoVersions(params);
	}
	
	
	/**
	 * Any exception while checking for pending feed additions is only logged, so a failed check
	 * never blocks the history response.
	 */
	private void generateAuditHistoryLog(HistoryParams params) 
			throws Exception 
	{
		
		// wait until pending additions to the change log feed are done
		try
		{
			ChangeLogFeedHandler feedHandler = Activator.getInstance().getService(ChangeLogFeedHandler.class);
			Future<RDMStatus> addingToFeedInProgress = feedHandler.getAddingToFeedInProgress(params.getBaseUri());
			// getUninterruptibly keeps waiting even if the thread is interrupted, so the change
			// logs read next include the pending additions.
			if(addingToFeedInProgress != null)
				Uninterruptibles.getUninterruptibly(addingToFeedInProgress);
		}
		catch(Exception e)
		{
			logger.debug("Exception occured while checking the status of pending tasks, just ignore", e);
		}

		// fetch the change log detailed document(simple/full/minimal)
		ILoaderContext loaderContext = LoaderContext.create(context);
		IChangeLogLoader loader = new ChangeLogLoader(loaderContext);

		if (params.isDetailsSummary()) {
			JSONObject summary = new ChangeLogRetrievalFromVVC(context).fetchSummary(params, loader);
			HttpClientUtil.setStringResponse(getContext().getResponse(), summary.toString());
		}
		else
		{
			Model model = new ChangeLogRetrievalFromVVC(context).fetch(params, loader);
			
			// Minimal detail writes only the base model. Other levels load full details, first
			// filling in the project context from params when the context has none.
			if (!params.isDetailsMinimal()) {
				String projectContext = context.getProjectContext();
				if(projectContext == null)
					context.setProjectContext(params.getProjectContext());
				
				loader.loadDetailedChangeLogInfo(params, model);
			}
			
			LoaderUtil.writeModelToResponse(getContext(), model);
		}
	}
	@Override
	protected void validate() throws Exception {
		super.validate();
	}

	
	/**
	 * The OAuth storage params make the CHECK run for the calling user. The response is never
	 * read, and a null base URI skips the check.
	 */
	private void checkIfUserIsAuthorized(String baseUri) throws Exception, RRSException {
		// do the basic check against VVC service to ensure this user is allowed to see this change log, its owning resource and so on
		if (baseUri != null)
		{
			IStorageService.CHECK.create(getContext().getOauthStorageParams().setURI(baseUri)).execute();
		}
	}

	/**
	 * Factory used by the command dispatch to obtain a request bound to the given execution
	 * context.
	 */
	public static IRRSServiceCommand create(InternalHttpExecutionContext context)
	{
		return new HistoryRetrievalRequest(context);
	}
}
