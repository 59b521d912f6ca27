/*
 * Carries out the purge phase of a server-split task on the source repository. prerequisiteCheck
 * confirms the project area still exists and that the dispatcher's pre-split step succeeds.
 * initializeOnSource finds the items to purge, records each as a routed item, groups them into
 * activities of at most 1000 items and sorts those activities by item type. processActivities
 * reads the activities that initializeOnSource attached to the task and runs one PurgeItemOperator
 * per activity. finalizeOnSource stamps the completion time.
 */
package com.ibm.team.serversplit.task.operations;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.IServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.DefaultItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.ServerSplitHandlerDispatcher;
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EPackage;

public class PurgePhaseOperator extends AbstractPhaseOperator {

	/**
	 * Identifies this operator as the purge operation; sortActivities passes it on to select the
	 * ItemTypeOrganizer instance.
	 */
	public ServerSplitOperation getOperatorOperation() {
		return ServerSplitOperation.PURGE_LITERAL;
	}

	public PurgePhaseOperator(
			IServerSplitTaskHandle taskHandle) {
		super(taskHandle);
	}

	/**
	 * Walks every component package the component service reports; packages without a component
	 * source handler, and handlers that return no purge item types, add nothing. For each item
	 * type a handler lists, either the registered item type handler or a default one built from
	 * the handler's project area query model returns the handles of the items to purge.
	 */
	public boolean initializeOnSource(IServerSplitHelperService helper) throws TeamRepositoryException {
		IServerSplitTask task;
		if (logger.isDebugEnabled()){
	    	logger.debug("task_Purge_Initializing_InitializeOnSource entry task="+taskHandle);
	    }
		List<IServerSplitActivity> activities = new ArrayList<IServerSplitActivity>();

		IRepositoryItemService itemService = helper.getItemService();
		task = getFullTask(taskHandle, itemService);
		IRoutedProjectArea routedProjectArea = (IRoutedProjectArea)itemService.fetchItem(task.getProjectArea(), IRepositoryItemService.COMPLETE);
		if (logger.isDebugEnabled()){
	    	logger.debug("task_Purge_Initializing_InitializeOnSource routedProjectArea="+routedProjectArea);
	    }
		// Project area handles derived from the routed record's id with its prefix stripped; every
		// item type handler below filters by this list.
		List<IItemHandle> projectAreasToBeMoved = ServerSplitUtils.getProjectAreaHandles(ServerSplitUtils.removePrefixFromUUIDString(routedProjectArea.getProjectAreaId()));
		for (EPackage ePackage : helper.getComponentService().getComponentPackages()) {
			IComponentSourceHandler compSourceHandler = dispatcher.getComponentSourceHandler(ePackage.getNsURI());
			if (compSourceHandler != null) {
				if (logger.isDebugEnabled()){
					logger.debug("task_Purge_Initializing_InitializeOnSource do compSourceHandler="+compSourceHandler);
				}
				List<IItemType> itemTypesToUse = null;
				itemTypesToUse = compSourceHandler.getItemTypesToPurge();
				if (logger.isDebugEnabled()){
					logger.debug("task_Purge_Initializing_InitializeOnSource do compSourceHandler.getItemTypesToPurge()="+itemTypesToUse);
				}
				
				if (itemTypesToUse != null) {
					for (IItemType itemType : itemTypesToUse) {
						IItemTypeSourceHandler itemTypeSourceHandler = dispatcher.getItemTypeSourceHandler(itemType.getNamespaceURI(), itemType.getName());
						IItemHandle[] itemHandles = null;
						// Key stored on each activity, made of the namespace URI and the type name
						// joined by '#'; PurgeItemOperator turns it back into an item type.
						String itemTypeURI = new StringBuilder(String.valueOf(itemType.getNamespaceURI())).append("#").append(itemType.getName()).toString();
						if (itemTypeSourceHandler == null) {
							itemTypeSourceHandler = new DefaultItemTypeSourceHandler(itemType, 
									helper.getServerQueryService(), helper.getInternalPrimitiveTransactionService(), compSourceHandler.getProjectAreaQueryModel(itemType));
						}
						if (logger.isDebugEnabled()){
							logger.debug("task_Purge_Initializing_InitializeOnSource do itemTypeSourceHandler="+itemTypeSourceHandler);
						}
						itemHandles = itemTypeSourceHandler.getPurgedItemHandles(projectAreasToBeMoved);
						if (logger.isDebugEnabled()){
							logger.debug("task_Purge_Initializing_InitializeOnSource do getPurgedItemHandles itemTypeSourceHandler="+itemTypeSourceHandler);
						}

						// Item types with no matching items create no activity.
						if (!(itemHandles == null || itemHandles.length == 0)) {
							int count = 0;
							IServerSplitActivity activity = (IServerSplitActivity) IServerSplitActivity.ITEM_TYPE.createItem();
							activity.setItemTypeURI(itemTypeURI);
							activity.setState(ServerSplitState.NOT_STARTED_LITERAL);
							activities.add(activity);
							// Tracks the UUIDs already recorded for this item type, so an item
							// returned twice gets only one routed item.
							List<String> uniqueItemList = new ArrayList<String>();
							for (IItemHandle itemHandle : itemHandles) {
								if (!uniqueItemList.contains(itemHandle.getItemId().getUuidValue())) {
									uniqueItemList.add(itemHandle.getItemId().getUuidValue());
									IRoutedItem routedItem = (IRoutedItem) IRoutedItem.ITEM_TYPE.createItem();
									routedItem.setItemIdentifier(itemHandle.getItemId().getUuidValue());
									// Each routed item is saved on its own before its handle is
									// attached, so the activity references stored items.
									itemService.saveItem(routedItem);
									activity.getItems().add((IRoutedItemHandle) routedItem.getItemHandle());
									count++;
									// start a new activity after every 1000 items
									if (count % 1000 == 0) {
										itemService.saveItem(activity);
										count = 0;
										activity = (IServerSplitActivity) IServerSplitActivity.ITEM_TYPE.createItem();
										activity.setItemTypeURI(itemTypeURI);
										activity.setState(ServerSplitState.NOT_STARTED_LITERAL);
										activities.add(activity);
									}
								}
							}
							// Saves the last, partly filled activity for this item type.
							itemService.saveItem(activity);
						} // end if (!(itemHandles == null ||
						// itemHandles.length == 0))
					} // end for IItemType for compSourceHandler
				} // end if (itemTypesToUse != null)
			}
		}

		// Activities are reordered by item type before being attached, because processActivities
		// runs them in list order on a single thread.
		activities = sortActivities(activities, getOperatorOperation());

		IServerSplitTask taskWorkingCopy = (IServerSplitTask) task
				.getWorkingCopy();
		taskWorkingCopy.getActivities().addAll(activities);

		// Persists the task with its new activity handles; the result is only logged, and true is
		// returned whenever no exception is thrown.
		taskWorkingCopy = updateTask(taskWorkingCopy, itemService);
		if (logger.isDebugEnabled()){
			logger.debug("task_Purge_Initializing_InitializeOnSource exit task working copy="+taskWorkingCopy);
		}
		return true;
	}
	
