package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.client.BuildRecordEventManager;
import com.ibm.team.build.internal.client.IBuildResultRecordListener;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.query.BuildQueryResult;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The input to the build result query dialog
 * 
 * This class should be thought of as divided into 2 parts :
 * 1. all functions that are used by the build result query table
 * 2. all functions that are used by the build result query table job fetching builds
 */
public class BuildQueryViewInput implements IBuildResultRecordListener {

	/**
	 * Passed to TextProcessor as delimiters so that bidirectional text processing keeps the
	 * brackets of the summary in place.
	 */
	private static final String DESCRIPTION_BRACKETS = "()"; //$NON-NLS-1$

	/**
	 * The viewer for the table of builds
	 */
	private Viewer fViewer;

	/**
	 * A terse description of the query executed
	 */
	private String fDescription;

	/**
	 * The result of the query
	 */
	private final BuildQueryResult fBuildQueryResult;

	/**
	 * The listener to item change events
	 */
	protected ItemManagerListener fItemManagerListener;

	/**
	 * The item manager change listener. It encapsulates various behavior to handle the item change events.
	 */
	protected class ItemManagerListener implements ISharedItemChangeListener {
	    /**
	     * Runs on whichever thread the item manager notifies on; processEvents does its own
	     * locking.
	     */
	    public void itemsChanged(List events) {
	        processEvents(events);
	    }
	}

	/**
	 * Constructs a build query dialog input with the specified description
	 * @param description the description
	 */
	public BuildQueryViewInput(String description) {
		super();
		// This form has no query result, so the row accessors return empty values and the listener
		// attach methods register nothing.
		ValidationHelper.validateNotNull("description", description); //$NON-NLS-1$
		fDescription = description;
		fBuildQueryResult = null;
	}
	
	/**
	 * Constructs a build query dialog input with the specified query result
	 * @param buildQueryResult the query result
	 */
	public BuildQueryViewInput(BuildQueryResult buildQueryResult) {
		super();
		ValidationHelper.validateNotNull("buildQueryResult", buildQueryResult); //$NON-NLS-1$
		fBuildQueryResult = buildQueryResult;
		// Shown while the query is still running; getFinishedDescription replaces it once rows are
		// available.
		fDescription = NLS.bind(BuildUIQueryMessages.BuildQueryViewInput_RETRIEVING_BUILDS, buildQueryResult.getBuildQuery().getDescription(), new Object[0]);
	}
	
	/**
	 * Get the query result
	 * @return the query result
	 */
	public BuildQueryResult getBuildQueryResult() {
		return fBuildQueryResult;
	}

	/**
	 * Get the description
	 * @return the description
	 */
	public String getDescription() {
		return fDescription;
	}
	
	/**
	 * Get the description describing the finished query
	 * @return the finished description
	 */
	public String getFinishedDescription() {
		// The singular message is used only when the query size and the row count are both exactly
		// 1. Any other pair, including 0 rows, uses the plural form with all four bindings.
		if (fBuildQueryResult != null) {
			String queryDescription = fBuildQueryResult.getBuildQuery().getDescription();
			Integer rowCount = new Integer(fBuildQueryResult.getRowCount());
			Integer querySize = new Integer(fBuildQueryResult.getQuerySize());
			Long queryTime = new Long(fBuildQueryResult.getQueryDurationMillis());
			String finishedDescription;
			if (querySize.intValue() == 1 && rowCount.intValue() == 1) {
				Object[] bindings = new Object[] {queryDescription, queryTime.toString()} ;
				finishedDescription = NLS.bind(BuildUIQueryMessages.BuildQueryViewInput_ViewDescription_QuerySummary_singular, bindings, new Object[0]);
			}
			else {
				Object[] bindings = new Object[] {queryDescription, rowCount.toString(), querySize.toString(), queryTime.toString()} ;
				finishedDescription = NLS.bind(BuildUIQueryMessages.BuildQueryViewInput_ViewDescription_QuerySummary_plural, bindings, new Object[0]);
			}
			// The result is processed for bidirectional display, with the characters of
			// DESCRIPTION_BRACKETS treated as delimiters.
			return TextProcessor.process(finishedDescription, DESCRIPTION_BRACKETS);
		}
		else {
			return fDescription;
		}
	}
	
