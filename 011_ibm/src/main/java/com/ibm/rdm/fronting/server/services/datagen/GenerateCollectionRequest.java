/*
 * Prepares and submits bulk requests that create collection artifacts for one component
 * configuration, then records the results on the shared ComponentInfo. The constructor calls
 * generateRequests right away, and that step already does real work. For each sized collection it
 * pulls from compInfo's queue, it creates a folder and child artifacts through DatagenUtils and
 * then builds a create request that lists those children. call() then submits the queued requests
 * in chunks of at most DatagenUtils.reqMaxBulk and collects the created URLs. It then waits for
 * indexing, counts down the configuration latch and updates compInfo's URL lists and
 * remaining-collection count. ComponentInfo is shared mutable state: this class reads its size
 * queue and counters, decrements them, and temporarily switches its currentFolder while child
 * artifacts are created.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.TypeParams;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;

import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateCollectionRequest implements Callable<Object> {

	private static final Log					logger	= LogFactory.getLog(GenerateCollectionRequest.class);
	private String								configUrl	= null;
	/**
	 * Derived from the configuration title, for example "config3" becomes "3", and any title
	 * without "config" yields "0". The value is embedded in collection and folder titles.
	 */
	private String								configIndex	= null;
	private ComponentInfo compInfo;
	
	/**
	 * Filled by generateRequests during construction and drained by call(), so a second call()
	 * finds it empty and submits nothing.
	 */
	List<IServiceRequest> requests = Lists.newArrayList();
	
	

	public GenerateCollectionRequest(ComponentInfo compInfo) {
		this.compInfo = compInfo;
		this.configUrl = compInfo.currentConfig;
		this.configIndex = (compInfo.currentConfigTitle.contains("config"))? compInfo.currentConfigTitle.replace("config", "") : "0";
		// Runs in the constructor, so building this object already creates folders and child
		// artifacts and consumes entries from compInfo's size queue.
		this.generateRequests();
	}

	@Override
	public List<String> call() {
		List<String> returnUrls = Lists.newArrayList();
		if(!this.requests.isEmpty()) {
			DatagenParams params = new DatagenParams();
			params.setProjectContext(this.compInfo.projectUrl);
			params.setComponent(this.compInfo.componentUrl);
			params.setConfigurationUri(this.configUrl);
			params.setFolder(this.compInfo.currentFolder);
			
			List<IServiceExchange> reqExchanges = Lists.newArrayList();
			long begin = System.currentTimeMillis();
			try {
				// Chunking example: with reqMaxBulk 100 and 250 queued requests, the loop submits
				// 100, 100, then 50.
				if(this.requests.size() > DatagenUtils.reqMaxBulk) {
					begin = System.currentTimeMillis();
					while (!this.requests.isEmpty()) {
						int lastIndex = (this.requests.size() > DatagenUtils.reqMaxBulk)? DatagenUtils.reqMaxBulk : this.requests.size();
						List<IServiceRequest> tempRequest = this.requests.subList(0, (lastIndex));
						logger.info("Submitted " + tempRequest.size() + " requests to generate collections");
						Collection<IServiceExchange> collect = CoreServices.bulk(params, tempRequest, false, true);
						reqExchanges.addAll(collect);
						// Removes the submitted sublist's elements from the backing list so the
						// next pass starts at the remaining requests and the while loop
						// terminates.
						this.requests.removeAll(tempRequest);
					}
					logger.info(String.format(((Messages) RRSNLS.getNLS(Messages.class)).collectionCreationTimer, Integer.valueOf(reqExchanges.size()), Long.valueOf(System.currentTimeMillis() - begin)));
				} else {
					logger.info("Submitted " + this.requests.size() + " requests to generate collections");
					begin = System.currentTimeMillis();
					Collection<IServiceExchange> collect = CoreServices.bulk(params, this.requests, false, true);
					logger.info(String.format(((Messages) RRSNLS.getNLS(Messages.class)).collectionCreationTimer, Integer.valueOf(collect.size()), Long.valueOf(System.currentTimeMillis() - begin)));
					reqExchanges.addAll(collect);
				}
			} catch (Exception e) {
				logger.warn(e);
			}

			for (IServiceExchange thisExchange : reqExchanges) {
				// Each collected exchange's response path is taken as a created collection URL.
				returnUrls.add(thisExchange.getResponse().getServerPathURI());
			}

		
		}
		IIndexingHelper helper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);
		// Blocks until indexing catches up before the latch is released, so whoever waits on the
		// latch sees indexed collections.
		helper.waitForIndexing();
		logger.info("Finished generating " + returnUrls.size() + " collections");
		if(this.compInfo.currentConfigLatch != null) {
			// Counted down even when nothing was submitted or submission failed, so waiters are
			// never left blocked by this task.
			this.compInfo.currentConfigLatch.countDown();
		}
		this.compInfo.addCollectionUrls(this.configUrl, returnUrls);
		// Reduces the remaining total by the number actually created, not by the number requested.
		this.compInfo.decremementTotalCollectionCount(returnUrls.size());
		return returnUrls;
	}
	
	
	public List<IServiceRequest> generateRequests() {
		List<String> collectionTypesList = this.compInfo.getCollectionTypesList();
		Random random = new Random();
		//this should create an equal ammount of collections per depth
		int collectionTotal = (this.compInfo.collectionSizeIt.size() > DatagenCreateTask.componentProperties.collectionPerDepth)? 
									DatagenCreateTask.componentProperties.collectionPerDepth : this.compInfo.collectionSizeIt.size();
		DatagenParams params = new DatagenParams();
		params.setProjectContext(this.compInfo.projectUrl);
		params.setComponent(this.compInfo.componentUrl);
		params.setConfigurationUri(this.configUrl);
		params.setFolder(this.compInfo.currentFolder);
		for (int counter = 0; counter < collectionTotal; counter++) {
			List<String> reqList = Lists.newArrayList();
			// Each poll removes one size label from the shared queue, so other tasks using the
			// same ComponentInfo will not see it again.
			String size = this.compInfo.collectionSizeIt.poll();
			String title = null;
			int children = 0;
			// The label is matched against localized small/medium/large messages to choose the
			// child count and title and to decrement the matching size counter. A label matching
			// none leaves children at 0 and title null.
			if (size.equals(((Messages) RRSNLS.getNLS(Messages.class)).small)) {
				children = compInfo.smallCollSize;
				title = String.format(((Messages) RRSNLS.getNLS(Messages.class)).smallCollection, configIndex, Integer.valueOf(counter), Integer.valueOf(children));
				compInfo.decrementSmallCollectionCount(1);
			} else if (size.equals(((Messages) RRSNLS.getNLS(Messages.class)).medium)) {
				children = compInfo.mediumCollSize;
				title = String.format(((Messages) RRSNLS.getNLS(Messages.class)).mediumCollection, configIndex, Integer.valueOf(counter), Integer.valueOf(children));
				compInfo.decrementMediumCollectionCount(1);
			} else if (size.equals(((Messages) RRSNLS.getNLS(Messages.class)).large)) {
				children = compInfo.largeCollSize;
				title = String.format(((Messages) RRSNLS.getNLS(Messages.class)).largeCollection, configIndex, Integer.valueOf(counter), Integer.valueOf(children));
				compInfo.decrementLargeCollectionCount(1);
			}

			if (children > 0) {
				String folderTitle = String.format(((Messages) RRSNLS.getNLS(Messages.class)).collectionFolder, configIndex, Integer.valueOf(counter), Integer.valueOf(children));
				
				//place link child elements in the rootFolder
				//create child artifacts
				params.setFolder(this.compInfo.rootFolder);
				String folderUri = DatagenUtils.createFolder(params, folderTitle);
				// createReqs reads compInfo.currentFolder, so it is pointed at the new folder
				// while the children are created. Afterwards it is set to params' folder, which at
				// this point is the root folder.
				this.compInfo.currentFolder = folderUri;
				reqList = DatagenUtils.createReqs(this.compInfo, children, false, false, true);
				this.compInfo.addArtifactUrls(this.configUrl, reqList);
				
				this.compInfo.currentFolder = params.getFolder();
			}

			
			// Picks a collection type uniformly at random from the configured list. With an empty
			// list it passes null, so createCollection looks up the type titled "Collection"
			// instead.
			String type = (collectionTypesList.size() > 0 )?collectionTypesList.get(random.nextInt(collectionTypesList.size())) : null;
			Artifact collection = createCollection(title, type, reqList);


			ArtifactParams artyparams = generateUniqueArtifactParams(collection);
			requests.add(IArtifactService.CREATE.create(artyparams));
		}
		logger.info("Generated " + requests.size() + " requests to create collections");
		return requests;
	
	}
	
	/**
	 * Returns null for a null collection. Every call asks the mapping service for a new change
	 * set, built from these same parameters converted into MappingParameters. Collections are
	 * filed in compInfo.defaultCollectionFolder, not in the per-collection child folder.
	 * Authorization and permission checks are both skipped.
	 */
	public ArtifactParams generateUniqueArtifactParams(Artifact collection) {
		
		if (collection == null) {
			return null;
		}
		
		ArtifactParams params = new ArtifactParams();

		params.setProjectContext(compInfo.projectUrl);
		
		params.setConfigurationUri(this.configUrl);
			
		
		params.setComponent(compInfo.componentUrl);

		params.setContentType(HttpContentTypes.RdfXml.getMimeType());

		params.setFolderURI(compInfo.defaultCollectionFolder);
		Model model = collection.getModel();
		params.setModel(model);
		
		params.setSkipAuth(true);
		params.setSkipPermissionsCheck(true);
		
		IMappingService mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);
		
		String vvcChangeSet = mappingService.createMappingChangeSet((MappingParameters) params
				.init(new MappingParameters()));
		params.setMappingChangeSet(vvcChangeSet);
		params.setMappingChangeSetDescription("DATAGEN_CS");

		
		return params;
	}
	
	
	
	/**
	 * Resolves the project type system for this project, configuration and component to find the
	 * URLs of the well-known attribute definitions. It returns null when no type was given and no
	 * type titled "Collection" can be found. Otherwise the artifact gets the Collection artifact
	 * format, the given title, an empty description, and the URLs in reqList as contained
	 * artifacts in list order.
	 */
	public Artifact createCollection( String title, String ofType, List<String> reqList){
		

		Artifact collection = new Artifact();
		
		TypeParams typeparams = new TypeParams();
		
		typeparams.setProjectContext(compInfo.projectUrl).setConfigurationUri(configUrl).setComponent(compInfo.componentUrl);
		
        typeparams.setConceptUri(RRCConstants.Service.Types.getFrontingUrl());
        
        IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
        
        IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystemParams(typeparams);
		
		collection.setProcessArea(compInfo.projectUrl);
		
		
		if (ofType == null){
			// The second argument is false in this lookup by title.
			ofType = typeSystem.findObjectTypeUriByTitle("Collection", false);
			if(Strings.isNullOrEmpty(ofType)) {
				logger.info("Failed to load collection type. Collection will not be created.");
				return null;
			}
		}
		
		collection.addOfType(ofType);
		
		String projectScopedArtifactFormatDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat).getUrl();
		
		String projectScopedArtifactFormatsValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Collection);
		
		String projectScopedTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title).getUrl();
		
		String projectScopedDescriptionDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description).getUrl();
		
		// The artifact format is stored as a resource-valued attribute, while the title and
		// description use the plain constructor.
		collection.addAttrVal(new Attribute(projectScopedArtifactFormatDef, projectScopedArtifactFormatsValue, Attribute.Type.RESOURCE));
		
		collection.addAttrVal(new Attribute(projectScopedTitleAttrDef, title));
		collection.addAttrVal(new Attribute(projectScopedDescriptionDef, ""));
		
		for(int i=0; i<reqList.size(); i++) {
			collection.addContainedArtifact(reqList.get(i));
		}
		return collection;

	}

}