	/**
	 * foundation namespaces and item types used to order the purge activities
	 */
	private static final String [] PURGE_FOUNDATIONSUFFIXLIST = { 
		"com.ibm.team.process",
		"com.ibm.team.process#AccessGroup",
		"com.ibm.team.process#ProcessAttachment",
		"com.ibm.team.process#ProcessChangeEventCheck",
		"com.ibm.team.process#ProcessDataProvider",
		"com.ibm.team.process#ProcessProviderCacheItem",
		"com.ibm.team.process#ProcessDomainDefinition",
		"com.ibm.team.process#ProcessDefinition",
		"com.ibm.team.vvc", 
		"com.ibm.team.vvc#DeliveredChange",
		"com.ibm.team.vvc#ChangeSet",
		"com.ibm.team.vvc#DeliverSession",
		"com.ibm.team.vvc#DeliverSessionVersionInfo",
		"com.ibm.team.vvc#PLEEnabledProjectAreaId",
		"com.ibm.team.vvc#Version", 
		"com.ibm.team.vvc#Component",
		"com.ibm.team.vvc#Configuration",
		};


	/**
	 * Delegates to the organizer for the given operation, passing the purge foundation list as the
	 * third argument and null for the other two; the returned list replaces the input.
	 */
	public List<IServerSplitActivity> sortActivities(List<IServerSplitActivity> activities,
			ServerSplitOperation operation) {
		ItemTypeOrganizer organizer = ItemTypeOrganizer.getInstance(operation);
		activities = organizer.activitiesSort(activities, null, PURGE_FOUNDATIONSUFFIXLIST, null);
		return activities;
	}
	
	/**
	 * Returns false, without error, when the routed project area no longer exists in this
	 * repository or when the dispatcher's pre-split processing for it, given the task's target
	 * URL, returns a non-OK status; otherwise returns true.
	 */
	public boolean prerequisiteCheck(
			IServerSplitHelperService helper) throws TeamRepositoryException {
		IServerSplitTask task;
		
    	IRepositoryItemService itemService = helper.getItemService();
    	
    	task = getFullTask(taskHandle, itemService);
    	if (logger.isDebugEnabled()){
        	logger.debug("task_InProgress_PrerequisiteCheck entry task="+task);
        }
    	// can't purge if the archive fails
    	IRoutedProjectArea routedProjectArea = (IRoutedProjectArea)itemService.fetchItem(task.getProjectArea(), IRepositoryItemService.COMPLETE);
    	// archive the entire project at once by calling the server split pre-processing actions for the project area being split
    	String projectId = ServerSplitUtils.removePrefixFromUUIDString(routedProjectArea.getProjectAreaId());
    	String targetRepositoryURL = task.getTargetServerURL();
    	IItemHandle projectAreaHandle = ServerSplitUtils.getProjectAreaHandle(projectId);
		if (!itemService.itemExists(projectAreaHandle)){
			if (logger.isDebugEnabled()){
	        	logger.debug("task_InProgress_PrerequisiteCheck exit project doesn't exist task="+task);
    		}
			return false;			
		}
		// The dispatcher takes a list, so the single project area is wrapped in one.
		List<IItemHandle> projectAreasToMove = new ArrayList<IItemHandle>(1);
		projectAreasToMove.add(projectAreaHandle);
		IStatus preServerSplitOnSourceResult = ServerSplitHandlerDispatcher.getInstance().preServerSplitOnSource(projectAreasToMove, targetRepositoryURL);
		
        if (!preServerSplitOnSourceResult.isOK()){
			if (logger.isDebugEnabled()){
	        	logger.debug("task_InProgress_PrerequisiteCheck exit archive attempt failed task="+task);
    		}
			return false;
		}
		if (logger.isDebugEnabled()){
        	logger.debug("task_InProgress_PrerequisiteCheck exit task="+task);
		}
		return true;
    }

