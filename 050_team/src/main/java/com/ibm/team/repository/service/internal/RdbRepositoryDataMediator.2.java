package com.ibm.team.repository.service.internal;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.ConfigurationQueryType;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.QueryFetchRows;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorage;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.rdb.AbstractTransactionalCurrentStateCache;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelFactory;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public class RdbRepositoryDataMediator implements IRdbRepositoryDataMediator, IMigrationMediator, IItemContextMediator, IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator {
    
    protected final static Log logger = LogFactory.getLog(RdbRepositoryDataMediator.class);
    private final static EClass CONTENT = RepositoryPackage.eINSTANCE.getContent();

    private final IComponentMetadataProviderManagerService cmpms;
    private final AbstractTransactionalCurrentStateCache currentCache2;
    
    private PendingRepositoryChanges pendingRepositoryChanges=new PendingRepositoryChanges();
    
    private Map<UUID, OptimisticItemLock> optimisticLocks=new HashMap<UUID, RdbRepositoryDataMediator.OptimisticItemLock>();
    
    private ReadAccessHelper readAccessHelper=new ReadAccessHelper();
    
    static public class DefaultSubconfigurationUnsetException extends InternalRepositoryException 
    {
    }
    
    @Override
    public List<IItemHandle> statesSavedInTxn() 
    {
        List<IItemHandle> result=new ArrayList<IItemHandle>();
        for(Iterator<PendingRepositoryChange> it=pendingRepositoryChanges.iterator();it.hasNext();)
        {
            PendingRepositoryChange prc=it.next();
            // Deleted items contribute no saved states.
            if(prc.isDelete()) continue;
            
            prc.statesSavedInTxn(result);
        }
        return result;
    }
    
    
    @Override
    public void deleteItemInTxn(IItemHandle handle, IContributorHandle contrib) throws TeamRepositoryException 
    {
        // Deleting an item twice in one transaction is a no-op, so no second delete entry is
        // queued.
        if(hasBeenDeletedFromRepoInTxn(handle)) return;
        
        PendingRepositoryChange prc = (PendingRepositoryChange) pendingRepositoryChanges.getPendingChange(handle);
        if(prc==null)
        {
            prc=new PendingRepositoryChange((ItemHandle) handle,(ContributorHandle) contrib);
            pendingRepositoryChanges.addPendingChange(handle,prc);
        }
        prc.addDelete(contrib,new TeamRepositoryException("deferred delete failed"));
        removeOptimisticLock(handle);
        
        // The queued handle is the one stored in the pending change, which may be an earlier
        // handle than the argument.
        queuePendingDelete(prc.handle,true);
    }

    @Override
    public List<IItemHandle> itemsDeletedInTxn()
    {
        List<IItemHandle> result=new ArrayList<IItemHandle>();
        for(Iterator<PendingRepositoryChange> it=pendingRepositoryChanges.iterator();it.hasNext();)
        {
            PendingRepositoryChange prc=it.next();
            if(prc.isDelete())
            {
                ItemHandle handle = prc.handle;
                IItemType type = handle.getItemType();
                // Deleted items are reported by item id only, with a null state id.
                result.add(type.createItemHandle(handle.getItemId(), null));
            }
        }
        return result;
    }
    
    @Override
    public void abortTxnIfModified(IManagedItemHandle requiredItemState) throws TeamRepositoryException {
        // Throws ItemNotFoundException when the item has no current state, and StaleDataException
        // when the current state differs from the given one. Only when both checks pass is a lock
        // recorded.
        ManagedItem curState = internalFetchCurrentState(requiredItemState, false, COMPLETE);
        if (curState==null) {
            throw new ItemNotFoundException(requiredItemState);
        }
        UUID requiredStateId=requiredItemState.getStateId();
        UUID curStateId=curState.getStateId();
        if (!requiredStateId.equals(curStateId)) {
            throw new StaleDataException(requiredItemState,curState);
        }
        // we need to ensure that we prevent state modification later in this txn (before the transaction is committed)
        // hence prepare for tracking all modifications here
        TeamRepositoryException ex = new TeamRepositoryException("");
        ex.setData(requiredItemState);
        OptimisticItemLock lockData = new OptimisticItemLock(requiredItemState,ex);
        // handle the edge case where we lock twice for the same handle ignoring the first lock data
        UUID itemId = requiredItemState.getItemId();
        // Locking the same item again replaces the earlier lock data, keyed by item id.
        optimisticLocks.put(itemId, lockData);
    }
    
    private void removeOptimisticLock(IItemHandle handle)
    {
        optimisticLocks.remove(handle.getItemId());
    }

    @Override
    public void visitPendingChanges(IRepositoryDataMediator.PendingChangesVisitor visitor) {
        for(Iterator<PendingRepositoryChange> it=pendingRepositoryChanges.iterator();it.hasNext();)
        {
            PendingRepositoryChange prc=it.next();
            prc.visitPendingChanges(visitor);
        }
        
    }
    @Override
    public boolean hasPendingChanges(IItemHandle handle) {
        return pendingRepositoryChanges.hasPendingChange(handle);
    }
    /**
     * Items that already have deferred changes in this transaction cannot also go through the
     * immediate create, save or delete paths.
     */
    private void assertHasNoPendingRepositoryChange(IItemHandle handle) throws InternalRepositoryException 
    {
        if (pendingRepositoryChanges.hasPendingChange(handle)) 
        {
            String message=NLS.bind("Item {0} already has deferred changes, use new API methods.",handle.toString());
            throw new InternalRepositoryException(message);
        }
    }
    
    private boolean willBeDeletedFromRepoInTxn(IItemHandle handle)
    {
        PendingRepositoryChange prc = (PendingRepositoryChange)pendingRepositoryChanges.getPendingChange(handle);
        if(prc==null) return false;
        
        return prc.isDelete();
    }
    
    @Override
    public void createSimpleItem(SimpleItem anItem) throws TeamRepositoryException {
        doCreateItem(anItem, false);
    }
    
    private IMediatorService getMediatorServiceFor(IItem item) 
        throws TeamRepositoryException 
    {
        EObject object = (EObject) item.getAdapter(EObject.class);
        EClass clazz = object.eClass();
        return serviceFor(clazz);
    }
        
    @Override
    public void createAuditable(Auditable anItem) throws TeamRepositoryException {
        doCreateItem(anItem, false);
    }
    
    public void createAuditableStateOnly(Auditable anItem) throws TeamRepositoryException 
    {
        doCreateItem(anItem, true);
    }
    
    private void doCreateItem(ManagedItem anItem, boolean itemStateTableOnly) throws TeamRepositoryException 
    {
        if (logger.isDebugEnabled()) {
            logger.debug("start doCreateItem");
            logger.debug(Msg.create("parm => ",anItem));
        }
        assertHasNoPendingRepositoryChange(anItem);
        IMediatorService svc = getMediatorServiceFor(anItem);

        // Separate copies are made for the cache and for the database write. The cache copy is
        // queued only after the write succeeds.
        Item itemToCache=createImmutablePersistentCopyForCache(anItem,false); 

        Connection conn = getTxConnection();
       
        Item itemToSave=createImmutablePersistentCopyForSave(conn,anItem,true);

        if (itemStateTableOnly) {
            svc.saveItemStateOnly(conn, itemToSave);
        } else {
            doSaveNewItemWithMediator(svc, itemToSave, conn);
        }
        
        // Not reached if the save throws, so a failed insert leaves nothing queued.
        queuePendingState(itemToCache,null,true,true);
        
        if (logger.isDebugEnabled()) {
            logger.debug(Msg.create("-- end doCreateItem ==> ",itemToSave));
        }
    }
    
    private void doSaveNewItemWithMediator(IMediatorService svc, Item itemToSave, Connection conn) throws TeamRepositoryException 
    {
        // If the first insert fails for want of a subconfiguration, it is retried exactly once
        // with the default one set in the service context.
        try {
            svc.saveNew(conn, itemToSave);
        } catch (DefaultSubconfigurationUnsetException e) {
            setDefaultSubconfiguration();
            try {
                svc.saveNew(conn, itemToSave);
            } finally {
                TeamServiceContext.getCurrent().setSubconfiguration(null);
            }
        }
    }

    private void setDefaultSubconfiguration() throws TeamRepositoryException {
        IConfiguration composite = TeamServiceContext.getCurrent().getConfiguration();
        // The first subconfiguration of the composite is taken as the default. If the list is
        // empty, get(0) throws IndexOutOfBoundsException.
        IConfigurationHandle defaultSubconfigurationHandle = (IConfigurationHandle) composite.getSubconfigurations().get(0);
        IConfiguration fullSubconfiguration = (IConfiguration) fetchItem((ItemHandle) defaultSubconfigurationHandle, COMPLETE);
        TeamServiceContext.getCurrent().setSubconfiguration(fullSubconfiguration);
    }

    @Override
    public void saveAuditable(Auditable anItem) throws TeamRepositoryException {
        if (logger.isDebugEnabled()) {
            logger.debug("start saveAuditable");
            logger.debug(Msg.create("parm => ",anItem));
        }
        long start = now();
        // Captured before anItem is replaced by the save copy below, so the second stale check
        // still sees the caller's value.
        UUID originalWorkingCopyPredecessor = anItem.getWorkingCopyPredecessor();

        assertHasNoPendingRepositoryChange(anItem);
        IMediatorService svc = getMediatorServiceFor(anItem);
        
                
        Item itemToCache=createImmutablePersistentCopyForCache(anItem,false);
        Connection conn = getTxConnection();
        Item itemToSave=createImmutablePersistentCopyForSave(conn,anItem,true);
        anItem = (Auditable) itemToSave;
        
        //Determine what the currently saved version is:
        Auditable predecessorState= (Auditable)fetchItem(anItem,COMPLETE);
        boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
        // The property is read on every call. The comparison object is a working copy, so the
        // fetched state is not changed when its state id is overwritten with the item's
        // predecessor, which makes the first stale check pass.
        if (deferredItemInsertsMode && predecessorState != null && anItem.getPredecessor() != null) {
        	// in deferred insert mode, compare against a copy that carries the item's predecessor state id
        	predecessorState = (Auditable) predecessorState.getWorkingCopy();
        	predecessorState.setStateId(UUID.valueOf(anItem.getPredecessor().getUuidValue()));
        }
        if (predecessorState==null) {
            throw new ItemNotFoundException(anItem);
        }

        try {
            // A save is stale only when the stored state matches neither the predecessor on the
            // save copy nor the working copy predecessor captured on entry. For example, with a
            // copy taken at state A, a current state of A lets the update run, but if another save
            // has moved the current state to B, both checks fail and StaleDataException is thrown.
            if (!predecessorState.getStateId().equals(anItem.getPredecessor())) {
                if(!predecessorState.getStateId().equals(originalWorkingCopyPredecessor)) {
                    throw new StaleDataException(anItem,predecessorState);
                }
            }
            svc.update(conn, predecessorState, anItem);
        } catch (StaleDataException e) {
            // Any stale result, whether from the check above or from svc.update, drops the global
            // cache entry so the next fetch reads the stored state again. The exception is still
            // rethrown.
            currentCache2.invalidateGlobal(anItem.getItemHandle());
            if (logger.isDebugEnabled()) {
                logger.debug("Flushed an entry from the cache because of a StaleDataException: item handle=" + anItem.getItemHandle() + ", id=" + anItem.getItemId());
            }
            throw e;
        }

        long elapsed = now() - start;
        if (logger.isDebugEnabled()) {
            logger.debug(Msg.create("--> save Auditable write took: ", Long.valueOf(elapsed)));
        }

        // The new state and the lock removal happen only after the update returned. If the update
        // throws, nothing is queued and any optimistic lock stays.
        queuePendingState(itemToCache,predecessorState,true,true);
        removeOptimisticLock(anItem); 
        
        if (logger.isDebugEnabled()) {
            logger.debug("-- end saveAuditable");
        }
    }

    @Override
    public void delete(SimpleItemHandle itemHandle, ContributorHandle contributor) throws TeamRepositoryException {
        doDelete(itemHandle, contributor, false);
    }

    @Override
    public void delete(AuditableHandle auditableHandle, ContributorHandle contributor) throws TeamRepositoryException {
        doDelete(auditableHandle, contributor, false);
    }
    
    @Override
    public void deleteAllStates(IConfigurationAwareItemHandle handle, ContributorHandle contributor) throws TeamRepositoryException {
        doDelete(handle, contributor, true);
        ContentStorage contentStorage = newContentStorage();
        // An empty keep list, so no content of the item is kept.
        contentStorage.removeUnreferencedContent(handle, Collections.EMPTY_LIST);
    }

    private void doDelete(ItemHandle handle, ContributorHandle contributor, boolean deleteAllStates) throws TeamRepositoryException {
        assertHasNoPendingRepositoryChange(handle);
        if (logger.isDebugEnabled()) {
            logger.debug("start delete");
            logger.debug(Msg.create("parm => ",handle));
        }
        EClass clazz = getEClassForHandle(handle);
        try {
            // The delete is queued before the database call. If that call throws, the entry is
            // already queued.
            queuePendingDelete(handle,true);
            if(deleteAllStates){
                serviceFor(clazz).deleteAllStates(getTxConnection(), handle, contributor);
            }else{
                serviceFor(clazz).delete(getTxConnection(), handle, contributor);
            }
        } catch(ItemNotFoundException e) {
            logger.debug(e);
            throw e;
        }

        //remove potential optimistic lock
        removeOptimisticLock(handle);
        if (logger.isDebugEnabled()) {
            logger.debug("-- end delete");
        }
    }
    
    @Override
    public void deleteHistory(AuditableHandle auditableHandle, ContributorHandle contributor, IMappingService mappingService) throws TeamRepositoryException 
    {
        IAuditable auditable = (IAuditable) internalFetchCurrentState(auditableHandle, false, IRepositoryItemService.COMPLETE);
        // A handle without a state id counts as current. A handle pointing at an older state is
        // rejected with IllegalArgumentException.
        if (!isAuditableCurrent(auditableHandle, auditable))
        {
            String errorMessage = Messages.getServerString("RdbRepositoryDataMediator.DeleteHistoryItemNotCurrent"); //$NON-NLS-1$
            throw new IllegalArgumentException(errorMessage);
        }
        
        // No current state means nothing to delete, so the method returns without changes.
        if (auditable == null) {
            return;
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("start deleteHistory");
            logger.debug(Msg.create("parm => ", auditableHandle));
        }
        EClass clazz = getEClassForHandle(auditableHandle);
        try {
            //for configuration aware items, get the list of configurations that refer to the item before we delete them
            List<IConfigurationHandle> configsContainingItem;
            // With fine-grained components, every aggregate configuration is invalidated.
            // Otherwise only those of the queried types that contain the item are invalidated.
            if (shouldTreatHandleAsConfigurationAware(auditableHandle)) {
                if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
                    configsContainingItem = getAllAggregateConfigurations(mappingService);
                }
                else {
                    configsContainingItem = getConfigurationsForConfigurationTypesContainingItem(
                        (IConfigurationAwareItemHandle) auditableHandle, ConfigurationQueryType.STREAMS_BASELINES_AND_CHANGE_SETS, false);
                }
            } else {
                configsContainingItem = Collections.EMPTY_LIST;
            }
            // Unlike plain delete, this queues with false, because the current state stays.
            queuePendingDelete(auditableHandle,false);
            serviceFor(clazz).deleteHistory(getTxConnection(), auditableHandle, auditable.getStateId());
            //invalidate the cache for all affected configurations
            ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
            IConfiguration currentConfig = TeamServiceContext.getCurrent().getConfiguration();
            // Each configuration is installed in the service context in turn so the cache entry
            // for that configuration is invalidated. The caller's configuration is put back in the
            // finally block, even if a fetch fails.
            try {
                for (IConfigurationHandle configHandleContainingItem : configsContainingItem) {
                    IConfiguration configContainingItem = (IConfiguration) fetchItem((ItemHandle)configHandleContainingItem, COMPLETE);
                    TeamServiceContext.getCurrent().setConfiguration(configContainingItem);
                    currentCache2.invalidate(auditableHandle, curTxnStatus);
                }
            }
            finally {
                TeamServiceContext.getCurrent().setConfiguration(currentConfig);
            }
            // Runs after the history rows are deleted. The current state's content is passed as
            // the keep list.
            removeHistoricalContent(auditable);
        } catch (ItemNotFoundException e) {
            logger.debug(e);
            throw e;
        }

        //remove potential optimistic lock
        removeOptimisticLock(auditableHandle);
        if (logger.isDebugEnabled()) {
            logger.debug("-- end deleteHistory");
        }
    }

    private List<IConfigurationHandle> getAllAggregateConfigurations(IMappingService mappingService) throws TeamRepositoryException {
        // query the item and state ids of all configurations of the aggregate types
        BaseConfigurationQueryModel.ConfigurationQueryModel m = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
        AstQuery q = (AstQuery) IItemQuery.FACTORY.newInstance(m);
        q.select(m.itemId(), m.stateId());
        // Aggregate types
        q.filter(m.type()._eq(4)._or(m.type()._eq(5)));
        Object results[] = queryData(cmpms, mappingService, q, new Object[0], null, null).toArray();
        if (results == null) {
            return Collections.emptyList();
        }
        List<IConfigurationHandle> configHandles = new ArrayList<IConfigurationHandle>(results.length);
        for (Object result : results) {
            // Each row holds item id and state id as strings, in the order of the select above.
            final String itemId = (String) ((Object[])result)[0];
            final String stateId = (String) ((Object[])result)[1];
            ConfigurationHandle handle = VvcmodelFactory.eINSTANCE.createConfigurationHandle();
            handle.setItemId(UUID.valueOf(itemId));
            handle.setStateId(UUID.valueOf(stateId));
            configHandles.add(handle);
        }
        return configHandles;
    }

    /**
     * Check if the given auditableHandle refers to the current auditable. Client of this api has already retrieved the current auditable. If the statId 
     * is not set in the handle, then assume that it is referring to the current state.
     */
    private boolean isAuditableCurrent(AuditableHandle auditableHandle, IAuditable auditable) 
    {
        UUID auditableStateId = auditableHandle.getStateId();
        if(auditableStateId == null){
            return true;
        }
        // if the current state id is not the same as the state id referenced in the handle, then the stateId is not
        // pointing to the current auditable
        if(!auditable.getStateId().equals(auditableStateId)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Collects every Content held by containment references of the current state, single or
     * many-valued, and removes all other content of the item. Does nothing for null.
     */
    private void removeHistoricalContent(IAuditable auditable) throws TeamRepositoryException 
    {
        if(auditable==null)
            return;
        
        ContentStorage contentStorage = newContentStorage();
        EObject eitem = (EObject)auditable;
        // Includes references inherited from supertypes, so content declared on a base class is
        // kept too.
        List<EReference> features = eitem.eClass().getEAllReferences();
        List<Content> contentToSave = new ArrayList<Content>();

        for (int i = 0; i < features.size(); i++) 
        {
            EReference reference = (EReference) features.get(i);
            // Unset and non-containment references hold no content of this item and are skipped.
            if (!reference.isContainment() || !eitem.eIsSet(reference)){
                continue;
            }
            Object value = eitem.eGet(reference);
            boolean isContent = (ItemUtil.getTargetClassIfFacade(reference) == CONTENT);
            List<?> values = null;
            if (reference.isMany()) {
                values = (List<?>)value; 
                for (int j = 0; j < values.size(); j++){
                    if(isContent){
                        contentToSave.add((Content)values.get(j));
                    }
                }
            } else if(value!=null && isContent){
                contentToSave.add((Content)value);
            }
        }
        contentStorage.removeUnreferencedContent(auditable, contentToSave);
    }
    
    private boolean isReadAccessControlled(AstQuery query) 
    {
        return readAccessHelper.isReadAccessControlled(query); 
    }
    
    @Override
    public List<Object[]> queryData(IComponentMetadataProviderManagerService cmpmService, IMappingService mappingService, AstQuery query, Object[] parms,Boolean overrideReadAccessControl,UUID[] contextIds)
        throws InternalRepositoryException, TeamRepositoryException 
    {
        ExecuteDataQuery anExec = new ExecuteDataQuery(cmpmService, mappingService, getTxConnection());
        // A null override means the query itself decides whether read access control applies. An
        // explicit true or false is used as given.
        if (overrideReadAccessControl == null) {
            overrideReadAccessControl = isReadAccessControlled(query);
        }
        return anExec.doQueryData(query, parms, overrideReadAccessControl,contextIds);
    }
    
    @Override
    public QueryFetchRows serverQueryData(IComponentMetadataProviderManagerService cmpmService, IMappingService mappingService, AstQuery query, Object[] parms,Boolean overrideReadAccessControl,UUID[] contextIds)
        throws InternalRepositoryException, TeamRepositoryException 
    {
        ExecuteDataQuery anExec = new ExecuteDataQuery(cmpmService,mappingService, getTxConnection());
        // Same rule as queryData: null is resolved from the query, and any other value is passed
        // through unchanged.
        if (overrideReadAccessControl == null) {
            overrideReadAccessControl = isReadAccessControlled(query);
        }
        return anExec.doServerQueryData(query, parms, overrideReadAccessControl,contextIds);
    }
}
