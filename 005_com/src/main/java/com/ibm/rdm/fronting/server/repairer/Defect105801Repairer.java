package com.ibm.rdm.fronting.server.repairer;

import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.internal.task.LiveIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.Task;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.internal.query.BaseResourceQueryModel;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.repair.Repairer;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a one-time repair for resources whose state attributes
 * (createdBy, modifiedBy, created, modified) were set to the admin user,
 * instead of the proper user.
 *
 * It runs and:
 * 1. Adds marker for when the repair started if not already there.
 * 2. Looks for artifacts that need to be fixed, i.e. where the creator or modifiedBy is the admin user and the URI is a revision
 *    or a review.
 * 3. Repairs those artifacts and reindexes them to make sure search comes in sync. 
 */
public class Defect105801Repairer extends Repairer {

    private static final String REPAIR_STARTED_MARKER =        "com.ibm.rdm.fronting.server.repairer.defect105801.fix2.repairStarted";
    private static final String REPAIR_LATEST_MARKER =         "com.ibm.rdm.fronting.server.repairer.defect105801.fix2.repairLatest";
    private static final String REPAIR_DONE_MARKER =           "com.ibm.rdm.fronting.server.repairer.defect105801.fix2.repairDone";

    /**
     * Orders items by modification time, latest first, so that when we look through
     * the sorted list of states we see the latest state first.
     */
    private class IItemComparator implements Comparator<IItem> {
    
	    @Override
	    public int compare(IItem first, IItem second) {
	        // Reversed comparison gives descending order: if first was modified at 10 and second
	        // at 20, the result is positive, so second sorts ahead of first.
	        return second.modified().compareTo(first.modified());
	    }
		
	}

    private final static UUID ADMIN = Contributor.ADMIN_UUID;
    /**
     * SQL LIKE pattern matching any URI that contains "**", the same separator storageRetrieve
     * splits on to find the revision suffix.
     */
    private final static String REVISION_PATTERN = "%**%";
    private final static String REVIEW_PREFIX = "storage/com.ibm.rdm.reviews/%";

	/**
	 * Used both as the query result limit and as the page size when draining handles, narrowed to
	 * int in both places.
	 */
	private final Long bulkSize;
	
    /**
     * Only ever set to true in this class and never reset, so after one failed retrieve or update
     * this instance cannot take the completion branch in queryAndRepair.
     */
    private boolean updateFailed = false;

    private final IServerQueryService queryService;
    private final IRepositoryItemService repositoryItemService;
    private final IHttpIndexingService indexingService;
    private final IStorageService storageService;
    private final IServiceInfoRegistry serviceInfoRegistry;

    public Defect105801Repairer (
    		IInternalTransactionService transactionService, 
    		IServerQueryService queryService,
    		IPersistentMappingService persistentMappingService,
    		IRepositoryItemService repositoryItemService,
    		IHttpIndexingService indexingService,
    		IStorageService storageService,
    		IServiceInfoRegistry serviceInfoRegistry,
    		long maxBulkSize)
    {
        super(transactionService, persistentMappingService);
        this.queryService = queryService;
        this.repositoryItemService = repositoryItemService;
        this.indexingService = indexingService;
        this.bulkSize = Long.valueOf(maxBulkSize);
        this.storageService = storageService;
        this.serviceInfoRegistry = serviceInfoRegistry;
    }

    /**
     * Repair any artifacts which were incorrectly reassigned to be created or modified by the admin user.
     * Set all markers to indicate that the process has been started 
     * @return true if the repair is done
     * @throws TeamRepositoryException
     */
    public boolean repairItems() throws TeamRepositoryException {

        // The done marker persists across runs, so once it is set the repairer never queries
        // again.
        if (hasRepairBeenDone()) {
            return true;
        }

        Timestamp repairStarted = getWhenRepairStarted();
        
        if (repairStarted == null) {
            repairStarted = markRepairStarted();
        }

        Timestamp latestRepaired = getLatestRepaired();
        
        latestRepaired = queryAndRepair(latestRepaired, repairStarted);
        
        // Stored before the null check; a null result clears the latest marker just before the
        // done marker is set.
        setLatestRepaired(latestRepaired);
        
        // Null from queryAndRepair is the only signal that every matching resource was repaired.
        if ( latestRepaired == null  ) {        
            markRepairDone(true);       
            return true;
        }

        return false;
    }


