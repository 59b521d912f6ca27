package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.rdfstore.IRDFStoreService;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;

public class JRSChangeEventPurgeTask extends AbstractAutoScheduledTask implements IScheduledTask{
    
    /**
     * Deletes old change events project by project, each with its index entries and RDF. rdfStore
     * may be null, in which case the RDF step is skipped.
     */
    public static class PurgeStrategy {
        private long purgeWindow;
        private IQueryService queryService;
        private IRepositoryItemService itemService;
        private IJRSResourceService resourceService;
        private IRDFStoreService rdfStore;
        private Log log;
        
        public PurgeStrategy(long purgeWindow, IQueryService queryService, IRepositoryItemService itemService, IJRSResourceService resourceService, IRDFStoreService rdfStore, Log log){
            this.purgeWindow = purgeWindow;
            this.queryService = queryService;
            this.itemService = itemService;
            this.resourceService = resourceService;
            this.rdfStore = rdfStore;
            this.log = log;
        }
        

        /**
         * <p>Find all the JRS Change Events that are older than the time "window" that a user has configured.
         * Then remove them.</p>
         * @throws TeamRepositoryException
         */
        public void run() throws TeamRepositoryException{
            
            String[] projectIds = getAllProjectIds();
            for(String projectId : projectIds){
                //Find the Latest Change Event in the project
                Timestamp newestChangeEvent = findNewestChangeEvent(projectId);
                // A project with no change events has nothing to measure the window against, so it
                // is skipped.
                if(newestChangeEvent == null){
                    continue;
                }
                
                //Compute the time when these changes become 'old'
                Timestamp purgeTime = computePurgeTime(newestChangeEvent);
                
                //Find the Change Events before this time
                IItemQueryPage queryPage = findAllJRSChangeEventsCreatedBeforePurgeTime(projectId, purgeTime);
                
                //Purge the change events from disk and memory
                while(queryPage != null){
                    IItemHandle[] toBePurged = queryPage.handlesAsArray();
                    purgeChangeEvents(toBePurged);
                    
                    // Each following page is fetched by token and start position, and the loop
                    // ends once hasNext() is false.
                    if(queryPage.hasNext()){
                        queryPage = (IItemQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), 100);
                    }else{
                        queryPage = null;
                    }
                }
            }
        }
        
        /**
         * <p>Get all of the projects in the system.</p>
         * @return All the projects in the server
         */
        private String[] getAllProjectIds(){
            return Queries.queryForAllProjectNames(queryService, log);
        }
        
        /**
         * <p>Find the latest Change Event in the project</p>
         * @return The creation time of the latest Change Event
         */
        private Timestamp findNewestChangeEvent(String projectId){
            return Queries.queryForNewestChangeEventInProject(queryService, log, projectId);
        }
        
        /**
         * <p>Given the newest change event (NCE) and the number of hours that the user wants to keep JRS Change Events around, we need
         * to compute the point-in-time when these change events get purged.</p>
         * @param newestChangeEvent
         */
        private Timestamp computePurgeTime(Timestamp newestChangeEvent){
            // The window is measured back from the project's newest change event, not from the
            // current time, so a project that stops changing keeps its last window of events. If
            // the newest event is at 100,000,000 ms and the window is 86,400,000 ms, everything
            // created before 13,600,000 ms is purged.
            long newestChangeEventInMillis = newestChangeEvent.getTime();
            long purgeDateInMillis = newestChangeEventInMillis - purgeWindow;
            
            return new Timestamp(purgeDateInMillis);
        }
        
        
        /**
         * <p>Finds all the JRS Change Events that have a creation time "before" the purge time.</p>
         * @param purgeTime
         * @return the first page of results, or null if the query failed
         */
        private IItemQueryPage findAllJRSChangeEventsCreatedBeforePurgeTime(String projectId, Timestamp purgeTime) {
            
            // The trailing % turns the argument into a prefix pattern, so every URI under this
            // project's change-events collection matches.
            String uriPrefix = JRSChangeEventService.getChangeEventsPrefixFor(projectId) + "%";
            IItemQuery itemQuery = Queries.getChangeEventsInAProjectCreatedBeforeQuery();
            IItemQueryPage queryPage = null;
            try {
                // The first page holds up to 512 handles. Later pages in run() are fetched 100 at
                // a time from the same token.
                queryPage = queryService.queryItems(itemQuery, new Object[]{uriPrefix, purgeTime}, 512);
            } catch (TeamRepositoryException e) {
                log.error("An error occurred searching", e);
                // A null return makes run() skip purging this project, and the remaining projects
                // are still processed.
                return null;
            }
            
            return queryPage;            
        }
        
