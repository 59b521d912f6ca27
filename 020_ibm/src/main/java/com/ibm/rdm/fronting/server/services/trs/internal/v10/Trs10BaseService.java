package com.ibm.rdm.fronting.server.services.trs.internal.v10;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.jena.core.TRS;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsBaseService;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsController;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsHelper;
import com.ibm.rdm.fronting.server.services.trs.internal.model.ITrsStoredBaseModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base service for TRS 1.0
 *
 */
public class Trs10BaseService extends TrsBaseService
{
    
    // The logger to be used for this class
    protected static final PerfLog.Logger logger = PerfLog.getLogger(TrsBaseService.class);
    
    // the logger to be used to log the actual base set creation
    private static final PerfLog.Logger trsBaseLogger = PerfLog.getLogger("trs1.base");
    
    // the logger to be used to log the page preparation
    private static final PerfLog.Logger trsBasePagePrepLogger = PerfLog.getLogger("trs1.base.page.prep");
	
    // the logger to be used to log to base page storage
    protected static final PerfLog.Logger trsBasePageStoreLogger = PerfLog.getLogger("trs1.base.page.store");

    
    /**
     * Constructs a new <code>Trs10BaseService</code>
     */
    public Trs10BaseService(TrsController trsController)
    {
        super(trsController);
    }

    
    protected static TrsController trsController()
    {
        return Trs10Controller.INSTANCE;
    }

    /**
     * Performs a full rebase, which retrieves, adds or deletes a complete set of base members from the live data of the
     * system.
     */
    public void performFullRebase()
    {
        // Every path after initTrsRebase() reaches releaseTrsRebase() in the finally block,
        // including exceptions thrown while querying members or storing pages.
        initTrsRebase();
        try
        {
            logger.info("Starting " + getTrsController().getTrsVersion() + " full rebase");
    
            // initialize
            String cutoffEvent = getTrsController().trsChangeLogService().getLatestEvent();
            // The cutoff event above is read before any member is collected, so a change logged
            // during collection falls after this cutoff.
            List<String> members = new ArrayList<String>();
            // setup logging
            PerfLog perf = PerfLog.getInstanceForLogger(trsBaseLogger, this, "performFullRebase: ", false);
            perf.setShowMemoryUsage(true);
            // 2*1000l is 2000 ms; the long literal keeps the product a long.
            perf.setMsNonCommsThreshold(2*1000l);
            perf.startTiming("about to perform a full rebase");
            perf.log("++++++++++++++++++++++ Start Full Rebase +++++++++++++++++++++++++");
            
            // Collect all resources for all non-archived project areas in the current repository
			collectBaseMembers(members);
			
			//perform rebase
            this.performRebase(members, cutoffEvent);
            perf.endTiming("------------------- End Full Rebase, base set member size: <%s> -------------------", members.size());
            logger.info(getTrsController().getTrsVersion() + " full rebase complete");
        }
        finally
        {
            releaseTrsRebase();
        }
    }

