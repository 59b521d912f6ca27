/*
 * Fills the TEAM_CAPACITY warehouse table with daily capacity snapshots, and answers live queries
 * for contributor assignments, contributor working times and team capacity. The snapshot path
 * starts in updateSnapshot. It lists project areas with an unfiltered query, works out how many
 * daily time points are due, and runs one transaction per point; each transaction computes
 * capacity per team area and per project development line and stores one fact row for each. Live
 * queries enter through fetchData, which dispatches on the table name. Each handler turns
 * parameters into UUIDs or timestamps, asks the resource planning service for data, and builds
 * rows whose columns follow the order of the selected fields. A context map caches fetched items
 * by item ID, and a one-element array carries the next fact ID through nested calls.
 */
package com.ibm.team.datawarehouse.service.apt.internal;

import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
import com.ibm.team.datawarehouse.service.apt.IAptSnapshotService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Snapshot service that populates IBM Planning and Tracking information.
 */
public class AptSnapshotService extends AbstractSnapshotService implements IAptSnapshotService {

    /**
     * One day is 24*60*60*1000 = 86,400,000 ms, which fits in an int; wherever it is multiplied
     * with a long, the arithmetic is done in long.
     */
    private static final int MILLIS_IN_ONE_DAY = 24 * 60 * 60 * 1000;

	/**
	 * {@inheritDoc}
	 */
	protected void updateSnapshot() throws TeamRepositoryException {

        // A single clock reading is taken so that every time point of this run is measured from
        // the same instant.
        long now = System.currentTimeMillis();
        
        // The context caches fetched items by item ID for the whole run, so an item read on the
        // first day is reused on every later day.
        Map<Object, Object> context = new HashMap<Object, Object>();
        // Holds the times already registered as time records in this run, so createOneTimeRecord
        // is not called twice for the same time point.
        Set<Long> times = new HashSet<Long>();
        
        populateTeamCapacityTable(now, context, times);
	}

	/**
	 * {@inheritDoc}
	 */	
	protected boolean moveWithProject(String tableName) {
		// Every table of this service is moved with its project, whatever the name.
		return true;
	}

    /**
     * {@inheritDoc}
     */
    protected Object[][] fetchData(
    		IDataDescriptor table, 
    		IFieldDescriptor[] selectedFields, 
    		IFieldDescriptor[] parameterFields,
            Object[][] parameterValues,
    		int resultSetSize,
    		int resultSetPosition,
            IFieldDescriptor timeField,
            Timestamp fromTime,
            Timestamp toTime) throws TeamRepositoryException {

    	// Dispatch is by exact table name; the time-range and result-size arguments are used only
    	// by the team capacity handler.
    	if (table.getName().equals("LIVE_CONTRIBUTOR_ASSIGNMENT")) { //$NON-NLS-1$
            return fetchLiveContributorAssignmentData(
            		selectedFields, 
            		parameterFields, 
            		parameterValues);
    	}
    	else if (table.getName().equals("LIVE_CONTRIBUTOR_WORKING_TIME")) { //$NON-NLS-1$
            return fetchLiveContributorWorkingTimeData(
            		selectedFields, 
            		parameterFields, 
            		parameterValues);
    	}
    	else if (table.getName().equals("LIVE_TEAM_CAPACITY")) { //$NON-NLS-1$
            return fetchLiveTeamCapacityData(
            		selectedFields, 
            		parameterFields, 
            		parameterValues,
            		resultSetSize,
                    timeField,
                    fromTime,
                    toTime);
    	}
    	
    	// Any other table name yields null rather than an empty result.
    	return null;
    }