        /**
         * <p>Removes the change events from disk and memory.</p>
         * @param toBePurged
         */
        private void purgeChangeEvents(IItemHandle[] toBePurged) {
            List<IIndexEntryHandle> emptyList = Collections.emptyList();

            for(IItemHandle itemHandle : toBePurged){
                //Remove the indexes from the repository
                List<IIndexEntryHandle> entries = Queries.queryForAllIndexEntries(queryService, log, (IResourceHandle)itemHandle);
                for(IIndexEntryHandle entry : entries){
                    try {
                        itemService.deleteItem(entry);
                    } catch (TeamRepositoryException e) {
                        log.error("An error occurred purging an index entry for a JRS Change Event", e);
                    }
                }
                
                //Remove those entries from the RDF indexes
                if(rdfStore != null){
                    try{
                        // The resource has to be fetched here, before deleteResourceByHandle below
                        // removes it. Its RDF is then rebuilt from an empty index list, which
                        // matches the index entries just deleted.
                        Resource resource = (Resource) itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
                        rdfStore.createRDFFromIndexes(resource, emptyList);
                    }catch (TeamRepositoryException e){
                        log.error("An error occurred purging the RDF indexes for a JRS Change Event", e);
                    }
                }
                
                //Finally, remove the Change Event
                try{
                    resourceService.deleteResourceByHandle(itemHandle);
                }catch (TeamRepositoryException e){
                    log.error("An error occurred purging a JRS Change Event", e);
                }
            }
        }
    }
    
    /**
     * This is also the prefix of the configuration key read in
     * getNumberOfHoursOfChangeEventsToKeepAround.
     */
    public static String TASK_ID = "JRSChangeEventPurgeTask";
    private static String NUMBER_OF_HOURS = "purgeWindow";
    
    public String getTaskId() {
        return TASK_ID;
    }
    
    /**
     * <p>Computes the number of hours of Change Events to keep around.</p>
     * <p>It looks up the configured value TASK_ID + "." + NUMBER_OF_HOURS.</p>
     */
    public long getNumberOfHoursOfChangeEventsToKeepAround(){
        // The key read is "JRSChangeEventPurgeTask.purgeWindow". Its value is in hours, not
        // milliseconds.
        return getIntegerConfigProperty(TASK_ID + "." + NUMBER_OF_HOURS);
    }
    
    protected void runTask() throws TeamRepositoryException {
        long numberOfHours = getNumberOfHoursOfChangeEventsToKeepAround();
        // numberOfHours is a long, so the product is computed in long arithmetic. For example, 24
        // hours gives 24 * 3,600,000 = 86,400,000 ms.
        long purgeWindow = numberOfHours * 60 * 60 * 1000; //NumberOfHours * 60min * 60seconds * 1000 ms
        
        IQueryService queryService = (IQueryService)getService(IQueryService.class);
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);
        // This stays null when the lookup below throws. PurgeStrategy checks for null before every
        // RDF call.
        IRDFStoreService rdfStore = null;
        
        try{
            rdfStore = (IRDFStoreService)getService(IRDFStoreService.class);
        }catch(IllegalArgumentException e){
            //Continue without the RDF store if the service is not available.
        }
        
        PurgeStrategy purgeStrategy = new PurgeStrategy(purgeWindow, queryService, itemService, resourceService, rdfStore, getLog());
        purgeStrategy.run();
    }
}