    /**
     * Performs a rebase, which either builds a base using the supplied list of base members and cutoff event or updates
     * an existing base so that it conforms to the supplied list of members and cutoff event.
     * 
     * @param members a collection of member URLs
     * @param cutoffEvent a valid cutoff event to be set against the newly created base
     */
    protected void performRebase(Collection<String> members, String cutoffEvent)
    {
         // set up logging
         PerfLog perf = PerfLog.getInstanceForLogger(trsBasePagePrepLogger, this, "performRebase: ", true);				
         perf.setShowMemoryUsage(true);
         
         // convert member list to List of pages to be stored, at most 1024 members per page
         int totalPages = (int) Math.ceil(members.size() / (double) 1024);
         // create list of pages just the right size
         List<List<String>> pagesOfMembers = new ArrayList<List<String>>(totalPages);
         
         // process members into pages
         int count = 0;                     // use separate counter as it resets to 0 at the start of every page
         perf.startTimingf("about to add <%s> base set members to <%s> pages", members.size(), totalPages);
         for (String member: members)
         {
             // count is 0 before the first member and again after every 1024th, so a page is
             // opened only when a member actually follows. Exactly 1024 members make one page, not
             // two.
             if (count == 0)    // new page starts when member count rolls over to 0
             {
                 pagesOfMembers.add(new ArrayList<String>());
             }
             // Members always go to the most recently opened page, which keeps the input order
             // across pages.
             List<String> currentPage = pagesOfMembers.get(pagesOfMembers.size() - 1);
             currentPage.add(member);
            
            if (++count >= 1024)
            {
                count = 0;    
            }
         }
         perf.log("done adding <%s> base set members to <%s> pages", members.size(), totalPages);
         perf.endTiming();

         // Get existing TRS Base model
         String originalBaseUrl = getCurrentBaseURL();
         // The current base URL and its cutoff event are read before the new base is stored,
         // because the operation replaces the first page and both values are still needed for
         // cleanup afterwards.
         ITrsStoredBaseModel modelBase = getTrsController().retrieveTrsBaseModel(originalBaseUrl);
         String originalBaseCutoffEvent = modelBase.getCutoffEvent();
         
        // store pages: first = last processed (last in, first out)
        Trs10RebaseOperation operationRebase = new Trs10RebaseOperation(getTrsController(), cutoffEvent, pagesOfMembers);
     	// When execute() returns false, the old base resources and the change log are left
     	// untouched.
     	if (operationRebase.execute())
     	{	// Only cleanup base resources from store if new base stored successfully
     		cleanupBaseResources(originalBaseUrl);
 			// Uses the cutoff event of the replaced base, read before the operation ran, not the
 			// new cutoffEvent.
 			getTrsController().trsChangeLogService().truncateToEvent(originalBaseCutoffEvent);
     	}
    }
    
    /**
     * Performs an incremental rebase, which applies the change log entries since the current base's cutoff event to
     * the current base members and rebases if there were any changes.
     */
    public void performIncrementalRebase()
    {
    	 // As in a full rebase, the finally block always releases what initTrsRebase() acquired.
    	 initTrsRebase();
    	 try
    	 {
		     logger.info("Starting " + getTrsController().getTrsVersion() + " incremental rebase");
		     
		     String originalBaseUrl = getCurrentBaseURL();
		     ITrsStoredBaseModel modelBase = getTrsController().retrieveTrsBaseModel(originalBaseUrl);
		     String originalBaseCutoffEvent = modelBase.getCutoffEvent();
		     // Collect all current base members
		     Set<String> members = getAllMembersFromBase(modelBase);
		     // Get all change log entries since base cutoff event
			 List<Resource> changeLogEntries = getTrsController().trsChangeLogService().getEntriesSinceCutoffEvent(originalBaseCutoffEvent);
			 // Update members list with the change log's create/delete events and extract latest cutoffEvent
			 String cutoffEvent = applyChangesToBaseMembers(changeLogEntries, members);
			 // Only if there are changes since base created do we rebase, otherwise
			 // this base is still current.
			 if (cutoffEvent != null && !cutoffEvent.equals(originalBaseCutoffEvent))
			 {
				 // Rebases only when at least one entry was found (cutoffEvent not null) and its
				 // event differs from the stored cutoff. Otherwise the stored base is left as it
				 // is.
				 performRebase(members, cutoffEvent);
			 }
			 logger.info(getTrsController().getTrsVersion() + " incremental rebase complete");
		     
    	 }
         finally
         {
             releaseTrsRebase();
         }
    }

	/**
	 * Queries every non-archived project area, each in its default configuration, and appends each
	 * result's resource URI to members. A null project area list leaves members unchanged, which
	 * later gives a single empty base page.
	 */
	private static void collectBaseMembers(List<String> members)
	{
		TrsHelper.Environment trsEnv = TrsHelper.env();
		List<IJAFProjectArea> listProjectAreas = trsEnv.SERVICE_ProjectAreaService.getProjectAreas();

		if (listProjectAreas != null)
		{
			// Query for all resource members in all project areas
			String sFieldName_Resource = "resource";
			QueryParams queryParams = new QueryParams();
			queryParams.setPreauthorizedUser();
			String sQuery = TrsHelper.buildAllResourcesQuery(sFieldName_Resource, null, null, true, false, true, null);
			queryParams.setQuery(sQuery);
			// Timeouts are switched off for these queries, so a large project area is not cut
			// short.
			queryParams.setEnableQueryTimeout("false");
			queryParams.setQueryTimeout(-1L);

			// The same QueryParams is reused. Project context and configuration are overwritten
			// for every area, while the query text stays the same.
			for (IJAFProjectArea projectArea : listProjectAreas)
			{
				if (!projectArea.isArchived())
				{
					queryParams.setProjectContext(projectArea.getUrl());
					queryParams.setConfigurationUri(trsEnv.getDefaultProjectConfiguration(projectArea.getUrl()));
					IServiceResponse response = IQueryService.QUERY.execute(queryParams);
					QueryResults results = (QueryResults) response.getAdapter(QueryResults.class);
					for (Result result : results.getResults())
					{
						members.add(result.getBindingByName(sFieldName_Resource).getUri());
					}
				}
			}
		}
	}

