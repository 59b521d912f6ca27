/*
 * Gives each artifact in a list a new revision by rewriting and saving it, and runs as an
 * asynchronous task that reports progress as it goes. execute splits the URIs into chunks and
 * hands each chunk to doTouchArtifacts. That method sends one bulk GET for the chunk, then edits
 * each artifact: it drops four system attributes and bumps a "Revision N" counter in the
 * description. It then sends one bulk PUT for the chunk. URIs whose GET or PUT fails are collected
 * across all chunks and returned in the completion model.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMTaskReport;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.DefaultValidatorsService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.internal.request.RRSCommandStatus;
import com.ibm.rdm.fronting.server.core.internal.request.RRSHttpCommandBase;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.ProjectTemplateProgress;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.RequirementValidationError;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

public class ArtifactTouchCommand extends RRSHttpCommandBase {

	protected static Log logger = LogFactory.getLog(ArtifactTouchCommand.class);

	/**
	 * The full list in request order; its size is the progress denominator and the count shown in
	 * the start and finish messages.
	 */
	private List<String> resourceURIs;
	/**
	 * Running total over all chunks, raised by each chunk's size before that chunk is fetched, so
	 * progress reflects chunks started rather than chunks finished.
	 */
	private int totalTouchedArtifacts = 0;
	private RestParams restParams;
	/**
	 * Resolved once for the request's project context and used to look up the URIs of well-known
	 * attribute definitions.
	 */
	protected IProjectTypeSystem projectTypes;

	/**
	 * Each chunk costs one bulk GET and one bulk PUT of at most this many requests.
	 */
	private static final int ARTIFACT_CHUNK_SIZE = 100;

	public ArtifactTouchCommand(InternalHttpExecutionContext context, RestParams restParams, List<String> resourceURIs) {
		super(context);
		this.restParams = restParams;
		this.resourceURIs = resourceURIs;
		this.projectTypes = Activator.getInstance().getProjectTypeSystem(restParams.getProjectContext());
	}

	
	@Override
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.Datagen;
	}

	@Override
	protected void execute() throws Exception {

		List<String> chunkURIs = new ArrayList<String>(ARTIFACT_CHUNK_SIZE);
		int chunkIndex = 0;
		List<String> failedUris = new ArrayList<String>();

		publishRunningStatus(0, "Creating revisions for " + resourceURIs.size() + " artifacts");
		
		// A full chunk is only sent when another URI arrives, so the loop never sends a partial
		// chunk: 250 URIs send 100 and 100 inside the loop and the last 50 after it, and an empty
		// list sends nothing.
		for (String resourceURI : resourceURIs) {
			if (chunkURIs.size() == ARTIFACT_CHUNK_SIZE) {
				chunkIndex++;
				failedUris.addAll(doTouchArtifacts(chunkURIs, chunkIndex));
				chunkURIs = new ArrayList<String>(ARTIFACT_CHUNK_SIZE);
			}
			chunkURIs.add(resourceURI);
		}
		//Handle any remaining items
		if (!chunkURIs.isEmpty()) {
			failedUris.addAll(doTouchArtifacts(chunkURIs, chunkIndex));
		}
		
		// Set explicitly because the per-chunk percentages stop at roughly two thirds (see
		// doTouchArtifacts).
		publishRunningStatus(100, "Created revisions for " + resourceURIs.size() + " artifacts");
		
		// Build a model containing the failed URIs
		Model failedUrisModel = RRMModel.initialiseRRMModel();
		Resource failedUrisResource = failedUrisModel.createResource(RRMRequirements.collectionType.getURI());
		for (String resourceUrl : failedUris) {
			failedUrisResource.addProperty(RRMTaskReport.exception, resourceUrl);
		}
		//complete task
		publishCompletion("All artifact revisions created", "", null, failedUrisModel);
	}

	private List<String> doTouchArtifacts(List<String> chunkURIs, int chunkIndex ){
		// Bulk results come back as exchanges, so each request object is mapped to its URI to tie
		// a response back to its artifact.
		Map<IServiceRequest, String> getRequests = new HashMap<IServiceRequest, String>();
		List<String> failedUris = new ArrayList<String>();
		totalTouchedArtifacts += chunkURIs.size();
		// Half the share of URIs started so far, e.g. 250 URIs: after the first chunk
		// 100*100/250/2 = 20, after the third 100*250/250/2 = 50.
		int statusPercent = 100 * totalTouchedArtifacts / resourceURIs.size() / 2;
		logger.debug("doTouchArtifacts progress percent=" + statusPercent);
		publishRunningStatus(statusPercent, "Creating revisions for " + chunkURIs.size() + " artifacts");
		for(String resourceURI: chunkURIs) {
			ArtifactParams params = new ArtifactParams();
			this.restParams.init(params);
			params.setOauthToken(context.getOauthToken());
			params.setURI(resourceURI);
			getRequests.put(IArtifactService.READ.create(params), resourceURI);
		}
		List<IServiceExchange> serviceExchange = CoreServices.bulk(
				restParams, new ArrayList<IServiceRequest>(getRequests.keySet()));
	

		// The compound multiply narrows back to int, so 20 becomes 22, then 24 and 26 at the later
		// steps; the last chunk of 250 reaches 50, 55, 60, 66.
		statusPercent *= 1.1;
		logger.debug("doTouchArtifacts progress percent=" + statusPercent);
		publishRunningStatus(statusPercent, "Creating revisions for " + chunkURIs.size() + " artifacts");

		int modelSize = 0;
		Map<IServiceRequest, String> putRequests = new HashMap<IServiceRequest, String>(serviceExchange.size());
		for (IServiceExchange se : serviceExchange) {
			// Looked up before the try so a failed GET can still be reported by URI.
			String resourceUri = getRequests.get(se.getRequest());
			try {
				IServiceResponse response = se.getResponse();
				// A failure of the exchange or the model conversion lands in the catch below.
				Model artifactModel = (Model) response.getAdapter(Model.class);
				Artifact artifact = Artifact.fromModel(artifactModel);
				// need to remove created on, modified on, creator, contributor attributes
                removeSystemPropertiesFromArtifact(artifact);
				//need to update description of attribute
                updateDescription(artifact);

                // The RDF/XML length is only computed for the debug size log, so serialising costs
                // nothing when debug is off.
                if (logger.isDebugEnabled()) {
                	modelSize+=artifact.toRdfXml().length();
				}
				artifactModel = artifact.getModel();

				ArtifactParams params = new ArtifactParams();
				this.restParams.init(params);
				params.setOauthToken(context.getOauthToken());
				params.setURI(resourceUri);
				params.setModel(artifactModel);
				// The PUT carries the etag read by the GET as its If-Match condition.
				params.setIfMatches(response.getEtag());
				params.setContentType(HttpContentTypes.RdfXml.getMimeType());
				params.setArtifactFormatValidationEnabled(false);

				putRequests.put(IArtifactService.UPDATE.create(params), resourceUri);
			} catch (Exception e) {
				logger.debug("Exception during GET", e);
				failedUris.add(resourceUri);
			}
		}
		logger.debug("PUT model size, total=" + modelSize);
		statusPercent *= 1.1;
		logger.debug("doTouchArtifacts progress percent=" + statusPercent);
		publishRunningStatus(statusPercent, "Creating revisions for " + chunkURIs.size() + " artifacts");
		// Contains only artifacts whose GET and edit succeeded.
		serviceExchange = CoreServices.bulk(restParams, new ArrayList<IServiceRequest>(putRequests.keySet()));

		for (IServiceExchange se : serviceExchange) {
			try {
				// Called only so that a failed PUT surfaces as an exception here.
				se.getResponse();
			} catch (Exception e) {
				logger.debug("Exception during PUT", e);
				failedUris.add(putRequests.get(se.getRequest()));
			}
		}
		statusPercent *= 1.1;
		logger.debug("doTouchArtifacts progress percent=" + statusPercent);
		publishRunningStatus(statusPercent, "Created revisions for " + chunkURIs.size() + " artifacts");
		return failedUris;
	}

	/**
	 * The attribute URIs come from the project type system, so they follow the project context of
	 * the request.
	 */
	private void removeSystemPropertiesFromArtifact(Artifact artifact) throws Exception{
		artifact.removeAttribute(this.projectTypes.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.CreatedOn).getURI());
		artifact.removeAttribute(this.projectTypes.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.ModifiedOn).getURI());
		artifact.removeAttribute(this.projectTypes.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Creator).getURI());
		artifact.removeAttribute(this.projectTypes.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Contributor).getURI());
	}
	
	/**
	 * Examples: a description "Login" with no "Revision " becomes "LoginRevision 0";
	 * "LoginRevision 3" parses 3 and becomes "Revision 4", dropping the text before it; a missing
	 * attribute or null value adds "Revision 0".
	 */
	private void updateDescription(Artifact artifact) throws Exception {
		String descAttrDef = 
			this.projectTypes.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description).getURI();
		Attribute descAttr = artifact.getAttributeIfExists(descAttrDef);
		String desc;
		if (descAttr!=null && (desc=descAttr.getAttrValue())!=null) {
			if (desc.indexOf("Revision ")==-1) {
				descAttr.setAttrValue(desc + "Revision " + 0);
			} else {
				Integer revision = 0;
				try {
					// Everything after the first "Revision " must be a whole number. For "Revision
					// 3 draft" parsing fails, revision stays 0 and the result is "Revision 1".
					revision = new Integer(desc.substring(desc.indexOf("Revision ") + "Revision ".length()));
				} catch (NumberFormatException e) {
				}
				descAttr.setAttrValue("Revision " + (++revision));
				
			}			
		} else {
			artifact.addAttrVal(descAttrDef, "Revision 0");
		}
		
	}
	
	/**
	 * Accepts a Content-Type that starts with the multipart form type or the RDF/XML type;
	 * anything else, or a null value, raises a validation error naming the given type and RDF/XML.
	 */
	@Override
	protected void validate() throws Exception {
		String contentType =getContext().getRequest().getFirstHeader( "Content-Type" ).getValue();
		if (contentType == null || (!contentType.startsWith(HttpContentTypes.WWWMultipartForm.getMimeType()) &&
				!contentType.startsWith(HttpContentTypes.RdfXml.getMimeType())))
		{
			throw DefaultValidatorsService
					.buildValidationErrorException(new RequirementValidationError(
							NLS
									.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ProjectTemplatePutRequest_1, new Object[] { contentType, HttpContentTypes.RdfXml.getMimeType() })));
		}

	}

	public static IRRSServiceCommand create(
		InternalHttpExecutionContext context, RestParams restParams, List<String> resourceURIs)
	{
		return new ArtifactTouchCommand(context, restParams, resourceURIs);
	}

	/**
	 * Each update builds a fresh model with one blank resource holding the phase text, and
	 * publishes it with the Running status and the given percent.
	 */
	private void publishRunningStatus(int percent, String phaseMessage) {
		Model statusModel = RRMModel.initialiseRRMModel();
		Resource rootResource = statusModel.createResource();
		rootResource.addProperty(ProjectTemplateProgress.taskPhase, statusModel.createTypedLiteral(phaseMessage));
		publishStatus(RRSCommandStatus.Running.name(),
			phaseMessage, percent, getJfsServices(), statusModel);
	}

}
