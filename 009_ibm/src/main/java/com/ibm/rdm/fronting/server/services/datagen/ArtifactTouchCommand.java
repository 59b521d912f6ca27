/*
 * Creates revisions of a list of artifacts by reading each one and writing it back with a changed
 * description. execute splits the URIs into chunks of 100 and passes each chunk to
 * doTouchArtifacts. doTouchArtifacts issues a bulk GET, strips the
 * created/modified/creator/contributor attributes, rewrites the description through
 * updateDescription, then issues a bulk PUT that carries the ETag from the GET. URIs whose GET
 * handling or PUT throws are collected and, on completion, reported as exception properties of one
 * collection resource. Progress goes out through publishRunningStatus, and totalTouchedArtifacts
 * carries the processed count from one chunk call to the next.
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

/**
 * The TouchArtifacts command provides data generation that results in artifact
 * revision changes.<br/><br/>
 * 
 * @see RRSHttpCommandBase
 *
 */
public class ArtifactTouchCommand extends RRSHttpCommandBase {
	
	protected static Log logger = LogFactory.getLog(ArtifactTouchCommand.class);
	private List<String> resourceURIs;
    /**
     * Running count of URIs handed to doTouchArtifacts across all chunks; it feeds the progress
     * percentage.
     */
    private int totalTouchedArtifacts = 0;
	private RestParams restParams;
	/**
	 * Resolved once from the request's project context and used to look up the URIs of well-known
	 * attribute definitions.
	 */
	protected IProjectTypeSystem projectTypes;

	
	public ArtifactTouchCommand(InternalHttpExecutionContext context,
			RestParams restParams, List<String> resourceURIs) {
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
		List<String> chunkURIs = new ArrayList<String>(100);
		int chunkIndex = 0;
		List<String> failedUris = new ArrayList<String>();
	    publishRunningStatus(0, new StringBuilder("Creating revisions for ").append(resourceURIs.size()).append(" artifacts").toString());
		for (String resourceURI : resourceURIs) {
			// The chunk is flushed before the next URI is added, so no chunk exceeds 100 URIs; for
			// example, 250 URIs give chunks of 100 and 100, and the remaining 50 are sent after
			// the loop.
			if (chunkURIs.size()==100) {
				chunkIndex++;
				failedUris.addAll(doTouchArtifacts(chunkURIs, chunkIndex));
				chunkURIs = new ArrayList<String>(100);
			}
			chunkURIs.add(resourceURI);
		}
		// With an empty URI list no bulk call happens, and only the two status messages and an
		// empty failure model are published.
		if(!chunkURIs.isEmpty()){
			failedUris.addAll(doTouchArtifacts(chunkURIs, chunkIndex));
		}
	    
        publishRunningStatus(100, new StringBuilder("Created revisions for ").append(resourceURIs.size()).append(" artifacts").toString());
        
        // Each failed URI becomes an exception property on a single resource typed as a
        // collection, and this model is the completion result.
        Model failedUrisModel = RRMModel.initialiseRRMModel();
        Resource failedUrisResource = failedUrisModel.createResource(RRMRequirements.collectionType.getURI());
        for (String resourceUrl : failedUris){
        	failedUrisResource.addProperty(RRMTaskReport.exception, resourceUrl);
        }
		publishCompletion("All artifact revisions created", "", null, failedUrisModel);
	}

	private List<String> doTouchArtifacts(List<String> chunkURIs, int chunkIndex) {
		// Maps each request to its URI so that bulk responses can be matched back to their
		// artifact through se.getRequest(), whatever order they come back in.
		Map<IServiceRequest, String> getRequests = new HashMap<IServiceRequest, String>();
		List<String> failedUris = new ArrayList<String>();
		// The running total is added before the percentage is computed, so the first chunk already
		// reports progress.
		this.totalTouchedArtifacts += chunkURIs.size();
		// Multiplying before dividing keeps integer precision: 100 of 250 done gives 100*100/250/2
		// = 20. The later 1.1 scalings give 22, 24 and 26. resourceURIs is never empty here,
		// because a chunk is only passed when it holds at least one URI.
		int statusPercent=100*totalTouchedArtifacts/resourceURIs.size()/2;
		logger.debug("doTouchArtifacts progress percent="+statusPercent);
		publishRunningStatus(statusPercent, new StringBuilder("Creating revisions for ").append(chunkURIs.size()).append(" artifacts").toString());
		
		for (String resourceURI : chunkURIs) {
            ArtifactParams params = new ArtifactParams();
            this.restParams.init(params);
	        params.setOauthToken(this.context.getOauthToken());
            params.setURI(resourceURI);
            getRequests.put(IArtifactService.READ.create(params), resourceURI);
		}

		// One bulk call performs every READ in the chunk, and the returned exchanges are then
		// processed one by one.
		List<IServiceExchange> serviceExchange = CoreServices.bulk(this.restParams, new ArrayList(getRequests.keySet()));
		statusPercent=(int)(1.1*statusPercent);
		logger.debug("doTouchArtifacts progress percent="+statusPercent);
    	publishRunningStatus(statusPercent, new StringBuilder ("Creating revisions for ").append(chunkURIs.size()).append(" artifacts").toString());

        int modelSize = 0;
        Map<IServiceRequest, String> putRequests = new HashMap<IServiceRequest, String>(serviceExchange.size());
        for (IServiceExchange se : serviceExchange) {
				// Looked up outside the try so that the catch branch can record which URI failed.
				String resourceUri = getRequests.get(se.getRequest());
        	try {
        		IServiceResponse response = se.getResponse();
        		Model artifactModel = (Model) response.getAdapter(Model.class);
        		Artifact artifact = Artifact.fromModel(artifactModel);

        		removeSystemPropertiesFromArtifact(artifact);
                updateDescription(artifact);

                // The RDF/XML serialisation is only done when debug logging is on, because its
                // size only feeds the debug message after the loop.
                if(logger.isDebugEnabled())
                	modelSize += artifact.toRdfXml().length();
                // Re-reads the model after the attribute edits so the PUT sends the modified
                // content.
                artifactModel = artifact.getModel();
                
                ArtifactParams params = new ArtifactParams();
                this.restParams.init(params);
    	        params.setOauthToken(this.context.getOauthToken());
                params.setURI(resourceUri);
                params.setModel(artifactModel);
                // The ETag from the GET is sent as If-Match, so the update is conditioned on the
                // revision that was read.
                params.setIfMatches(response.getEtag());
                params.setContentType(HttpContentTypes.RdfXml.getMimeType());
                params.setArtifactFormatValidationEnabled(false);
        		putRequests.put(IArtifactService.UPDATE.create(params), resourceUri);
				}catch (Exception e) {
					logger.debug( "Exception during GET", e);
					failedUris.add(resourceUri);
				}
	        }
		logger.debug( "PUT model size, total="+modelSize);
		statusPercent=(int)(1.1*statusPercent);
		logger.debug("doTouchArtifacts progress percent="+statusPercent);

	    publishRunningStatus(statusPercent, new StringBuilder("Creating revisions for ").append(chunkURIs.size()).append(" artifacts").toString());
		serviceExchange = CoreServices.bulk(restParams, new ArrayList(putRequests.keySet()));
        for (IServiceExchange se : serviceExchange) {
        	try {
        		// The response is fetched only so that a failed update surfaces as an exception
        		// and its URI is added to the failures.
        		se.getResponse();
        	}catch (Exception e) {
        		logger.debug( "Exception during PUT", e);
        		failedUris.add(putRequests.get(se.getRequest()));
	        	}
	        }
		statusPercent=(int)(1.1*statusPercent);
		logger.debug("doTouchArtifacts progress percent="+statusPercent);
		publishRunningStatus(statusPercent, new StringBuilder("Created revisions for ").append(chunkURIs.size()).append(" artifacts").toString());
		return failedUris;
	}