    /**
     * Applies the supplied change log entries to the supplied set of members and returns the last cutoff event
     * found. This method modifies the supplied members set to ensure it is up to date after the changes are applied.
     * 
     * @param changeLogEntries the change log entry <code>Resource</code>s to be applied.
     * @param members a <code>Set</code> of member URLs representing the current or baseline set
     * @return the latest cutoff event found amongst the changes, or null if there were no entries.
     */
    private static String applyChangesToBaseMembers(List<Resource> changeLogEntries, Set<String> members)
    {
    	String cutoffEvent = null;
    	// Entries are applied in list order, so the last entry's event is returned, and a later
    	// entry for the same URL overrides an earlier one. Creating an existing member or deleting
    	// an absent one leaves the set unchanged. Modifications change nothing but the returned
    	// event.
    	for (Iterator<Resource> i = changeLogEntries.iterator(); i.hasNext();)
    	{
    		Resource resourceEntry = i.next();
		    Trs10ChangeLogEntry entry = Trs10ChangeLogEntry.unpack(resourceEntry);
		    // Capture the most recent cutoffEvent
		    cutoffEvent = entry.getCutoffEvent();
	    	if (entry.isCreation())
	    	{
	    		members.add(entry.getResourceUrl());
	    	}
	    	else if (entry.isDeletion())
	    	{
	    		members.remove(entry.getResourceUrl());
	    	}
	    	if (logger.isDebugEnabled())
	    	{
	    		String type = "N/A";
	    		if (entry.isCreation())         type = "CREATION";
	    		else if (entry.isDeletion())    type = "DELETION";
	    		else                            type = "MODIFICATION (ignored)";
	    		
	    		logger.debugf("Incremental rebase applying change events to base: Order <%s>, Type <%s>, Uri <%s>", entry.getOrder(), type, entry.getResourceUrl());
	    	}	
    	}
    	return cutoffEvent;
    }

    /**
     * A specific TrsOperation subclass for performing the thread of work that needs to be done during a TRS Rebase.
     */
    public static class Trs10RebaseOperation extends TrsHelper.TrsOperation
    {
        private final TrsController trsController;
        private final String cutoffEvent;
        private final List<List<String>> pagesOfMembers;    
    
        /**
         * Constructor.
         * 
         * @param trsController - a TrsController
         * @param cutoffEvent - the latest change Event in the changeLog
         * @param pagesOfMembers - the base set as a list of pages of members
         */
        public Trs10RebaseOperation(TrsController trsController, String cutoffEvent, List<List<String>> pagesOfMembers)
        {
            super(10);
            this.trsController = trsController;
            this.cutoffEvent = cutoffEvent;
            this.pagesOfMembers = pagesOfMembers;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.rdm.fronting.server.services.trs.internal.TrsHelper.TrsOperation#attempt(com.ibm.rdm.fronting.server.services.trs.internal.TrsHelper.TrsStorageChangeSetWrapper)
         */
        protected void attempt(TrsHelper.TrsStorageChangeSetWrapper changeSetWrapper)
        {
            // set up logging
            PerfLog perf = PerfLog.getInstanceForLogger(trsBasePageStoreLogger, this, "attempt: ", true);
            perf.setShowMemoryUsage(true);
            
            // lastBasePage holds the URL of the page created last. It is handed into the next
            // createBaseResource call and ends up as the URL stored as the first page.
            String lastBasePage = null;
            Iterator<List<String>> i = pagesOfMembers.iterator();
            
            // create a base resource for every page of members
            perf.startTimingf("about to create base resource change sets in <%s> page members", pagesOfMembers.size());
            int pageLoggingIndex = 0;
            while (i.hasNext())
            {
                pageLoggingIndex++;
                perf.startTimingf("about to create base resource change set page <%s>", pageLoggingIndex);
                List<String> currentPageMembers = i.next();
                // Only the final page is flagged as last.
                boolean isLastPage = !i.hasNext();
                lastBasePage = TrsBaseService.createBaseResource(trsController, changeSetWrapper, cutoffEvent, lastBasePage, currentPageMembers, isLastPage);
            }
            
            // special case for an empty base: create a single empty page
            perf.startTimingf("about to create last base resource change set page <%s>,", pageLoggingIndex);
            // lastBasePage is still null only when pagesOfMembers was empty.
            if (lastBasePage == null) 
            {
                List<String> emptyList = Collections.emptyList();
                lastBasePage = TrsBaseService.createBaseResource(trsController, changeSetWrapper, cutoffEvent, lastBasePage, emptyList, true);
            }
            
            // The most recently created page becomes the first page, so the page holding the final
            // members is listed first.
            trsController.storageTrsBase().setFirstPage(lastBasePage, changeSetWrapper.getChangeSet());

            perf.endTiming("done creating base resource changes set in <%s> pages", pagesOfMembers.size());
        }
    
        /**
         * Left empty, so an individual failed attempt is not logged; only totalFailure() logs.
         */
        protected void attemptFailure(int nCurrentTry, Exception exception)
        {
        }
    
        protected void totalFailure(Exception exceptionLast)
        {
            Trs10BaseService.logger.error("TRS rebase failed: " + exceptionLast.getMessage(), exceptionLast);
        }
    }