    private void populateTeamCapacityTable(
    		long now, 
    		Map<Object, Object> context, 
    		Set<Long> times) throws TeamRepositoryException {

        // Query for all relevant project areas
        List<IProjectAreaHandle> projectAreas = new LinkedList<IProjectAreaHandle>(); 
        // Collecting the handles into a list lets the iterator be closed here, in finally even
        // when reading fails, before the per-day transactions reuse the list.
        ResultIterator i = new ResultIterator(
        		getQueryService(), 
        		getProjectAreasTableQuery(), 
        		new Object[0]);
        try {
            while (i.hasNext()) {
            	IProjectAreaHandle handle = (IProjectAreaHandle) i.next();
            	projectAreas.add(handle);
            }
        } finally {
            i.close();
        }

        ITableDescriptor table = getTableDescriptor("TEAM_CAPACITY"); //$NON-NLS-1$
        // The fact ID lives in a one-element array so that the nested calls and the anonymous
        // transaction runnable all increment one shared counter, which carries over from day to
        // day.
        long [] nextFactId = new long[] { getNextFactId(table) };
        
        long lastTime = getLastSnapshotTime(table);
		// If less than a full day has passed since the last snapshot, nothing is written.
		if (now - lastTime < MILLIS_IN_ONE_DAY) {
			return;
		}

        long numOfDays;
        // A last time of 0 means no snapshot exists yet, so 30 days of history are back-filled.
        if (lastTime == 0) {
    		final int DEFAULT_TEAM_CAPACITY_HISTORY = 30;
        	numOfDays = DEFAULT_TEAM_CAPACITY_HISTORY;
        } else {
        	// Integer division drops partial days: with the last snapshot 2.5 days ago, numOfDays
        	// is 2.
        	numOfDays = (now - lastTime) / MILLIS_IN_ONE_DAY;
        }

        // The loop covers numOfDays points one day apart and ends exactly at now; for numOfDays 2
        // it visits now - 86,400,000 and now, and on the first run it visits now minus 29 days up
        // to now.
        for (long time = now - (numOfDays - 1) * MILLIS_IN_ONE_DAY; 
        		 time <= now; 
        		 time += MILLIS_IN_ONE_DAY) {
			
	        // Populate table with data from project areas
	        populateTeamCapacityTable(time, projectAreas, context, times, nextFactId);
        }
	}
    
    /**
     * Runs one transaction per time point, which writes the rows of every listed project area for
     * that point; the parameters are final because the anonymous runnable reads them.
     */
    private void populateTeamCapacityTable(
    		final long time,
    		final List<IProjectAreaHandle> projectAreas,
            final Map<Object, Object> context,
            final Set<Long> times,
            final long[] nextFactId) throws TeamRepositoryException {
    	
        // An exception from any project area leaves run, and with it this call and the day loop
        // that called it.
        runInTransaction(false, 
        	new ITransactionRunnable() {
            	public Object run() throws TeamRepositoryException {
                    // Populate table with data from project areas
                    for (IProjectAreaHandle projectArea : projectAreas) {
                    	populateTeamCapacityTable(
                    			projectArea, 
                    			time, 
	    			            context,
	    			            times,
	    			            nextFactId);
                    }
                    return null;
            	}
            }
        );
    }

