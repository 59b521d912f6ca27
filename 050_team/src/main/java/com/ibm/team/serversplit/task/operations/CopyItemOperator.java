/*
 * Copies the items listed on one server-split activity to the task's target server and records the
 * activity's progress as it goes. call() installs the given service context and reloads the task
 * and activity. It then turns each routed item into a handle of the activity's item type, sizes it
 * through a dispatcher source handler and gathers its states as ItemDTOs. Each gathered item
 * passes through the dispatcher's pre-copy hook, which may replace it. The target REST client then
 * receives contents, items, context details and, for configuration-aware types, version tables in
 * that order; a FAILED status from any of these marks the activity failed.
 */
package com.ibm.team.serversplit.task.operations;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.dto.ItemDTO;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.ServerSplitHandlerDispatcher;
import com.ibm.team.serversplit.util.ITargetClient;
import com.ibm.team.serversplit.util.ServerSplitConstants;
import com.ibm.team.serversplit.util.ServerSplitUtils;
import com.ibm.team.serversplit.util.TargetRestClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

public class CopyItemOperator extends AbstractItemOperator {

	public CopyItemOperator(IServerSplitTask task,IServerSplitActivity activity, TeamServiceContext serviceContext, ServerSplitHandlerDispatcher dispatcher, IServerSplitHelperService helperService) {
		super(task, activity, serviceContext, dispatcher, helperService);
	}