    /**
	 * Execute the query, repair the results, wait one minute SYNCHRONOUSLY (because we are a repairer!) and then execute the query again to see if there are
	 * any new items that need repairing and repair those too
	 * 
	 * @param latestRepaired
	 * @param repairStarted
	 * @return the latest repaired marker, or <code>null</code> if the repair is complete
	 * @throws TeamRepositoryException
	 */
	private Timestamp queryAndRepair(Timestamp latestRepaired, Timestamp repairStarted) throws TeamRepositoryException {
		// Stays null if the count is zero and the loop never runs, which makes repairItems mark
		// the repair done.
		Timestamp lastProcessedMarker = null;
		
		long start = System.currentTimeMillis();
	        
        int repairTotal = queryCount();
        
        logger.info("QueryCount took " + (System.currentTimeMillis() - start) + " ms");
        
        start = System.currentTimeMillis();
        
        while (repairTotal > 0) {
            final long queryResourcesTimer = System.currentTimeMillis();
            IItemQueryResult queryResults =  queryResources();
            logger.info("QueryResources took " + (System.currentTimeMillis() - queryResourcesTimer) + " ms");
            // A failed or empty item query stores the current time and returns it, so repairItems
            // does not mark the repair done on this run.
            if (queryResults == null || !queryResults.hasNext()) {
                lastProcessedMarker = new Timestamp(System.currentTimeMillis());
                setLatestRepaired(lastProcessedMarker);
                break;
            }
            
            int repaired = repairResources(queryResults);
            // The count only goes down by the number of items repairResources reports, including
            // ones it could not retrieve, so unrepairable items cannot keep the loop alive.
            repairTotal = repairTotal - repaired;

            if (repairTotal > 0) {
                logger.info(repairTotal + " records still need to be repaired");
            // if repair is complete
            } else if (repairTotal == 0 && !updateFailed) {
                logger.info("Repair is completed. The task ran for "
                		+ (System.currentTimeMillis() - start) + " ms");
                // Null is what repairItems reads as done; the failure branch below leaves the
                // marker as it was.
                lastProcessedMarker = null; // force it to mark repair done
            } else if (repairTotal == 0 && updateFailed) {
                logger.info("Repair task has not updated all resources. Check log to specify which resources were not updated");
            }

            try {
                // Blocks the calling thread for a minute after every batch, including the last
                // one; an interrupt is only printed and the loop carries on.
                Thread.sleep(1 * 60 * 1000); // one minute
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        
        // Create and delete a temporary artifact before finishing.
        createAndDeleteTemporaryResource();
		
		// Reached only when the loop broke on an empty or failed query while the count was still
		// positive.
		if (repairTotal > 0)
        	logger.info("Repair process has finished, but " + repairTotal + " repair results remain. This should not have been encountered.");
		
		return lastProcessedMarker;
	}

	/**
     * Count how many artifacts need to be corrected.
     * @return all results from query
     * @throws TeamRepositoryException 
     */
    private int queryCount() throws TeamRepositoryException {

        BaseResourceQueryModel.ResourceQueryModel model = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
        final IDataQueryResult queryResults;
        
        int count = 0;

        query.distinct();
        query.select(query.count());

        query.filter(query.or(
        		model.creator().itemId()._eq(query.newUUIDArg())._and(model.uri()._like(query.newStringArg())),
        		model.modifiedBy().itemId()._eq(query.newUUIDArg())._and(model.uri()._like(query.newStringArg()))
        ));

        query.setQueryAgainstAllStreams(true);
        
        try {
	        // Argument order must match the order in which the filter created its arguments: admin
	        // and revision pattern for the creator clause, then admin and review prefix for the
	        // modifiedBy clause.
	        queryResults = queryService.queryData(query, new Object[] {ADMIN, REVISION_PATTERN, ADMIN, REVIEW_PREFIX});
	        if(queryResults.hasNext()){
	        	final IDataRow row = queryResults.nextDataRow();
	        	count = row.getInt(0);
	        }
        } catch (TeamRepositoryException e) {
        	// A failed count leaves zero, so queryAndRepair skips the loop and reports the repair
        	// as complete.
        	logger.debug("There are no valid query results at this time");
		}

        return count;
    }
    
    /**
     * Execute query against server and return limited query results
     * @return query results, or <code>null</code> if the query failed
     */
    private IItemQueryResult queryResources() {

        IItemQueryResult queryResults = null;
        BaseResourceQueryModel.ResourceQueryModel model = BaseResourceQueryModel.ResourceQueryModel.ROOT; 
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);

        query.distinct();

        query.filter(query.or(
        		model.creator().itemId()._eq(query.newUUIDArg())._and(model.uri()._like(query.newStringArg())),
        		model.modifiedBy().itemId()._eq(query.newUUIDArg())._and(model.uri()._like(query.newStringArg()))
        ));

        // Caps each query at one batch; the outer loop in queryAndRepair runs the query again for
        // the next batch.
        query.setResultLimit(this.bulkSize.intValue());
        
        query.setQueryAgainstAllStreams(true);

        try {
        	queryResults = queryService.queryItems(query, new Object[] {ADMIN, REVISION_PATTERN, ADMIN, REVIEW_PREFIX});
        } catch (TeamRepositoryException e) {
        	logger.debug("There are no valid query results at this time");
        	return null;
		}
        
        return queryResults;
    }

    /**
     * Repairs the resources in the given query results
     * @param results
     * @return the number of resources handled
     */
    private int repairResources(IItemQueryResult results)
    {
    	int repairCount = 0;
    	// maps each fetched resource to its working copy
        Map<Resource, Resource> resources = new HashMap<Resource, Resource>();
        
        try
        {
            if ( results.hasNext() ) 
                logger.info ("Starting update in batches of up to " +  bulkSize.intValue());

            while ( results.hasNext() ) {

                // Drains every handle of this result, bulkSize at a time, before any storage
                // lookups start.
                IItemHandle[] resourceHandles = results.nextHandles(bulkSize.intValue());

                IItem[] items = repositoryItemService.fetchItems( resourceHandles, IRepositoryItemService.COMPLETE );
                logger.debug("Fetched " + items.length + " items for update.");
                
                for(IItem item : items) {
                	Resource rdmItem = (Resource) item;
                	Resource rdmItemWorkingCopy = (Resource) item.getWorkingCopy();
                	resources.put(rdmItem, rdmItemWorkingCopy);
                }
            }

            logger.debug("Retrieving pre-migrated resources from storage:");
            final long retrieveTimer = System.currentTimeMillis();
            List<Resource> resourceList = Lists.newArrayList(resources.keySet());
            Map<Resource, Object> retrieveMap = storageRetrieve(resourceList);
            
            if (retrieveMap.isEmpty() || retrieveMap == null) {
                for (Resource r : resourceList) {
                    logger.info ("Didn't retrieve "+ r.getUri());
                }
                updateFailed = true;
                // Every fetched resource is counted as handled, even though nothing was updated,
                // so the caller's remaining count still shrinks.
                return resources.size();
            }
            List<Resource> keys = Lists.newArrayList(retrieveMap.keySet());
            final Map<Resource, Resource> updateMap = new HashMap<Resource, Resource>();
            logger.debug ("Retrieved " + retrieveMap.size() +  " pre-migrated items from storage. It took " + (System.currentTimeMillis() - retrieveTimer));
            for (Resource r : keys) {
                Resource rdmItemWorkingCopy;

                // The value's type tells where it came from: IResource for a stored revision,
                // Resource for a review state. Resources missing from the map were never retrieved
                // and are skipped.
                if(retrieveMap.get(r) instanceof IResource){
                	IResource originalResource = (IResource) retrieveMap.get(r);
                	if(originalResource != null){
                		rdmItemWorkingCopy = resources.get(r);
                		rdmItemWorkingCopy.setCreated(new Timestamp(originalResource.getCreated().getTime()));
                		rdmItemWorkingCopy.setModified(new Timestamp(originalResource.getModified().getTime()));
                		rdmItemWorkingCopy.setCreator(originalResource.getCreator());

                		rdmItemWorkingCopy.setModifiedBy(originalResource.getModifiedBy());

                		// Only the four audit fields come from the original; the working copy
                		// keeps the state id of the item being replaced.
                		rdmItemWorkingCopy.setStateId(r.getStateId());

                		updateMap.put(r, rdmItemWorkingCopy);
                	}else{
                		logger.info ("Couldn't find pre-migrated resource in storage, skipping it's repair and update: "+ r.getUri());
                	}
                } else if(retrieveMap.get(r) instanceof Resource){
                	Resource originalReviewResource = (Resource) retrieveMap.get(r);
                	if(originalReviewResource != null){
                		rdmItemWorkingCopy = resources.get(r);
                		rdmItemWorkingCopy.setCreated(new Timestamp(originalReviewResource.getCreated().getTime()));
                		rdmItemWorkingCopy.setModified(new Timestamp(originalReviewResource.getModified().getTime()));
                		rdmItemWorkingCopy.setCreator(originalReviewResource.getCreator());

                		rdmItemWorkingCopy.setModifiedBy(originalReviewResource.getModifiedBy());

                		rdmItemWorkingCopy.setStateId(r.getStateId());

                		updateMap.put(r, rdmItemWorkingCopy);
                	}else{
                		logger.info ("Couldn't find pre-migrated resource in storage, skipping it's repair and update: "+ r.getUri());
                	}
                }
            }
            // end of for loop ... have a map of all rdmItems which have the correct values, 
            //    from storage, for previous createdBy, modifiedBy, created, and modified
            try {
				final long timeUpdate = System.currentTimeMillis();
				logger.info("Beginning update of " + updateMap.size() + " resources.");
				int updated = updateAll(updateMap);
				logger.info(updated + " of " + updateMap.size() + " resources were successfully updated in "
						+ (System.currentTimeMillis() - timeUpdate) + " ms.");
				// Counts the updates attempted, not the ones that succeeded; failed ones only set
				// updateFailed.
				repairCount = updateMap.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }catch ( TeamRepositoryException e ) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
        
        return repairCount;
    }
    
    /**
     * Generates and then deletes an empty RRC resource.
     */
    private void createAndDeleteTemporaryResource() {
    	IServiceResponse serviceResponse = createArtifact();
		// Deletion happens only when creation returned a URI; a null response, such as after an
		// encoding failure, skips it.
		if (serviceResponse != null && serviceResponse.getURI() != null) {
			StorageParams storageParams = new StorageParams();
			storageParams.setURI(serviceResponse.getURI());
			((com.ibm.rdm.fronting.server.core.storage.IStorageService) Activator.getInstance()
					.getService(com.ibm.rdm.fronting.server.core.storage.IStorageService.class))
					.deleteResource(storageParams);
		}
    }
    
    /**
     * Creates an empty artifact.
     * @return a service response object which contains the URI of the created resource
     */
    private IServiceResponse createArtifact() {
		// The same fixed name is used on every run.
		String resourceURI = RRCConstants.Service.Resources.getFrontingUrl() + "/Defect105801RepairItem";
		Model model = ModelFactory.createDefaultModel();

		String modelString = "<rdf:RDF\n" + "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"
				+ "xmlns:rm=\"http://www.ibm.com/xmlns/rdm/rdf/\">\n" + "<rm:Artifact rdf:about=\""
				+ resourceURI + "\">\n" + "</rm:Artifact>\n" + "</rdf:RDF>";

		byte[] xmlBytes = null;
		IServiceResponse serviceResponse = null;
		try {
			xmlBytes = modelString.getBytes(CharSet.Utf8.getJavaNioCanonicalForm());
			InputStream bis = new ByteArrayInputStream(xmlBytes);
			model.read(bis, resourceURI);

			StorageParams storageParams = new StorageParams();
			storageParams.setModel(model);
			storageParams.setContentType("application/rdf+xml");
			storageParams.setURI(resourceURI);
			storageParams.setStorageArea("com.ibm.rdm.resources");

			serviceResponse = ((com.ibm.rdm.fronting.server.core.storage.IStorageService) Activator.getInstance()
					.getService(com.ibm.rdm.fronting.server.core.storage.IStorageService.class))
					.createResource(storageParams);
		} catch (UnsupportedEncodingException e) {
			// Only the encoding failure is caught here; other failures from reading the model or
			// creating the resource propagate to the caller.
			logger.warn("Trouble creating a temporary artifact, it is suggested you create or modify an artifact prior to shutting down the system: "
					+ e.getMessage());
		}
		return serviceResponse;
	}
    
    /**
     * Retrieves the correct values for an rdmItem, which includes the values for created,
     * modified, createdBy, modifiedBy from the resource storage using the rdmItem's uri field
     * @param resources
     * @return the retrieved original resource or review state for each resource that could be retrieved
     */
    private Map<Resource, Object> storageRetrieve(List<Resource> resources){
    	Map<Resource, Object> retrievedResources = new HashMap<Resource, Object>();
    	
        for (Resource resource : resources) {
        	if (resource.getContentType() != null && resource.getContentType().equals(HttpContentTypes.RRCReview.getMimeType())){
        		try {
					// Reviews are repaired from their own state history rather than from storage
					// revisions.
					IAuditableHandle[] allStateHandles = repositoryItemService.fetchAllStates((IAuditableHandle)resource.getItemHandle());
					List<IItem> allStateItems = Lists.newArrayList();
					for(IAuditableHandle state : allStateHandles){
						IItem stateItem = repositoryItemService.fetchState(state, IRepositoryItemService.COMPLETE);
						// States without a modification time are dropped, so the comparator never
						// calls compareTo on null.
						if(stateItem != null && stateItem.modified() != null)
							allStateItems.add(stateItem);
					}
					// sorting makes the list go from latest to earliest
					Collections.sort(allStateItems, new IItemComparator());
					// pick the latest state not modified by admin
					for (int i = 0; i < allStateItems.size(); i++) {
						Resource reviewState =  (Resource) allStateItems.get(i);
						// Takes the most recent state not modified by admin; if every state was
						// modified by admin, nothing is put and the review is left unrepaired.
						if (!reviewState.getModifiedBy().getItemId().equals(ADMIN)){
							retrievedResources.put(resource, reviewState);
							break;
						}
					}
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
        	} else {
                // server URL + "/" + resource uri, with an optional "**" + revision suffix
                String uri = Config.getInstance().getJFSServerURL() +"/"+ resource.getUri();
                // Example: "<server>/a/b**12" becomes uri "<server>/a/b" with revision "12".
                // Without "**", revision stays "" and is passed to fetchRevision as it is.
                String revision = "";
                if (uri.contains("**")) {
                    revision = uri.substring(uri.indexOf("**")+2, uri.length());
                    uri = uri.substring(0, uri.indexOf("**"));

                }

                IRRSResourceMapping mapping = null;
                try
                {
                    mapping = serviceInfoRegistry.getResourceMapping(uri);
                }
                catch (Exception e1)
                {
                    // Do nothing; well, guess we don't have a mapping.
                }

                // If we don't have a resource mapping, this is not a URI particular to RRC, so we won't continue.
                if (mapping == null) {
                    logger.debug("Not a valid URL, won't be able to look up and fix resource: " + uri);
                    // An unmapped URI gets no entry in the result map, so the resource is not
                    // updated.
                    continue;
                }

                final String storageAreaName = mapping.getJFSNamespace();
                final String resourceName = mapping.getJFSResourceName();

                IResource latestResource = null;
                try
                {
                    latestResource = storageService.fetchRevision(storageAreaName, resourceName, revision);
                    // Put even when fetchRevision returns null; repairResources then checks
                    // neither type and skips the entry.
                    retrievedResources.put(resource, latestResource);
                }
                catch (JfsException e1)
                {
                    e1.printStackTrace();
                }
        	}
        }
    	return retrievedResources;
    }
    
    /**
     * Updates all artifacts and commits them according to the values represented
     * in the provided resources map.
     * @param resources the updated resources
     * @return an integer indicating how many resources were successfully updated
     * @throws TeamRepositoryException
     */
    private int updateAll(final Map<Resource, Resource> resources) throws TeamRepositoryException {
    	// All updates of one batch run in a single transaction; each failure is caught inside the
    	// loop so one bad resource does not stop the rest.
    	return (Integer) ((IInternalPrimitiveTransactionService) Activator.getInstance()
    			.getService(IInternalPrimitiveTransactionService.class))
    			.runInTransaction(false, new IRepositoryRunnable<Integer>() {
            @Override
            public Integer run(IRepositoryDataMediator txMediator) {
                int totalUpdated = 0;
                for (Resource r : resources.keySet()) {
                    Resource updatedResource = resources.get(r);

                    try{
                        ((IMigrationMediator)txMediator).updateState(r, updatedResource);
                        // If successful, immediately reindex resource.
                        reindexResource(updatedResource);
                        totalUpdated++;
                    }catch(TeamRepositoryException e){
                        logger.info ("Resource failed to update: "+r.getUri());
                        updateFailed = true;
                    }
                }
                return totalUpdated;
            }});
    }
    
    /**
     * Instruct the triple and text indexers to update the resource
     * @param r
     */
    private void reindexResource(com.ibm.team.jfs.resource.IResource r) {
        LiveIndexAgent tripleIndex = indexingService.getLiveIndexAgent(2, null);
        LiveIndexAgent textIndex = indexingService.getLiveIndexAgent(1, null);
        // One update task with the current time is handed to both index agents.
        Task thisTask = Task.newIndexUpdate(r.getUri(), System.currentTimeMillis());
        tripleIndex.request (thisTask);
        textIndex.request (thisTask);
    }

    /**
     * Get when the repair started marker was set.
     * 
     * @return the repair started marker or <code>null</code>if no marker was set
     * @throws TeamRepositoryException
     */
    private Timestamp getWhenRepairStarted () throws TeamRepositoryException {
        return getTimestampMarker(REPAIR_STARTED_MARKER); 
    }

    /**
     * Sets the repair started marker to the given value. Using a null timestamp will effectively clear the marker.
     * @param ts the repair start time
     * @throws TeamRepositoryException
     */
    public void setRepairStarted (Timestamp ts) throws TeamRepositoryException {
        setTimestampMarker(REPAIR_STARTED_MARKER, ts);
    }

    /**
     * Mark repair as started.
     * 
     * @throws TeamRepositoryException
     */
    private Timestamp markRepairStarted () throws TeamRepositoryException {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        setTimestampMarker(REPAIR_STARTED_MARKER, ts);
        // A fresh start clears any latest and done markers left from earlier runs.
        setTimestampMarker(REPAIR_LATEST_MARKER, null);
        setTimestampMarker(REPAIR_DONE_MARKER, null);
        return ts;
    }

    /**
     * Gets the latest repaired marker.
     * 
     * We could get a null value back, indicating no marker was set.
     * 
     * @return the latest repaired marker
     * @throws TeamRepositoryException
     */
    private Timestamp getLatestRepaired() throws TeamRepositoryException {
        return getTimestampMarker(REPAIR_LATEST_MARKER);
    }

    /**
     * Whether or not we have applied repair to the repository as part of this repairer. If this returns true, the repairer
     * will never check the repository for items that need to be repaired.
     * 
     * @return an indication of whether or not repair has already occurred
     * @throws TeamRepositoryException
     */
    public boolean hasRepairBeenDone () throws TeamRepositoryException {
        // Any non-null done timestamp counts as done; its value is never compared.
        if (getTimestampMarker(REPAIR_DONE_MARKER) != null) {
            return true;
        }
        return false;
    }

    /**
     * Update the latest repaired marker after applying a batch of updates
     * to the repository.
     * @param latestRepaired the latest repaired marker
     */
    public void setLatestRepaired (Timestamp latestRepaired) throws TeamRepositoryException {
        setTimestampMarker(REPAIR_LATEST_MARKER, latestRepaired);
    }

    /**
     * Indicate to the repairer if all the documents within the repository no longer need repair. If this gets set to
     * <code>true</code> the repair has been marked as done, otherwise all markers are reset.
     * 
     * Once marked <code>true</code> the repairer should never be checking again to see if it needs to run.
     * @param repairDone
     */
    public void markRepairDone(boolean repairDone) throws TeamRepositoryException {
        // False resets all three markers, so the next repairItems run records a new start time and
        // repairs from scratch.
        if (repairDone) {
            Timestamp ts = new Timestamp(System.currentTimeMillis());
            setTimestampMarker(REPAIR_DONE_MARKER, ts); 
        } else {
            // reset all markers, as if we had never even started...
            setTimestampMarker(REPAIR_STARTED_MARKER, null);
            setTimestampMarker(REPAIR_LATEST_MARKER, null);
            setTimestampMarker(REPAIR_DONE_MARKER, null);
        }
    }
    
}