	/**
	 * Queues one PurgeItemOperator per activity on the task, in stored order, and waits for all of
	 * them. Each operator receives a working copy of its activity, the task working copy and a
	 * duplicated service context, because the operators run on the pool thread rather than on this
	 * one.
	 */
	@SuppressWarnings("unchecked")
	public boolean processActivities(IServerSplitHelperService helper) throws TeamRepositoryException {
		IServerSplitTask task;
		
    	IRepositoryItemService itemService = helper.getItemService();
    	task = getFullTask(taskHandle, itemService);
    	IServerSplitTask taskWorkingCopy = (IServerSplitTask) task.getWorkingCopy();
    	if (logger.isDebugEnabled()){
			logger.debug("task_Purge_InProgress_ProcessActivities task working copy="+taskWorkingCopy);
		}
    	// A single-thread pool makes the activities run one after another in the order submitted,
    	// so the sorted order from initializeOnSource holds.
    	executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

		// Captured on the calling thread; each operator installs it on the worker thread.
		TeamServiceContext context = TeamServiceContext.duplicateContext();
		List<IServerSplitActivityHandle> activityHandles = taskWorkingCopy.getActivities();
		if (logger.isDebugEnabled()){
			logger.debug("task_Purge_InProgress_ProcessActivities activities="+activityHandles);
		}
		if (!(activityHandles == null || activityHandles.isEmpty())) {
			if (logger.isDebugEnabled()){
				logger.debug("task_Purge_InProgress_ProcessActivities activities count="+activityHandles.size());
			}
			futures = new ArrayList<Future<IServerSplitActivity>>(activityHandles.size());
			for (IServerSplitActivityHandle activityHandle : activityHandles) {
				IServerSplitActivity activity = (IServerSplitActivity) itemService.fetchItem(activityHandle, IRepositoryItemService.COMPLETE);
				IServerSplitActivity activityWorkingCopy = (IServerSplitActivity) activity.getWorkingCopy();
				Callable<IServerSplitActivity> callableBlock = null;
				callableBlock = new PurgeItemOperator(taskWorkingCopy, activityWorkingCopy, context, dispatcher, helper);

				if (callableBlock != null) {
					Future<IServerSplitActivity> future = executor.submit(callableBlock);
					futures.add(future);
				}
			}
			if (logger.isDebugEnabled()){
				logger.debug("task_Purge_InProgress_ProcessActivities activities futures count="+futures.size());
			}
			// Accepts no more submissions; awaitTermination then blocks until every queued
			// operator finishes or five days pass. An interrupt is only logged, and the method
			// still returns true.
			executor.shutdown();
			try {
				executor.awaitTermination(5, TimeUnit.DAYS);
			} catch (InterruptedException e1) {
				logger.warn("ServerSplit task in progress interruption during process activities: ",e1);
			}
		} // if there are activities on the task
		// Re-reads the task so the exit log shows the state the operators saved.
		task = getFullTask(taskWorkingCopy, itemService);
		if (logger.isDebugEnabled()){
			logger.debug("task_Purge_InProgress_ProcessActivities exit task ="+task);
		}
		return true;
    }
	
	/**
	 * Sets the task's completion time to now and saves it, returning true whenever no exception is
	 * thrown.
	 */
	public boolean finalizeOnSource(IServerSplitHelperService helper)
			throws TeamRepositoryException {
		IServerSplitTask task;
		
    	IRepositoryItemService itemService = helper.getItemService();
    	task = getFullTask(taskHandle, itemService);
    	if (logger.isDebugEnabled()){
        	logger.debug("task_Purge_InProgress_FinalizeOnSource entry task="+task);
        }
		IServerSplitTask taskWorkingCopy = (IServerSplitTask)task.getWorkingCopy();
		
		taskWorkingCopy.setCompletionTime(new Timestamp(System.currentTimeMillis()));
		task = updateTask(taskWorkingCopy, itemService);
		if (logger.isDebugEnabled()){
        	logger.debug("task_Purge_InProgress_FinalizeOnSource exit task="+task);
        }
    	return true;
	}
	   
}
