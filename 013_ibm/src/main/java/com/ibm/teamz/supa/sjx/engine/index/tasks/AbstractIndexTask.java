package com.ibm.teamz.supa.sjx.engine.index.tasks;

import com.ibm.es.nuvo.configuration.ConfigurationManagerException;
import com.ibm.es.nuvo.documentqueue.DocumentQueueInsertException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.teamz.supa.admin.common.IndexTaskUtils;
import com.ibm.teamz.supa.admin.common.model.IChangeSetRecord;
import com.ibm.teamz.supa.admin.common.model.IComponentIndexingTable;
import com.ibm.teamz.supa.admin.common.model.IDistributionConfiguration;
import com.ibm.teamz.supa.admin.common.model.ISynchronizationRecord;
import com.ibm.teamz.supa.admin.internal.common.model.SJXDistributionConfiguration;
import com.ibm.teamz.supa.distribution.DistributionHandler;
import com.ibm.teamz.supa.sjx.engine.SJXLogger;
import com.ibm.teamz.supa.sjx.engine.SearchEnginePlugin;
import com.ibm.teamz.supa.sjx.engine.Utils;
import com.ibm.teamz.supa.sjx.engine.collection.action.CollectionAction;
import com.ibm.teamz.supa.sjx.engine.configuration.SearchAdminConfigurationManager;
import com.ibm.teamz.supa.sjx.engine.db.ExtendedConnection;
import com.ibm.teamz.supa.sjx.engine.db.SJXDBManager;
import com.ibm.teamz.supa.sjx.engine.index.AsyncCrawler;
import com.ibm.teamz.supa.sjx.engine.index.FileContent;
import com.ibm.teamz.supa.sjx.engine.index.IndexFields;
import com.ibm.teamz.supa.sjx.engine.index.IndexTaskDocumentsClassifier;
import com.ibm.teamz.supa.sjx.engine.index.SearchAdminIndexManager;
import com.ibm.teamz.supa.sjx.engine.repository.ComponentConfiguration;
import com.ibm.teamz.supa.sjx.engine.repository.SearchAdminItemUtils;
import com.ibm.teamz.supa.sjx.engine.repository.SearchAdminUtils;
import com.ibm.teamz.supa.sjx.engine.tasks.SerialExecutorTaskIdGenerator;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public abstract class AbstractIndexTask implements IIndexTask{
	public enum Recommendation //a future recommendation to perform a task
	{
		NONE,
		CHANGE,
		FEW_CHANGES,
		BASE
	};
	private enum DocumentIndexOperation
	{
		ADD,
		REMOVE,
	};
	private enum TableState
	{
		FULL,
		MINIMAL
	};
	public static class FailedToCrawlException extends Exception 
	{
		private static final long serialVersionUID = -7321471060429647177L;

		public FailedToCrawlException(String message)
		{
			super(message);
		}
	};
	public static class IndexTaskGeneralException extends Exception 
	{
		private static final long serialVersionUID = -3211750407200572689L;

		public IndexTaskGeneralException()
		{
		}
		public IndexTaskGeneralException(String message)
		{
			super(message);
		}
	};
	/**
	 * Upper bound on item ids handed to one asynchronous crawler.
	 */
	private static int itemIdsMaxBatchSizeForAsyncCrawler = 4000;
	private long taskId;
	protected volatile TaskState taskState;
	private static final int amountOfAttemptsToAddDocumentToIndex = 3;
	private static final int amountOfAttemptsToRemoveDocumentFromIndex = 3;
	private TableState tableState;
	private IComponentIndexingTable indexTable;
	protected final String componentId; // This is also the collectionId!
	protected final String componentName;
	protected final IComponentHandle componentHandle;
	protected final IWorkspaceHandle workspaceHandle;
	private Recommendation futureRecommendation;
	protected NullProgressMonitor monitor;
	protected ExecuteStatus executeStatus; //the execution status of the task
	protected ExecuteFailureStatus executeFailureStatus; //the execution failure status of the task
	protected long executionTimeout; //the task execution timeout
	protected Thread runningThread = null;// this is required so when the cancel action take place the thread will be stopped 
	protected Semaphore semaphore;
	protected ExtendedConnection dbConnection;
	private List<String> failedToRemoveFromIndex;//holds list of files that had an exception due to index removal
	private List<String> failedToAddToIndex;;//holds list of files that had an exception due to index addition
	private boolean canceledAllTasksInPipe; //indicates whether the flush (cancellation) command was executed
	public AbstractIndexTask(Semaphore semaphore,String componentId,
			long executionTimeout,boolean canceledAllTasksInPipe)
	{
		this.semaphore = semaphore; 
		// Every task gets a new id from the serial executor generator, including tasks for the
		// same component.
		taskId  = SerialExecutorTaskIdGenerator.getNewId();
		taskState = TaskState.INITIALIZED;
		this.componentId = componentId;
		this.componentName = SearchEnginePlugin.componentIdToReadableName(componentId);
		this.monitor = new NullProgressMonitor();
		this.executeFailureStatus = new ExecuteFailureStatus(); 
		this.executionTimeout = executionTimeout;
		// Both handles are resolved once here from the component id. Later changes on the index
		// manager are not picked up.
		this.componentHandle = SearchAdminIndexManager.getComponentHandle(this.componentId);
		this.workspaceHandle = SearchAdminIndexManager.getWorkspaceHandle(this.componentId);
		this.tableState = TableState.MINIMAL;
		this.failedToRemoveFromIndex = new ArrayList<String>();
		this.failedToAddToIndex = new ArrayList<String>();
		this.canceledAllTasksInPipe = canceledAllTasksInPipe;
	}

	//common methods
	public void cancelTask() {
		try{
			//used for cancellation only
			this.executeStatus = ExecuteStatus.CANCELED;	
			this.monitor.setCanceled(true);
		}finally{	
			// The interrupt runs in finally so a thread sleeping in a retry or wait loop wakes up.
			// Its next handleCancellation then throws OperationCanceledException.
			if (runningThread != null){
				runningThread.interrupt(); //make sure this thread will not sleep when it gets cancelled
			}
		}
	}
	@Override
	public ExecuteFailureStatus getExecuteFailureStatus() {
		return this.executeFailureStatus;
	}
	@Override
	public ExecuteStatus getExecuteStatus() {
		return this.executeStatus;
	}
	@Override
	public long getExecutionTimeout() {
		return this.executionTimeout;
	}
	@Override
	public void updateFailureStatus(Throwable cause,
			com.ibm.teamz.supa.sjx.engine.tasks.ISerialExecutorTask.ExecuteFailureStatus.Causer causer) {
		this.executeStatus = ExecuteStatus.FAILURE;
		this.executeFailureStatus.setCause(cause);
		this.executeFailureStatus.setCauser(causer);
	}
	public String getComponentId() {
		return componentId;
	}

	public Recommendation getFutureRecommendation() {
		return futureRecommendation;
	}
	public void setFutureRecommendation(Recommendation futureRecommendation) {
		this.futureRecommendation = futureRecommendation;
	}
	protected boolean startUp(boolean syncConfigurationsIfCollectionNotExists
			, boolean cacheIndexTable) throws TeamRepositoryException 
	{
		//if all tasks in pipe of this index collection are canceled then this task will not start acurring
		if (canceledAllTasksInPipe){
			// When the whole pipe was flushed, the check runs once before and once after a
			// one-second pause. This gives the cancellation time to reach the monitor before any
			// work starts.
			try{
				handleCancellation();
				Thread.sleep(1000);
			}catch (InterruptedException e) {
				//ignoring exception
			}
			handleCancellation();
		}
		
		//wait up 30 seconds for the collection to become exists
		if (!CollectionAction.getCollectionAction().collectionExists(componentId)){
			try{
				handleCancellation();
				Thread.sleep(30000);
			}catch (InterruptedException e) {
				//ignoring exception
			}
		}
		handleCancellation();

		Utils.waitTillConfigurationTaskIsIdle(monitor);	

		//test collection existence and sync config if required
		if (!CollectionAction.getCollectionAction().collectionExists(componentId)) //collection does not exists
		{
			// Synchronizing configurations may create the collection for a later task. This task
			// still returns false.
			if (syncConfigurationsIfCollectionNotExists && 
					!isCanceled()){
				//sync configurations so the collection can be created (if relevant)
				SearchAdminConfigurationManager.getInstance()
						.synchronizeConfigurationsWithServer(1,true,componentId);
			}
			// False means the collection does not exist and the caller must not index.
			return false;
		}//if()

		handleCancellation();

		//cache the index table if requested
		if (cacheIndexTable){
			cacheMinimalTable();
		}

		handleCancellation();

		return true;
	}
	private synchronized IComponentIndexingTable cacheMinimalTable() 
			throws TeamRepositoryException 
	{
		// An already cached table, minimal or full, is kept as is.
		if (this.indexTable == null)
		{
			this.indexTable =  
					SearchAdminItemUtils.
							getMinimalComponentIndexingTableById(
									this.componentId, this.monitor);
			this.tableState = TableState.MINIMAL;
		}
		return this.indexTable;
	}
	private synchronized IComponentIndexingTable cacheFullTable() 
			throws TeamRepositoryException 
	{
		// A minimal table is never enough here. It is reloaded in full even when one is already
		// cached.
		if (this.indexTable == null 
				|| 
				this.tableState == TableState.MINIMAL)
		{
			this.indexTable =  
					SearchAdminItemUtils.
							getComponentIndexingTableById(
									this.componentId, this.monitor);
			this.tableState = TableState.FULL;
		}
		return this.indexTable;
	}
	protected synchronized Recommendation recommendation() 
			throws TeamRepositoryException, IOException, SQLException, ClassNotFoundException  
	{
		//Obtain data from IndexView Status
		String contextId;
		String itemId;
		String recentIndexedCsId;
		String baseVersion;
		String currentBaseLineId;

		CollectionAction collectionAction = CollectionAction.getCollectionAction();

		contextId = nullRemoval(collectionAction.getIndexConfigPropertyFromView(dbConnection,
				this.componentId,
				 "indexContextId"), //$NON-NLS-1$
				"local_unknown"); //$NON-NLS-1$
		itemId = nullRemoval(collectionAction.getIndexConfigPropertyFromView(dbConnection,
				this.componentId,
				 "indexItemId"), //$NON-NLS-1$
				 "local_unknown"); //$NON-NLS-1$
		recentIndexedCsId = nullRemoval(collectionAction.getIndexConfigPropertyFromView(dbConnection,
				this.componentId,
				 "recentIndexedCsId"), //$NON-NLS-1$
				 "local_unknown"); //$NON-NLS-1$
		baseVersion = nullRemoval(collectionAction.getIndexConfigPropertyFromView(dbConnection,
				this.componentId,
				 "baseVersion"), //$NON-NLS-1$
				 "local_unknown"); //$NON-NLS-1$
		currentBaseLineId = nullRemoval(collectionAction.getIndexConfigPropertyFromView(dbConnection,
				this.componentId,
				 "currentBaseLineId"), //$NON-NLS-1$
				 "local_unknown"); //$NON-NLS-1$

		//Obtain data from IndexTable
		String tableContextId = nullRemoval(this.indexTable.getComponentConfigurationContextId(),
				"table_unknown"); //$NON-NLS-1$
		String tableItemId = nullRemoval(this.indexTable.getComponentConfigurationItemId(),
				"table_unknown"); //$NON-NLS-1$
		String tableRecentIndexedCsId = nullRemoval(this.indexTable.getRecentCSId(),
				"table_unknown"); //$NON-NLS-1$
		String tablePrevIndexedCsId = nullRemoval(this.indexTable.
				getRecentChangeSetRecord().getPrevChangeSetId(),"table_unknown"); //$NON-NLS-1$
		String tableBaseVersion = nullRemoval(this.indexTable.getBase().getVersionAsString(),
				"table_unknown"); //$NON-NLS-1$
		String tableCurrentBaseLineId = nullRemoval(this.indexTable.getCurrentBaseLineId(),
				"table_unknown"); //$NON-NLS-1$
		boolean tableInitialized = this.indexTable.isInitialized();	

		//firstly check if the table is initialized and the engine is part of the index table
		if (!tableInitialized){
			return Recommendation.NONE; //no point - the index table is not initialized
		}

		if (!amIInIndexTable()) return Recommendation.NONE;

		// All four base-record properties must match before change sets are compared. A missing
		// value defaults to "local_unknown" on the view side and "table_unknown" on the table
		// side. So a value missing on both sides never counts as equal, and the result falls
		// through to BASE.
		if (contextId.equals(tableContextId) && itemId.equals(tableItemId) && 
				baseVersion.equals(tableBaseVersion) && currentBaseLineId.equals(tableCurrentBaseLineId))
		{//same synchronization record
			if (recentIndexedCsId.equals(tableRecentIndexedCsId)){//nothing new occurred 
				return Recommendation.NONE;
			}
			//same record
			if (recentIndexedCsId.equals(tablePrevIndexedCsId)){ //need to run the next change task
				return Recommendation.CHANGE;
			}
			//we are behind
			return Recommendation.FEW_CHANGES;
		}
		//different synchronization record
		return Recommendation.BASE;
	}
	private boolean amIInIndexTable(){
		try{
			ISynchronizationRecord record = this.indexTable.getBase();
			List<SJXDistributionConfiguration> sjxConfs = 
					record.getDistributionConfiguration().getSjxConfigurations();
			for (SJXDistributionConfiguration curConf:sjxConfs)
			{
				if (SearchEnginePlugin.getEngineId().equals(curConf.getPerformanceProfile().getSJXId()))
				{
					return true;
				}//if() - id identical
			}
		}catch (Throwable t) {
			//ignore exception
			SJXLogger.logIndexErrors(this.getClass().getName(), t, monitor);
			return true;
		}
		return false;
	}
	protected synchronized Recommendation performNextTask() throws TeamRepositoryException, 
	IOException, IndexTaskGeneralException, ConfigurationManagerException, SQLException, 
	ClassNotFoundException, InterruptedException, SJXDBManager.CollectionDoesNotExist 
	{
		// Runs at most one task, then returns the recommendation after it, so the caller can loop
		// until NONE.
		Recommendation rec = recommendation();
		if (rec == Recommendation.NONE)return Recommendation.NONE;
		else
			if (rec == Recommendation.CHANGE){
				performNextChangeTask();
				//return the next recommendation
				return recommendation();
			}
			else if (rec == Recommendation.FEW_CHANGES){
				performNextChangeTask();
				//return the next recommendation
				return recommendation();
			}
			else if (rec == Recommendation.BASE){
				performBaseTask();
				//return the next recommendation
				return recommendation();
			}	
		return null;
	}

	//this one is a messy code
	protected synchronized void performBaseTask() throws TeamRepositoryException, IOException, 
	SQLException, ClassNotFoundException, InterruptedException, SJXDBManager.CollectionDoesNotExist
	{
		//cleanup the failed to remove, add or remove lists and remove
		//the Documents that already received their approve to remove status
		clearFailedToRemoveOrAddDocuments();
		// Approved removals are applied before the new base is computed, so documents already
		// cleared for removal do not linger.
		reCheckApproveToRemoveAndExecuteNecessaryRemoval(false);
		
		

		//checks if it is cancelation
		handleCancellation();
		
		//obtain required data
		ISynchronizationRecord record = this.indexTable.getBase();
		if (record.getSynchronizationCause().equals (ISynchronizationRecord.SynchronizationCause.CONFIGURATION_CHANGES.toString() ))
		{	
			SearchEnginePlugin.verbosePrint(SearchEnginePlugin.MetaMessage.NONE, 
					Messages.AbstractIndexTask_VERBOSE_PERFORMING_REGULAR_SYNCHRONIZATION_TASK,componentName,null);	
		}else if (record.getSynchronizationCause().equals (ISynchronizationRecord.SynchronizationCause.INITIATION.toString() ))
		{
			SearchEnginePlugin.verbosePrint(SearchEnginePlugin.MetaMessage.NONE, 
					Messages.AbstractIndexTask_VERBOSE_PERFORMING_INITIATED_SYNCHRONIZATION_TASK,componentName,null);
		}

		String componentItemId = indexTable.getComponentConfigurationItemId();
		String currentBaseLineId  =  this.indexTable.getCurrentBaseLineId();
		IDistributionConfiguration distributionConfiguration = record.
				getDistributionConfiguration();
		String changeSetId = record.getChangeSetId();

		handleCancellation();
		ComponentConfiguration componentConfiguration = new ComponentConfiguration(this.componentId);
		DistributionHandler distributionHandler = 
				new DistributionHandler(SearchEnginePlugin.getEngineId(),distributionConfiguration);	
		IndexTaskDocumentsClassifier classifier = 
				new IndexTaskDocumentsClassifier(this.dbConnection,record.getIndexingConfiguration(), 
						distributionHandler,componentConfiguration);	
		handleCancellation();
		// This fills the temporary table with the items the new base should contain. The two
		// queries below compare it with the main table.
		classifier.performBaseTaskCalaculation(SearchAdminIndexManager.
				getWorkspaceConnection(componentId), componentHandle,5,monitor);
		
		handleCancellation();
		Statement statement = null;
		try//finally
		{//try
			//obtain Result Set of the records that should be added
			statement = SJXDBManager.getTempTableMinusMainTable(dbConnection, componentId,monitor);
			ResultSet rs = statement.getResultSet();
			List<String> itemIds = new ArrayList<String>();
			while (rs.next())
			{
				handleCancellation();
				itemIds.add(rs.getString(SJXDBManager.IndexTaskTable_Common_Column_ItemId));
				//this action of executing the index task based on the max batch size is 
				//done for not exceeding high memory usage for collections with a lot of files
				if (itemIds.size() == itemIdsMaxBatchSizeForAsyncCrawler)
				{
					executeFullCrawlingIndexTask(itemIds, componentConfiguration, false,true,true); 
					itemIds.clear();
				}
			}//while()
			
			//if there are any left items execute the full crawling index task
			executeFullCrawlingIndexTask(itemIds, componentConfiguration, false,true,true); 
			itemIds.clear();
			
		}finally	
		{//finally
			//closes statement
			SJXDBManager.closeStatement(statement, monitor);
		}//finally
		
		handleCancellation();
		String approveToRemoveHashIdAsString = 
				IndexTaskUtils.getTaskHashIdForBaseTask
						(componentItemId, currentBaseLineId, record);
		Integer approveToRemoveHashId = null;
		if (approveToRemoveHashIdAsString != null){
			// Integer.valueOf throws NumberFormatException if the hash id is not a decimal int. A
			// null hash id leaves the Integer null.
			approveToRemoveHashId = Integer.valueOf(approveToRemoveHashIdAsString);
		}
		int amountOfEngines = distributionConfiguration.getSjxConfigurations().size();

		// With more than one engine and no approval granted yet, obsolete documents are not
		// removed. They are marked with the approve-to-remove hash id and the server is notified.
		// With a single engine, or once approval exists, they are removed at once.
		if ((amountOfEngines>1)  && 
				SearchAdminUtils.hasApproveToRemove(this.componentId, 
						approveToRemoveHashIdAsString, this.monitor).equals("false")){ //$NON-NLS-1$
			//get records that should be added to the approve to remove state
			SJXDBManager.updateMainTableMinusTempTableOnApproveForRemovalState(this.dbConnection,
			this.componentId,approveToRemoveHashId,this.monitor);
			//call notification again:
			SearchAdminUtils.notifyThatIndexTaskIsCompleted(this.componentId,
					approveToRemoveHashIdAsString, this.monitor);
		}
		else //remove the Documents immediately
		{
			statement = null;
			try{//try
				//obtain Result Set of the records that should be removed
				statement = SJXDBManager.
						getMainTableMinusTampTable(this.dbConnection, componentId,monitor);
				ResultSet rs = statement.getResultSet();
				while(rs.next())
				{
					handleCancellation();
					removeDocumentFromIndex(rs.getString(SJXDBManager.IndexTaskTable_Common_Column_ItemId),true);
				}
			}finally{//finally
				//closes statement
				SJXDBManager.closeStatement(statement, monitor);
			}//finally
		}
		//one more try in case there were any failures:
		handleCancellation();
		retryIndexCrawlOperationsOnFailures();

		handleCancellation();
		//clear from index helper table all the records
		SJXDBManager.clearIndexTaskHelperTable(dbConnection, monitor);
		//activate optimize collection if possible.
		if (record.getSynchronizationCause().equals(
				ISynchronizationRecord.SynchronizationCause.INITIATION.toString()))
		{
			try {
				CollectionAction.getCollectionAction().
						optimizeCollection(this.componentName, this.componentId,null);
				try{
					handleCancellation();
					Thread.sleep(3000);
				}
				catch (InterruptedException e) {
					//nothing to do
				}		
				handleCancellation();
			} catch (DocumentQueueInsertException e) {
				//ignore
				SJXLogger.logIndexErrors(this.getClass().getName(), e, monitor);
			}
		}
		String serverTime = SearchAdminUtils.getServerTime(monitor);
		//update index collection properties
		updateCollectionProperties(serverTime,changeSetId,record.getVersionAsString(),
				this.indexTable.getComponentConfigurationContextId(),
				this.indexTable.getComponentConfigurationItemId(),
				this.indexTable.getCurrentBaseLineId());
	}

	protected synchronized void performNextChangeTask() 
			throws IOException, TeamRepositoryException, IndexTaskGeneralException, 
			SQLException, ClassNotFoundException, InterruptedException, SJXDBManager.CollectionDoesNotExist
	{
		//cleanup the failed to remove, add or remove lists
		clearFailedToRemoveOrAddDocuments();
		
		SearchEnginePlugin.verbosePrint(SearchEnginePlugin.MetaMessage.NONE, 
						Messages.AbstractIndexTask_VERBOSE_PERFORMING_CHANGE_TASK,componentName,null);
		
		//remove the Documents that already received their approve to remove status
		reCheckApproveToRemoveAndExecuteNecessaryRemoval(false);

		//clear approve for removal state in index view table
		SJXDBManager.clearAllApproveToRemoveStateInIndexViewTable(
				this.dbConnection, this.monitor);

		//obtain data
		ISynchronizationRecord base = this.indexTable.getBase();
		String componentItemId = this.indexTable.getComponentConfigurationItemId();
		String currentBaseLineId  = this.indexTable.getCurrentBaseLineId();
		IChangeSetRecord record = this.getConsequentChangeSetRecordNeededByCollection();
		// With no follow-on change set record there is nothing to apply, so the task fails rather
		// than updating properties.
		if (record == null) throw new IndexTaskGeneralException();
		boolean verifyAgainstDBViewBeforeCrawl = true;
		//we assume the verification is unnecessary unless it is full crawl
		if (this instanceof IndexChangesTask)
			verifyAgainstDBViewBeforeCrawl = false;
		IDistributionConfiguration distributionConfiguration = record.getDistributionConfiguration();
		String prevChangeSetId = record.getPrevChangeSetId();
		String changeSetId = record.getChangeSetId();

		handleCancellation();

		//continue
		DistributionHandler distributionHandler = new DistributionHandler(
				SearchEnginePlugin.getEngineId(),distributionConfiguration);

		ComponentConfiguration componentConfiguration = new ComponentConfiguration(this.componentId);
		IndexTaskDocumentsClassifier classifier = new IndexTaskDocumentsClassifier(this.dbConnection,
				base.getIndexingConfiguration(), distributionHandler,componentConfiguration);
		
		classifier.performChangeTaskCalaculation(SearchAdminIndexManager.
				getWorkspaceConnection(componentId), componentHandle, 
				prevChangeSetId, changeSetId,monitor);

		//iterate the records and execute full crawling index task if NEEDED
		//according to the distinct add to index value
		ResultSet rs = null;
		try{//try
			//obtain Result Set of the records that should be added
			rs = SJXDBManager.getRecordsWithIndexOperationValue(dbConnection,
					SJXDBManager.IndexOperationValues.ADD_TO_INDEX,
					monitor);
			List<String> itemIds = new ArrayList<String>();
			while (rs.next())
			{
				handleCancellation();
				itemIds.add(rs.getString(SJXDBManager.IndexTaskTable_Common_Column_ItemId));
				//this action of executing the index task based on the max batch size is 
				//done for not exceeding high memory usage for collections with a lot of files
				if (itemIds.size() == itemIdsMaxBatchSizeForAsyncCrawler)
				{
					executeFullCrawlingIndexTask(itemIds, componentConfiguration, 
							verifyAgainstDBViewBeforeCrawl,true,true); 
					itemIds.clear();
				}
			}//while()
			
			//if there are any left items execute the full crawling index task
			executeFullCrawlingIndexTask(itemIds, componentConfiguration, 
					verifyAgainstDBViewBeforeCrawl,true,true); 
			itemIds.clear();
			
		}finally	
		{//finally
			//closes result set
			SJXDBManager.closeResultSet(rs);
		}//finally

		//remove immediate records
		rs = null;
		try{
			//obtain Result Set of the records that should be removed
			rs = SJXDBManager.
					getRecordsWithIndexOperationValue(this.dbConnection, 
							SJXDBManager.IndexOperationValues.REMOVE_FROM_INDEX_IMMEDIATE,monitor);
			while(rs.next())
			{
				handleCancellation();
				removeDocumentFromIndex(rs.getString(SJXDBManager.IndexTaskTable_Common_Column_ItemId),true);
			}
		}finally{//finally
			//closes result set
			SJXDBManager.closeResultSet(rs);
		}//finally

		//perform approval request
		String approveToRemoveHashIdAsString = IndexTaskUtils.getTaskHashIdForChangeTask
						(componentItemId, currentBaseLineId, base, record);
		Integer approveToRemoveHashId = null;
		if (approveToRemoveHashIdAsString != null){
			approveToRemoveHashId = Integer.valueOf(approveToRemoveHashIdAsString);
		}
		int amountOfEngines = distributionConfiguration.getSjxConfigurations().size();

		//update records that should be added to the approval state
		if ((amountOfEngines>1)  && SearchAdminUtils.hasApproveToRemove(this.componentId,
				approveToRemoveHashIdAsString, this.monitor).equals("false")){ //$NON-NLS-1$
			//get records that should be added to the approve to remove state
			SJXDBManager.updateMainTableWithIndexOperationApproveForRemoval
			(this.dbConnection,componentId,approveToRemoveHashId,monitor);
			//call notification again:
			SearchAdminUtils.notifyThatIndexTaskIsCompleted(this.componentId,
					approveToRemoveHashIdAsString, this.monitor);
		}
		else //remove the Documents immediately
		{
			rs = null;
			try{//try
				//obtain Result Set of the records that should be removed
				rs = SJXDBManager.getRecordsWithIndexOperationValue(this.dbConnection,
						SJXDBManager.IndexOperationValues.REMOVE_FROM_INDEX_ON_APPROVAL,this.monitor);
				while(rs.next())
				{
					handleCancellation();
					removeDocumentFromIndex(rs.getString(SJXDBManager.IndexTaskTable_Common_Column_ItemId),
							true);
				}
			}finally{//finally
				//closes result set
				SJXDBManager.closeResultSet(rs);
			}//finally
		}

		//one more try in case there were any failures:
		handleCancellation();
		retryIndexCrawlOperationsOnFailures();

		//clear from index helper table all the records
		SJXDBManager.clearIndexTaskHelperTable(dbConnection, monitor);
		String serverTime = SearchAdminUtils.getServerTime(monitor);
		//update collection properties
		updateCollectionProperties(serverTime,changeSetId);
	}
	protected void reCheckApproveToRemoveAndExecuteNecessaryRemoval
	(boolean updateFailedToRemove) 
			throws TeamRepositoryException, SQLException, IOException, ClassNotFoundException
	{
		//obtain all the remaining approve to remove hash ids
		String[] remaingApproveToRemoveHashIds = 
				SJXDBManager.getAllApproveToRemoveHashIds(this.dbConnection, this.monitor);
		//check if there is nothing to do
		if (remaingApproveToRemoveHashIds.length == 0) return;
		String[] approveToRemove  = SearchAdminUtils.
				hasApproveToRemove(this.componentId,
						remaingApproveToRemoveHashIds, this.monitor);
		//create a list of hash ids that have approvals
		List<String> gotApproval = new ArrayList<String>();
		for (int i=0 ; i< approveToRemove.length; i++)
		{
			handleCancellation();
			// The answers line up with the hash ids by index, so approveToRemove[i] belongs to
			// remaingApproveToRemoveHashIds[i].
			if (approveToRemove[i].equals("true")){ //$NON-NLS-1$
				gotApproval.add(remaingApproveToRemoveHashIds[i]);
			}//if() - got approve to remove
		}//for()
		//check if there is nothing to do - nobody got their approve for removal
		if (gotApproval.size() == 0) 
			return;

		//now remove the files in the remove list relevant to these hash ids
		Statement statement = null;
		try{
			//obtain Result Set of the records that should be removed according to their hash id
			statement = SJXDBManager.
					getRecordsWithApproveToRemoveHashIds(this.dbConnection,gotApproval, this.monitor);
			ResultSet rs = statement.getResultSet();
			while(rs.next())
			{
				handleCancellation();
				// Approved removals pass false, so failures here are logged on the last attempt
				// and never queued for retry.
				removeDocumentFromIndex(rs.getString(SJXDBManager.IndexTaskTable_Common_Column_ItemId),false);
			}
		}finally{
			SJXDBManager.closeStatement(statement, this.monitor);
		}
		handleCancellation();
	}
	protected IChangeSetRecord getConsequentChangeSetRecordNeededByCollection() 
			throws TeamRepositoryException, IOException, SQLException, ClassNotFoundException 
	{
		CollectionAction collectionAction = CollectionAction.getCollectionAction();

		String recentIndexedCsId = collectionAction.getIndexConfigPropertyFromView
				(this.dbConnection,componentId,
						"recentIndexedCsId"); //$NON-NLS-1$

		IChangeSetRecord record = getConsequentChangeSetRecord(recentIndexedCsId);
		return record;
	}
	protected synchronized IChangeSetRecord getConsequentChangeSetRecord(String changeSetId) 
			throws TeamRepositoryException
	{
		//first check if the change set id is null
		if (changeSetId == null) return null;//no change set id
		//check if the big table is initialized
		if (!this.indexTable.getRecentChangeSetRecord().isInitialized()) return null;//table not initialized
		//check first the fast path (recent record)
		if (this.indexTable.getRecentChangeSetRecord().getPrevChangeSetId().equals(changeSetId))
		{//recent record is relevant
			return this.indexTable.getRecentChangeSetRecord();
		}
		//the collection already holds the recent change set
		if (this.indexTable.getRecentCSId().equals(changeSetId)) return null; //no more 
		//if we reach here the fast path has failed
		//now we know that we want to iterate the table
		//before we will iterate we must resolve the table
		cacheFullTable();
		//check if we have any records
		List<IChangeSetRecord> changeRecords = this.indexTable.getChangeSetRecords();
		if (changeRecords == null || changeRecords.size() == 0) return null;
		//check if we want the 0 record
		if (changeSetId.equals("NULL_CS")){ //$NON-NLS-1$
			return changeRecords.get(0);
		}
		//iterate all records
		for (IChangeSetRecord curRecord: changeRecords){
			if (curRecord.getPrevChangeSetId().equals(changeSetId))
				return curRecord;
		}
		//not found
		return null;
	}
	protected void retryIndexCrawlOperationsOnFailures() throws NotLoggedInException{
		//a try in case there were any failures:
		try{//try

			//schedule for a half a second, maybe the system will recuer in the meanwhile
			try{//try
				Thread.sleep(500);
			}catch (InterruptedException e) {
				//ignore
			}

			handleCancellation();
			//Retry the add and remove to index:

			ComponentConfiguration componentConfiguration = new ComponentConfiguration(this.componentId);
			//first remove
			removeDocumentsFromIndex(this.failedToRemoveFromIndex, false);
			//next add
			executeFullCrawlingIndexTask(failedToAddToIndex, componentConfiguration
					, false, false,false);
		}//try
		catch (Throwable t){
			if (t instanceof NotLoggedInException) throw (NotLoggedInException)t;
			SJXLogger.logIndexErrors(this.getClass().getName(), t, monitor);
		}//catch
		finally {
			//clears the lists
			clearFailedToRemoveOrAddDocuments();
		}//finally
	}
	protected void removeDocumentsFromIndex(Collection<String> itemIds
			,boolean updateFailedToRemove){
		if (itemIds == null) return;
		for (String itemId:itemIds)
			removeDocumentFromIndex(itemId,updateFailedToRemove);
	}
	protected void removeDocumentFromIndex(String itemId, boolean updateFailedToRemove){
		boolean success = false;
		for (int i = 0;i<amountOfAttemptsToRemoveDocumentFromIndex; i++)
		{
			handleCancellation();
			final boolean lastIteration = isLastIteration(i, 
					amountOfAttemptsToRemoveDocumentFromIndex-1);
			// When failures are being recorded, nothing is logged. Otherwise only the third
			// attempt (i == 2) logs its error.
			final boolean logErrors = updateFailedToRemove? false : 
				lastIteration; //log errors only on the last retry
			success = CollectionAction.getCollectionAction().removeDocument(
				this.dbConnection,componentId, itemId,logErrors,monitor);
			if (success) break;
			//make sure there is sleep of 0.1 seconds between attempts 
			try{//try
				// This sleep also runs after the final failed attempt. With 3 attempts a document
				// that always fails costs about 300 ms.
				Thread.sleep(100);
			}catch (InterruptedException e) {
				//ignore
			}
			handleCancellation();
		}//for() - connect trials

		// The item is recorded for a later retry only if the loop ended without success and
		// without cancellation, and only when the caller asked for recording.
		if (!isCanceled() && !success && updateFailedToRemove){
			//documents failed to be removed from the index only during a full crawl
			//if we reach here then we have a failed operation
			addFailedToRemoveOrAddDocument(itemId, DocumentIndexOperation.REMOVE);
		}
	}
	private void executeFullCrawlingIndexTask(
			List<String> itemIds, ComponentConfiguration componentConfiguration
			, boolean verifyAgainstDBViewBeforeCrawl
			, boolean updateFailedToAdd,
			boolean updateFailedToRemove
			) throws InterruptedException, TeamRepositoryException 
	{
		//if there are no items then there is nothing to do
		if (itemIds == null || itemIds.size() == 0) return;

		AsyncCrawler crawler = new AsyncCrawler(verifyAgainstDBViewBeforeCrawl,
				this.dbConnection, 
				componentConfiguration,
				itemIds,
				this.monitor);
		List<String> notInCrawlIndexCriterion = new ArrayList<String>();//holds list of all files that does not apply to the index configuration
		List<String> failedToCrawl = null;
		// When failures are recorded into the retry list, failedToCrawl stays null and the crawl
		// failures are not counted. Otherwise they are collected here and logged only as a count.
		if (!updateFailedToAdd) failedToCrawl= new ArrayList<String>();//holds list of all files that could not be crawled
		executeCrawlingIndexTask(crawler, notInCrawlIndexCriterion, failedToCrawl,
				updateFailedToAdd, 
				amountOfAttemptsToAddDocumentToIndex); //execute the initial crawl task
		//update itemIds
		itemIds.removeAll(notInCrawlIndexCriterion);
		//remove all the files not living in the location (or not found at all for each location)
		removeDocumentsFromIndex(componentConfiguration.getAllFilesNotInConfiguration
				(itemIds, this.monitor), updateFailedToRemove);
		if (!updateFailedToAdd){
			if (failedToCrawl != null && failedToCrawl.size() > 0)
				SJXLogger.logIndexErrors(this.getClass().getName(), 
						new FailedToCrawlException(Integer.toString(failedToCrawl.size())), 
						monitor);
		}

	}
	private void executeCrawlingIndexTask(
			AsyncCrawler crawler,
			List<String> notInCrawIndexCriterion,
			List<String> failedToCrawl,
			boolean updateFailedToAdd,
			int retryCrawlCount) throws  NotLoggedInException, InterruptedException
			{
		//start crawling files asynchronously
		//wait for files
		AsyncCrawler.CrawledData crawledData = null;
		try{//try
			while ((crawledData = crawler.getCrawledFiles(true))!=null)
			{
				addDocumentsToIndex(crawler, crawledData, updateFailedToAdd);
			}//while
		}finally{
			if (crawler != null){
				crawler.stopCrawler();
				List<String> itemIds = crawler.getFailedToCrawl(); //crawled data could be invalid and therefore failed to crawl
				notInCrawIndexCriterion.addAll(crawler.getNotInCrawlCriterion()); //retrieves all the files that does not apply to the configuration
				// Failures are recorded only when retries are used up and the task was not
				// cancelled. A cancelled task drops them.
				if (!isCanceled() && itemIds!= null &&  itemIds.size() > 0 && retryCrawlCount == 0){ //failed to crawl
					if (failedToCrawl != null)
						failedToCrawl.addAll(itemIds);
					//add this information to the DB+crawlAndIngest list - only for full crawl
					//no need to add item ids to the list for initial part
					if (updateFailedToAdd)
						addFailedToRemoveOrAddDocuments(itemIds,DocumentIndexOperation.ADD);
				}else //not empty and retryCount is not 0
					if (!isCanceled() && itemIds!= null && itemIds.size() > 0 && retryCrawlCount>0)
					{
						//the thread will sleep for two and a half seconds just incase the system needs to recuer
						Thread.sleep(2500);
						// Each retry crawls only the items that failed and passes the count down
						// by one. Failures are recorded or logged only when the count has reached
						// 0. Starting from 3, that allows up to four crawl passes: 3, 2, 1, then
						// 0, with 2.5 seconds of sleep before each retry.
						executeCrawlingIndexTask( crawler.createNewAsyncCrawler(itemIds), 
								notInCrawIndexCriterion, failedToCrawl, updateFailedToAdd, 
								--retryCrawlCount); //perform the index tasks recursively for all retries
					}
				//clear references to forces GC quickly
				crawler.clearAllReferences();
				crawler = null;
			}
		}
			}
	private void addDocumentsToIndex(AsyncCrawler crawler,
			AsyncCrawler.CrawledData crawledData,
			boolean updateFailedToAdd) 
			throws  NotLoggedInException 
	{	
		try{//try
			boolean logErrors = true;
			boolean success = false;
			Map<String,String> userDefinedFields = new HashMap<String, String>();
			FileContent curFile = null;
			while(crawledData.hasNext())
			{
				try{//try
					curFile = crawledData.next();
					// One map is reused for every file, so it is cleared before the state field is
					// put.
					userDefinedFields.clear();
					//adding state field to the user defined fields
					userDefinedFields.put(IndexFields.STATE_FIELD_NAME, curFile.getStateId());
					for (int i = 0;i<amountOfAttemptsToAddDocumentToIndex; i++)
					{
						handleCancellation();
						final boolean lastIteration = isLastIteration(i, 
								amountOfAttemptsToAddDocumentToIndex-1);
						// When failures are being recorded, nothing is logged. Otherwise only the
						// third attempt logs its error.
						logErrors = updateFailedToAdd? false : 
							lastIteration; //log errors only on the last retry
						success = CollectionAction.getCollectionAction().addDocument(
								this.dbConnection,componentId, curFile.getItemId(),
								curFile.getStateId(),curFile.getContent(), 
								curFile.getFileName(),userDefinedFields, 
								curFile.getCharacterEncoding(), logErrors, monitor);
						if (success) break;
						//make sure there is sleep of 0.1 seconds between attempts 
						try{//try
							Thread.sleep(100);
						}catch (InterruptedException e) {
							//ignore
						}
					}//for() - connect trials

					if (!isCanceled() && !success && updateFailedToAdd){
						//documents failed to be added to the index during short add only 
						//if we reach here then we have a failed operation
						addFailedToRemoveOrAddDocument
								(curFile.getItemId(), DocumentIndexOperation.ADD);
					}
				}finally{
					try{
						// The finally order is fixed. The entry is removed first, then the crawler
						// is signalled that one file was consumed, then the file's memory is
						// freed. These run even if adding the document threw.
						crawledData.remove();//if associated with a new operator
						//we must close its content since it is not closed in the dispose method
					}finally{
						//updates the number of files that had been crawled - they were
						//crawled empty and a signal should now be sent to the semaphore
						//that an empty crawl has occurred
						crawler.crawlFiles(false);
						if (curFile != null){
							curFile.free();
							curFile = null;
						}//if()
					}
				}
			}
		}finally{
			if (crawledData != null){
				crawledData.freeData();
			}
		}
	}
	protected void clearFailedToRemoveOrAddDocuments(){
		this.failedToAddToIndex.clear();
		this.failedToRemoveFromIndex.clear();
	}
	private void addFailedToRemoveOrAddDocuments(List<String> itemIds, DocumentIndexOperation op){
		if (itemIds != null && op != null){
			for (String curItemId:itemIds){
				addFailedToRemoveOrAddDocument(curItemId, op);
			}
		}
	}
	private void addFailedToRemoveOrAddDocument(String itemId, DocumentIndexOperation op){
		if (itemId != null && op != null){
			//add to the requested list
			if (op == DocumentIndexOperation.ADD){
				this.failedToAddToIndex.add(itemId);
				//make sure it is removed from the remove document list
				this.failedToRemoveFromIndex.remove(itemId); //for a case in which an abstract index task canceled a document from index and then
				//tries to add it but failed
			}else if (op == DocumentIndexOperation.REMOVE){
				this.failedToRemoveFromIndex.add(itemId);
				//make sure it is removed from the add document list
				this.failedToAddToIndex.remove(itemId);//make sure it is removed from the add document list
			}
		}
	}
	private String nullRemoval(String value, String nullValue){
		if (value == null)return nullValue;
		return value;
	}
	private void updateCollectionProperties(String serverTime,String recentIndexedCsId,
			String baseVersion,String contextId,String itemId,String currentBaseLineId) 
					throws IOException, SQLException, ClassNotFoundException, 
					InterruptedException, SJXDBManager.CollectionDoesNotExist
	{
		CollectionAction collectionAction = CollectionAction.getCollectionAction();

		Map<String,String> propertiesToStore = 
				new HashMap<String, String>();
		propertiesToStore.put("recentIndexedCsId", //$NON-NLS-1$
				recentIndexedCsId);
		propertiesToStore.put("baseVersion",baseVersion); //$NON-NLS-1$
		// These keys are the ones recommendation() reads back, together with lastIndexTime.
		propertiesToStore.put("indexContextId", //$NON-NLS-1$
				contextId);
		propertiesToStore.put("indexItemId",itemId); //$NON-NLS-1$
		propertiesToStore.put("lastIndexTime",serverTime); //$NON-NLS-1$
		propertiesToStore.put("currentBaseLineId",currentBaseLineId); //$NON-NLS-1$

		//update properties
		collectionAction.storeIndexConfigProperties(dbConnection, 
				this.componentId, propertiesToStore,monitor);
	}
	private void updateCollectionProperties(String serverTime,String recentIndexedCsId) 
			throws IOException, SQLException, ClassNotFoundException, 
				InterruptedException, SJXDBManager.CollectionDoesNotExist
		{
		CollectionAction collectionAction = CollectionAction.getCollectionAction();

		Map<String,String> propertiesToStore = 
				new HashMap<String, String>();
		propertiesToStore.put("recentIndexedCsId", //$NON-NLS-1$
			recentIndexedCsId);
		propertiesToStore.put("lastIndexTime", //$NON-NLS-1$
			serverTime);
		//update properties
		collectionAction.storeIndexConfigProperties(this.dbConnection, 
						this.componentId, propertiesToStore,monitor);
		}	
	public boolean isCanceled() {
		return this.monitor.isCanceled();
	}
	protected void handleCancellation() {
		// A null monitor counts as not cancelled.
		if (monitor!=null && monitor.isCanceled())
			throw new OperationCanceledException();
	}
	@Override
	public TaskState getTaskState() {
		return this.taskState;
	}
	@Override
	public long getTaskId() {
		return this.taskId;
	}
	@Override
	public String getTaskExtendedId() {
		String taskName = this.getClass().getName();
		
		if (this instanceof IndexChangesTask){
			taskName = Messages.AbstractIndexTask_INDEX_CHANGE_TASK;
		}
		else if (this instanceof IndexTableSynchronizationTask){
			taskName = Messages.AbstractIndexTask_INDEX_SYNCHRONIZATION_TASK;
		}
		else if (this instanceof RemovalDueToApprovalTask){
			taskName = Messages.AbstractIndexTask_INDEX_CLEAN_UP_TASK;
		}
		else if (this instanceof SynchronizeIndexView){
			taskName = Messages.AbstractIndexTask_INDEX_DB_SYNCHRONIZATION_TASK;
		}
		
		
		// For example, a change task with id 42 gives the change task message followed by " (42)".
		return taskName+" ("+Long.toString(this.taskId)+")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	public boolean isCancelFailure(Throwable t) {
		if (t == null) return false;
		// An interrupt counts as a cancellation because cancelTask interrupts the running thread.
		if (t instanceof OperationCanceledException||
				t instanceof InterruptedException)
			return true;
		return false; 
	}
	private static boolean isLastIteration(int curIndex, int lastIndex){
		if (curIndex == lastIndex) return true;
		return false;
	}
}
