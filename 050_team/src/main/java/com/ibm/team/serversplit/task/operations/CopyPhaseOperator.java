/*
 * Runs the copy operation of a server split for the single project area named by one task.
 * prerequisiteCheck confirms the project area still exists and lets the registered handlers
 * prepare the source. initializeOnSource asks component and item type handlers for the items to
 * copy, saves each as a routed item, and groups them into activities of at most 1000 items that
 * are attached to the task. processActivities runs one CopyItemOperator per activity on a
 * one-thread executor and waits for them. finalizeOnTarget may set the PLE activation key on the
 * target server and stamps the completion time. Phases pass work to each other through the stored
 * task and its activities, not through fields of this class.
 */
package com.ibm.team.serversplit.task.operations;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.vvc.IInternalConfigurationManagementService;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.IServerSplitTaskHandle;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.DefaultItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.ServerSplitHandlerDispatcher;
import com.ibm.team.serversplit.util.ITargetClient;
import com.ibm.team.serversplit.util.ServerSplitUtils;
import com.ibm.team.serversplit.util.TargetRestClient;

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

/**
 * Perform write to service item of activity related items
 */
public class CopyPhaseOperator extends AbstractPhaseOperator {

    /**
     * Reports COPY as this operator's operation; initializeOnSource passes it to sortActivities to
     * order the activities it creates.
     */
    @Override
    public ServerSplitOperation getOperatorOperation() {
        return ServerSplitOperation.COPY_LITERAL;
    }

    /**
     * Only the task handle is kept; every phase method below refetches the full task from it
     * through getFullTask, so each phase sees what earlier phases stored.
     */
    public CopyPhaseOperator(IServerSplitTaskHandle taskHandle) {
        super(taskHandle);
    }

	/**
	 * Builds a REST client for the target repository URL and asks it to set the key. Only a FAILED
	 * status becomes a TeamRepositoryException; any other returned status is treated as success.
	 */
	private void setPLEActivationKeyOnTargetServer(String targetRepositoryURL, IServerSplitHelperService helperService)
            throws TeamRepositoryException {

        ITargetClient client = new TargetRestClient(helperService, targetRepositoryURL);
        ServerSplitRestResourceBeans.Status ret = client.setPLEActivationKey();
        if (ret == ServerSplitRestResourceBeans.Status.FAILED) {
            throw new TeamRepositoryException(
                    "Failed to set PLEActivationKey, please check target server logs for the details");
        }
    }

    /**
     * Returns false, without throwing, when the project area no longer exists on this server or
     * when the handlers report a non-OK status from preServerSplitOnSource; true means the copy
     * may go ahead.
     */
    @Override
    public boolean prerequisiteCheck(IServerSplitHelperService helperService) throws TeamRepositoryException {

        IRepositoryItemService itemService = helperService.getItemService();
        IServerSplitTask task = getFullTask(taskHandle, itemService);

        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder().append("task_InProgress_PrerequisiteCheck entry task=").append(task).toString());

        IRoutedProjectArea routedProjectArea = (IRoutedProjectArea) itemService.fetchItem(task.getProjectArea(),
                 IRepositoryItemService.COMPLETE);
        // The routed project area's id carries a prefix that is stripped before a real project
        // area handle is built from it.
        String projectId = ServerSplitUtils.removePrefixFromUUIDString(routedProjectArea.getProjectAreaId());
        String targetRepositoryURL = task.getTargetServerURL();
        IItemHandle projectAreaHandle = ServerSplitUtils.getProjectAreaHandle(projectId);
        // Existence is checked on the real project area handle, not on the routed record fetched
        // above.
        if (!itemService.itemExists(projectAreaHandle)) {
            if (logger.isDebugEnabled())
                logger.debug(new StringBuilder().append("task_InProgress_PrerequisiteCheck exit project doesn't exist task=")
                        .append(task).toString());
            return false;
        }

