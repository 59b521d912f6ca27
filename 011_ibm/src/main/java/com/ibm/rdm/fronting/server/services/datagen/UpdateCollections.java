/*
 * Versions collections. For each collection read in bulk it may edit the description, then removes
 * some member references and adds others from a given pool of artifact URLs. Each change goes out
 * as its own artifact update, and a mapping from the concept URL to the returned version URL is
 * registered and committed. The number of members to change comes from the member count and a
 * fraction read from DatagenCreateTask.componentProperties in the constructor. The three request
 * builders edit the Artifact they are given, strip the well-known attributes and get a new change
 * set from the mapping service, so every update has its own change set. mapIt waits for indexing
 * after each commit. call returns status 4 if the bulk read throws, otherwise 0.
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
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Versions collections that have been read after creation.
 *
 */
public class UpdateCollections implements Callable<Object>{


	private Log logger = LogFactory.getLog(UpdateCollections.class);
	private DatagenParams params;
	/**
	 * Fraction of a collection's members to change; call multiplies the member count by it
	 * directly, with no division by 100.
	 */
	private double collectionVersionAmt = 0;
	private List<IServiceRequest> readRequestList = Lists.newArrayList();
	/**
	 * Pool of artifact URLs that may be added; this keeps the caller's list itself, and the code
	 * here only reads it.
	 */
	private List<String> artifactsForAdding = Lists.newArrayList();
	/**
	 * URLs of the identifier, creator, creation, modification and contributor attributes, filled
	 * once in the constructor and removed from every model this class sends.
	 */
	private List<String> attributesToRemove = Lists.newArrayList();
	IMappingService mappingService;
	IProjectTypeSystemProvider typeSystemProvider;
	IProjectTypeSystem typeSystem;
	IIndexingHelper indexHelper;

