/*
 * Reads a batch of artifacts, changes each one's description and strips its identifier, creator,
 * creation, modification and contributor attributes, then sends the edited models back as artifact
 * updates and counts the updates that yielded a URL. The constructor fixes project, component and
 * configuration in a DatagenParams and resolves the project type system, which updateArtifact
 * needs for attribute URLs. call runs the reads in bulk and turns each successful read into an
 * update request through updateArtifact. It sends plain artifacts as one bulk update and runs
 * binding or bound-artifact updates one at a time. The result is status 4 if the bulk read throws,
 * otherwise 0; failures of single items are only logged.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concurrent class for /datagen service that updates resources 
 * created to be committed to vvc.
 *
 */
public class UpdateArtifacts implements Callable {

	/**
	 * Project, component and configuration used by both bulk calls in call and passed to
	 * params.init for every update request built in updateArtifact.
	 */
	private DatagenParams params;

	/**
	 * The caller's read requests are copied into this list with addAll, so adding to or clearing
	 * the caller's list afterwards does not change what call reads.
	 */
	private List<IServiceRequest> readRequestList = Lists.newArrayList();
	/**
	 * isBinding and isBoundArtifact pick the log wording and switch updates from one bulk call to
	 * one execute per request; isBinding is tested first, so if both are true the binding wording
	 * is used.
	 */
	boolean isBinding = false;
	boolean isBoundArtifact = false;
	IProjectTypeSystemProvider typeSystemProvider;
	IProjectTypeSystem typeSystem;
	private Log logger = LogFactory.getLog(UpdateArtifacts.class);	

	public UpdateArtifacts(ComponentInfo compInfo, List<IServiceRequest> artifactReads, boolean isBinding, boolean isBoundArtifact){
		params = new DatagenParams();
		params.setProjectContext(compInfo.projectUrl).setComponent(compInfo.componentUrl).setConfigurationUri(compInfo.currentConfig);
		readRequestList.addAll(artifactReads);
		this.isBinding = isBinding;
		this.isBoundArtifact = isBoundArtifact;

		typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		// Resolved once, after the component and configuration are set on params, because the
		// lookup takes them as arguments; updateArtifact reads attribute URLs from it for every
		// artifact.
		typeSystem = typeSystemProvider.getProjectTypesystem(params.getComponent(), params.getConfigurationUri());
	}

	@Override
	public RDMStatus call() throws Exception {
	
		if(isBinding)logger.info("Starting updates on bindings");
		else if(isBoundArtifact)logger.info("Starting update on bound artifacts");
		else logger.info("Starting update on artifacts");
		long timer = System.currentTimeMillis();
		// Counts updates that ended with a usable URL; in the one-by-one path the increment also
		// runs after the catch block, so a request whose execute threw is counted too.
		int counter = 0;
		List<IServiceExchange> exchangeList = Lists.newArrayList();
		
		try {
			// Only a throw from the bulk call itself ends the task with status 4; errors for
			// single reads come back inside their exchanges and are handled in the loop below.
			exchangeList = CoreServices.bulk(params, readRequestList);
		} catch (Exception e) {
			logger.warn("Failed to execute read requests: "+e);
		    RDMStatus status = new RDMStatus(4, "Error", "Read requests failed during update.");
		    return status;
		}
		
		List<IServiceRequest> updateRequests = Lists.newArrayList();

		for(IServiceExchange thisExchange : exchangeList){

			// A failed read is logged and yields no update request, so the update list can be
			// shorter than the read list.
			if(thisExchange.getError()!=null){
				logger.warn(thisExchange.getError());
				continue;
			}

			IServiceResponse reqResponse = thisExchange.getResponse();
			IServiceRequest request = thisExchange.getRequest();
			String conceptUrl = null;

			// The concept URI comes from the original read's parameters; when the request is
			// missing or has none, the response's server path is used instead.
			if(request!=null){
				ArtifactParams params = (ArtifactParams) request.getParameters().as(ArtifactParams.class);
				conceptUrl = params.getConceptUri();
			}
			if(Strings.isNullOrEmpty(conceptUrl))conceptUrl = reqResponse.getServerPathURI();

			// The unedited read model goes to updateArtifact, which edits an Artifact built from
			// it and also attaches this model as the previous model.
			Model artifactModel = reqResponse.getAdapter(Model.class);
			ArtifactParams artyparams = updateArtifact(artifactModel, conceptUrl);
			updateRequests.add(IArtifactService.UPDATE.create(artyparams));
		}
			
		// With no successful reads nothing is sent, and the task still returns status 0 with a
		// count of 0.
		if(updateRequests.size()>0){
			if(!isBinding && !isBoundArtifact) {
				Collection<IServiceExchange> updateResponses = CoreServices.bulk(params, updateRequests);

				for(IServiceExchange updateRes : updateResponses){
					IServiceRequest updateRequest = updateRes.getRequest();
					ServiceParams serviceParams = updateRequest.getParameters();
					ArtifactParams artyparams = (ArtifactParams) serviceParams.as(ArtifactParams.class);

					if(updateRes.getError()!=null){
						logger.warn("Failed to update "+artyparams.getConceptUri());
					}

					IServiceResponse tempRes = updateRes.getResponse();
					// URL order: server path of the update response, else the request's concept
					// URI, else its plain URI; e.g. an empty server path with a concept URI set
					// yields the concept URI.
					String updatedUrl = tempRes.getServerPathURI();
					if(Strings.isNullOrEmpty(updatedUrl)){
						updatedUrl = artyparams.getConceptUri();
						if(Strings.isNullOrEmpty(updatedUrl))updatedUrl = artyparams.getURI();
					}

					// An update is counted only when one of the three sources gave a non-empty
					// URL.
					if(Strings.isNullOrEmpty(updatedUrl)){
						logger.warn("Update error. Udpate url is empty. Cannot commit mapping.");
						continue;
					}
					counter++;
				}
			}else{
				for(IServiceRequest request : updateRequests){
					String updatedUrl = "";
					ServiceParams serviceParams = request.getParameters();
					ArtifactParams artyparams = (ArtifactParams) serviceParams.as(ArtifactParams.class);
					
					// updatedUrl was set to an empty string just above, so this branch always
					// runs; it gives the catch block a concept or plain URI to name in its log.
					if(Strings.isNullOrEmpty(updatedUrl)){
						updatedUrl = artyparams.getConceptUri();
						if(Strings.isNullOrEmpty(updatedUrl))updatedUrl = artyparams.getURI();
					}
					
					try{
						IServiceResponse tempRes = request.execute();
						// On success the server path replaces the fallback URL, and an empty
						// server path skips the increment.
						updatedUrl = tempRes.getServerPathURI();
						if(Strings.isNullOrEmpty(updatedUrl)){
							logger.warn("Update error. Udpate url is empty. Cannot commit mapping.");
							continue;
						}
					} catch (Exception e) {
						if(isBinding)logger.warn("Failed to update binding " + updatedUrl);
						else logger.warn("Failed to update bound artifact " + updatedUrl);
					}
					counter++;
				}	
			}
			
		}

		if(isBinding)logger.info("Resource versioning took "+(System.currentTimeMillis()-timer)+" ms for "+counter+" bindings.");
		else if(isBoundArtifact)logger.info("Resource versioning took "+(System.currentTimeMillis()-timer)+" ms for "+counter+" bound artifacts.");
		else logger.info("Resource versioning took "+(System.currentTimeMillis()-timer)+" ms for "+counter+" resources.");
		// Status 0 is returned whenever the bulk read did not throw, however many single updates
		// failed.
		RDMStatus status = new RDMStatus(0, "OK", "Requests Complete");
	    return status;
	}

