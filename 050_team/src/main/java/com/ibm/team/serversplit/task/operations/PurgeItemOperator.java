/*
 * Runs one purge activity as an executor task. It reloads the task and activity and moves the
 * activity through initializing, in-progress and completed states. For each routed-item record in
 * the activity, call() rebuilds an item handle from the activity's item type URI and the stored
 * UUID. It then hands that handle to deleteItem, which picks a type-level or component-level
 * source handler from the dispatcher. Any failure marks the activity failed with its message and
 * is rethrown, so the remaining items in that activity are not attempted.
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

/**
 *  get items from routed activity record
 *  switch on namespace and element name to bring up appropriate handler
 *  purge item
 *  update activity record to completed or failed
 *
 */
public class PurgeItemOperator extends AbstractItemOperator {
	
	/**
	 * Receives the task and activity working copies plus the service context captured on the
	 * calling thread; call() later re-fetches both items.
	 */
	public PurgeItemOperator(IServerSplitTask task, IServerSplitActivity activity, TeamServiceContext serviceContext, ServerSplitHandlerDispatcher dispatcher, IServerSplitHelperService helper){
		super(task, activity, serviceContext, dispatcher, helper);	
	}
	
	@Override
	public IServerSplitActivity call() throws Exception {
		// Installs the caller's service context on this executor thread for the length of call();
		// the finally block restores the previous context so the pooled thread does not keep it.
		final TeamServiceContext oldValue= TeamServiceContext.setCurrent(this.serviceContext);
		try {
			// Reloads the complete task and activity, so the in-progress checks and state updates
			// work on stored state rather than on the copies passed in.
			task = (IServerSplitTask)helperService.getItemService().fetchItem(task, IRepositoryItemService.COMPLETE);
			activity = (IServerSplitActivity) helperService.getItemService().fetchItem(activity, IRepositoryItemService.COMPLETE);
			// The task may have been stopped before this activity started; in that case the
			// activity is returned untouched.
			if  (!isTaskInProgress()) {
    			if (logger.isDebugEnabled()){
					logger.debug("PurgeItemOperator call() exit , the task isn't in progress");
				}
    			return activity;
			}
			setActivityInitializing();
			String itemTypeURI = activity.getItemTypeURI();
			IItemType itemType = ServerSplitUtils.getItemTypeFromItemTypeURI(itemTypeURI);
			List<IRoutedItemHandle> routedItemHandles = activity.getItems();
			// Checked again after the initializing state is saved, so a task stopped in between
			// does not move the activity to in progress.
			if  (!isTaskInProgress()) {
    			if (logger.isDebugEnabled()){
					logger.debug("PurgeItemOperator call() exit , the task isn't in progress (check 2)");
				}
    			return activity;
			}
			setActivityInProgress();
			
			// Items are purged one at a time; an exception from deleteItem leaves the loop, so
			// later items in this activity stay unpurged and the activity is marked failed.
			for (IRoutedItemHandle routedItemHandle : routedItemHandles) { 
			
				IRoutedItem routedItem = (IRoutedItem) helperService.getItemService().fetchItem(routedItemHandle, IRepositoryItemService.COMPLETE);
				if (logger.isDebugEnabled()){
					logger.debug("PurgeItemOperator call() routedItem="+routedItem);
				}
				// The routed record stores only the UUID string; combined with the item type
				// decoded from the activity's URI, it yields a handle for the item to purge.
				IItemHandle itemHandle = itemType.createItemHandle(UUID.valueOf(routedItem.getItemIdentifier()), null);
				if (logger.isDebugEnabled()){
					logger.debug("PurgeItemOperator call() itemHandle="+itemHandle);
				}
				logger.warn("Purging : "+itemHandle.getItemId()+"---"+itemHandle.getItemType().getNamespaceURI()+"#"+itemHandle.getItemType().getName());
				deleteItem(itemHandle);
			} // end for loop on routed items

			setActivityCompleted();
		} catch (TeamRepositoryException tre) {
			tre.printStackTrace();
			if (logger.isDebugEnabled()){
	    		logger.debug("PurgeItemOperator call() exception=" + 
	    				new StringBuilder("ServerSplit Activity# ").append(activity.getItemId()).append(" error:").append(tre.getMessage()).toString());
			}
			// The failure message is stored on the activity before rethrowing, so the task records
			// which activity failed and why.
			setActivityFailed(new StringBuilder("ServerSplit Activity ").append(activity.getItemId()).append(" error: ").append(tre.getMessage()).toString());
			throw tre;
		} catch (Throwable e) {
			e.printStackTrace();
			if (logger.isDebugEnabled()){
	    		logger.debug("PurgeItemOperator call() exception=" + 
	    				new StringBuilder("ServerSplit Activity# ").append(activity.getItemId()).append(" error:").append(e.getMessage()).toString());
			}
			setActivityFailed(new StringBuilder("ServerSplit Activity ").append(activity.getItemId()).append(" error: ").append(e.getMessage()).toString());
			// Other throwables are wrapped so that callers only see TeamRepositoryException.
			throw new TeamRepositoryException(e);
		} finally {
			TeamServiceContext.setCurrent(oldValue);
		}
		return activity;
	}

