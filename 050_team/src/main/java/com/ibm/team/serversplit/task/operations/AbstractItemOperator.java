/*
 * Tracks one server-split activity against its parent task and reads historic item states for
 * transfer. The task and activity are held as fields, and the activity field is replaced after
 * every save so later calls work on the newest stored copy. isTaskInProgress re-reads the task and
 * copies a suspended or cancelled state onto the activity, and the setActivity* methods write
 * other states through setActivityState. The fetch methods turn handles into mutable items or
 * ItemDTO lists. The two size-analysis methods add a handler's item size to the size stored on the
 * activity.
 */
package com.ibm.team.serversplit.task.operations;

import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.ConfigurationQueryType;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.dto.ItemDTO;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.ServerSplitHandlerDispatcher;
import com.ibm.team.serversplit.service.internal.ServerSplitTaskService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class AbstractItemOperator  implements IItemOperator {

    /**
     * Held for callers through the getter and setter; the methods shown here go through
     * helperService rather than this context.
     */
    TeamServiceContext              serviceContext; //might as well hold on to it...

    IServerSplitTask                task;
    
    /**
     * Reassigned by every state, error and data-size method with the item returned from the save
     * or fetch, so one instance must not be shared across threads without outside locking.
     */
    IServerSplitActivity            activity;
    
    IServerSplitHelperService       helperService;
    
    ServerSplitHandlerDispatcher   dispatcher;
    
    /**
     * Logs under the ServerSplitTaskService category, so operator messages appear with the task
     * service's messages.
     */
    JazzLog logger = JazzLog.getLog(ServerSplitTaskService.class);
    
    public AbstractItemOperator(IServerSplitTask task, IServerSplitActivity activity, TeamServiceContext serviceContext, 
            ServerSplitHandlerDispatcher dispatcher, IServerSplitHelperService helperService) {
        this.task = task;
        this.activity = activity;
        this.serviceContext = serviceContext;
        this.helperService = helperService;
        this.dispatcher = dispatcher;
    }
    
    
    
    
    
    @Override
    public TeamServiceContext getServiceContext() {
        return serviceContext;
    }

    @Override
    public void setServiceContext(TeamServiceContext serviceContext) {
        this.serviceContext = serviceContext;
    }

    @Override
    public IServerSplitTask getTask() {
        return task;
    }

    @Override
    public void setTask(IServerSplitTask task) {
        this.task = task;
    }

    @Override
    public IServerSplitActivity getActivity() {
        return activity;
    }

    @Override
    public void setActivity(IServerSplitActivity activity) {
        this.activity = activity;
    }

    @Override
    public IServerSplitHelperService getHelperService() {
        return helperService;
    }

    @Override
    public void setHelperService(IServerSplitHelperService helperService) {
        this.helperService = helperService;
    }

    
    
    @Override
    public ServerSplitHandlerDispatcher getDispatcher() {
        return dispatcher;
    }





    @Override
    public void setDispatcher(ServerSplitHandlerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }





    @Override
    public abstract IServerSplitActivity call() throws Exception;
    
    
    /**
     * Fetches the full task again rather than trusting the held copy, so a state change made
     * elsewhere is seen. Only IN_PROGRESS returns true. A suspended or cancelled task also saves
     * that state onto the activity before returning false; any other state returns false and
     * leaves the activity untouched.
     */
    boolean isTaskInProgress() throws TeamRepositoryException{
        IServerSplitTask  latestVersionOfTask =  (IServerSplitTask) helperService.getItemService().fetchItem(task, IRepositoryItemService.COMPLETE);
        if (latestVersionOfTask.getState() == ServerSplitState.IN_PROGRESS_LITERAL){
            return true;
        }
        if (latestVersionOfTask.getState() == ServerSplitState.SUSPENDED_LITERAL){
            setActivitySuspended();
        } else if (latestVersionOfTask.getState() == ServerSplitState.CANCELLED_LITERAL){
            setActivityCancelled();
        } 
        return false;
        
    }
    
    void setActivityState(ServerSplitState state)  throws TeamRepositoryException {
        // A fresh fetch is needed when the held activity is only partly loaded or reports
        // isComplete(); otherwise the held copy is used as the base for the working copy.
        if ((!activity.hasFullState()) || activity.isComplete()){
            activity = (IServerSplitActivity) helperService.getItemService().fetchItem(activity, IRepositoryItemService.COMPLETE);
        }
        IServerSplitActivity activityWorkingCopy = (IServerSplitActivity) activity.getWorkingCopy();
        activityWorkingCopy.setState(state);
        // Keeping the saved result matters because the next working copy must come from the latest
        // stored version of the activity.
        activity = helperService.getItemService().saveItem( activityWorkingCopy);
    }

    void setActivityInitializing()   throws TeamRepositoryException {
        setActivityState(ServerSplitState.INITIALIZING_LITERAL);
    }

    void setActivityInProgress()   throws TeamRepositoryException {
        setActivityState(ServerSplitState.IN_PROGRESS_LITERAL);
    }

    void setActivitySuspended() throws TeamRepositoryException {
        setActivityState(ServerSplitState.SUSPENDED_LITERAL);
    }

    void setActivityCancelled() throws TeamRepositoryException {
        setActivityState(ServerSplitState.CANCELLED_LITERAL);
    }

    void setActivityCompleted()  throws TeamRepositoryException {
        setActivityState(ServerSplitState.COMPLETED_LITERAL);
    }

    
    /**
     * Always re-fetches before saving, unlike setActivityState, and stores the error text together
     * with the FAILED state in one save.
     */
    void setActivityFailed(String error) throws TeamRepositoryException {
        activity = (IServerSplitActivity) helperService.getItemService().fetchItem(activity, IRepositoryItemService.COMPLETE);
        IServerSplitActivity activityWorkingCopy = (IServerSplitActivity) activity.getWorkingCopy();
        activityWorkingCopy.setState(ServerSplitState.FAILED_LITERAL);
        activityWorkingCopy.setError(error);
        activity = helperService.getItemService().saveItem( activityWorkingCopy);
    }
    
    /**
     * Always re-fetches first, so the new size replaces whatever the stored activity holds at that
     * moment.
     */
    void setActivityDataSize(long size) throws TeamRepositoryException {
        activity = (IServerSplitActivity) helperService.getItemService().fetchItem(activity, IRepositoryItemService.COMPLETE);
        IServerSplitActivity activityWorkingCopy = (IServerSplitActivity) activity.getWorkingCopy();
        activityWorkingCopy.setDataSize(size);
        activity = helperService.getItemService().saveItem( activityWorkingCopy);
     }
    
    /**
     * Reads from the repository, not the cached field, so a size written by another save is
     * returned; the fetched activity also replaces the field.
     */
    long getActivityDataSize() throws TeamRepositoryException {
        activity = (IServerSplitActivity) helperService.getItemService().fetchItem(activity, IRepositoryItemService.COMPLETE);
        return activity.getDataSize();
     }
    

    
    /**
     * The handle must be an ISimpleItemHandle, or the cast throws ClassCastException. A null
     * result from the import service is passed back as null; otherwise the item is made mutable
     * before it is returned.
     */
    IItem fetchSimpleItem(IItemHandle itemHandle) throws TeamRepositoryException{
        IItem curItem  = helperService.getImportService().fetchSimpleItem((ISimpleItemHandle)itemHandle);
        if (curItem == null) return null;
        unprotectItem((Item) curItem);
        return curItem;
    }
 
    /**
     * Returns one ItemDTO per modified state handle. A null or empty handle array, or a null first
     * handle, yields an empty list.
     */
    List<ItemDTO> fetchAuditableState(IItemHandle itemHandle) throws TeamRepositoryException{
        List<ItemDTO> itemDtoList = new ArrayList<ItemDTO>();
        IItemHandle[] allAuditableStateHandles =  fetchModifiedAuditableStateHandles(itemHandle);
        if (allAuditableStateHandles == null || allAuditableStateHandles.length == 0 || allAuditableStateHandles[0] == null) return itemDtoList;
        // Per-configuration handling is used only when both the handle and this server are
        // configuration aware.
        if (itemHandle.isConfigurationAware() && SimpleServerDescription.INSTANCE.isConfigurationAware()){
             
            for (IItemHandle configAwareHandle : allAuditableStateHandles){
                // Each state's ItemDTO gets true as its first flag and, as its second flag,
                // whether any stream, change set or baseline holds that state.
                boolean  isCurrent = isCurrentInAnyConfig(configAwareHandle);
                IItem curItem =  helperService.getImportService().fetchHistoriedItemStateWithJPIs(configAwareHandle);
                unprotectItem((Item)curItem);
                itemDtoList.add(new ItemDTO(curItem,true,isCurrent));
                
            }
            
        } else {
            // Starts at index 1, so handles 1..n-1 are added first with both flags false; handle 0
            // is added after the loop, making it the last list entry. For three handles the order
            // is [h1, h2, h0].
            for (int i=1;i<allAuditableStateHandles.length;i++){
                IItem curItem = helperService.getImportService().fetchHistoriedItemStateWithJPIs(allAuditableStateHandles[i]);
                unprotectItem((Item)curItem);
                itemDtoList.add(new ItemDTO(curItem,false,false));
            }
            // Unlike the loop, this item is not passed to unprotectItem and is marked with the
            // first flag true.
            IItem curItem = helperService.getImportService().fetchHistoriedItemStateWithJPIs(allAuditableStateHandles[0]);
            itemDtoList.add(new ItemDTO(curItem,true,false));

        }
        return itemDtoList;
        
    }
        
        
    /**
     * Clears the immutable flag on the item so its fields can be changed after it is fetched.
     */
    void unprotectItem(Item item) {
        item.setImmutable(false);
    }
 
     




    IItemHandle[] fetchModifiedAuditableStateHandles(IItemHandle itemHandle) throws TeamRepositoryException{
            // Uses the current wall-clock time as the cutoff, so every modified state recorded up
            // to this call is included.
            return helperService.getImportService().fetchModifiedStatesBefore(itemHandle.getItemType(), itemHandle.getItemId(), new Timestamp(System.currentTimeMillis()));
    
    }
    
    
    boolean isCurrentInAnyConfig(IItemHandle configAwareHandle) throws TeamRepositoryException{
        // Handles that are not configuration aware return false without a query.
        if (!configAwareHandle.isConfigurationAware()) return false;

            // Asks for the configurations of three types (stream, change set, baseline) that hold
            // this exact state; a null or empty answer means the state is current in none of them.
            List<IConfigurationHandle> configurations = helperService.getConfigItemService().getConfigurationsForConfigurationTypesContainingState((IConfigurationAwareItemHandle)configAwareHandle,
                    new HashSet(Arrays.asList(ConfigurationQueryType.STREAM,ConfigurationQueryType.CHANGE_SET,ConfigurationQueryType.BASELINE)));
            if (configurations == null) return false;
            return ( !configurations.isEmpty());
        
        
   }




    /**
     * @param compSourceHandler
     * @param itemHandle
     * @throws TeamRepositoryException
     */
    protected void doComponentSourceBasedSizeAnalysis(IComponentSourceHandler compSourceHandler, IItemHandle itemHandle) throws TeamRepositoryException {
        // Any Throwable, including one from reading or writing the stored size, is logged at debug
        // level and rethrown wrapped in TeamRepositoryException.
        try {
            long dataSize = getActivityDataSize();
            if (logger.isDebugEnabled()){
                logger.debug(new StringBuilder("Using compHandler analyze for itemHandle:").append(itemHandle).toString());
            }
            long itemSize = compSourceHandler.analyzeItem(itemHandle, helperService);
            if (logger.isDebugEnabled()){
                logger.debug(new StringBuilder("Using compHandler analyze for itemHandle:").append(itemHandle).append(" as having data size=").append(itemSize).toString());
            }
            
            // The store is only written when the sum grows. Stored 500 plus item 200 gives 700,
            // which is saved; an item size of 0 or below, or a sum that wraps past Long.MAX_VALUE,
            // leaves the stored 500 and skips the save.
            long newDataSize = dataSize + itemSize;
            if (newDataSize > dataSize){
                if (logger.isDebugEnabled()){
                    logger.debug(new StringBuilder("Using compHandler analyze for itemHandle:").append(itemHandle).append(" as having data size=").append(itemSize).append(" upped data size=").append(dataSize).append("to").append(newDataSize).toString());
                }
                dataSize = newDataSize;
                setActivityDataSize(dataSize);
            } else {
                if (logger.isDebugEnabled()){
                    logger.debug(new StringBuilder("Using compHandler analyze for itemHandle:").append(itemHandle).append(" as having data size=").append(itemSize).append(" unmoddified data size=").append(dataSize).toString());
                }
 
            }
        } catch (Throwable t){
            if (logger.isDebugEnabled()){
                logger.debug(new StringBuilder("self-supplied analyze failed. giving up on itemHandle:").append(itemHandle).append(" on throw exception...").toString(), t);
            }
            throw new TeamRepositoryException(t);
        }
     }
    
    

    /**
     * Works like the component-source version but asks an item-type handler for the size; its
     * shouldBePurged value is only logged.
     */
    protected void doItemTypeSourceBasedSizeAnalysis(IItemTypeSourceHandler itemTypeSourceHandler, IItemHandle itemHandle) throws TeamRepositoryException {
        if (logger.isDebugEnabled()){
            logger.debug(new StringBuilder("Using analyze for itemHandle:").append(itemHandle).append(" as itemTypeSourceHandler.shouldBePurged=").append(itemTypeSourceHandler.shouldBePurged()).toString());
        }
        try {
            long dataSize = getActivityDataSize();
            if (logger.isDebugEnabled()){
                logger.debug(new StringBuilder("Analyzing using itemSourceHandler for itemHandle:").append(itemHandle).toString());
            }
            long itemSize = itemTypeSourceHandler.analyzeItem(itemHandle, helperService);
           if (logger.isDebugEnabled()){
               logger.debug(new StringBuilder("Analyzed using itemSourceHandler for itemHandle:").append(itemHandle).append(" as having data size=").append(itemSize).toString());
           }
            
            // Same rule as above: a zero or negative item size, or an overflowing sum, leaves the
            // stored activity size unchanged and makes no save.
            long newDataSize = dataSize + itemSize;
            if (newDataSize > dataSize){
               if (logger.isDebugEnabled()){
                   logger.debug(new StringBuilder("Analyzed using itemSourceHandler for itemHandle:").append(itemHandle).append(" as having data size=").append(itemSize).append(" upped data size=").append(dataSize).append("to").append(newDataSize).toString());
               }
                dataSize = newDataSize;
                setActivityDataSize(dataSize);
            } else {
               if (logger.isDebugEnabled()){
                   logger.debug(new StringBuilder("Analyzed using itemSourceHandler for itemHandle:").append(itemHandle).append(" as having data size=").append(itemSize).append(" unmoddified data size=").append(dataSize).toString());
               }
 
            }
        } catch (Throwable t){
            if (logger.isDebugEnabled()){
                logger.debug(new StringBuilder("self-supplied analyze failed. giving up on itemHandle:").append(itemHandle).append(" on throw exception...").toString(), t);
            }
            throw new TeamRepositoryException(t);
        }
     }



}