	/**
	 * Creates a request to update this artifact to vvc
	 * @param model
	 * @param conceptUrl
	 * @return
	 */
	private ArtifactParams updateArtifact(Model model, String conceptUrl) {

		// The five attribute URLs come from the project type system, so they match the component
		// and configuration set in the constructor.
		List<String> attributesToRemove = Lists.newArrayList();
		String descriptionResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description).getUrl();
		String idResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier).getUrl();
		String creatorResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Creator).getUrl();
		String createdResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.CreatedOn).getUrl();
		String modifiedResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ModifiedOn).getUrl();
		String contributorResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Contributor).getUrl();
		attributesToRemove.add(idResource);
		attributesToRemove.add(creatorResource);
		attributesToRemove.add(createdResource);
		attributesToRemove.add(modifiedResource);
		attributesToRemove.add(contributorResource);

		Attribute newAttribute = new Attribute(descriptionResource, "description edit");
		// The request starts from params.init on the task's DatagenParams and is then marked
		// RDF/XML, skips the permissions check, and uses conceptUrl as both concept URI and URI.
		ArtifactParams artyparams = (ArtifactParams) params.init(new ArtifactParams());
		artyparams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		artyparams.setSkipPermissionsCheck(true);
		artyparams.setConceptUri(conceptUrl);
		artyparams.setURI(conceptUrl);
		
		Artifact arty = Artifact.fromModel(model);
		Attribute existingDescription = arty.getAttributeIfExists(descriptionResource);
		// Used only for the debug log: the artifact's id, else the identifier attribute's value,
		// else the concept URL.
		String tempId = arty.getId();
		if(Strings.isNullOrEmpty(tempId)){
			Attribute idAtt = arty.getAttributeIfExists(idResource);
			if(idAtt!=null)tempId = idAtt.getAttrValue();
			if(Strings.isNullOrEmpty(tempId))tempId = conceptUrl;
		}
		
		logger.debug("Changing the description for resource "+tempId);

		// Three cases: a non-empty description is removed, an empty one is set to "Description
		// edit", and a missing one is added as "description edit", so each case changes the
		// description.
		if(existingDescription!=null && !Strings.isNullOrEmpty(existingDescription.getAttrValue())){
			arty.removeAllAttributes(descriptionResource);
		}else if(existingDescription!=null && Strings.isNullOrEmpty(existingDescription.getAttrValue())){
			existingDescription.setAttrValue("Description edit");
		}else{
			arty.addAttrVal(newAttribute);
		}

		//Remove any wellknown attributes
		arty.removeAllAttributes(attributesToRemove);
		// The well-known attributes are removed just before the model is taken, so none of them
		// are in the update.
		artyparams.setModel(arty.getModel());
		// The unedited read model travels with the request under the name setPreviousModel, so the
		// update holds both the old and the edited model.
		artyparams.internalSetParameter("setPreviousModel", model);
		return artyparams;
	}

}