	/**
	 * Chooses who purges. With no item type handler registered for the namespace and name, the
	 * component handler for the namespace purges. With a handler that reports shouldBePurged, that
	 * handler purges. Otherwise the item is left in place. In each purging branch a size analysis
	 * runs first and its failure is only logged, while a purge failure is wrapped and thrown to
	 * call().
	 */
	private void deleteItem(IItemHandle itemHandle) throws TeamRepositoryException{
		if (logger.isDebugEnabled()){
			logger.debug("Purge deleteItem: item "+itemHandle.getItemType().getNamespaceURI()+"#"+itemHandle.getItemType().getName()+"::"+itemHandle.getItemId());
		}
		IItemType itemType = itemHandle.getItemType();
    	IComponentSourceHandler compSourceHandler = dispatcher.getComponentSourceHandler(itemType.getNamespaceURI());
    	IItemTypeSourceHandler itemTypeSourceHandler = dispatcher.getItemTypeSourceHandler(itemType.getNamespaceURI(),itemType.getName());
    	if (itemTypeSourceHandler == null) { 
    		// no item type handler, so the component handler purges the item
    		try {
    			doComponentSourceBasedSizeAnalysis(compSourceHandler, itemHandle);
    		} catch (TeamRepositoryException tre) {
    			if (logger.isDebugEnabled()){
    				logger.debug("self-supplied purge size analysis failed for on itemHandle:"+itemHandle);
    			}
    		}
    		try {
	    		compSourceHandler.purgeItem(itemHandle,helperService);
	    		if (logger.isDebugEnabled()){
					logger.debug("Deleted using compHandler purge for itemHandle:"+itemHandle);
				}
    		} catch (Throwable t) {
    			if (logger.isDebugEnabled()){
    				logger.debug("self-supplied purge failed. giving up on itemHandle:"+itemHandle+" on throw exception...",t);
    			}
    			throw new TeamRepositoryException(t);
    		}
    	} else if (itemTypeSourceHandler != null && itemTypeSourceHandler.shouldBePurged()) {
    		if (logger.isDebugEnabled()){
    			logger.debug("Deleting using purge for itemHandle:"+itemHandle+" as itemTypeSourceHandler.shouldBePurged="+(itemTypeSourceHandler!=null?itemTypeSourceHandler.shouldBePurged():null));
    		}
    		try {
    			doItemTypeSourceBasedSizeAnalysis(itemTypeSourceHandler, itemHandle);
    		} catch (TeamRepositoryException tre) {
    			if (logger.isDebugEnabled()){
    				logger.debug("self-supplied purge size analysis failed for on itemHandle:"+itemHandle);
    			}
    		}
        	try {
	    		itemTypeSourceHandler.purgeItem(itemHandle,helperService);
	    		if (logger.isDebugEnabled()){
					logger.debug("Deleted using itemSourceHandler purge for itemHandle:"+itemHandle);
	   			}
        	} catch (Throwable t) {
    			if (logger.isDebugEnabled()){
    				logger.debug("self-supplied purge failed. giving up on itemHandle:"+itemHandle+" on throw exception...",t);
    			}
    			throw new TeamRepositoryException(t);
    		}
    	} else if (logger.isDebugEnabled()){
			logger.debug("Not deleting at all for item "+itemHandle.getItemType().getNamespaceURI()+"#"+itemHandle.getItemType().getName()+"::"+itemHandle.getItemId()+
					 " as itemTypeSourceHandler.shouldBePurged="+(itemTypeSourceHandler!=null?itemTypeSourceHandler.shouldBePurged():null));
    	}	
	}
}
