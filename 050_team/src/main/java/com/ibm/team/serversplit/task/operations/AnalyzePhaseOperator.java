/*
 * Drives the analyze phase of a server split task across source and target. initializeOnSource
 * walks every component package that has a component handler and gathers, for each item type it
 * lists to purge, the item handles belonging to the project areas being moved. It records those
 * ids as routed items, grouped into activities of at most 1000 per type, sorts the activities and
 * attaches them to the task. processActivities then reads those activities back from the task and
 * runs each through an AnalyzeItemOperator on a single-thread executor, so initializeOnSource must
 * have saved them first. finalizeOnSource stamps the completion time and re-prefixes the routed
 * project area id; finalizeOnTarget only fetches the task and logs it.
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
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.emf.ecore.EPackage;

public class AnalyzePhaseOperator extends AbstractPhaseOperator {
	
	
	/**
	 * This operation selects the organizer used for sorting and supplies the literal used in the
	 * project area prefix in finalizeOnSource.
	 */
	public ServerSplitOperation getOperatorOperation () {
		return ServerSplitOperation.ANALYZE_LITERAL;
	}
	

	public AnalyzePhaseOperator(IServerSplitTaskHandle taskHandle) {
		super(taskHandle);
	}
	
	/**
	 * Builds and saves all activities for the task; returns true once they are attached to the
	 * task.
	 */
	@Override
	public boolean initializeOnSource(IServerSplitHelperService helper) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_Initializing_InitializeOnSource entry task=" + taskHandle);
		}
		List<IServerSplitActivity> activities = new ArrayList<IServerSplitActivity>();
		IServerSplitActivity activity;

		IRepositoryItemService itemService = helper.getItemService();
		IServerSplitTask task = getFullTask(taskHandle, itemService);
		IRoutedProjectArea routedProjectArea = (IRoutedProjectArea) itemService.fetchItem(task.getProjectArea(), IRepositoryItemService.COMPLETE);
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_Initializing_InitializeOnSource routedProjectArea=" + routedProjectArea);
		}
		// The stored project area id carries a prefix, which is stripped before the id is used to
		// find the project area handles whose items are gathered.
		List<IItemHandle> projectAreasToBeMoved = ServerSplitUtils.getProjectAreaHandles(ServerSplitUtils.removePrefixFromUUIDString(routedProjectArea.getProjectAreaId()));

		// gather ITEM_TYPES for ACTIVITIES

		for (EPackage ePackage : helper.getComponentService().getComponentPackages()) {
			// Packages without a component handler contribute no activities.
			IComponentSourceHandler compSourceHandler = dispatcher.getComponentSourceHandler(ePackage.getNsURI());
			if (compSourceHandler != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("task_Analyze_Initializing_InitializeOnSource do compSourceHandler=" + compSourceHandler);
				}
				List<IItemType> itemTypesToUse = null;
				// A null list from the handler means the component has no item types to gather.
				itemTypesToUse = compSourceHandler.getItemTypesToPurge();
				if (logger.isDebugEnabled()) {
					logger.debug("task_Analyze_Initializing_InitializeOnSource do compSourceHandler.getItemTypesToAnalyze()=" + itemTypesToUse);
				}
				if (itemTypesToUse != null) {
					for (IItemType itemType : itemTypesToUse) {
						IItemTypeSourceHandler itemTypeSourceHandler = dispatcher.getItemTypeSourceHandler(itemType.getNamespaceURI(),itemType.getName());
						IItemHandle[] itemHandles = null;
						String itemTypeURI = itemType.getNamespaceURI() + "#" + itemType.getName();

						// With no registered item type handler, a default one is built from the
						// component handler's project area query model for this type, so every
						// listed type can still be queried.
						if (itemTypeSourceHandler == null) {
							itemTypeSourceHandler = new DefaultItemTypeSourceHandler(itemType, helper.getServerQueryService(), 
									helper.getInternalPrimitiveTransactionService(), compSourceHandler.getProjectAreaQueryModel(itemType));
						} 
						if (logger.isDebugEnabled()) {
							logger.debug("task_Analyze_Initializing_InitializeOnSource do itemTypeSourceHandler=" + itemTypeSourceHandler);
						}
						// An empty or null result creates no activity for this type.
						itemHandles = itemTypeSourceHandler.getPurgedItemHandles(projectAreasToBeMoved);
						if (logger.isDebugEnabled()) {
							logger.debug("task_Analyze_Initializing_InitializeOnSource do getAnalyzedItemHandles itemTypeSourceHandler=" + itemTypeSourceHandler);
						}
						if (itemHandles == null || itemHandles.length == 0 ) {
							continue; // next iteration, nothing of this itemType to purge
						}
						int count = 0;
						// An activity is created and added to the list before any item is added,
						// so each type with results starts with one activity.
						activity = (IServerSplitActivity) IServerSplitActivity.ITEM_TYPE.createItem();
						activity.setItemTypeURI(itemTypeURI);
						activity.setState(ServerSplitState.NOT_STARTED_LITERAL);
						activities.add( activity );
						List<String> uniqueItemList = new ArrayList<String>();
						for (IItemHandle itemHandle : itemHandles) {
							// Duplicate handles for the same item id are skipped by a linear scan
							// of the ids already seen for this item type.
							if ( ! uniqueItemList.contains(itemHandle.getItemId().getUuidValue())) {
								count++;
								uniqueItemList.add(itemHandle.getItemId().getUuidValue());
								IRoutedItem routedItem = (IRoutedItem) IRoutedItem.ITEM_TYPE.createItem();
								routedItem.setItemIdentifier(itemHandle.getItemId().getUuidValue());
								// The routed item is saved before its handle is added, so the
								// activity refers to a stored item.
								itemService.saveItem(routedItem);
								activity.getItems().add((IRoutedItemHandle) routedItem.getItemHandle());
								// start a new activity after every 1000 items
								if ((count % 1000) == 0) {
									itemService.saveItem(activity);
									count = 0;
									activity = (IServerSplitActivity) IServerSplitActivity.ITEM_TYPE.createItem();
									activity.setItemTypeURI(itemTypeURI);
									activity.setState(ServerSplitState.NOT_STARTED_LITERAL);
									activities.add( activity );
								}
							}
						}
						// Saves the last activity of this type, which holds the remainder after
						// the last full block.
						itemService.saveItem(activity);
					}
				}
			}
		}

		// sort activities
		activities = sortActivities( activities, getOperatorOperation() );

		// Save activities
		IServerSplitTask taskWorkingCopy = (IServerSplitTask) task.getWorkingCopy();
		// The sorted order is kept in the task's activity list, and processActivities submits
		// activities in that order.
		taskWorkingCopy.getActivities().addAll(activities);
		taskWorkingCopy = updateTask(taskWorkingCopy, itemService);
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_Initializing_InitializeOnSource exit task working copy=" + taskWorkingCopy);
		}
		return true;
	}
	

	// Sort the list so that the foundation item types come first
	public List<IServerSplitActivity> sortActivities(List<IServerSplitActivity> activities, ServerSplitOperation operation) {
		// The organizer is picked by operation and its sorted result replaces the incoming list.
		ItemTypeOrganizer organizer = ItemTypeOrganizer.getInstance(operation);
		activities = organizer.activitiesSort(activities, null, 
				ANALYZE_FOUNDATIONSUFFIXLIST, null);
		return activities;
	}

	// list of suffixes that are considered to be foundation that must come first (in order), then the rest ...
	private static final String [] ANALYZE_FOUNDATIONSUFFIXLIST = new String [] {"com.ibm.team.process","com.ibm.team.process#AccessGroup", "com.ibm.team.process#ProcessAttachment",
		("com.ibm.team.process#ProcessChangeEventCheck"),("com.ibm.team.process#ProcessDataProvider"),("com.ibm.team.process"+"#ProcessProviderCacheItem"),
		("com.ibm.team.process#ProcessDomainDefinition"),("com.ibm.team.process"+"#ProcessDefinition"),
		("com.ibm.team.vvc"),
		("com.ibm.team.vvc#DeliveredChange"),("com.ibm.team.vvc#ChangeSet"),("com.ibm.team.vvc#DeliverSession"),
		("com.ibm.team.vvc#DeliverSessionVersionInfo"),("com.ibm.team.vvc"+"#PLEEnabledProjectAreaId"),
		("com.ibm.team.vvc#Version"),("com.ibm.team.vvc"+"#Component"), ("com.ibm.team.vvc"+"#Configuration")
	};
	

	/**
	 * Runs every activity attached to the task; returns true even if some activities failed, since
	 * failures are recorded on the activities themselves.
	 */
	@Override
	public boolean processActivities(IServerSplitHelperService helper) throws TeamRepositoryException {
		IRepositoryItemService itemService = helper.getItemService();
		IServerSplitTask task = getFullTask(taskHandle, itemService);
		IServerSplitTask taskWorkingCopy = (IServerSplitTask) task.getWorkingCopy();
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_InProgress_ProcessActivities task working copy=" + taskWorkingCopy);
		}
		// One thread means activities run one at a time in their sorted order; executor and
		// futures are inherited fields.
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
		
		// The worker thread does not have the caller's service context, so a duplicate is handed
		// to each operator to install around its work.
		TeamServiceContext context = TeamServiceContext.duplicateContext();
		
		List <IServerSplitActivityHandle> activityHandles = taskWorkingCopy.getActivities();
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_InProgress_ProcessActivities activities=" + activityHandles);
		}
		if ( activityHandles != null && ( ! activityHandles.isEmpty() ) ) {
			if (logger.isDebugEnabled()) {
				logger.debug("task_Analyze_InProgress_ProcessActivities activities count=" + activityHandles.size());
			}
			futures = new ArrayList<Future<IServerSplitActivity>>( activityHandles.size());
			
			for (IServerSplitActivityHandle activityHandle : activityHandles) {
				IServerSplitActivity activity = (IServerSplitActivity) itemService.fetchItem(activityHandle, IRepositoryItemService.COMPLETE);
				IServerSplitActivity activityWorkingCopy = (IServerSplitActivity) activity.getWorkingCopy();
				Callable<IServerSplitActivity> callableBlock = null;
				// Working copies are passed, but the operator refetches complete items itself.
				callableBlock = new AnalyzeItemOperator(taskWorkingCopy, activityWorkingCopy, context, dispatcher, helper);
				if ( callableBlock != null ) {
					Future<IServerSplitActivity> future = executor.submit(callableBlock);
					futures.add(future);
				}//endIf
									
			}//endFor
			if (logger.isDebugEnabled()) {
				logger.debug("task_Analyze_InProgress_ProcessActivities activities futures count=" + futures.size());
			}
			// shutdown lets the queued activities finish; the wait is bounded at five days and an
			// interruption is only logged. The futures are not read here, so operator exceptions
			// do not reach this method.
			executor.shutdown();
			try {
				executor.awaitTermination(5, TimeUnit.DAYS);
			} catch (InterruptedException e1) {
				logger.warn("ServerSplit task in progress interruption during process activities: ", e1);
			}

		}//endIf
		// Refetched so the exit log shows the task's stored state after the activities ran.
		task = getFullTask(taskWorkingCopy, itemService); 
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_InProgress_ProcessActivities exit task =" + task);
		}
		return true;
	}

	@Override
	public boolean finalizeOnSource(IServerSplitHelperService helper) throws TeamRepositoryException {
		IRepositoryItemService itemService = helper.getItemService();
		IServerSplitTask task = getFullTask(taskHandle, itemService);
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_InProgress_FinalizeOnSource entry task=" + task);
		}
		IServerSplitTask taskWorkingCopy = (IServerSplitTask) task.getWorkingCopy();
		// Completion time is set on a working copy and saved through updateTask.
		taskWorkingCopy.setCompletionTime(new Timestamp(System.currentTimeMillis()));
		task = updateTask(taskWorkingCopy, itemService);
		
		// Prefix the project area id with the analyze operation and task id
		IRoutedProjectArea routedProjectArea = (IRoutedProjectArea) itemService.fetchItem(task.getProjectArea(), IRepositoryItemService.COMPLETE);
		// Any existing prefix is stripped first, so rerunning the analysis replaces the prefix
		// instead of adding another.
		String projectAreaId = ServerSplitUtils.removePrefixFromUUIDString(routedProjectArea.getProjectAreaId());
		routedProjectArea = (IRoutedProjectArea) routedProjectArea.getWorkingCopy();
		// The new prefix joins the ANALYZE literal with the prefix form of the task's UUID;
		// initializeOnSource strips such prefixes before looking up project areas.
		routedProjectArea.setProjectAreaId(ServerSplitUtils.addPrefixToUUIDString(ServerSplitOperation.ANALYZE_LITERAL.getLiteral()+ServerSplitUtils.uuidToPrefix(taskHandle.getItemId().getUuidValue()), projectAreaId));
		itemService.saveItem(routedProjectArea);
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_InProgress_FinalizeOnSource exit task="+task);
		}
		return true;
	}

	/**
	 * Nothing is changed on the target in this phase; the task is fetched only for logging and
	 * true is returned.
	 */
	@Override
	public boolean finalizeOnTarget(IServerSplitHelperService helper) throws TeamRepositoryException {
		IRepositoryItemService itemService = helper.getItemService();

		IServerSplitTask task = getFullTask(taskHandle, itemService);
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_InProgress_FinalizeOnTarget entry task="+task);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("task_Analyze_InProgress_FinalizeOnTarget exit task="+task);
		}
		return true;
	}




}
