/*
 * Runs one analysis activity as a Callable on an executor thread. It installs the given service
 * context on that thread and refetches the task and activity. It moves the activity through
 * initializing and in-progress states, then turns each routed item's stored identifier into a
 * handle of the activity's item type. Each handle is handed to size analysis through the handlers
 * the dispatcher returns for that type. The activity ends completed, or failed when anything
 * throws, and the thread's previous context is put back in every case.
 */
package com.ibm.team.serversplit.task.operations;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.ServerSplitHandlerDispatcher;
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("restriction")
public class AnalyzeItemOperator extends AbstractItemOperator  implements Callable<IServerSplitActivity> {

	
	/**
	 * The task and activity passed here may be working copies; call() replaces both with freshly
	 * fetched complete items before using them.
	 */
	public AnalyzeItemOperator(IServerSplitTask task,
				IServerSplitActivity activity,
				TeamServiceContext serviceContext,
				ServerSplitHandlerDispatcher dispatcher,
				IServerSplitHelperService helperService) {
		super(task, activity, serviceContext, dispatcher, helperService);
	}


	@Override
	public IServerSplitActivity call( ) throws Exception {
		IRoutedItem routedItem;
		IItemHandle itemHandle;

		// setCurrent returns the context the thread already had, so the finally block can restore
		// it and the executor thread does not keep this operator's context for later work.
		TeamServiceContext oldValue = TeamServiceContext.setCurrent(serviceContext);

		try {
			// Fetching with COMPLETE makes the state checks and the item list below reflect the
			// repository rather than the copies given to the constructor.
			task = (IServerSplitTask) helperService.getItemService().fetchItem(task, IRepositoryItemService.COMPLETE);
			activity = (IServerSplitActivity) helperService.getItemService().fetchItem(activity, IRepositoryItemService.COMPLETE);
			if ( ! isTaskInProgress() && logger.isDebugEnabled()) {
				logger.debug("AnalyzeItemOperator call() exit , the task isn't in progress");
			}
			setActivityInitializing();
			String itemTypeURI = activity.getItemTypeURI();
			IItemType itemType = ServerSplitUtils.getItemTypeFromItemTypeURI(itemTypeURI);
			List<IRoutedItemHandle> routedItemHandles = activity.getItems();
			if ( ! isTaskInProgress() && logger.isDebugEnabled()) {
				logger.debug("AnalyzeItemOperator call() exit , the task isn't in progress (check 2)");
			}
			setActivityInProgress();
			for (IRoutedItemHandle routedItemHandle : routedItemHandles) {
				// Each routed item is fetched one by one only to read the identifier string it
				// stores.
				routedItem = (IRoutedItem) helperService.getItemService().fetchItem(routedItemHandle, IRepositoryItemService.COMPLETE);
				if (logger.isDebugEnabled()) {
					logger.debug("AnalyzeItemOperator call() routedItem=" + routedItem);
				}
				// The routed item keeps the id as a string, so UUID.valueOf rebuilds it, and the
				// activity's item type supplies the handle type; no state id is given.
				itemHandle = itemType.createItemHandle(UUID.valueOf(routedItem.getItemIdentifier()), null);
				if (logger.isDebugEnabled()) {
					logger.debug("AnalyzeItemOperator call() itemHandle=" + itemHandle);
				}
				logger.warn("Analyzing : " + itemHandle.getItemId() + "---" + itemHandle.getItemType().getNamespaceURI() + "#" + itemHandle.getItemType().getName());
				// An exception from one item stops the loop, so later items in this activity are
				// not analyzed and the activity is marked failed below.
				analyzeItem(itemHandle);
			}
			setActivityCompleted();
		} 
		catch (TeamRepositoryException tre) {
			tre.printStackTrace();
			if (logger.isDebugEnabled()) {
				logger.debug("AnalyzeItemOperator call() exception=ServerSplit Activity# " + activity.getItemId() + " error:" + tre.getMessage() );
			}
			setActivityFailed("ServerSplit Activity " + activity.getItemId() + " error: " + tre.getMessage());
			throw tre;
			
		}
		catch (Throwable e) {
			e.printStackTrace();
			if (logger.isDebugEnabled()) {
				logger.debug("AnalyzeItemOperator call() exception=ServerSplit Activity# " + activity.getItemId() + " error:" + e.getMessage() );
			}
			setActivityFailed("ServerSplit Activity " + activity.getItemId() + " error: " + e.getMessage());
			throw new TeamRepositoryException(e);
		}
		
		finally {
			TeamServiceContext.setCurrent(oldValue);
		}
		// Reached only on success, since both catch blocks rethrow.
		return activity;
	}
	
	
	/**
	 * Runs the size analysis for a single item, using its item type handler
	 * if one exists, otherwise its component handler.
	 * @param itemHandle
	 * @throws TeamRepositoryException 
	 */
	private void analyzeItem(IItemHandle itemHandle) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("Analyze Item: item " + itemHandle.getItemType().getNamespaceURI() + "#" + itemHandle.getItemType().getName() + "::" + itemHandle.getItemId());
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Analyze Item: item " + itemHandle.getItemType().getNamespaceURI() + "#" + itemHandle.getItemType().getName() + "::" + itemHandle.getItemId());
		}

		IItemType itemType = itemHandle.getItemType();
		// Both handlers are looked up by the item type's namespace; the item type handler also
		// needs the type name.
		IComponentSourceHandler compSourceHandler = dispatcher.getComponentSourceHandler(itemType.getNamespaceURI());
		IItemTypeSourceHandler itemTypeSourceHandler = dispatcher.getItemTypeSourceHandler(itemType.getNamespaceURI(),itemType.getName());
		// Without an explicit item type handler, fall back to the component handler
		if (itemTypeSourceHandler == null) {
			doComponentSourceBasedSizeAnalysis(compSourceHandler, itemHandle);
		}
		else // otherwise use the explicit item type handler, if it wants the item purged
			if (itemTypeSourceHandler.shouldBePurged()) {
				doItemTypeSourceBasedSizeAnalysis(itemTypeSourceHandler,itemHandle);
			}
			else {
				if (logger.isDebugEnabled()) {
					logger.debug("Not analyzing at all for item " + itemHandle.getItemType().getNamespaceURI() + "#" + itemHandle.getItemType().getName() + "::" + itemHandle.getItemId() 
							+ " as itemTypeSourceHandler.shouldBePurged=" + ( itemTypeSourceHandler != null ? itemTypeSourceHandler.shouldBePurged() : null ));
				}
			}

	}

	
}