	/**
	 * Runs one activity's copy and returns the reloaded activity. Only failures raised before the
	 * activity is set in progress reach the outer handlers and are rethrown; anything failing
	 * during the copy itself is caught inside, recorded on the activity, and call() still returns
	 * normally.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public IServerSplitActivity call() throws Exception {
		// The previous context is kept so the finally block can restore it on every exit path.
		TeamServiceContext oldValue = TeamServiceContext.setCurrent(serviceContext);
		try {
			// The task and activity are refetched complete, so the fields held by the operator are
			// replaced with full copies before any attribute is read.
			task = (IServerSplitTask) helperService.getItemService().fetchItem(task, IRepositoryItemService.COMPLETE);
			activity = (IServerSplitActivity) helperService.getItemService().fetchItem(activity, IRepositoryItemService.COMPLETE);
			if (!isTaskInProgress()) {
				if(logger.isDebugEnabled()) {
					logger.debug("ServerSplitItemCopyOperator call() exit , the task isn't in progress");
				}
			}
			setActivityInitializing();
			List<ItemDTO> items = new ArrayList<>();
			List<IItemHandle> itemHandles = new ArrayList<>();
			String itemTypeURI = activity.getItemTypeURI(); 
			IItemType itemType = ServerSplitUtils.getItemTypeFromItemTypeURI(itemTypeURI);
			// Every routed item in this activity shares the single item type resolved above.
			List<IRoutedItemHandle> routedItemHandles = activity.getItems();
			IRoutedProjectArea routedProjectArea = (IRoutedProjectArea) helperService.getItemService().fetchItem(task.getProjectArea(), IRepositoryItemService.COMPLETE);
			// The project area id has a prefix stripped before it is resolved into handles; these
			// handles are passed to the dispatcher's pre-copy hook for each item.
			List<IItemHandle> projectAreaHandles = ServerSplitUtils.getProjectAreaHandles(ServerSplitUtils.removePrefixFromUUIDString(routedProjectArea.getProjectAreaId()));
			String targetString = task.getTargetServerURL();

			if (!isTaskInProgress()) {
				if (logger.isDebugEnabled()) {
					logger.debug("ServerSplitItemCopyOperator call() exit , the task isn't in progress (check 2)");
				}
			}
			setActivityInProgress();
			try {

				for (IRoutedItemHandle hdl : routedItemHandles) {
					IRoutedItem routedItem = (IRoutedItem) helperService.getItemService().fetchItem(hdl, IRepositoryItemService.COMPLETE);
					if(logger.isDebugEnabled()) {
						logger.debug("ServerSplitItemCopyOperator call() routedItem="+routedItem);
					}
					// A handle is built from the routed item's stored identifier with no state id,
					// so it refers to the item rather than to one particular state.
					IItemHandle itemHandle = itemType.createItemHandle( UUID.valueOf(routedItem.getItemIdentifier()), null);
					if(logger.isDebugEnabled()) {
						logger.debug("ServerSplitItemCopyOperator call() itemHandle="+itemHandle);
					}
					itemHandles.add(itemHandle);
					// Sizing failures are only logged inside sizeItem and never stop the copy.
					sizeItem(itemHandle);

					// Configuration-aware types take the auditable path even if they are also
					// simple or auditable; unmanaged types add nothing to items.
					if (itemType.isConfigurationAware()){
						List<ItemDTO> itemStates = fetchAuditableState(itemHandle);
						if (itemStates != null && !itemStates.isEmpty()) {
							items.addAll(itemStates);
						}
					}
					else{
						if (itemType.isSimple()) {
							IItem item = fetchSimpleItem(itemHandle); 
							// A simple item is stored as a single DTO flagged current and not in a
							// configuration.
							items.add(new ItemDTO(item, true, false));
						}
						else if (itemType.isAuditable()) {
							List<ItemDTO> itemStates = fetchAuditableState(itemHandle);
							if (itemStates != null && !itemStates.isEmpty()) {
								items.addAll(itemStates);
							}
						}
						else if (itemType.isUnmanaged()) {// unmanaged items are not copied
						}
					}
				}

				List<Content> totalContents = new ArrayList<Content>();
				Set<String> contextIds = new HashSet<>();
				List<String> itemIds = new ArrayList<>();
				// Items holds one entry per state, so an auditable item with three states yields
				// three entries here and its item id appears three times in itemIds.
				for(int i= 0; i < items.size(); i++) { 
					IItem item = dispatcher.preItemCopyOnSource(items.get(i).getItem(), projectAreaHandles, targetString);
					if(logger.isDebugEnabled()) {
						logger.debug("ServerSplitItemCopyOperator call() preItemCopyOnSource item="+item);
					}
					if(null != item) { // replace the item with the one returned by the handler
						// Removing and re-inserting at the same index keeps the list size and
						// order unchanged, so the counter stays aligned with the next element.
						ItemDTO itemDto = items.remove(i);
						// The replacement keeps the current and in-config flags of the DTO it
						// replaces.
						itemDto = new ItemDTO(item, itemDto.isCurrent(), itemDto.isInConfig());
						items.add(i, itemDto);
					}
					item = items.get(i).getItem();
					List<Content> contents = new ArrayList<>();
					// Content references found in the item are appended to the per-item list and
					// then merged into one batch for a single upload.
					ReplicationUtil.INSTANCE.getContents((EObject) item, contents);
					totalContents.addAll(contents);
					contextIds.add(item.getContextId().getUuidValue());
					itemIds.add(item.getItemId().getUuidValue());
				}
				// The public context is dropped after collection, so it is never sent as a context
				// detail; the set already removed duplicates.
				contextIds.remove(ServerSplitConstants.PUBLIC_CONTEXT);	

				// A new client is created for each activity, built from the helper service and the
				// task's target URL.
				ITargetClient client = getTargetRestClient(targetString);
				// Contents are sent before the items that refer to them; each step's status is
				// checked before the next is sent, so a FAILED step stops the rest.
				ServerSplitRestResourceBeans.Status status =	client.copyContents(totalContents, itemType);
				checkStatus(status);
				if(logger.isDebugEnabled()) {
					logger.debug("ServerSplitItemCopyOperator call() copycontents status="+status);
				}

				status = client.copyItems(items);
				checkStatus(status);
				if(logger.isDebugEnabled()) {
					logger.debug("ServerSplitItemCopyOperator call() copyitems status="+status);
				}

				status = client.copyContextDetails(contextIds);
				checkStatus(status);
				if(logger.isDebugEnabled()) {
					logger.debug("ServerSplitItemCopyOperator call() copycontextdetails status="+status);
				}
				// Version tables are sent only for configuration-aware types, keyed by the
				// collected item ids.
				if(itemType.isConfigurationAware()) {
					status = client.copyVersionTables(itemIds, itemType);
					checkStatus(status);
					if(logger.isDebugEnabled()) {
						logger.debug("ServerSplitItemCopyOperator call() copyversiontables status="+status);
					}
				}
				// Reached only when every status check passed.
				setActivityCompleted();
			}
			catch(Exception e) {
				e.printStackTrace();
				if(logger.isDebugEnabled()) {
					logger.debug("ServerSplitItemCopyOperator call() in-progress exception="+"ServerSplit Activity# " + activity.getItemId() + " error:" + e.getMessage());
				}
				// The failure is recorded on the activity rather than rethrown, so the executor
				// sees a normal return.
				setActivityFailed(String.format("ServerSplit Activity# " + activity.getItemId(), e.getMessage()));
			}
		}
		catch (TeamRepositoryException tre) {
			tre.printStackTrace();
			if(logger.isDebugEnabled()) {
				logger.debug("ServerSplitItemCopyOperator call() exception="+"ServerSplit Activity# " + activity.getItemId() + " error:" + tre.getMessage());
			}
			setActivityFailed(String.format("ServerSplit Activity# " + activity.getItemId(), tre.getMessage()));
			// A repository exception is rethrown unchanged after the activity is marked failed;
			// other exceptions below are wrapped.
			throw tre;
		}
		catch (Exception e) {
			e.printStackTrace();
			if(logger.isDebugEnabled()) {
				logger.debug("ServerSplitItemCopyOperator call() exception="+"ServerSplit Activity# " + activity.getItemId() + " error:" + e.getMessage());
			}
			setActivityFailed(String.format("ServerSplit Activity# " + activity.getItemId(), e.getMessage()));
			throw new  TeamRepositoryException(e);
		} finally {
			// Restores the caller's service context whether the copy succeeded, failed or threw.
			TeamServiceContext.setCurrent(oldValue);
		}
		return activity;
	}

	/**
	 * Runs size analysis for one handle, preferring a handler registered for the exact namespace
	 * and type name and falling back to the namespace-wide component handler.
	 */
	private void sizeItem(IItemHandle itemHandle) {
		if(logger.isDebugEnabled()) {
			logger.debug("Copy to size Item: item " + itemHandle.getItemType().getNamespaceURI() + "#" + itemHandle.getItemType().getName() +"::"+itemHandle.getItemId());
		}
		IItemType itemType = itemHandle.getItemType();

		IComponentSourceHandler compSourceHandler = dispatcher.getComponentSourceHandler(itemType.getNamespaceURI());
		IItemTypeSourceHandler itemTypeSourceHandler = dispatcher.getItemTypeSourceHandler(itemType.getNamespaceURI(), itemType.getName());

		// With no type-specific handler the component handler is used as fetched; a
		// TeamRepositoryException from either analysis is logged and swallowed.
		if (itemTypeSourceHandler == null) { 
			try {
				doComponentSourceBasedSizeAnalysis(compSourceHandler, itemHandle);
			} catch (TeamRepositoryException e) {
				if (logger.isDebugEnabled())
					logger.debug("self-supplied size analysis failed for on itemHandle:" + itemHandle);
			}
		}      
		else {
			if(logger.isDebugEnabled()) {
				logger.debug("Item type based sizing for itemHandle:" + itemHandle + " as itemTypeSourceHandler.shouldBePurged (later)" + (itemTypeSourceHandler!=null ? itemTypeSourceHandler.shouldBePurged() : null));
			}
			try { doItemTypeSourceBasedSizeAnalysis(itemTypeSourceHandler, itemHandle);
			} catch (TeamRepositoryException e) {
				if (logger.isDebugEnabled()) logger.debug("self-supplied itemtype size analysis failed for on itemHandle:" + itemHandle);
			}
		}
	}

	private ITargetClient getTargetRestClient (String publicURI) {
		return new TargetRestClient(helperService, publicURI);

	}

	/**
	 * Only FAILED raises an exception; any other status lets the copy continue.
	 */
	private void checkStatus(ServerSplitRestResourceBeans.Status status) throws TeamRepositoryException {
		if(status == ServerSplitRestResourceBeans.Status.FAILED) {
			throw new TeamRepositoryException("Failed to copy items to target server. Please check target server logs for more details");
		}
	}
}
