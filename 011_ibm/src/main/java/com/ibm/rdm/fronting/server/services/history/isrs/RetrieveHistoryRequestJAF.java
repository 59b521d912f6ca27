/*
 * Serves a history request for one artifact, driven entirely by the HistoryParams held in the
 * inherited params field. executeServiceRequest goes through these steps in order: it returns
 * cached contents when a request id is present, checks access on the base URI, hands off to a task
 * tracker when a task is requested, and may redirect to a bound artifact. It then builds either a
 * two-version diff or an audit log, and optionally converts the RDF to JSON. The audit-log path
 * first waits for any pending feed update on the base URI. It then produces either a JSON summary
 * or a full RDF model, sharing one LoaderContext with the loader and reading context,
 * historyRetrievalTask and summary from the base class.
 */
package com.ibm.rdm.fronting.server.services.history.isrs;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.Uninterruptibles;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.BadRequestException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.history.ChangeLogFeedHandler;
import com.ibm.rdm.fronting.server.services.history.internal.ChangeLogRetrievalFromVVC;
import com.ibm.rdm.fronting.server.services.history.internal.HistoryParams;
import com.ibm.rdm.fronting.server.services.history.internal.loader.ChangeLogLoader;
import com.ibm.rdm.fronting.server.services.history.internal.loader.IChangeLogLoader;
import com.ibm.rdm.fronting.server.services.history.internal.loader.LoaderContext;
import com.ibm.rdm.fronting.server.services.history.internal.loader.LoaderUtil;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;

public class RetrieveHistoryRequestJAF extends RetrieveHistoryRequestBase {

	private static final long serialVersionUID = 1L;

	public RetrieveHistoryRequestJAF(HistoryParams params) {
		super(params);
	}

	@Override
	public IServiceResponse executeServiceRequest() {
		IServiceResponse response = null;
		try {
			if (logger.isDebugEnabled()) {
				String artifactUri = null;
				// The artifact URI is only used in the debug message, so a BadRequestException
				// from getArtifactUri is swallowed and the message shows null instead of failing
				// the request.
				try {
					artifactUri = ((HistoryParams)params).getArtifactUri() == null ? null : ((HistoryParams)params).getArtifactUri().toString();
				}catch (BadRequestException e){ }
				
				logger.debug("History retrieval request detail level: " + ((HistoryParams)params).getDetails() + //$NON-NLS-1$
								", for artifactUri: " + artifactUri + //$NON-NLS-1$
								", useTask = " + ((HistoryParams)params).isUseTask()); //$NON-NLS-1$
			}
			
			// This test comes before the authorization check below, so a request carrying a
			// request id returns without the storage access check.
			String requestId = ((HistoryParams)params).getRequestId();
			if (requestId != null) {
				//if a requestId is present, we just need to return the current contents of the request
				return getCachedContents(requestId);
			}
			
			checkIfUserIsAuthorized(((HistoryParams)params).getBaseUri());
			
			// A task request is handed off after authorization but before the bound-artifact
			// lookup, so none of the retrieval steps below run inline for it.
			if(((HistoryParams)params).isUseTask()){
				return createTaskTracker();			
			}
			
			// This must run before the diff or audit log, because it may replace the artifact URI
			// with that of a bound artifact.
			handleBoundArtifact(((HistoryParams)params));
			
			if(((HistoryParams)params).isDiffTwoVersionsRequest()){
				response = diffTwoVersions(((HistoryParams)params));
			}else{
				response = generateAuditHistoryLog(((HistoryParams)params));
			}
			// The JSON conversion is applied to whichever response was built, diff or audit log.
			if(((HistoryParams)params).isConvertResponseToJson()){
				response = convertRdfToJson(response);
			}
			
			return response;
		} catch (Exception ex) {			
			// Throwables.propagate rethrows runtime exceptions and errors unchanged and wraps
			// checked exceptions in a RuntimeException, since this method declares no checked
			// exceptions.
			throw Throwables.propagate(ex);
		}
	}
	
	/**
	 * Perform a dummy checkAccess request against the artifactUri. If an up
	 * chain request or an error is returned, it is throw upwards via an
	 * exception. Otherwise this request will succeed.
	 * 
	 * @param baseUri
	 * @throws Exception
	 * @throws RRSException
	 */
	@Override
	protected void checkIfUserIsAuthorized(String baseUri) throws Exception, RRSException {
		// With a null baseUri no storage check is made at all.
		if(baseUri != null){
			// Fresh StorageParams are prepared from the history params, then pointed at the base
			// URI with the last revision requested.
			StorageParams storageParams = ((StorageParams) ((HistoryParams)params).init(new StorageParams()));
			storageParams.setURI(baseUri);
			storageParams.setFetchLastRevision(true);	
			IStorageService.CHECK.create(storageParams).execute();
		}
	}
	