    /**
     * Writes one fact per team area that has a development line, and one per non-null development
     * line of the project area, all for the given time.
     */
    protected void populateTeamCapacityTable(
    		IProjectAreaHandle projectAreaHandle, 
    		long time, 
            Map<Object, Object> context,
            Set<Long> times,
            long [] nextFactId) throws TeamRepositoryException {
    	      
    	// The run's cache is consulted first; a project area that cannot be fetched is skipped.
    	IProjectArea projectArea = (IProjectArea) fetchItem(projectAreaHandle, context);
    	if (projectArea == null) {
    		return;
    	}

    	IProcessServerService processService = getProcessService();
    	IResourcePlanningService resourcePlanningService = getResourcePlanningService();
    	
    	// Both capacity computations receive this exact instant, not the start of its day.
    	Date date = new Date(time);
    	
    	// Process team areas
    	
    	List teamAreas = projectArea.getTeamAreas();
    	// Elements that are not team area handles are ignored; team areas that cannot be fetched,
    	// or that have no development line, produce no row.
    	for (Object o : teamAreas) {
    		if (o instanceof ITeamAreaHandle) {
    			ITeamArea teamArea = (ITeamArea) fetchItem((ITeamAreaHandle) o, context);
    			if (teamArea == null) {
    				continue;
    			}
	    		IDevelopmentLine devLine = processService.getDevelopmentLine(teamArea);
	    		if (devLine == null) {
	    			continue;
	    		}
    			// The service result is divided by 1000 with integer division, so 28,801,999
    			// becomes 28,801.
    			long capacity = resourcePlanningService.computeTeamCapacity(date, teamArea) / 1000;
       			// The time record is ensured before the fact that refers to it through TIME_ID.
       			createTimeRecord(time, times);
        		insertTeamCapacityFact(
            			time,
            			teamArea,
            			devLine,
            			capacity,
            			nextFactId,
            			context);
    		}
    	}
    	
    	// Process development lines
    	
    	IDevelopmentLineHandle[] devLines = projectArea.getDevelopmentLines();
    	// Development line rows pass the project area as the process area, so
    	// insertTeamCapacityFact stores them with TEAM_AREA_ID set to NULL_ID.
    	for (IDevelopmentLineHandle devLineHandle : devLines) {
    		if (devLineHandle != null) {
    			IDevelopmentLine devLine = (IDevelopmentLine) fetchItem(devLineHandle, context);
    			long capacity = resourcePlanningService.computeProjectCapacity(date, projectArea, devLine) / 1000;
       			createTimeRecord(time, times);
        		insertTeamCapacityFact(
            			time,
            			projectArea,
            			devLine,
            			capacity,
            			nextFactId,
            			context);
    		}
    	}
    }
    