    /**
     * Helper class representing a change event stored in a change log.
     */
    private static final class Trs10ChangeLogEntry
    {
        private final BigInteger order;
        private final String sCutoffEvent, sTrsType, sResourceUrl;
    
        /**
         * Unpacks a change log entry from the supplied resource. The supplied resource must have the following
         * properties:
         * <ul>
         * <li><code>TRS.order</code>
         * <li><code>RDF.type</code>
         * <li><code>TRS.changed</code>
         * </ul>
         * 
         * @param resourceEntry a <code>Resource</code> containing the details of a change log entry, which are not null
         * @return a new <code>Trs10ChangeLogEntry</code> with all details filled out, never <code>null</code>
         */
        protected static Trs10ChangeLogEntry unpack(Resource resourceEntry)
        {
            // Each getRequiredProperty call throws when its property is missing, and the
            // BigInteger constructor throws unless the order is a decimal integer string. Either
            // way a malformed entry aborts the incremental rebase.
            BigInteger order = new BigInteger(resourceEntry.getRequiredProperty(TRS.order).getString());
            // The entry's own URI serves as its cutoff event.
            String cutoffEvent = resourceEntry.getURI();
            String type = resourceEntry.getRequiredProperty(RDF.type).getResource().getURI();
            String resourceUrl = resourceEntry.getRequiredProperty(TRS.changed).getResource().getURI();
        
            return new Trs10ChangeLogEntry(order, cutoffEvent, type, resourceUrl);
        }
    
        /**
         * Constructs a new <code>Trs10ChangeLogEntry</code> with the supplied details.
         * 
         * @param order
         * @param sCutoffEvent
         * @param sTrsType
         * @param sResourceUrl
         */
        private Trs10ChangeLogEntry(BigInteger order, String sCutoffEvent, String sTrsType, String sResourceUrl)
        {
            this.order = order;
            this.sCutoffEvent = sCutoffEvent;
            this.sTrsType = sTrsType;
            this.sResourceUrl = sResourceUrl;
        }
            
        protected BigInteger getOrder()
        {
            return order;
        }
            
        protected String getCutoffEvent()
        {
            return sCutoffEvent;
        }
    
        protected String getResourceUrl()
        {
            return sResourceUrl;
        }
    
        protected boolean isCreation()
        {
            // Any type other than creation or deletion counts as a modification, for which both
            // checks return false.
            return TRS.EventType.CREATION.getURI().equals(sTrsType);
        }
    
        public boolean isDeletion()
        {
            return TRS.EventType.DELETION.getURI().equals(sTrsType);
        }
    
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("order=");
            sb.append((order != null ? order : "N/A"));
            sb.append(", sTrsType=");
            sb.append((sTrsType != null ? sTrsType : "N/A"));
            sb.append(", sResourceUrl=");
            sb.append((sResourceUrl != null ? sResourceUrl : "N/A"));
    
            return sb.toString();
        }
    
    }

}