	/**
	 * Get the rows in the query
	 * @return the rows
	 */
	public BuildQueryRow[] getQueryRows() {
		// With no query result this is an empty array, never null.
		if (fBuildQueryResult == null) {
			return new BuildQueryRow[0];
		}
		else {
			return fBuildQueryResult.getRows();
		}
	}

	/**
	 * Get the indicated row in the query
	 * @param index the index of the query
	 * @return the row
	 */
	public BuildQueryRow getQueryRow(int index) {
		if (fBuildQueryResult != null) {
			return fBuildQueryResult.getRow(index);
		}
		else {
			// Callers must handle null when there is no query result.
			return null;
		}
	}

	/**
	 * Get the number of rows in the query
	 * @return the number of rows
	 */
	public int getRowCount() {
		if (fBuildQueryResult != null) {
			return fBuildQueryResult.getRowCount();
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Sort the query by the specified columns in descending order with the first entry being the major one
	 * @param rowComparators the row comparators
	 */
	synchronized public void sort(BuildQueryRowComparator[] rowComparators) throws IllegalArgumentException {
		ValidationHelper.validateNotNull("rowComparators", rowComparators); //$NON-NLS-1$
		if (fBuildQueryResult != null) {
			fBuildQueryResult.sort(rowComparators);
		}
	}

	/**
	 * Clients of the BuildQueryViewInput should call this method to attach a listener.
	 * This will allow the BuildQueryViewInput to receive notification on build updates.
	 * @param viewer the view
	 */
	public void attachItemManagerListener(Viewer viewer) {
	    // The viewer is recorded even without a query result, and detach always clears it, so
	    // refreshViewer sees a consistent value.
	    fViewer = viewer;
		if (fBuildQueryResult == null) {
			return;
		}
		ITeamRepository repository = fBuildQueryResult.getTeamRepository();
	    IItemManager itemManager = repository.itemManager();
	    fItemManagerListener = createItemManagerListener();
	    itemManager.addItemChangeListener(IBuildResult.ITEM_TYPE, fItemManagerListener);
	}
	
	/**
	 * Create the item manager listener
	 * @return the listener 
	 */
	protected ItemManagerListener createItemManagerListener() {
	    return new ItemManagerListener();
    }

	/**
	 * Clients of the BuildQueryViewInput should call this method to detach a listener.
	 * This will allow the BuildQueryViewInput to detach the listener added in the attach method.
	 */
	public void detachItemManagerListener() { 
	    fViewer = null;
		if (fBuildQueryResult == null) {
			return;
		}
		ITeamRepository repository = fBuildQueryResult.getTeamRepository();
		IItemManager itemManager = repository.itemManager();
		// Removes the listener registered by attachItemManagerListener. Both methods return early
		// when there is no query result.
		itemManager.purgeItemChangeListener(fItemManagerListener);
	}

	/**
	 * Handles a list of build result events from the client's repository
	 * <p>
	 * The synchronization is required because there is an iteration phase and a modification phase.
	 * 
	 * @param events List of ISharedItemChangeEvents
	 */
	protected synchronized void processEvents(List<ISharedItemChangeEvent> events) {

		boolean needsRefresh = false; // flag for refreshing the table

		for (ISharedItemChangeEvent event : events) {
			IItem item = event.getSharedItem();
			if (item instanceof IBuildResult) {
				if (handleBuildResult(event)) {
					needsRefresh = true;
				}
			}
		}
		// A single refresh covers the whole batch. Engines are looked up first so that rows which
		// now need an engine are queued before the table redraws.
		if (needsRefresh) {
			processUnknownEngines();
			refreshViewer();
		}
	}

	/**
	 * Handles a build result change event
	 * @param event the build result change event
	 * @return true if the viewer needs to be refreshed, false otherwise
	 */
	private boolean handleBuildResult(ISharedItemChangeEvent event) {
		IBuildResult buildResult = (IBuildResult) event.getSharedItem();
		// A null after state means the item was deleted. The table refreshes only if a row was
		// actually removed.
		if (event.getAfterState() == null) {
			// build result deleted
			return fBuildQueryResult.removeRow(buildResult.getItemId());
		}
		else {
			// For any other change, a refresh is needed only when the result already has a row for
			// this build.
			return fBuildQueryResult.hasRowFor(buildResult.getItemId());
		}
	}

	/**
	 * For any row that will have a status icon, determine what engine processed the build
	 * So that previous engine overrides can be properly decorated
	 */
	protected void processUnknownEngines() {

		// get a list of the rows that have unknown engines
		List<BuildQueryRow> unknownEngineRows  = new ArrayList<BuildQueryRow>();
		BuildQueryRow[] rows = fBuildQueryResult.getRows();
		for (int i=0; i < rows.length; i++) {
			BuildQueryRow row = rows[i];
			if (needsLateBuildEngineFetch(row)) {
				unknownEngineRows.add(row);
			}
		}
		if (!unknownEngineRows.isEmpty()) {
			scheduleFetchUnknownEnginesJob(unknownEngineRows);
		}
	}

	/**
	 * Clients of the BuildQueryViewInput should call this method to attach a listener.
	 * This will allow the BuildQueryViewInput to receive notification on new build records.
	 */
	public void attachResultRecordListener() {
		if (fBuildQueryResult != null) {
			BuildRecordEventManager.getInstance().addListener(this);
		}
	}

	/**
	 * Clients of the BuildQueryViewInput should call this method to detach a listener.
	 * This will allow the BuildQueryViewInput to detach the listener added in the attach method.
	 */
	public void detachResultRecordListener() { 
		if (fBuildQueryResult != null) {
			BuildRecordEventManager.getInstance().removeListener(this);
		}
	}

    /**
     * A build result record has been received
     * @param resultRecords the received build result records
     */
    public void recordsReceived(IBuildResultRecord[] resultRecords) {
    	
    	boolean refreshNeeded = false;
        for (IBuildResultRecord resultRecord : resultRecords) {
        	// Records for builds not shown in this result are ignored.
        	BuildQueryRow buildQueryRow = fBuildQueryResult.getRow(resultRecord.getBuildResult().getItemId());
        	if (buildQueryRow != null) {
            	refreshNeeded = true;
                buildQueryRow.setBuildResultRecord(resultRecord);
        	}
        }
        
        if (refreshNeeded) {
            refreshViewer();
        }
   	}

	/**
	 * Schedule the fetch unknown engines job
	 * @param unknownEngineRows the list of rows that have unknown engines
	 */
	protected void scheduleFetchUnknownEnginesJob(List<BuildQueryRow> unknownEngineRows) {
		// schedule a job to get the engines from the server
		FetchUnknownEnginesJob fetchUnknownEnginesJob = new FetchUnknownEnginesJob(unknownEngineRows);
		fetchUnknownEnginesJob.schedule();
	}

	/**
	 * Compute if a fetch for the engine of a particular request is needed
	 * @param row the row to check
	 * @return true if the engine has to be fetched, false otherwise
	 */
	protected boolean needsLateBuildEngineFetch(BuildQueryRow row) {
		// A row needs a fetch only when it has no engine, has a request, and the build has left
		// NOT_STARTED.
		BuildQueryRow pendingRow = row;
	    // if the engine is already known, no fetch is needed
	    IBuildEngine engine = pendingRow.getBuildEngine();
	    if (engine != null) {
	    	return false;
	    }
		// any rows that haven't been configured can be ignored
	    IBuildRequest eqr =  pendingRow.getBuildRequest();
	    if (eqr == null) {
	    	return false;
	    }
	    // if the request hasn't run, then we can treat it as if it was configured
	    IBuildResult br = pendingRow.getBuildResult();
	    // Assumes a row with a request always has a build result.
	    if (br.getState() == BuildState.NOT_STARTED) {
	    	return false;
	    }
	    return true;
	}

	/**
	 * Refresh the viewer
	 */
	protected void refreshViewer() {
		// Nothing to refresh until attachItemManagerListener has supplied a viewer, or after
		// detach has cleared it.
		if (fViewer == null) {
			return;
		}
		fBuildQueryResult.resetReferenceTime();
		Display display = PlatformUI.getWorkbench().getDisplay();
		// Viewer updates must run on the UI thread, while this method is also called from listener
		// threads and from FetchUnknownEnginesJob.
		display.asyncExec(new Runnable() {
			public void run() {
				// Checked again because detach may clear the viewer between scheduling and
				// running.
				if (fViewer != null) {
					((TableViewer)fViewer).setItemCount(getRowCount());
					fViewer.refresh();
				}			
			}
		});
	}
	
	/**
	 * Responsible for fetching the build engines for any build requests that got "handled"
	 */
	protected class FetchUnknownEnginesJob extends Job {

		private final List<BuildQueryRow> fUnknownEngineRows;
		
		/** number of engines fetched from server during last run or -1 if not run */
		protected int fEnginesFetchedCount;
		
		protected FetchUnknownEnginesJob(List<BuildQueryRow> unknownEngineRows) {
			super(BuildUIQueryMessages.BuildQueryViewInput_FetchUnknownEnginesJob_fetching_engines);
			ValidationHelper.validateNotNull("unknownEngineRows", unknownEngineRows); //$NON-NLS-1$
			fEnginesFetchedCount = -1;
			this.setSystem(true);
			this.fUnknownEngineRows = unknownEngineRows;
		}
		
		public IStatus run(IProgressMonitor progress) {
			try {
				// Initialize the unknown engines from the contained requests, 
				// if not already initialized

				List<IBuildRequest> erList = new ArrayList<IBuildRequest>();
				for (BuildQueryRow row : fUnknownEngineRows) {
					erList.add(row.getBuildRequest());
				}
				
				// Work here on prefetching BuildRequest objects and get only what is needed: the IBuildEngineHandle
				List<String> buildRequestFields = new ArrayList<String>();
				// Only the handler property of the requests is fetched.
				buildRequestFields.add(IBuildRequest.PROPERTY_HANDLER);
				IItemManager itemManager = fBuildQueryResult.getTeamRepository().itemManager();
				itemManager.fetchPartialItems(erList, 1, buildRequestFields, progress);
			} catch (TeamRepositoryException e) {
				// Leave unknown engineHandle objects as-is
			}
			
			List<IBuildEngineHandle> engineHandles = new ArrayList<IBuildEngineHandle>();
			
			for (BuildQueryRow row : fUnknownEngineRows) {
				// if the engine has been fetched by the concurrent job, then move on to the next
				if (row.getBuildEngine() != null) {
					continue;
				}
				IBuildEngineHandle eng = row.getBuildRequest().getHandler();
				if (eng != null) {
					engineHandles.add(eng);					
				}	
			}
			if (engineHandles.isEmpty()) {
				return Status.OK_STATUS;
			}
			// for any engines that have not been fetched by someone else, go ahead and get them
			try {
				// we only need the id of the engines
				List<String> fields = new ArrayList<String>();
				// Only the engine id property is fetched.
				fields.add(IBuildEngine.PROPERTY_ID);
				IItemManager itemManager = fBuildQueryResult.getTeamRepository().itemManager();
				List<IBuildEngine> engines = itemManager.fetchPartialItems(engineHandles, 0, fields, progress);
				
				// the link the engines to the build Requests that are waiting for them
				fEnginesFetchedCount = 0;
				for (IBuildEngine iBuildEngine : engines) {
					if (iBuildEngine != null) {
						fEnginesFetchedCount++;
					}
				}
				// Every queued row gets the result of getEngineFor, which is null when no fetched
				// engine matches the request's handler.
				for (BuildQueryRow row : fUnknownEngineRows) {
					IBuildRequest br = row.getBuildRequest();
					row.setBuildEngine(getEngineFor(engines, br));
				}		
			} catch (TeamRepositoryException e) {
				// Leave unknown engineHandle objects as-is
			}
			refreshViewer();
			return Status.OK_STATUS;
		}
		
		// get the engine that handled the specified request
		private IBuildEngine getEngineFor(List<IBuildEngine> fetchedEngines, IBuildRequest br) {
			for (IBuildEngine engine : fetchedEngines) {
				if (engine != null) {
					// Engines are matched to a request by the item id of its handler.
					if (br.getHandler() != null && engine.getItemId().equals(br.getHandler().getItemId())) {
						return engine;
					}
				}
			}
			return null;
		}
	}
}
