package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMMultiRequest;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateRequirements extends DatagenService {

	private static Log logger = LogFactory.getLog(UpdateRequirements.class);

	/*
	 * List of resource URIs which should be updated.
	 */
	private List<String> artifactsToUpdate = Lists.newArrayList();
	private List<String> collectionsToUpdate = Lists.newArrayList();
	private List<String> modulesToUpdate = Lists.newArrayList();
	private List<String> bindingsToUpdate = Lists.newArrayList();
	private List<String> boundArtifactsToUpdate = Lists.newArrayList();

	/*
	 * List of service requests to return the version of the resource to
	 * update. The service requests will be modify-able and the modified version
	 * will be created as a new version of the resource.
	 */
	private List<IServiceRequest> artifactRequestList = Lists.newArrayList();
	private List<IServiceRequest> bindingRequestList = Lists.newArrayList();
	private List<IServiceRequest> boundArtifactRequestList = Lists.newArrayList();
	private List<IServiceRequest> moduleRequestList = Lists.newArrayList();
	private List<IServiceRequest> collectionRequestList = Lists.newArrayList();

	/* Concurrency magic */
	private ThreadPoolExecutor threadPool;
	private ListeningExecutorService threadPoolExecutor;
	/**
	 * Collects the futures from both generateResourceUpdateThreads and
	 * generateStructureVersioning, so waitForSubmittedThreads can wait on all of them.
	 */
	private Set<Future<?>> threadSet = Sets.newConcurrentHashSet();

	private ComponentInfo compInfo;
	private DatagenParams params;
	private String currentConfig;

	IMappingService mappingService;
	IProjectTypeSystemProvider typeSystemProvider;
	IProjectTypeSystem typeSystem;
	IIndexingHelper indexHelper;

	public UpdateRequirements(ComponentInfo compInfo) {
		this.compInfo = compInfo;
		this.params = new DatagenParams();
		this.params.setProjectContext(compInfo.projectUrl).setComponent(compInfo.componentUrl).setConfigurationUri(compInfo.currentConfig);
		this.currentConfig = compInfo.currentConfig;

		// Thread pool for the update tasks: one thread per available core, 60 second keep-alive.
		int threadPoolSize = Runtime.getRuntime().availableProcessors();
		// Core and maximum size are equal, so the keep-alive never retires a thread. The queue is
		// unbounded, so submissions are queued rather than rejected while the pool is running. The
		// caller-runs handler comes into play only once the pool is shut down.
		threadPool = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), RRSConcurrency.makeThreadFactory("Datagen Update ThreadPool Executor")); //$NON-NLS-1$
		threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		threadPoolExecutor = RRSConcurrency.registerExecutor(threadPool);

		mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);
		typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		typeSystem = typeSystemProvider.getProjectTypesystem(params.getComponent(), params.getConfigurationUri());
		indexHelper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);

		this.artifactsToUpdate = Lists.newArrayList();
		this.collectionsToUpdate = Lists.newArrayList();
		this.modulesToUpdate = Lists.newArrayList();
		this.bindingsToUpdate = Lists.newArrayList();
		this.boundArtifactsToUpdate = Lists.newArrayList();
		
		// Populate the lists with the resources from the compInfo that will be updated.
		findResourcesForUpdate();
	}

	/**
	 * 
	 * @param closeAfterWait
	 *             If true thread pool executor shuts down for the created thread objects. Else we keep the thread pool executor for later uses.
	 */
	public void waitForSubmittedThreads(boolean closeAfterWait) {
		// Waits on each task in turn. A failed or interrupted wait is only logged, and the loop
		// moves on to the next task.
		for (Future<?> task : threadSet) {
			try {
				task.get();
			} catch (InterruptedException | ExecutionException e) {
				logger.warn("Failed to run one of the update tasks: " + e);
			}
		}
		
		if (closeAfterWait) {
			// After shutdown the pool takes no new work, so close only after both generate methods
			// have submitted everything.
			threadPool.shutdown();
			RRSConcurrency.unregisterExecutor(threadPool);
		}
	}
	
	/**
	 * Artifacts and collections are submitted and left running. Bindings, then bound artifacts,
	 * then modules each wait for their own task to finish before the next starts. All three
	 * failure paths log the same message.
	 */
	public void generateResourceUpdateThreads() {
		//Generate the artifact, bound artifact, binding, module resource, and collection requests
		this.generateInitRequests();
		
		if(!artifactRequestList.isEmpty()){
			Future<?> thread = threadPoolExecutor.submit(new UpdateArtifacts(compInfo, artifactRequestList, false, false));
			threadSet.add(thread);
		}

		if(!collectionsToUpdate.isEmpty()){
			//We do not want to combine the binding, artifacts, or bound artifacts in a collection
			List<String> availableArtifacts = compInfo.getArtifactUrls(currentConfig);
			// A collection may take only artifacts that are not already being updated as plain
			// artifacts, bindings or bound artifacts.
			availableArtifacts.removeAll(this.artifactsToUpdate);
			availableArtifacts.removeAll(this.bindingsToUpdate);
			availableArtifacts.removeAll(this.boundArtifactsToUpdate);
			
			Future<?> thread = threadPoolExecutor.submit(new UpdateCollections(compInfo, this.collectionRequestList, availableArtifacts));
			threadSet.add(thread);
		}
		
		//Need to run these synchronous
		if(!bindingRequestList.isEmpty()){
			Future<?> thread = threadPoolExecutor.submit(new UpdateArtifacts(compInfo, bindingRequestList, true, false));
			try {
				thread.get();
			} catch (InterruptedException | ExecutionException e) {
				logger.warn("Failed to execute the binding updates: " + e);
			}
		}
		
		if(!this.boundArtifactRequestList.isEmpty()) {
			Future<?> thread = threadPoolExecutor.submit(new UpdateArtifacts(compInfo, boundArtifactRequestList, false, true));
			try {
				thread.get();
			} catch (InterruptedException | ExecutionException e) {
				logger.warn("Failed to execute the binding updates: " + e);
			}
		}
		
		if(!this.moduleRequestList.isEmpty()){
			Future<?> thread = threadPoolExecutor.submit(new UpdateModules(compInfo, moduleRequestList));
			try {
				thread.get();
			} catch (InterruptedException | ExecutionException e) {
				logger.warn("Failed to execute the binding updates: " + e);
			}
		}
	}
	
	private void findResourcesForUpdate() {
		List<String> artifactUrls = compInfo.getArtifactUrls(currentConfig);
		List<String> collectionUrls = compInfo.getCollectionUrls(currentConfig);
		List<String> moduleUrls = compInfo.getModuleUrls(currentConfig);
		List<String> bindingUrls = compInfo.getBindingUrls(currentConfig);
		List<String> boundArtifactUrls = compInfo.getBoundArtifactUrls(currentConfig);
		
		// Each count is the list size times the configured property, with the fractional part
		// dropped. For example, 10 artifacts at 0.25 give 2, and 3 at 0.25 give 0, which skips
		// that kind entirely.
		int artifactUpdateNum = (int) (artifactUrls.size() * DatagenCreateTask.componentProperties.reqUpdatePercent);
		int collectionUpdateNum = (int) (collectionUrls.size() * DatagenCreateTask.componentProperties.collectionUpdatePercent);
		int moduleUpdateNum =  (int) (moduleUrls.size() * DatagenCreateTask.componentProperties.moduleVersionPercent);
		int bindingUpdateNum =  (int) (bindingUrls.size() * DatagenCreateTask.componentProperties.bindingUpdatePercent);
		int boundArtifactUpdateNum =  (int) (boundArtifactUrls.size() * DatagenCreateTask.componentProperties.boundArtifactUpdatePercent);

		// Takes the first N distinct URLs in list order. If there are fewer distinct URLs than N,
		// it takes them all and the loop ends without reaching N.
		if (collectionUpdateNum > 0) {
			for (String updateUrl : collectionUrls) {
				if (!this.collectionsToUpdate.contains(updateUrl)) {
					this.collectionsToUpdate.add(updateUrl);
				}
				if (this.collectionsToUpdate.size() == collectionUpdateNum) {
					break;
				}
			}
		}

		if(moduleUpdateNum > 0){
			for(String updateUrl : moduleUrls){
				if(!this.modulesToUpdate.contains(updateUrl)){
					this.modulesToUpdate.add(updateUrl);
				}
				if(this.modulesToUpdate.size() == moduleUpdateNum){
					break;
				}
			}
		}
		
		if(bindingUpdateNum > 0){
			for(String updateUrl : bindingUrls){
				if(!this.bindingsToUpdate.contains(updateUrl)){
					this.bindingsToUpdate.add(updateUrl);
				}
				if(this.bindingsToUpdate.size() == bindingUpdateNum){
					break;
				}
			}
		}
		
		if(boundArtifactUpdateNum > 0){
			for(String updateUrl : boundArtifactUrls){
				if(!this.boundArtifactsToUpdate.contains(updateUrl)){
					this.boundArtifactsToUpdate.add(updateUrl);
				}
				if(this.boundArtifactsToUpdate.size() == boundArtifactUpdateNum){
					break;
				}
			}
		}
		
		// Artifacts are chosen last so URLs already picked as bindings or bound artifacts can be
		// skipped. Such skips can leave fewer than artifactUpdateNum artifacts.
		if(artifactUpdateNum > 0){
			for(String updateUrl : artifactUrls){
				if(!this.artifactsToUpdate.contains(updateUrl) && !this.bindingsToUpdate.contains(updateUrl) && !this.boundArtifactsToUpdate.contains(updateUrl)){
					this.artifactsToUpdate.add(updateUrl);
				}
				if(this.artifactsToUpdate.size() == artifactUpdateNum){
					break;
				}
			}
		}
	}

	/**
	 * Builds one READ request per chosen URL, scoped to currentConfig. The request lists are only
	 * appended to, so a second call queues every resource again.
	 */
	private void generateInitRequests() {
		//Generate the service requests to pass into the 'modify-aware' resource update threads
		if (!this.artifactsToUpdate.isEmpty()) {
			for (String artifact : this.artifactsToUpdate) {
				ArtifactParams retrieveParams = (ArtifactParams) params.init(new ArtifactParams());
				retrieveParams.setConceptUri(artifact);
				retrieveParams.setURI(artifact);
				retrieveParams.setConfigurationUri(this.currentConfig);

				this.artifactRequestList.add(IArtifactService.READ.create(retrieveParams));
			}

			logger.info(this.artifactRequestList.size() + " artifacts to read for update."); //$NON-NLS-1$
		}
		else {
			logger.info("Artifact list empty. None will be updated"); //$NON-NLS-1$
		}

		if (!this.collectionsToUpdate.isEmpty()) {
			for (String collection : this.collectionsToUpdate) {
				ArtifactParams retrieveParams = (ArtifactParams) params.init(new ArtifactParams());
				retrieveParams.setConceptUri(collection);
				retrieveParams.setURI(collection);
				retrieveParams.setConfigurationUri(this.currentConfig);

				this.collectionRequestList.add(IArtifactService.READ.create(retrieveParams));
			}

			logger.info(this.collectionRequestList.size() + " collections to read for update."); //$NON-NLS-1$
		}
		else {
			logger.info("Collection list empty. None will be updated"); //$NON-NLS-1$
		}
		
		if(!this.modulesToUpdate.isEmpty()){
			for(String module : this.modulesToUpdate){
				ArtifactParams retrieveParams = (ArtifactParams) params.init(new ArtifactParams());
				retrieveParams.setConceptUri(module);
				retrieveParams.setURI(module);
				retrieveParams.setConfigurationUri(this.currentConfig);
				
				this.moduleRequestList.add(IArtifactService.READ.create(retrieveParams));
			}
			
			logger.info(this.moduleRequestList.size() + " modules to read for update."); //$NON-NLS-1$
		} 
		else {
			logger.info("Module list empty. None will be updated"); //$NON-NLS-1$
		}
		
		if(!this.bindingsToUpdate.isEmpty()){
			for(String requirement : this.bindingsToUpdate){
				ArtifactParams retrieveParams = (ArtifactParams) params.init(new ArtifactParams());
				retrieveParams.setConceptUri(requirement);
				retrieveParams.setURI(requirement);
				retrieveParams.setConfigurationUri(this.currentConfig);
				
				this.bindingRequestList.add(IArtifactService.READ.create(retrieveParams));
			}
			
			logger.info(this.bindingRequestList.size() + " bindings to retrieve for update."); //$NON-NLS-1$
		}
		else{
			logger.info("Binding list empty. None will be updated"); //$NON-NLS-1$
		}
		
		if(!this.boundArtifactsToUpdate.isEmpty()){
			for(String requirement : this.boundArtifactsToUpdate){
				ArtifactParams retrieveParams = (ArtifactParams) params.init(new ArtifactParams());
				retrieveParams.setConceptUri(requirement);
				retrieveParams.setURI(requirement);
				retrieveParams.setConfigurationUri(this.currentConfig);
				
				this.boundArtifactRequestList.add(IArtifactService.READ.create(retrieveParams));
			}

			logger.info(this.boundArtifactRequestList.size() + " bound artifacts to retrieve for update."); //$NON-NLS-1$
		}
		else{
			logger.info("Bound artifact list empty. None will be updated"); //$NON-NLS-1$
		}
	}

	public void generateStructureVersioning() {
		//Percentage to modify total resources in module structure
		double structurePercent = DatagenCreateTask.componentProperties.moduleStructureUpdatePercent;
		
		if(structurePercent <= 0) {
			return;
		}
		
		List<Binding> structureUrls = compInfo.getModuleBindings(this.currentConfig);
		for (Binding moduleBinding : structureUrls) {
			Map<String, Integer> moduleMoves = Maps.newConcurrentMap();
			List<IServiceRequest> moduleDeleteRequests = Lists.newArrayList();
			List<IServiceRequest> moduleAddRequests = Lists.newArrayList();

			String moduleUrl = moduleBinding.getModule();
			Map<String, Binding> bindingMap = moduleBinding.toMap();
			if(bindingMap.containsKey(moduleBinding.getUrl())) {
				bindingMap.remove(moduleBinding.getUrl());
			}
			// Excludes the module's own binding, so only the bindings under it are counted.
			int moduleSize = (bindingMap.isEmpty()) ? 0 : bindingMap.size();
			BindingTreeExpander expander = new BindingTreeExpander(moduleBinding);

			// The count is truncated: 9 bindings at 0.5 gives 4, which splits into 2 adds and 2
			// deletes. A count of 1 still becomes 1 add and 1 delete, and a count of 0 gives no
			// structure task for that module.
			int structureNum = (int) (moduleSize * structurePercent);

			logger.info(moduleBinding.getModule() + " has " + moduleSize + " artifacts. " + structureNum + " will be versioned."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			/*
			 * Half of the resources on a module will be deleted while the other
			 * half will be added.
			 */
			int expectedAddDelete;

			if (structureNum == 1) {
				expectedAddDelete = 1;
			}
			else {
				expectedAddDelete = structureNum / 2;	
			}

			Map<String, Integer> moduleArtifactsMap = getModuleBindingsForDelete(expander, expectedAddDelete);
			List<String> moduleArtifacts = Lists.newArrayList(moduleArtifactsMap.keySet());
			int actualAddDelete = 0;

			for (String bindingUrl : moduleArtifacts) {
				int deleteNum = moduleArtifactsMap.get(bindingUrl);
				logger.debug(moduleUrl + " has a binding will result in " + deleteNum + " deletes");
				actualAddDelete += deleteNum;
			}
			
			/*
			 * If the bindings found cover exactly the expected number of deletes, add and delete the same number
			 * of resources. Otherwise the remainder of the versioned resources is handled as moves.
			 */
			if (actualAddDelete == expectedAddDelete && structureNum == (actualAddDelete * 2)) {
				//We have bindings that are the same number to both add and delete
				moduleAddRequests.addAll(generateAddResourcesToModuleRequests(moduleBinding, expectedAddDelete)); // Add Resources
				moduleDeleteRequests.add(generateDeleteResourcesToModuleRequest(moduleUrl, moduleArtifacts)); // Delete Resources

				logger.info(moduleUrl + " will have " + expectedAddDelete + " resources added and " + expectedAddDelete + " resources deleted.");
			}
			else {
				//Update move parameters with the difference of intended versioned resources and the actual adds and deletes.
				int numMoves = (structureNum - (2 * actualAddDelete));

				if (numMoves < 0) {
					numMoves = 0;
				}

				moduleMoves.put(moduleUrl, numMoves);
				// Adds follow the real number of deletes, children included, rather than the
				// planned number.
				moduleAddRequests.addAll(generateAddResourcesToModuleRequests(moduleBinding, actualAddDelete)); // Add resources
				moduleDeleteRequests.add(generateDeleteResourcesToModuleRequest(moduleUrl, moduleArtifacts)); // Delete Resources

				logger.info(moduleUrl + " will have " + numMoves + " resources moved, " + actualAddDelete + " resources added, and " + actualAddDelete + " resources deleted.");
			}

			// The delete request list always holds one entry, so a task runs only when at least
			// one add was generated.
			if (!moduleAddRequests.isEmpty() && !moduleDeleteRequests.isEmpty()) {
				Future<?> thread = threadPoolExecutor.submit(new UpdateModuleStructure(compInfo, moduleMoves, moduleAddRequests, moduleDeleteRequests));
				threadSet.add(thread);
			}
		}
	}

	/**
	 * 
	 * @param expander
	 *            The BindingTreeExpander for the module.
	 * @param numToDelete
	 *            The number of resources to delete from the module
	 * @return A map containing the bindings to be deleted and the number of resources on the module that each delete will remove
	 */
	private Map<String, Integer> getModuleBindingsForDelete(BindingTreeExpander expander, int numToDelete) {
		// Deleting a binding also deletes every binding below it, so a parent with n descendants
		// counts as n + 1 deletes. The search starts at numToDelete - 1 descendants and steps down
		// until some parent matches; for numToDelete 4 it first looks for parents with 3
		// descendants. With numToDelete 0 or 1 it skips straight to single leaves.
		Map<String, Integer> returnMap = Maps.newConcurrentMap();
		List<String> parentBindings = Lists.newArrayList();
		int numOfChildren = (numToDelete > 1) ? numToDelete -1 : 0;

		/* 
		 * Look for bindings with numOfChildren children, decreasing the number until some are found.
		 * Will also bottom out at 0 children.
		 */
		while (parentBindings.isEmpty() && numOfChildren > 0) {
			/*
			 * Deleting a parent also deletes its children, so a parent with numOfChildren children results in
			 * numOfChildren + 1 deletes. Picking a parent with more children would delete more than intended.
			 */
			parentBindings = expander.getBindingsWithChildren(numOfChildren);

			if (parentBindings.isEmpty()) {
				numOfChildren--;
			}
		}

		// Fallback when no parent fits: take the first distinct leaves in expansion order, up to
		// numToDelete. With numToDelete 0 the map stays empty, and with fewer leaves than needed
		// it returns fewer entries.
		if (parentBindings.isEmpty()) {
			//We must fall back on the leaves
			List<String> leaves = expander.getAllLeaves();
			for (String leaf : leaves) {
				if (!returnMap.keySet().contains(leaf) && returnMap.size() < numToDelete) {
					returnMap.put(leaf, 1);
				}

				if (returnMap.size() == numToDelete) {
					break;
				}
			}

			return returnMap;
		}
		// A parent binding has been found lets add them
		int cummulative = 0;
		int numBeingDeleted = numOfChildren + 1; //+1 to account for the delete of the parent itself
		boolean getLeaves = false;
		for (String binding : parentBindings) {
			returnMap.put(binding, numBeingDeleted);
			logger.info(binding + " deleted will result in this many resources being deleted from the module: " + numBeingDeleted);
			cummulative += numBeingDeleted;

			// Stop once the running total reaches the target, or when one more parent of the same
			// size would pass it. For a target of 5 with only 1-descendant parents, each adds 2:
			// after two the total is 4, a third would make 6, so it stops with a remainder of 1.
			if (cummulative == numToDelete || (cummulative + numBeingDeleted) > numToDelete) {
				break;
			}
		}

		//We haven't found the correct number of deletes
		if (cummulative != numToDelete) {
			// The remainder gets its own parent search. A parent that shares family with one
			// already chosen is skipped, so the same resource is not counted twice.
			int diff = numToDelete - cummulative;
			List<String> parentBindings2 = Lists.newArrayList();
			numOfChildren = (diff > 1) ? diff -1 : 0;

			/*
			 * Same again as above, but for the extra deletes that are needed. If we don't pick the correct parent (see above) we will over-delete.
			 */
			while (parentBindings2.isEmpty() && numOfChildren > 0) {
				parentBindings2 = expander.getBindingsWithChildren(numOfChildren);

				if (parentBindings2.isEmpty()) {
					numOfChildren--;
				}
			}

			if (!parentBindings2.isEmpty()) {
				numBeingDeleted = numOfChildren + 1; //Still the same as above + 1 for the intended delete
				for (String binding : parentBindings2) {
					boolean foundFamily = false;

					/*
					 * Check if any of the new bindings are in a relationship with bindings already found. Don't want to delete resources twice.
					 */
					for (String potentialParent : returnMap.keySet()) {
						boolean isFam = expander.isInFamily(potentialParent, binding);
						if (isFam) {
							foundFamily = true;
							break;
						}
					}

					if (!foundFamily) {
						returnMap.put(binding, numBeingDeleted);
						logger.info(binding + " deleted will result in this many resources being deleted from the module: " + numBeingDeleted);
						cummulative += numBeingDeleted;

						if (cummulative == numToDelete) {
							break;
						} 
						else if ((cummulative + numBeingDeleted) > numToDelete) {
							getLeaves = true;
							break;
						}
					}
				}
			}
			else {
				getLeaves = true;
			}
		}

		/* 
		 * We can't find a pair like before OR we still have too many bindings to delete left over to delete.
		 * This will be handled by deleting the individual leaves.
		 */
		if (getLeaves || cummulative < numToDelete) {
			List<String> leaves = expander.getAllLeaves();
			int numLeavesToAdd = numToDelete - cummulative;

			//Need to check to make sure the leaf is not in a relationship with anything already chosen
			for (String leaf : leaves) {
				for (String binding : returnMap.keySet()) {
					boolean isFam = expander.isInFamily(binding, leaf);
					if (!isFam) {
						returnMap.put(leaf, 1);
						logger.info(leaf + " leaf will be removed");
						numLeavesToAdd--;
					}

					if (numLeavesToAdd == 0) {
						break;
					}
				}

				if (numLeavesToAdd == 0) {
					break;
				}
			}
		}
		return returnMap;
	}

	/**
	 * Each new artifact gets its own mapping change set and a title made unique with
	 * System.nanoTime(). It is placed in the module through the module binding placeholder, inside
	 * the default module folder.
	 */
	private List<IServiceRequest> generateAddResourcesToModuleRequests(Binding moduleBinding, int numberToAdd) {
		String moduleBindingUrl = moduleBinding.getUrl();
		List<IServiceRequest> requestList = Lists.newArrayList();
		
		while (requestList.size() < numberToAdd) {
			String title = new StringBuilder("Module Artifact ").append(System.nanoTime()).toString(); //$NON-NLS-1$
			Artifact arty = GenerateRequirementRequest.createArtifact(params.getProjectContext(), params.getComponent(), params.getConfigurationUri(),
					title, "Structure versioning", null); //$NON-NLS-1$
			ArtifactParams artyparams = (ArtifactParams) params.init(new ArtifactParams());

			artyparams.setURI(moduleBindingUrl + "?targetFolder=" + compInfo.defaultModuleFolder); //$NON-NLS-1$
			artyparams.setPlaceholder(moduleBindingUrl);
			artyparams.setContentType(HttpContentTypes.RdfXml.getMimeType());
			artyparams.setFolderURI(compInfo.defaultModuleFolder);

			Model model = arty.getModel();
			InputStream input = RDFWriterUtil.serializeModelToUTF8Stream(model, ""); //$NON-NLS-1$
			artyparams.setStream(input);

			MappingParameters p = (MappingParameters) params.init(new MappingParameters());
			p.setPreauthorizedUser();
			p.setMappingChangeSetDescription("DATAGEN_CS"); //$NON-NLS-1$
			p.setConfigurationUri(params.getConfigurationUri());
			String vvcChangeSet = mappingService.createMappingChangeSet(p);
			artyparams.setMappingChangeSet(vvcChangeSet);

			artyparams.setSkipPermissionsCheck(true);

			requestList.add(IArtifactService.CREATE.create(artyparams));
		}

		return requestList;
	}

	/**
	 * Sends one multipart request carrying a DELETE sub-request per binding. Each sub-request
	 * carries the configuration header, so the deletes apply in currentConfig. An empty list still
	 * produces a request with no sub-requests.
	 */
	private IServiceRequest generateDeleteResourcesToModuleRequest(String moduleUrl, List<String> bindingUrlList) {
		ArtifactParams artyParams = (ArtifactParams) params.init(new ArtifactParams());
		artyParams.setConfigurationUri(this.currentConfig);
		artyParams.setURI(moduleUrl + "?multipart=true"); //$NON-NLS-1$
		artyParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		artyParams.internalSetParameter("multipart", true); //$NON-NLS-1$

		MappingParameters p = (MappingParameters) params.init(new MappingParameters());
		p.setPreauthorizedUser();
		p.setMappingChangeSetDescription("DATAGEN_CS"); //$NON-NLS-1$
		p.setConfigurationUri(this.currentConfig);
		String vvcChangeSet = mappingService.createMappingChangeSet(p);
		artyParams.setMappingChangeSet(vvcChangeSet);

		Model model = RRMMultiRequest.initialiseRRMModel();

		for (String bindingUrl : bindingUrlList) {
			Resource tempRes = model.createResource(bindingUrl, RRMMultiRequest.multiRequestClass);
			tempRes.addProperty(RRMMultiRequest.httpMethod, "DELETE");
			tempRes.addProperty(RRMMultiRequest.httpHeader, model.createResource().addProperty(RRMMultiRequest.httpHeadeName, "Content-Type").addProperty(RRMMultiRequest.httpHeaderValue, "text/plain"));
			tempRes.addProperty(RRMMultiRequest.httpHeader, model.createResource().addProperty(RRMMultiRequest.httpHeadeName, "Accept").addProperty(RRMMultiRequest.httpHeaderValue, "none"));
			tempRes.addProperty(RRMMultiRequest.httpHeader, model.createResource().addProperty(RRMMultiRequest.httpHeadeName, "DoorsRP-Request-Type").addProperty(RRMMultiRequest.httpHeaderValue, "private"));
			tempRes.addProperty(RRMMultiRequest.httpHeader, model.createResource().addProperty(RRMMultiRequest.httpHeadeName, "vvc.configuration").addProperty(RRMMultiRequest.httpHeaderValue, this.currentConfig));
		}

		InputStream input = RDFWriterUtil.serializeModelToUTF8Stream(model, "");
		artyParams.setStream(input);

		return IArtifactService.CREATE.create(artyParams);
	}
	
	/**
	 * Flattens a module's binding tree. parentToLeaf maps each binding that has children to the
	 * set of all its descendants, not just its direct children. leaves holds the bindings that
	 * have none. The module binding itself is never a key.
	 */
	protected class BindingTreeExpander {
		Map<String, Set<String>> parentToLeaf = Maps.newConcurrentMap();
		List<String> leaves = Lists.newArrayList();
		String moduleBindingUrl = null;

		public BindingTreeExpander(Binding moduleBinding) {
			moduleBindingUrl = moduleBinding.getUrl();
			List<Binding> bindingList = moduleBinding.getChildren();
			long timer = System.currentTimeMillis();
			if (bindingList != null && !bindingList.isEmpty()) {
				this.expand(bindingList);
			}
			logger.info("Took " + (System.currentTimeMillis() - timer) + " ms to expand the module binding list.");
			logger.info("Module has " + this.leaves.size() + " leaves.");
		}

		private void expand(List<Binding> bindings) {
			for (Binding binding : bindings) {
				String bindingUrl = binding.getUrl();
				String parentUrl = binding.getParentBinding();
				List<String> children = binding.getChildUrlList();
				Set<String> keySet = this.parentToLeaf.keySet();
				boolean bindingIsKey = false;
				boolean parentIsKey = false;

				// Go through current list and see how to update it
				for (String parentKey : keySet) {
					Set<String> family = this.parentToLeaf.get(parentKey);

					// The tree is walked depth first, parent before children, so every ancestor
					// key already holds parentUrl when a binding is reached. Adding the binding
					// and its children there keeps each set transitive.
					if (family.contains(parentUrl)) {
						family.add(bindingUrl);

						if (children != null) {
							family.addAll(children);
						}

						this.parentToLeaf.put(parentKey, family);
					}
					else if (family.contains(bindingUrl)) {
						if (children != null) {
							family.addAll(children);
						}

						this.parentToLeaf.put(parentKey, family);
					}

					// get booleans to check if the binding and parent are already in parentToLeaf
					if (parentKey.equals(bindingUrl)) {
						bindingIsKey = true;
					}
					else if (parentKey.equals(parentUrl)) {
						parentIsKey = true;
					}
				}

				if (!bindingIsKey && children != null) {
					Set<String> temp = Sets.newHashSet(children);
					this.parentToLeaf.put(bindingUrl, temp);
				}

				// Top-level bindings name the module binding as their parent, and no key is made
				// for it. A key for it would hold the whole module and could be chosen for
				// deletion.
				if (!parentIsKey && !parentUrl.equals(moduleBindingUrl)) {
					Set<String> temp = Sets.newHashSet(bindingUrl);

					if (children != null) {
						temp.addAll(children);
					}

					this.parentToLeaf.put(parentUrl, temp);
				}

				if (binding.hasChildren()) {
					expand(binding.getChildren());
				}
				else {
					if (!this.leaves.contains(bindingUrl)) {
						this.leaves.add(bindingUrl);
					}
				}
			}
		}

		public List<String> getAllLeaves() {
			return this.leaves;
		}

		/**
		 * 
		 * @param bindingUrl
		 *            String representing the subject url of the binding
		 * @return integer representing the number of children for that particular binding
		 */
		public int getNumOfChildrenForBinding(String bindingUrl) {
			// The count is all descendants. A known leaf returns 0, and an unknown URL logs a
			// warning and also returns 0.
			if (this.parentToLeaf.containsKey(bindingUrl)) {
				Set<String> temp = this.parentToLeaf.get(bindingUrl);
				return temp.size();
			}
			else if (this.leaves.contains(bindingUrl)) {
				return 0;
			}
			else {
				logger.warn("Failed to find binding in parentToLeaf or leaves");
				return 0;
			}
		}

		/**
		 * 
		 * @param numOfChildren
		 *            the integer number of children to check for
		 * @return List of strings representing binding subject urls that have the given number of children
		 */
		public List<String> getBindingsWithChildren(int numOfChildren) {
			List<String> foundBindings = Lists.newArrayList();

			if (numOfChildren > 0) {
				for (String key : this.parentToLeaf.keySet()) {
					Set<String> temp = this.parentToLeaf.get(key);

					// Matches on the size of the descendant set, so a binding with two children
					// and one grandchild matches 3.
					if (temp.size() == numOfChildren) {
						foundBindings.add(key);
					}
				}

				return foundBindings;
			}

			return foundBindings;
		}

		/**
		 * If potentialParent is a key, this checks whether potentialChild is one of its
		 * descendants. Otherwise it returns true when some ancestor's set holds both, which covers
		 * siblings and cousins.
		 */
		public boolean isInFamily(String potentialParent, String potentialChild) {
			boolean isFamily = false;

			if (this.parentToLeaf.containsKey(potentialParent)) {
				Set<String> temp = this.parentToLeaf.get(potentialParent);

				if (temp.contains(potentialChild)) {
					isFamily = true;
				}
			}
			else {
				for (String parent : this.parentToLeaf.keySet()) {
					Set<String> temp = this.parentToLeaf.get(parent);

					if (temp.contains(potentialParent) && temp.contains(potentialChild)) {
						isFamily = true;
						break;
					}
				}
			}

			return isFamily;
		}

		/**
		 * True when sub is anywhere in parent's descendant set, not only one level down.
		 */
		public boolean isDirectSubNode(String parent, String sub) {
			boolean isSubNode = false;

			if (this.parentToLeaf.containsKey(parent)) {
				Set<String> temp = this.parentToLeaf.get(parent);

				if (temp.contains(sub)) {
					isSubNode = true;
				}
			}

			return isSubNode;
		}

		public boolean checkAgainstBindingsToBeUpdated(String parent) {
			boolean found = false;
			if (this.parentToLeaf.containsKey(parent)) {
				Set<String> temp = this.parentToLeaf.get(parent);
				// This puts parent into its own stored set, so later getBindingsWithChildren and
				// getNumOfChildrenForBinding calls see that binding as one larger.
				temp.add(parent);
				for (String tempUri : temp) {
					if (bindingsToUpdate.contains(tempUri)) {
						found = true;
						break;
					}
				}
			}
			return found;
		}
	}
}