	/**
	 * Constructor
	 * @param compInfo - info on the component the artifact lives in
	 * @param collectionReadRequests - initial read requests from parent
	 * @param availableArtifacts - artifacts available for adding
	 */
	public UpdateCollections(ComponentInfo compInfo, List<IServiceRequest> collectionReadRequests, List<String> availableArtifacts){
		params = new DatagenParams();
		params.setProjectContext(compInfo.projectUrl).setComponent(compInfo.componentUrl).setConfigurationUri(compInfo.currentConfig);
		// A null list of reads is accepted and leaves the list empty, so call then does no
		// collection work.
		if(collectionReadRequests!=null)readRequestList.addAll(collectionReadRequests);
		collectionVersionAmt = DatagenCreateTask.componentProperties.collectionUpdateAmtPercent;
		artifactsForAdding = availableArtifacts;

		// Mapping service, type system and indexing helper are looked up once at construction and
		// shared by all collections handled in call.
		mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);
		typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		typeSystem = typeSystemProvider.getProjectTypesystem(params.getComponent(), params.getConfigurationUri());
		indexHelper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);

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
	}

	@Override
	public Object call() throws Exception{
		
		logger.info("Starting collection versioning");
		long begin = System.currentTimeMillis();
		List<IServiceExchange> exchangeList = Lists.newArrayList();
		
		try {
			exchangeList = CoreServices.bulk(params, readRequestList);
		} catch (Exception e) {
			logger.warn("Failed to execute read requests: "+e);
		    RDMStatus status = new RDMStatus(4, "Error", "Read requests failed during update.");
		    return status;
		}

		for(IServiceExchange thisExchange : exchangeList){
			// Per-collection timer for the debug log at the end of this iteration; begin times the
			// whole run.
			long timer = System.currentTimeMillis();
			if(thisExchange.getError()!=null){
				logger.warn(thisExchange.getError());
				continue;
			}

			IServiceResponse reqResponse = thisExchange.getResponse();
			IServiceRequest request = thisExchange.getRequest();
			String conceptUrl = null;

			if(request!=null){
				ArtifactParams params = (ArtifactParams) request.getParameters().as(ArtifactParams.class);
				conceptUrl = params.getConceptUri();
			}
			// The concept URL is found as in the artifact path: the read's concept URI first, then
			// the response's server path.
			if(Strings.isNullOrEmpty(conceptUrl))conceptUrl = reqResponse.getServerPathURI();

			Model model = reqResponse.getAdapter(Model.class);
			Artifact collection = Artifact.fromModel(model);
			// Member list taken before any edits; only its size is used to work out how many
			// members change.
			List<String> collectionArtifacts = collection.getContainedArtifacts();

			
			/*********************CALCULATE THE NUMBER OF RESOURCES TO ADD/DELETE**************************/

			int updateAmt = (int) (collectionArtifacts.size() * collectionVersionAmt);			
			// Example: 10 members at 0.25 gives updateAmt 2 (2.5 cut by the cast), so amtAdd 1 and
			// no description edit; at 0.3 updateAmt is 3, amtAdd 1 and update true. amtAdd members
			// are removed, up to amtAdd are added, and an odd leftover becomes the description
			// edit.
			int amtAdd = updateAmt/2;
			boolean update = (updateAmt%2)>0;
			// Only a warning: processing goes on, and addArtifactsToCollection adds what the pool
			// allows.
			if(amtAdd>artifactsForAdding.size()){
				logger.warn("Not enough artifacts available for collection versioning");
			}
				
			/*********************UPDATE THE COLLECTION**************************/
			if(update){
				logger.debug("Updating description for "+conceptUrl);
				ArtifactParams artyparams = updateCollection(collection, conceptUrl);
				// execute is outside the try, so an exception from this update leaves call; only
				// mapping failures and rebuilding the Artifact are caught.
				IServiceResponse response = IArtifactService.UPDATE.create(artyparams).execute();
				String updateUrl = response.getServerPathURI();
				if(Strings.isNullOrEmpty(updateUrl))updateUrl = conceptUrl;
				try{
					mapIt(artyparams, conceptUrl, updateUrl);
					Model updatedModel = response.getAdapter(Model.class);
					collection = Artifact.fromModel(updatedModel);//Keep going with the latest copy of the model
				}catch(Exception e){
					logger.warn("Failed to commit mapping for collection "+updateUrl);
				}
			}


			/*********************DELETE SOME EXISTING REFERENCES**************************/
			ArtifactParams artyparams2 = removeArtifactsFromCollection(collection, conceptUrl, amtAdd);
			// Removal works on collection as it now stands, which after a successful description
			// update is the model returned by that update.
			IServiceResponse response2 = IArtifactService.UPDATE.create(artyparams2).execute();
			String updatedUrl2 = response2.getServerPathURI();
			if(Strings.isNullOrEmpty(updatedUrl2))updatedUrl2 = conceptUrl;
			try{
				mapIt(artyparams2, conceptUrl, updatedUrl2);
			}catch(Exception e){
				logger.warn("Failed to commit mapping for collection "+updatedUrl2);
			}

			/*********************ADD SOME REFERENCES BACK**************************/
			ArtifactParams artyparams3 = addArtifactsToCollection(collection, conceptUrl, amtAdd);
			// Additions are made to the same Artifact the removal step edited, so this model has
			// both changes, and a member just removed can be added back if it is in the pool.
			IServiceResponse response3 = IArtifactService.UPDATE.create(artyparams3).execute();
			String updatedUrl3 = response3.getServerPathURI();
			if(Strings.isNullOrEmpty(updatedUrl3))updatedUrl3 = conceptUrl;
			try{
				mapIt(artyparams3, conceptUrl, updatedUrl3);
			}catch(Exception e){
				logger.warn("Failed to commit mapping for collection "+updatedUrl3);
			}
			logger.debug("Add and deleted "+amtAdd+" resources from the collection. Resource versioning took "+(System.currentTimeMillis()-timer)+" ms for collection "+conceptUrl);
		}
		logger.info("Collection versioning took "+(System.currentTimeMillis()-begin)+" ms.");
		// Status 0 is returned once the bulk read has succeeded, whatever happened to each
		// collection.
		RDMStatus status = new RDMStatus(0, "OK", "Requests Complete");
	    return status;
	}


	/**
	 * Creates a version request for the collection. Actual resource references 
	 * are not updated. This request just changes the collection's description.
	 * 
	 * @param collection
	 * @param conceptUrl
	 * @return
	 */
	private ArtifactParams updateCollection(Artifact collection, String conceptUrl){
		// A description with a value is removed, an empty one is set to "Description edit", and a
		// missing one is added with that text.
		String descriptionResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description).getUrl();
		Attribute newAttribute = new Attribute(descriptionResource, "Description edit");

		//Remove any wellknown attributes
		collection.removeAllAttributes(attributesToRemove);

		// The description is looked up after the well-known attributes are removed.
		Attribute existingDescription = collection.getAttributeIfExists(descriptionResource);

		if(existingDescription!=null && !Strings.isNullOrEmpty(existingDescription.getAttrValue())){
			collection.removeAllAttributes(descriptionResource);
		}else if(existingDescription!=null && Strings.isNullOrEmpty(existingDescription.getAttrValue())){
			existingDescription.setAttrValue("Description edit");
		}else{
			collection.addAttrVal(newAttribute);
		}

		ArtifactParams artyParams = (ArtifactParams) params.init(new ArtifactParams()); 
		artyParams.setConceptUri(conceptUrl);
		artyParams.setURI(conceptUrl);
		artyParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		artyParams.setSkipPermissionsCheck(true);
		artyParams.setModel(collection.getModel());
		
		// A new mapping change set is made for each request, for the preauthorized user and
		// described as DATAGEN_CS; its id is set on the ArtifactParams and read back in mapIt.
		MappingParameters p = (MappingParameters) artyParams.init(new MappingParameters());
		p.setPreauthorizedUser();
		p.setMappingChangeSetDescription("DATAGEN_CS");
		String vvcChangeSet = mappingService.createMappingChangeSet(p);
		artyParams.setMappingChangeSet(vvcChangeSet);

		return artyParams;
	}

	/**
	 * Creates a request to add new references to the collection
	 * 
	 * @param collection
	 * @param conceptUrl
	 * @param numToAdd
	 * @return
	 */
	private ArtifactParams addArtifactsToCollection(Artifact collection, String conceptUrl, int numToAdd){
		// Goes through the pool in order, skipping URLs already in the collection; for numToAdd of
		// 1 or more it stops once that many are added. Example: numToAdd 2, pool [a, b, c], a
		// already a member, so b and c are added.
		int addIndex = 0;
		for(String newArtifact : artifactsForAdding){
			if(!collection.getContainedArtifacts().contains(newArtifact)){
				collection.addContainedArtifact(newArtifact);
				addIndex++;
			}
			if(addIndex == numToAdd)break;
		}

		//Remove any wellknown attributes
		collection.removeAllAttributes(attributesToRemove);

		ArtifactParams artyParams = (ArtifactParams) params.init(new ArtifactParams()); 
		artyParams.setConceptUri(conceptUrl);
		artyParams.setURI(conceptUrl);
		artyParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		artyParams.setSkipPermissionsCheck(true);
		artyParams.setModel(collection.getModel());
		
		MappingParameters p = (MappingParameters) artyParams.init(new MappingParameters());
		p.setPreauthorizedUser();
		p.setMappingChangeSetDescription("DATAGEN_CS");
		String vvcChangeSet = mappingService.createMappingChangeSet(p);
		artyParams.setMappingChangeSet(vvcChangeSet);

		return artyParams;
	}

	/**
	 * Creates a request to remove the specified number of 
	 * references from the collection
	 * 
	 * @param collection
	 * @param conceptUrl
	 * @param numToRemove
	 * @return
	 */
	private ArtifactParams removeArtifactsFromCollection(Artifact collection, String conceptUrl, int numToRemove){
		// The loop takes the element at index 0 of this list each time and counts only removals
		// that removeContainedArtifact reports as done, until numToRemove reaches zero; with
		// numToRemove 0 nothing is removed.
		List<String> currentResources = collection.getContainedArtifacts();
		boolean hasBeenRemoved = false;
		
		while(numToRemove>0){
			String removable = currentResources.get(0);
			hasBeenRemoved = collection.removeContainedArtifact(removable);
			if(hasBeenRemoved)numToRemove--;
		}

		//Remove any wellknown attributes
		collection.removeAllAttributes(attributesToRemove);
		
		// Built the same way as in the other two request builders, with the edited model and a
		// change set of its own.
		ArtifactParams artyParams = (ArtifactParams) params.init(new ArtifactParams()); 
		artyParams.setConceptUri(conceptUrl);
		artyParams.setURI(conceptUrl);
		artyParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		artyParams.setSkipPermissionsCheck(true);
		artyParams.setModel(collection.getModel());
		
		MappingParameters p = (MappingParameters) artyParams.init(new MappingParameters());
		p.setPreauthorizedUser();
		p.setMappingChangeSetDescription("DATAGEN_CS");
		String vvcChangeSet = mappingService.createMappingChangeSet(p);
		artyParams.setMappingChangeSet(vvcChangeSet);

		return artyParams;
	}

	/**
	 * Sends the mapping and commit requests to vvc
	 *
	 * @param artyparams
	 * @param conceptUrl
	 * @param updatedUrl
	 */
	private void mapIt(ArtifactParams artyparams, String conceptUrl, String updatedUrl){
		logger.info("Attempting to commit mapping on collection "+updatedUrl);
		
		// The mapping is made from the update's parameters, with conceptUrl as the concept and
		// updatedUrl as the version, plus that update's change set and description.
		MappingParameters mapping = (MappingParameters) artyparams.init(new MappingParameters());
		mapping.setConceptUri(conceptUrl).setVersionUri(updatedUrl);
		mapping.setMappingChangeSet(artyparams.getMappingChangeSet());
		mapping.setMappingChangeSetDescription(artyparams.getMappingChangeSetDescription());
		
		// Register and then commit; any exception here is logged and not rethrown, so call's catch
		// blocks around mapIt see no failure from these two calls.
		try {
			mappingService.register(mapping).execute();
			mappingService.commit(mapping);
		} catch (Exception e) {
			logger.info("Failed to commit mapping for "+updatedUrl);
			logger.warn(e.getMessage());
		}
		// Runs whether or not the commit worked, so the next update for this collection starts
		// only after indexing is done.
		indexHelper.waitForIndexing();
	}
}