        List<IItemHandle> projectAreasToMove = new ArrayList<IItemHandle>(1);
        projectAreasToMove.add(projectAreaHandle);
        // The dispatcher singleton lets the handlers act on the source before anything is copied;
        // a one-element list is passed because the task names a single project area.
        IStatus preServerSplitOnSourceResult = ServerSplitHandlerDispatcher.getInstance()
                .preServerSplitOnSource(projectAreasToMove, targetRepositoryURL);
        if (!preServerSplitOnSourceResult.isOK()) {
            if (logger.isDebugEnabled())
                logger.debug(
                        new StringBuilder().append("task_InProgress_PrerequisiteCheck exit archive attempt failed task=")
                                .append(task).toString());
            return false;
        }

        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder().append("task_InProgress_PrerequisiteCheck exit task=").append(task).toString());

        return true;
    }

    @Override
    public boolean initializeOnSource(IServerSplitHelperService helperService) throws TeamRepositoryException {

        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder().append("task_Initializing_InitializeOnSource entry task=").append(taskHandle)
                    .toString());
        // Collects every activity created below so they can be sorted and attached to the task in
        // one update at the end.
        List<IServerSplitActivity> activities = new ArrayList<IServerSplitActivity>();
        IRepositoryItemService itemService = helperService.getItemService();
        IServerSplitTask task = getFullTask(taskHandle, itemService);
        IRoutedProjectArea routedProjectArea = (IRoutedProjectArea) itemService.fetchItem(task.getProjectArea(),
                IRepositoryItemService.COMPLETE);
        if (logger.isDebugEnabled())
            logger.debug(
                    new StringBuilder().append("task_Initializing_InitializeOnSource routedProjectArea=").append(routedProjectArea)
                            .toString());
        List<IItemHandle> projectAreasToBeMoved = ServerSplitUtils.getProjectAreaHandles(
                ServerSplitUtils.removePrefixFromUUIDString(routedProjectArea.getProjectAreaId()));

        // create activities grouped by item types on the source server, at most
        // 1000 items per activity.
        for (EPackage ePackage : helperService.getComponentService().getComponentPackages()) {
            // Only component packages whose namespace URI has a registered component source
            // handler contribute items; all other packages are skipped.
            IComponentSourceHandler compSourceHandler = dispatcher.getComponentSourceHandler(ePackage.getNsURI());
            if (compSourceHandler != null) {
                if (logger.isDebugEnabled())
                    logger.debug(
                            new StringBuilder().append("task_Initializing_InitializeOnSource do compSourceHandler=").append(
                                    compSourceHandler).toString());
                List<IItemType> itemTypesToUse = null;
                itemTypesToUse = compSourceHandler.getItemTypesToCopy();
                if (logger.isDebugEnabled())
                    logger.debug(new StringBuilder().append(
                            "task_Initializing_InitializeOnSource do compSourceHandler.getItemTypesToCopy()=").append(
                                    itemTypesToUse).toString());
                // Each item type the component handler lists for copying gets its own run of
                // activities, all tagged with the same item type URI.
                for (IItemType itemType : itemTypesToUse) {

                    IItemTypeSourceHandler itemTypeSourceHandler = dispatcher.getItemTypeSourceHandler(
                            itemType.getNamespaceURI(), itemType.getName());
                    IItemHandle[] itemHandles = null;
                    // Builds the tag as namespace#name; String.valueOf turns a null namespace into
                    // the text null instead of failing.
                    String itemTypeURI = new StringBuilder(String.valueOf(itemType.getNamespaceURI())).append("#")
                            .append(itemType.getName()).toString();
                    // Item types without a dedicated handler fall back to a default handler built
                    // from the server query service, the primitive transaction service and the
                    // component handler's project area query model for this type.
                    if (itemTypeSourceHandler == null) {
                    	itemTypeSourceHandler = new DefaultItemTypeSourceHandler(itemType, helperService.getServerQueryService(), helperService.getInternalPrimitiveTransactionService(), compSourceHandler.getProjectAreaQueryModel(itemType));
                    }
                    if (logger.isDebugEnabled())
                         logger.debug(new StringBuilder().append(
                                "task_Initializing_InitializeOnSource do itemTypeSourceHandler=").append(
                                    itemTypeSourceHandler).toString());
                    // Asks the handler for the handles of this type's items to copy for the moved
                    // project areas.
                    itemHandles = itemTypeSourceHandler.getCopiedItemHandles(projectAreasToBeMoved);
                    if (logger.isDebugEnabled())
                        logger.debug(new StringBuilder().append(
                                "task_Initializing_InitializeOnSource do getCopiedItemHandles itemTypeSourceHandler=").append(
                                itemTypeSourceHandler).toString());
                    // A type with no items produces no activity at all.
                    if (itemHandles == null || itemHandles.length == 0) {
                        continue;
                    }
                    int count = 0;
                    // The first activity is added to the list before it holds any item; it is
                    // saved when it fills or after the item loop ends.
                    IServerSplitActivity activity = (IServerSplitActivity) IServerSplitActivity.ITEM_TYPE.createItem();
                    activity.setItemTypeURI(itemTypeURI);
                    activity.setState(ServerSplitState.NOT_STARTED_LITERAL);
                    activities.add(activity);
                    // Duplicates are tracked per item type by UUID string, since this list is
                    // rebuilt for each type.
                    List<String> uniqueItemList = new ArrayList<String>();
                    for (IItemHandle itemHandle : itemHandles) {
                        if (uniqueItemList.contains(itemHandle.getItemId().getUuidValue())) {
                            // each item is routed only once
                            continue;
                        }
                        uniqueItemList.add(itemHandle.getItemId().getUuidValue());
                        // Each routed item is saved on its own before its handle is added, so the
                        // activity refers only to stored routed items.
                        IRoutedItem routedItem = (IRoutedItem) IRoutedItem.ITEM_TYPE.createItem();
                        routedItem.setItemIdentifier(itemHandle.getItemId().getUuidValue());
                        itemService.saveItem(routedItem);
                        activity.getItems().add((IRoutedItemHandle) routedItem.getItemHandle());
                        count++;
                        // Rolls over every 1000 unique items: the full activity is saved and a
                        // fresh one with the same type URI and NOT_STARTED state takes its place.
                        // For 2500 unique items this gives activities of 1000, 1000 and 500.
                        if (count % 1000 == 0) {
                            itemService.saveItem(activity);
                            count = 0;
                            activity = (IServerSplitActivity) IServerSplitActivity.ITEM_TYPE.createItem();
                            activity.setItemTypeURI(itemTypeURI);
                            activity.setState(ServerSplitState.NOT_STARTED_LITERAL);
                            activities.add(activity);
                        }
                    }
                    // Saves the last, partly filled activity of this type; full ones were already
                    // saved at rollover.
                    itemService.saveItem(activity);
                }
            }
        }
        // sort activities
        activities = sortActivities(activities, getOperatorOperation());
        // Activities are attached through a working copy of the task and persisted in a single
        // updateTask call.
        IServerSplitTask taskWorkingCopy = (IServerSplitTask) task.getWorkingCopy();
        taskWorkingCopy.getActivities().addAll(activities);
        taskWorkingCopy = updateTask(taskWorkingCopy, itemService);
        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder()
                    .append("task_Initializing_InitializeOnSource exit task working copy=").append(taskWorkingCopy).toString());

        return true;
    }

    /**
     * Runs each activity of the task as a CopyItemOperator and blocks until they have all finished
     * or the wait ends; returns true whenever it does not throw.
     */
    @Override
	public boolean processActivities(IServerSplitHelperService helperService) throws TeamRepositoryException {

        IRepositoryItemService itemService = helperService.getItemService();
        IServerSplitTask task = getFullTask(taskHandle, itemService);
        IServerSplitTask taskWorkingCopy = (IServerSplitTask) task.getWorkingCopy();
        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder().append("task_InProgress_ProcessActivities task working copy=")
                    .append(taskWorkingCopy).toString());

        // A one-thread pool makes the activities run one after another, in the order they were
        // submitted.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        // The calling thread's service context is duplicated once and handed to every operator,
        // because the operators run on the pool thread instead.
        TeamServiceContext context = TeamServiceContext.duplicateContext();
        List<IServerSplitActivityHandle> activityHandles = taskWorkingCopy.getActivities();
        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder().append("task_InProgress_ProcessActivities activities=").append(activityHandles)
                    .toString());
        if (activityHandles != null && !activityHandles.isEmpty()) {
            if (logger.isDebugEnabled())
                logger.debug(new StringBuilder().append("task_InProgress_ProcessActivities activities count=")
                        .append(activityHandles.size()).toString());
            // One future per submitted activity is kept in the futures field, sized to the
            // activity count.
            futures = new ArrayList<Future<IServerSplitActivity>>(activityHandles.size());
            for (IServerSplitActivityHandle activityHandle : activityHandles) {
                // get full activity
                IServerSplitActivity activity = (IServerSplitActivity) itemService.fetchItem(activityHandle,
                        IRepositoryItemService.COMPLETE);
                // create working copy
                IServerSplitActivity activityWorkingCopy = (IServerSplitActivity) activity.getWorkingCopy();

                Callable<IServerSplitActivity> callableBlock = null;
                // Each operator gets the task working copy, a working copy of the fully fetched
                // activity, the shared context, the dispatcher and the helper service.
                callableBlock = new CopyItemOperator(taskWorkingCopy, activityWorkingCopy, context, dispatcher, helperService);
                if (callableBlock != null) {
                    Future<IServerSplitActivity> future = executor.submit(callableBlock);
                    futures.add(future);
                }
            }
            if (logger.isDebugEnabled())
                logger.debug(new StringBuilder().append("task_InProgress_ProcessActivities activities futures count=")
                        .append(futures.size()).toString());
            // shutdown stops new submissions but lets queued activities finish; awaitTermination
            // then blocks for up to five days. An interrupt is only logged, and the method still
            // returns true.
            executor.shutdown();
            try {
                executor.awaitTermination(5, TimeUnit.DAYS);
            } catch (InterruptedException e1) {
                logger.warn("ServerSplit task in progress interruption during process activities: ", e1);
            }
        }
        // Refetched from storage so the exit log shows the task as the operators left it.
        task = getFullTask(taskWorkingCopy, itemService);
        if (logger.isDebugEnabled())
            logger.debug(
                    new StringBuilder().append("task_Purge_InProgress_ProcessActivities exit task =").append(task).toString());
        return true;
    }

    /**
     * Sets the PLE activation key on the target when a moved project area has configuration
     * management enabled, then records the completion time on the task.
     */
    @Override
	public boolean finalizeOnTarget(IServerSplitHelperService helperService) throws TeamRepositoryException {

        IRepositoryItemService itemService = helperService.getItemService();
        IServerSplitTask task = getFullTask(taskHandle, itemService);
        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder().append("task_InProgress_FinalizeOnTarget entry task=").append(task).toString());

        IRoutedProjectArea routedProjectArea = (IRoutedProjectArea) itemService.fetchItem(task.getProjectArea(),
                IRepositoryItemService.COMPLETE);
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("task_InProgress_FinalizeOnTarget routedProjectArea=")
                    .append(routedProjectArea).toString());
        }
        List<IItemHandle> projectAreasToBeMoved = ServerSplitUtils.getProjectAreaHandles(
                ServerSplitUtils.removePrefixFromUUIDString(routedProjectArea.getProjectAreaId()));

        // set the PLE activation key on the target server if any moved project area
        // has configuration management enabled
        IInternalConfigurationManagementService configService = helperService.getInternalConfigurationManagementService();
        // Once the key has been set for an area with configuration management enabled, the loop
        // stops, so later areas are not checked.
        for (IItemHandle projectAreaHandle : projectAreasToBeMoved) {
            if (logger.isDebugEnabled())
                logger.debug(new StringBuilder().append(
                        "task_InProgress_FinalizeOnTarget projectAreasToBeMoved projectAreaHandle=").append(
                        projectAreaHandle).toString());
            // An exception from the check or from setting the key is printed and the loop moves on
            // to the next area, so this phase still records the completion time.
            try {
                if (configService.isConfigurationManagementEnabledForProjectArea(projectAreaHandle)) {
                    if (logger.isDebugEnabled())
                        logger.debug("task_InProgress_FinalizeOnTarget setPLEActivationKeyOnTargetServer");
                    setPLEActivationKeyOnTargetServer(task.getTargetServerURL(), helperService);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        IServerSplitTask taskWorkingCopy = (IServerSplitTask) task.getWorkingCopy();
        // Finalize the task
        taskWorkingCopy.setCompletionTime(new Timestamp(System.currentTimeMillis()));
        task = updateTask(taskWorkingCopy, itemService);
        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder().append("task_InProgress_FinalizeOnTarget exit task=").append(task).toString());

        return true;
    }

}