	/**
	 * Looks up the artifact that is bound to this resource and, if there is one,
	 * makes it the artifact whose history is retrieved
	 * @param params
	 */
	private void handleBoundArtifact(HistoryParams params) {
		//check if the artifact is bound
		String conceptUri = params.getBaseUri();
		
		// When a previous version URI is given, the binding lookup is skipped and the artifact URI
		// stays as requested.
		if(params.getPreviousVersionUri() != null){
			return;
		}
		
		String links = RRCConstants.Service.Links.getFrontingUrl();
		String comments = RRCConstants.Service.Comments.getFrontingUrl();
		String bookmarks = RRCConstants.Service.Bookmarks.getFrontingUrl();
		// URIs under the links, comments or bookmarks service URLs are never retrieved here, which
		// saves a storage round trip for them.
		if(conceptUri.startsWith(links)||conceptUri.startsWith(comments)||conceptUri.startsWith(bookmarks)){
			return;
		}
		
		
		//fetch the original resource:
		StorageParams retrieveConceptParams = ((StorageParams)params.init(new StorageParams()));
		
		retrieveConceptParams.setURI(conceptUri);
		
		IServiceRequest retrieveConceptRequest = IStorageService.RETRIEVE.create(retrieveConceptParams);
		IServiceResponse retrieveResponse = retrieveConceptRequest.execute();
		
		//only process bindings if it's an rdfxml representation
		if(!HttpContentTypes.RdfXml.getMimeType().equals(retrieveResponse.getContentType())){
			return;
		}
		
		// The RDF/XML response is read as a Jena model, and the boundArtifact property is looked
		// up on the concept's own resource; if the property is absent, boundArtifactConceptUri
		// stays null and nothing changes.
		Model model = (Model) retrieveResponse.getAdapter(Model.class);
		Resource resource = model.getResource(conceptUri);
		Statement boundArtifactStmt = resource.getProperty(RRMModules.boundArtifact);
		String boundArtifactConceptUri = null;
		if(boundArtifactStmt != null){
			boundArtifactConceptUri  = boundArtifactStmt.getResource().getURI();
		}
		
		if(boundArtifactConceptUri != null){
			//we need to set the concept uri to be the bound artifact, and
			//set the boundConcept to be the resource Uri
			params.setArtifactUri(boundArtifactConceptUri);
			// Besides redirecting the artifact URI, the original concept URI and its
			// already-parsed model are kept as internal parameters under the keys binding.concept
			// and binding.model.
			params.internalSetParameter("binding.concept", conceptUri);
			params.internalSetParameter("binding.model", model);
			return;	
		}
		
		return;
	}

	private IServiceResponse diffTwoVersions(HistoryParams params) throws Exception{
		// The two-version diff is computed as a Jena model and serialized into a service response
		// by LoaderUtil.
		ChangeLogRetrievalFromVVC retrieval = new ChangeLogRetrievalFromVVC(context);		
		Model model = retrieval.diffTwoVersions(params);
		IServiceResponse response = LoaderUtil.writeModelToIServiceResponse(context, model);
		return response;
	}

	private IServiceResponse generateAuditHistoryLog(HistoryParams params) throws Exception {
		RMRestResponse response = null;
		try {
			// Any exception in this block, including one raised by the awaited future, is logged
			// at debug level and ignored, so the history is still built even if the pending feed
			// update failed.
			ChangeLogFeedHandler feedHandler = (ChangeLogFeedHandler) ServiceManager.getService(this,
					ChangeLogFeedHandler.class);
			Future<RDMStatus> addingToFeedInProgress = feedHandler
					.getAddingToFeedInProgress(params.getBaseUri());
			if (addingToFeedInProgress != null) {
				// wait for the pending feed update to complete; on an
				// exception, log it and move on
				Uninterruptibles
						.getUninterruptibly(addingToFeedInProgress);
			}
		} catch (Exception e) {
			logger.debug("Exception occured while checking the status of pending tasks, just ignore",e); //$NON-NLS-1$
		}

		// A single LoaderContext is shared by the loader and generateFull, which reads its
		// moduleTitle after the fetch.
		LoaderContext loaderContext = (LoaderContext) LoaderContext.create(context);
		
		IChangeLogLoader loader = new ChangeLogLoader(loaderContext);
		if (params.isDetailsSummary()) {
			response = generateSummary(params, loader);
		}else {
			response = generateFull(params, loaderContext, loader);
		}

		return response;
	}

	private RMRestResponse generateFull(HistoryParams params,
			LoaderContext loaderContext, IChangeLogLoader loader)
			throws Exception, UnsupportedEncodingException {
		// The base change-log model is fetched first; the detailed-info and display-name steps
		// below enrich this same model in place.
		Model model = new ChangeLogRetrievalFromVVC(context).fetch(params, loader);

		// Minimal detail skips the detailed change-log loading entirely.
		if(!params.isDetailsMinimal()){
			String projectContext = context.getProjectContext();
			// The project context is copied from the params only when the context has none, so an
			// existing value wins.
			if(projectContext == null) {
				context.setProjectContext(params.getProjectContext());
			}
			loader.loadDetailedChangeLogInfo(params, model);
		}
		// Display names are loaded with the module title only when the loader context carries one.
		if(loaderContext.moduleTitle != null) {
			loader.loadDisplayNamesWithModuleTitle(model);
		}
		RMRestResponse response = (RMRestResponse)LoaderUtil.writeModelToIServiceResponse(context, model);
		return response;
	}

	private RMRestResponse generateSummary(HistoryParams params, IChangeLogLoader loader)
			throws Exception {
		RMRestResponse response=null;
		JSONObject summary = new ChangeLogRetrievalFromVVC(context).fetchSummary(params, loader);
		// When a history retrieval task exists, the summary is stored on the instance and this
		// method returns null; otherwise the JSON is streamed as UTF-8 bytes under a text/html
		// content type.
		if(historyRetrievalTask != null){
		    this.summary = summary;
		}else{
			response = new RMRestResponse();
			ByteArrayInputStream stream = new ByteArrayInputStream(summary.toString().getBytes(StandardCharsets.UTF_8));
			response.setContentType("text/html; charset=UTF-8"); //$NON-NLS-1$
		    response.setStream(stream);
		}
		return response;
	}
}
