package com.ibm.rqm.planning.service.migration;

import com.ibm.rqm.common.service.IQualityApprovalService;
import com.ibm.rqm.configmanagement.service.IQualityManagerConfigurationService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.workitem.common.internal.model.Approval;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Offline repository command that collects the approval state dates of all work items. It passes
 * them, with a start and end time, to the quality approval service once per stream. It returns 0
 * on completion, or one of the RC_ codes below.
 */
public class RepairApprovalStateDatesCommand extends
		LocalRepositoryCommand {
	
	public static final int RC_SERVER_IS_RUNNING = 1;
    public static final int RC_DATABASE_DOES_NOT_EXIST = 2;

	
	private static final String PARAM_START_TIME = "startTime";		//$NON-NLS-1$
	private static final String PARAM_END_TIME = "endTime";		//$NON-NLS-1$
	
	private Logger log = Logger.getLogger(RepairApprovalStateDatesCommand.class);

	/**
	 *
	 * @return integer, return code
	 */
	@Override
	protected int execute() throws Exception {

		// Set log level
		log.setLevel(Level.DEBUG);
		
		try {

			// Start the internal Jazz services.
	        TeamServiceRegistry.INSTANCE.start(new String[0]);
	
	        // Stop before logging in, so the repair never runs against a repository a live server
	        // is using.
	        if (isServerRunning()) {
	            return RC_SERVER_IS_RUNNING;
	        }
	
	        boolean databaseExists = databaseExists();
	        if (! databaseExists) {
	            logDatabaseDoesNotExistMessage();
	            return RC_DATABASE_DOES_NOT_EXIST;
	        }
	
	        
			// Log in to the RQM repository.
			boolean loginSuccessful = false;
			// loginSuccessful becomes true only if login() returns, so if login throws, logout is
			// skipped.
			try {
				loginSuccessful = login();
	            repair();
			} finally {
				if (loginSuccessful) {
					logout();
				}
			}
		} finally {
			// Runs on every path, including the early RC_ returns, so the services started above
			// are always stopped.
			TeamServiceRegistry.INSTANCE.stop();
		}
		return 0;
	}


	/**
	 * Get the Timestamp parameter in the form specified by Timestamp.valueOf(java.lang.String),
	 * with optional comma separated milliseconds.
	 * 
	 * E.g. "2014-06-30 08:17:59,266" 
	 * 
	 * @param paramName
	 * @return null on error
	 */
	private Timestamp getTimestampParameter( String paramName ) {
		// The value must be "yyyy-[m]m-[d]d hh:mm:ss[.f...]", optionally followed by a comma and
		// milliseconds.
		String orig = getParameter( paramName );
		String time = orig;
		String milli = null;
		Timestamp t = null;
		
		// check for milliseconds (delimited by a comma)
		if( time.contains( "," ) ) {
			// Splits at the first comma. "2014-06-30 08:17:59,266" gives time "2014-06-30
			// 08:17:59" and milli "266".
			int ixComma = time.indexOf( ',' );
			milli = time.substring( ixComma+1 );
			time = time.substring(0, ixComma);
		}

		// we think we have a valid format
		try {
			// Timestamp.valueOf throws on a bad format, which leaves t null and is reported below.
			t = Timestamp.valueOf( time );
		} catch (Exception e) {
			// will check after this
		}
		if( t == null ) {
			log.error( "Invalid time for " + paramName + ": " + orig ); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		
		// valid time, we appear to have none or valid milliseconds
		if( milli == null ) {
			return t;
		}
		
		int milliVal = -1;
		// The part after the comma must be exactly three characters. "26" and "2660" are rejected.
		if( milli.length() == 3) {
			try {
				milliVal = Integer.parseInt( milli );
				
			} catch (NumberFormatException e) {
				// exception for bad millisecond
			}
		}
		if( milliVal == -1 ) {
			log.error( "Invalid time for " + paramName + ": " + orig ); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		
		// Replaces any fractional seconds already parsed from the time. For example, 266 ms
		// becomes 266,000,000 nanos.
		t.setNanos( milliVal * 1000000 ); // nanos is one billionth of a second
				
		return t;
	}
	
	/**
	 * Repairs the approval state dates within the given time range for each stream.
	 * 
	 */
	@SuppressWarnings("restriction")
	private void repair() throws TeamRepositoryException {

		final Timestamp startTimestamp = getTimestampParameter(PARAM_START_TIME);
		final Timestamp endTimestamp = getTimestampParameter(PARAM_END_TIME);

		// A bad time has already been logged. Nothing is repaired, yet execute() still returns 0.
		if( (startTimestamp == null || endTimestamp == null) ) {
			return;
		}
		
		
		// build map of stateDates
		final Map<UUID,Timestamp> map = getApprovalStateDates();
		
		// With no state dates found, no stream is touched.
		if( map.size() == 0 ) {
			log.warn( "No WorkItems were found in the repository"); //$NON-NLS-1$
			return;
		}
		log.info("Number of Approval State Dates in the repository: " + map.size() ); //$NON-NLS-1$
		
		final IQualityApprovalService approvalService = (IQualityApprovalService)getService( IQualityApprovalService.class );
		final IQualityManagerConfigurationService configService = (IQualityManagerConfigurationService)getService( IQualityManagerConfigurationService.class );
		// Each stream runs with itself as the active configuration. All streams get the same map
		// and time range.
		for (final IConfiguration stream : configService.getStreams())
		{
			configService.executeWithActiveConfiguration(new Callable<Void>(){
				@Override
				public Void call() throws Exception {
				IProjectAreaHandle projectArea = configService.getProjectAreaHandle(stream);
				approvalService.repairQualityApprovals(projectArea, map, startTimestamp, endTimestamp, log);
				return null;
				}					
			}, stream);
		}
	}
	
	/**
	 * Query the repository for all approval stateDates
	 * on all WorkItems in the repository.
	 * 
	 * @return Map<UUID, Timestamp> - Map containing the approval internal id's and their state dates
	 * @throws TeamRepositoryException
	 */
	
	private Map<UUID,Timestamp> getApprovalStateDates() throws TeamRepositoryException {
		IQueryService qSvc = (IQueryService)getService( IQueryService.class );
		IRepositoryItemService rSvc = (IRepositoryItemService)getService( IRepositoryItemService.class );
		
		BaseWorkItemQueryModel.WorkItemQueryModel queryModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance( queryModel);
		
		Map<UUID,Timestamp> map = new HashMap<UUID,Timestamp>();
	
		// Results arrive 512 items per page. The token from this query drives every following
		// fetchPage call.
		IItemQueryPage page = qSvc.queryItems(query, new Object[0], 512 ); // hard coded magic number
		
		while( page.getSize() > 0  ) {

			IItemHandle[] itemHandles = page.handlesAsArray();
			// If fetching one page fails, it is logged and skipped, and the remaining pages are
			// still read.
			try {
				IItem[] items = rSvc.fetchItems(itemHandles, IRepositoryItemService.COMPLETE );
				
				for( IItem item : items ) {
					// workitems could be deleted during the query run
					if( item != null ) {
						// Only non-null entries reach this cast, so every item the query returns
						// is treated as a work item.
						IWorkItem wi = (IWorkItem)item;
						
						// get approval stateDate and any descriptors
						
						IApprovals approvals = wi.getApprovals();
						
						for (IApproval approval : approvals.getContents()) {
							Approval approvalImpl = (Approval) approval;
							if (approvalImpl.getStateDate() != null)
							{
								// Approvals and descriptors share one map keyed by internal id. A
								// repeated id keeps the last date put. Null dates are never
								// stored.
								map.put(approvalImpl.getInternalId(), approvalImpl.getStateDate());
							}
						}
						for (IApprovalDescriptor descriptor : approvals.getDescriptors()) {
							ApprovalDescriptor descriptorImpl = (ApprovalDescriptor) descriptor;
							if (descriptorImpl.getCumulativeStateDate() != null)
							{
								map.put(descriptorImpl.getInternalId(), descriptorImpl.getCumulativeStateDate());
							}
						}
						
						
					}
				}
			} catch (TeamRepositoryException e) {
				log.warn("RepairApprovalStateDates", e); //$NON-NLS-1$
			}
			
			// Stop on the last page rather than asking for a page past the end.
			if( ! page.hasNext() ) {
				break;
			}

			// get the next page (e.g., the next 512 items)
			page = (IItemQueryPage)qSvc.fetchPage( page.getToken(), page.getNextStartPosition(), 512 );  // hard coded magic number
		}
		return map;
	}

}