	/**
	 * Builds one row per work assignment of each requested contributor. The values of
	 * CONTRIBUTOR_ITEMID are UUID strings, and any other parameter is ignored.
	 */
	private Object[][] fetchLiveContributorAssignmentData(
    		IFieldDescriptor[] selectedFields,
            IFieldDescriptor[] parameterFields,
            Object[][] parameterValues) throws TeamRepositoryException {
    	
    	// Gather information from the query parameters
    	
    	List<IContributorHandle> contributors = new LinkedList<IContributorHandle>();
    	
    	for (int i = 0; i < parameterFields.length; i++) {
	    	IFieldDescriptor parameter = parameterFields[i];
	    	Object[] values = parameterValues[i];
	    	
	    	if (parameter.getName().equals("CONTRIBUTOR_ITEMID")) { //$NON-NLS-1$
		    	for (int j = 0; j < values.length; j++) {
			    	// Handles are created from the ID alone; the contributor item is not fetched
			    	// here.
			    	IContributorHandle contributor = 
			    		(IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(
			    			UUID.valueOf((String) values[j]),
			    			null);
			    	contributors.add(contributor);
		    	}
	    	}
    	}
    	
    	// Fetch information
    	
    	IResourcePlanningService service = getResourcePlanningService();
    	// With no CONTRIBUTOR_ITEMID parameter, an empty handle array is passed.
    	DTO_ContributorInfo[] infos = 
    		service.fetchContributorInfo(
    			contributors.toArray(new IContributorHandle[contributors.size()]), 
    			null,  
    			null, 
    			false);
    	
    	List<Object[]> result = new LinkedList<Object[]>();
    	
    	// An entry is skipped, not reported, when the info, its work details, its contributor, a
    	// detail's owner or a detail's development line is null.
    	for (DTO_ContributorInfo info : infos) {
    		if (info == null) {
    			continue;
    		}
        	List<IWorkResourceDetails> details = info.getWorkDetails();
        	if (details == null) {
        		continue;
        	}
        	IContributorHandle contributor = info.getContributor();
        	if (contributor == null) {
        		continue;
        	}
        	UUID contributorId = contributor.getItemId();
        	for (IWorkResourceDetails d : details) {
        		if (d == null) {
        			continue;
        		}
        		IAuditableHandle owner = d.getOwner();
        		if (owner == null) {
        			continue;
        		}
        		IDevelopmentLineHandle devLine = d.getDevelopmentLine();
        		if (devLine == null) {
        			continue;
        		}
				// Columns follow the order of selectedFields. A field with an unknown name adds no
				// column, so a row can be shorter than the selection.
				List<Object> row = new ArrayList<Object>(4);
				for (IFieldDescriptor field : selectedFields) {
					if (field.getName().equals("CONTRIBUTOR_ITEMID")) { //$NON-NLS-1$
						row.add(contributorId);
					}
					else if (field.getName().equals("PROCESS_AREA_ITEMID")) { //$NON-NLS-1$
						// The owner handle's ID is reported as the process area ID.
						row.add(owner.getItemId());
					}
					else if (field.getName().equals("DEV_LINE_ITEMID")) { //$NON-NLS-1$
						row.add(devLine.getItemId());
					}
					else if (field.getName().equals("ASSIGNMENT_STARTDATE")) { //$NON-NLS-1$
						row.add(d.getStartDate());
					}
					else if (field.getName().equals("ASSIGNMENT_ENDDATE")) { //$NON-NLS-1$
						row.add(d.getEndDate());
					}
					else if (field.getName().equals("ASSIGNMENT")) { //$NON-NLS-1$
						row.add(d.getAssignment());
					}
				}
				result.add(row.toArray(new Object[row.size()]));
        	}
    	}
    	
    	return result.toArray(new Object[result.size()][]);
    }
    
	/**
	 * Builds one row per work day of each requested contributor's work location, with contributor
	 * ID, day literal and working time as selected.
	 */
	private Object[][] fetchLiveContributorWorkingTimeData(
    		IFieldDescriptor[] selectedFields,
            IFieldDescriptor[] parameterFields,
            Object[][] parameterValues) throws TeamRepositoryException {
    	
    	// Gather information from the query parameters
    	
    	List<IContributorHandle> contributors = new LinkedList<IContributorHandle>();
    	
    	for (int i = 0; i < parameterFields.length; i++) {
	    	IFieldDescriptor parameter = parameterFields[i];
	    	Object[] values = parameterValues[i];
	    	
	    	if (parameter.getName().equals("CONTRIBUTOR_ITEMID")) { //$NON-NLS-1$
		    	for (int j = 0; j < values.length; j++) {
			    	IContributorHandle contributor = 
			    		(IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(
			    			UUID.valueOf((String) values[j]),
			    			null);
			    	contributors.add(contributor);
		    	}
	    	}
    	}
    	
    	// Fetch information
    	
    	IResourcePlanningService service = getResourcePlanningService();
    	DTO_ContributorInfo[] infos = 
    		service.fetchContributorInfo(
    			contributors.toArray(new IContributorHandle[contributors.size()]), 
    			null,
    			null,
    			false);
    	
    	// A null reply from the service is passed straight back to the caller as null, not as an
    	// empty array.
    	if (infos == null) {
    		return null;
    	}
    	
    	List<Object[]> result = new LinkedList<Object[]>();
    	
    	for (DTO_ContributorInfo info : infos) {
    		if (info == null) {
    			continue;
    		}
        	// The location given directly on the info is preferred, and the contributor details'
        	// location is the fallback; a contributor with neither yields no rows.
        	IWorkLocationDefinition location = info.getWorkLocation();
    		if (location == null) {
    			IContributorResourceDetails details = info.getContributorDetails();
	    		if (details != null) {
	    			location = details.getWorkLocation();
	    		}
    		}
        	if (location == null) {
        		continue;
        	}
        	IContributorHandle contributor = info.getContributor();
        	if (contributor == null) {
        		continue;
        	}
        	UUID contributorId = contributor.getItemId();
        	Collection<IWorkDayDefinition> workDays = location.getWorkDays();
        	if (workDays == null) {
        		continue;
        	}
        	for (IWorkDayDefinition d : workDays) {
        		if (d == null) {
        			continue;
        		}
				List<Object> row = new ArrayList<Object>(3);
				for (IFieldDescriptor field : selectedFields) {
					if (field.getName().equals("CONTRIBUTOR_ITEMID")) { //$NON-NLS-1$
						row.add(contributorId);
					}
					else if (field.getName().equals("DAY")) { //$NON-NLS-1$
						// DAY holds the literal of the day's enumeration value, not the value
						// itself.
						row.add(d.getDay().getLiteral());
					}
					else if (field.getName().equals("TIME")) { //$NON-NLS-1$
						row.add(d.getWorkingTime());
					}
				}
				result.add(row.toArray(new Object[row.size()]));
        	}
    	}
    	
    	return result.toArray(new Object[result.size()][]);
    }
    
	/**
	 * Answers live team capacity queries. Parameters select project areas, team areas, development
	 * lines and times, and rows from all project areas go into one shared list capped at
	 * resultSetSize.
	 */
	private Object[][] fetchLiveTeamCapacityData(
    		IFieldDescriptor[] selectedFields,
            IFieldDescriptor[] parameterFields,
            Object[][] parameterValues,
    		int resultSetSize,
            IFieldDescriptor timeField,
            Timestamp fromTime,
            Timestamp toTime) throws TeamRepositoryException {
    	
    	// Gather information from the query parameters
    	
    	Set<Timestamp> times = new LinkedHashSet<Timestamp>();
    	// LinkedHashSets drop duplicate parameter values while keeping their order; the order of
    	// times matters because capacities are later matched to times by position.
    	Set<UUID> projectAreas = new LinkedHashSet<UUID>();
    	Set<UUID> teamAreas = new LinkedHashSet<UUID>();
    	Set<UUID> devLines = new LinkedHashSet<UUID>();
    	
    	// Cases: only NULL_ID gives project rows only; no team parameter gives both kinds;
    	// specific teams plus NULL_ID give both kinds, with team rows limited to those teams;
    	// specific teams without NULL_ID give team rows only.
    	boolean processProjectArea = false;
    	boolean processOnlyProjectArea = false;
    	
    	for (int i = 0; i < parameterFields.length; i++) {
	    	IFieldDescriptor parameter = parameterFields[i];
	    	Object[] values = parameterValues[i];
	    	
	    	// The time check stands apart from the chain below, so each parameter is tested
	    	// against the time field and the named fields independently.
	    	if (parameter.getName().equals(timeField.getName())) {
		    	for (int j = 0; j < values.length; j++) {
			    	times.add((Timestamp) values[j]);
		    	}
	    	} 
	    	
	    	if (parameter.getName().equals("PROJECT_AREA_ITEMID")) { //$NON-NLS-1$
		    	for (int j = 0; j < values.length; j++) {
			    	projectAreas.add(UUID.valueOf((String) values[j]));
		    	}
	    	} else if (parameter.getName().equals("TEAM_AREA_ITEMID")) { //$NON-NLS-1$
		    	for (int j = 0; j < values.length; j++) {
			    	UUID uuid = UUID.valueOf((String) values[j]);
			    	// NULL_ID as a team area asks for project-level rows, which addRow also
			    	// reports with NULL_ID in TEAM_AREA_ITEMID.
			    	if (uuid.equals(NULL_ID)) {
			    		processProjectArea = true;
			    	} else {
			    		teamAreas.add(uuid);
			    	}
		    	}
	    	} else if (parameter.getName().equals("DEV_LINE_ITEMID")) { //$NON-NLS-1$
		    	for (int j = 0; j < values.length; j++) {
			    	devLines.add(UUID.valueOf((String) values[j]));
		    	}
	    	}
    	}
    	
    	// Rows can be produced for the project area itself (null team area)
    	// and/or for its team areas
    	
    	if (teamAreas.isEmpty()) {
    		// No specific team area has been requested: if only the null team area
    		// was given, produce project area rows only; otherwise produce rows for
    		// the project area as well as for all team areas
    		if (processProjectArea) {
    			processOnlyProjectArea = true;
    		} else {
    			processProjectArea = true;
    		}
    	}
    	
    	// If no time has been specified then gather data for the specified time range
    	
    	if (times.isEmpty()) {
    		// A missing bound defaults to the current instant, so with neither bound the only time
    		// point is now.
    		Timestamp now = new Timestamp(System.currentTimeMillis());
    		if (fromTime == null) {
        		fromTime= now;
        	}
        	if (toTime == null) {
        		toTime= now;
        	}
        	times.add(fromTime);
        	if (fromTime.getTime() < toTime.getTime()) {
        		long time = fromTime.getTime(); 
        		// Points one day apart are added starting after fromTime, and the loop test runs
        		// after each add, comparing the point just added with toTime.
        		do {
        			time += MILLIS_IN_ONE_DAY;
            	    times.add(new Timestamp(time));
        		} while (time <= toTime.getTime());
        	}
    	}
    	
		List<Object[]> result = new LinkedList<Object[]>();

    	// Fetch data
    	
    	Map<Object, Object> context = new HashMap<Object, Object>();
    	// Project areas come only from PROJECT_AREA_ITEMID; without that parameter the result is
    	// empty. The same context caches items across project areas.
    	for (UUID projectArea : projectAreas) {
    		fetchLiveTeamCapacityData(
    				(IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(projectArea, null),
        			teamAreas,
        			devLines,
        			processProjectArea,
        			processOnlyProjectArea,
        			selectedFields, 
		            resultSetSize,
		            times.toArray(new Timestamp[times.size()]),
		            result,
		            context);
		}
    	
    	return result.toArray(new Object[result.size()][]);
    }

    /**
     * Appends rows for one project area: team area rows unless only project rows are wanted, then
     * development line rows when project rows are wanted. An empty UUID set means no filter for
     * that kind.
     */
    private void fetchLiveTeamCapacityData(
    		IProjectAreaHandle projectAreaHandle,
			Set<UUID> teamAreaUUIDs,
			Set<UUID> devLineUUIDs,
			boolean processProjectArea,
			boolean processOnlyProjectArea,
    		IFieldDescriptor[] selectedFields, 
    		long resultSetSize,
    		Timestamp[] times,
    		List<Object[]> result,
    		Map<Object, Object> context) throws TeamRepositoryException {
    	      
    	IProjectArea projectArea = (IProjectArea) fetchItem(projectAreaHandle, context);
    	if (projectArea == null) {
    		return;
    	}

    	IProcessServerService processService = getProcessService();
    	IResourcePlanningService resourcePlanningService = getResourcePlanningService();
    	
    	if (!processOnlyProjectArea) {
	    	// Process team areas
	    	
	    	List teamAreas = projectArea.getTeamAreas();
	    	for (Object o : teamAreas) {
	    		if (o instanceof ITeamAreaHandle) {
	    			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) o;
	    			
	    			if (!teamAreaUUIDs.isEmpty() && !teamAreaUUIDs.contains(teamAreaHandle.getItemId())) {
	    				continue;
	    			}

	    			ITeamArea teamArea = (ITeamArea) fetchItem(teamAreaHandle, context);
	    			if (teamArea == null) {
	    				continue;
	    			}
		    		IDevelopmentLine devLine = processService.getDevelopmentLine(teamArea);
		    		if (devLine == null) {
		    			continue;
		    		}
		    		if (!devLineUUIDs.isEmpty() && !devLineUUIDs.contains(devLine.getItemId())) {
		    			continue;
	    			}
	    			
	    			// Fast procedure for building data for a specified series of time points
	    			long[] capacities = 
	    				resourcePlanningService.internalComputeTeamCapacity(times, teamArea);
	    			// One service call computes every time point for the team, and
	    			// capacities[index] belongs to the time at the same position.
	    			int index = 0;
	    			for (Timestamp time : times) {
	    				// Rows are stamped with the start of the day of each time point, and the
	    				// capacity is divided by 1000 as in the snapshot path.
	    				if (!addRow(
	    						getDay(time), 
	    						selectedFields,
	    						result, 
	    						resultSetSize, 
	    						projectArea,
	    						teamArea,
	    						devLine,
	    						capacities[index] / 1000)) {
	    					// A full result ends this project area at once. The caller still moves
	    					// on to later project areas, but addRow refuses every further row.
	    					return;
	    				}
	    				++index;
	    			}
	    		}
	    	}
    	}
    	
    	if (processProjectArea) {
	    	// Process development lines
	    	
	    	IDevelopmentLineHandle[] devLines = projectArea.getDevelopmentLines();
	    	for (IDevelopmentLineHandle devLineHandle : devLines) {
	    		if (devLineHandle != null) {
	    			// The development line filter is checked with the handle's ID before the line
	    			// is fetched.
	    			if (!devLineUUIDs.isEmpty() && !devLineUUIDs.contains(devLineHandle.getItemId())) {
		    			continue;
	    			}
	    			IDevelopmentLine devLine = (IDevelopmentLine) fetchItem(devLineHandle, context);
	    			// Fast procedure for building data for a specified series of time points
	    			long[] capacities = 
	    				resourcePlanningService.internalComputeProjectCapacity(times, projectArea, devLine);
	    			int index = 0;
	    			for (Timestamp time : times) {
	    				if (!addRow(
	    						getDay(time),
	    						selectedFields,
	    						result, 
	    						resultSetSize, 
	    						projectArea,
	    						null,
	    						devLine,
	    						capacities[index] / 1000)) {
	    					return;
	    				}
	    				++index;
	    			}
	    		}
	    	}
    	}
   }
    
	/**
	 * Appends one row unless the result already holds resultSetSize rows, and reports whether it
	 * did; a size of 0 allows no rows.
	 */
	private boolean addRow(
			Timestamp time,
			IFieldDescriptor[] selectedFields, 
			List<Object[]> result, 
			long resultSetSize, 
			IProjectAreaHandle projectArea, 
			ITeamAreaHandle teamArea,
			IDevelopmentLineHandle devLine,
			long capacity) {
		
		if (result.size() >= resultSetSize) {
			return false;
		}
		
		List<Object> row = new ArrayList<Object>(4);
		for (IFieldDescriptor field : selectedFields) {
			if (field.getName().equals("TIMESTAMP")) { //$NON-NLS-1$
				row.add(time);
			}
			else if (field.getName().equals("PROJECT_AREA_ITEMID")) { //$NON-NLS-1$
				row.add(projectArea.getItemId());
			}
			else if (field.getName().equals("TEAM_AREA_ITEMID")) { //$NON-NLS-1$
				// A null team area marks a project-level row and is reported as NULL_ID.
				if (teamArea == null) {
					row.add(NULL_ID);
				} else {
					row.add(teamArea.getItemId());
				}
			}
			else if (field.getName().equals("DEV_LINE_ITEMID")) { //$NON-NLS-1$
				row.add(devLine.getItemId());
			}
			else if (field.getName().equals("CAPACITY")) { //$NON-NLS-1$
				row.add(capacity);
			}
		}
		result.add(row.toArray(new Object[row.size()]));
		
		return true;
	}
	
    /**
     * Stores one TEAM_CAPACITY row under the next fact ID. A project area supplies its own ID with
     * NULL_ID for the team; a team area supplies its parent project's ID and its own ID.
     */
    private void insertTeamCapacityFact(
    		long time,
    		IProcessAreaHandle processAreaHandle,
            IDevelopmentLineHandle devLine,
            long capacity,
            long[] nextFactId,
            Map<Object, Object> context) throws TeamRepositoryException {
        
        ITableDescriptor table = getTableDescriptor("TEAM_CAPACITY"); //$NON-NLS-1$
        IWritableDataRow record = createTableRecord(table);

        // NULL_ID stays in any ID that cannot be resolved: a null handle, an item that is neither
        // a project nor a team area, or a team area without a project area.
        UUID projectAreaId = NULL_ID;
        UUID teamAreaId = NULL_ID;
        
        if (processAreaHandle != null) {
        	IItem processArea = fetchItem(processAreaHandle, context);
        	if (processArea instanceof IProjectArea) {
        		projectAreaId = processArea.getItemId();
        	} else if (processArea instanceof ITeamArea) {
        		ITeamArea teamArea = (ITeamArea) processArea;
        		IProjectAreaHandle projectArea = teamArea.getProjectArea(); 
        		if (projectArea != null) {
        			projectAreaId = projectArea.getItemId();
        		}    		
        		teamAreaId = teamArea.getItemId();
        	}
        }
		
		UUID devLineId = NULL_ID;
		if (devLine != null) {
			devLineId = devLine.getItemId();
		}

        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        // TIME_ID holds the raw time in milliseconds, the same value passed to createTimeRecord.
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setUUID("PROJECT_AREA_ID", projectAreaId); //$NON-NLS-1$
        record.setUUID("TEAM_AREA_ID", teamAreaId); //$NON-NLS-1$
        record.setUUID("DEV_LINE_ID", devLineId); //$NON-NLS-1$
        record.setLong("CAPACITY", capacity); //$NON-NLS-1$

        storeTableRecord(table, record);

        // The counter advances only after storeTableRecord returns.
        nextFactId[0] ++;
    }
    
    /**
     * Looks the item up in the context by item ID and fetches the complete item on a miss. A null
     * fetch result is stored too, but get then returns null again, so that item is fetched anew
     * next time.
     */
    private IItem fetchItem(IItemHandle itemHandle, Map<Object, Object> context) throws TeamRepositoryException {
        IItem item = (IItem) context.get(itemHandle.getItemId());
        if (item == null) {
        	item = fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
        	context.put(itemHandle.getItemId(), item);
        }
		return item;
	}

	private IItemQuery getProjectAreasTableQuery() {

		// The query uses the root project area model with no filter added.
		BaseProjectAreaQueryModel.ProjectAreaQueryModel p = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(p);
        return query;
    }

    private void createTimeRecord(long time, Set<Long> times) throws TeamRepositoryException {
    	// The set check makes createOneTimeRecord run once per distinct time in a run, across all
    	// project areas and process areas.
    	if (!times.contains(time)) {
    		times.add(time);
    		getCommonSnapshotService().createOneTimeRecord(time);
    	}
    }

    /**
     * Computes the day corresponding to the given time.
     * @param time
     * @return The start of the day, in milliseconds.
     */
	private static long getDay(long time) {
	    // Integer division truncates to a whole number of days since the epoch in UTC: 90,000,000
	    // ms gives 1 day, which returns 86,400,000.
	    long days = time / MILLIS_IN_ONE_DAY;
	    return days * MILLIS_IN_ONE_DAY;
	}
	
	/**
     * Computes the day corresponding to the given time.
     * @param time
     * @return A new timestamp representing the day.
     */
	private static Timestamp getDay(Timestamp time) {
		// A new Timestamp is built, and the argument is left unchanged.
		return new Timestamp(getDay(time.getTime()));
	}

    /**
     * The IProcessServerService instance.
     */
    private IProcessServerService getProcessService() {
        // The service is looked up on every call rather than held in a field.
        return (IProcessServerService) getService(IProcessServerService.class);
    }

    private IResourcePlanningService getResourcePlanningService() {
    	return (IResourcePlanningService) getService(IResourcePlanningService.class);
    }

}