	/**
	 * Removes the system properties (created on, modified on, creator, contributor)
	 * from the artifact before it is PUT back.
	 * 
	 * @param artifact
	 * @throws Exception
	 */
    private void removeSystemPropertiesFromArtifact(Artifact artifact) throws Exception {
    	artifact.removeAttribute(this.projectTypes.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.CreatedOn).getURI());
    	artifact.removeAttribute(this.projectTypes.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ModifiedOn).getURI());
    	artifact.removeAttribute(this.projectTypes.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Creator).getURI());
    	artifact.removeAttribute(this.projectTypes.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Contributor).getURI());
    }
    
    /**
     * Sets the description to a revision marker. A missing attribute or value becomes "Revision
     * 0". Text without "Revision " gets "Revision 0" appended. Text containing it is replaced by
     * "Revision " plus the parsed number plus one, and a NumberFormatException leaves the number
     * at 0, which gives "Revision 1".
     */
    private void updateDescription(Artifact artifact) throws Exception {

    	String descAttrDef = this.projectTypes.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description).getURI();
        Attribute descAttr = artifact.getAttributeIfExists( descAttrDef );
    	
        String desc;
        if (descAttr==null || ((desc=descAttr.getAttrValue()) == null)){
            artifact.addAttrVal(descAttrDef, new StringBuilder("Revision ").append(0).toString());
        }
        else{
        	if ( desc.indexOf("Revision ")==-1)
        		descAttr.setAttrValue(new StringBuilder(desc).append("Revision ").append(0).toString());
        	else{
        		Integer revision = 0;
        		try {
					revision = new Integer( desc.indexOf("Revision ")+desc.substring("Revision ".length()));
				} catch (NumberFormatException e) {
					//do nothing, just use 0
				}
        		descAttr.setAttrValue(new StringBuilder("Revision ").append(revision+1).toString());
        	}
        }    	
    }

	@Override
	protected void validate() throws Exception {
		// Requires a Content-Type that starts with the multipart form type or with RDF/XML.
		// Anything else raises a validation error that names the received type and RDF/XML.
		String contentType = getContext().getRequest().getFirstHeader("Content-Type").getValue();
		
        if (contentType == null ||
                (!contentType.startsWith(HttpContentTypes.WWWMultipartForm.getMimeType()) && !contentType.startsWith(HttpContentTypes.RdfXml.getMimeType())))
        	throw DefaultValidatorsService.buildValidationErrorException(new RequirementValidationError(
        			NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePutRequest_1, 
        			new Object[]{contentType, HttpContentTypes.RdfXml.getMimeType()})));
	}
	
	/**
	 * Factory that returns the command as an IRRSServiceCommand.
	 */
	public static IRRSServiceCommand create(InternalHttpExecutionContext context,
			RestParams restParams, List<String> resourceURIs) {
		return new ArtifactTouchCommand(context, restParams, resourceURIs);
	}

    /**
     * Builds a fresh model with one blank resource carrying the phase message as a typed taskPhase
     * literal, and publishes it with Running status and the given percent.
     */
    private void publishRunningStatus(int percent, String phaseMessage) {
        Model statusModel = RRMModel.initialiseRRMModel();  
        Resource rootResource = statusModel.createResource();
        rootResource.addProperty(ProjectTemplateProgress.taskPhase, statusModel.createTypedLiteral(phaseMessage));
        publishStatus(RRSCommandStatus.Running.name(), phaseMessage, percent, getJfsServices(), statusModel);
    }

}
