package com.ibm.team.repository.service.internal;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.MediatorUtils;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.AbstractTransactionalCurrentStateCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalStateCache;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class RdbRepositoryDataMediator 
           implements IRdbRepositoryDataMediator,IMigrationMediator, IItemContextMediator, IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator
{

  /**
   *  List of listeners to be notified at certain points during mediator lifecycle.
   */
  private ArrayList<IRepositoryDataMediatorListener> listeners = new ArrayList<IRepositoryDataMediatorListener>();

  protected final static Log logger                       = LogFactory.getLog(RdbRepositoryDataMediator.class);

  /**
   * Zero length, so sharing one instance across every caller is harmless.
   */
  private static final Item[]    EMPTY_HISTORIED_ITEMS =  new Item[0] ;

  private final AbstractTransactionalCurrentStateCache currentCache2;
  private final TransactionalStateCache                stateCache2;

  /**
   * The connection used to work with the transaction.
   */
  private Connection txConnection;


  /**
   * A holder for the list of pending repository changes for managing the transition to the database.
   */
  private PendingRepositoryChanges pendingRepositoryChanges = new PendingRepositoryChanges();

  /**
   * Holds at most one lock per item id. It is cleared on rollback, and an entry is removed once
   * that item is saved.
   */
  private Map<UUID, OptimisticItemLock> optimisticLocks = new HashMap<UUID, OptimisticItemLock>();
  
  /**
   * When false, fetches return the cached instances themselves, frozen and protected, not copies.
   */
  private final boolean makeCopiesOfCachedItems = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
    "com.ibm.team.repository.service.internal.performance.copyItemOnCacheFetch", //$NON-NLS-1$
    true);
  private final boolean prunePropertiesDuringCacheCopy = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
    "com.ibm.team.repository.service.internal.performance.unsetUnusedPropertiesDuringCacheCopy", //$NON-NLS-1$
    true);
  /**
   * When true, requested properties are a lower bound and a fetch may return a fuller item.
   */
  private final boolean propertiesOnFetchAreMinimums = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
    "com.ibm.team.repository.service.internal.performance.completeFetchedItems", //$NON-NLS-1$
    false);

  /**
   * Listeners are notified in the finally block, so they hear of the rollback even when cleanup
   * throws. The list is emptied afterwards, so a listener must register again for each
   * transaction.
   */
  public void rolledBack() {
    
    try {
      if (txConnection != null) {
        // Pending row changes on the transaction connection are dropped before the caches are
        // cleaned. With no connection there is nothing to discard.
        IRowReceiver.Locator.discardPendingChanges(txConnection);
      }
      postTxnCacheCleanup();
      //  Clear our pending repository changes
      pendingRepositoryChanges.clear();
      optimisticLocks.clear();
   } finally {
    // Notify listeners
    Iterator it=listeners.iterator();
    while (it.hasNext()) {
      IRepositoryDataMediatorListener l=(IRepositoryDataMediatorListener)it.next();
      try {
        // A failing listener is only logged, so the remaining listeners are still notified and no
        // listener can abort the rollback.
        l.transactionRolledBack();      
      } catch (Throwable t) {
        // don't allow client exceptions to result in an inconsistent state 
        logger.error(t.getMessage(), t);
      }
    }
    // clear the list of listeners
    listeners.clear();
   }
  
  }
  
  
  /**
   * Writes a complete simple item over its current stored state. The state it was derived from
   * must still be current, or StaleDataException is thrown. Returns the copy that was queued for
   * the cache.
   */
  public SimpleItem updateSimpleItem(SimpleItem anItem) throws TeamRepositoryException
  {    
    if (logger.isDebugEnabled())
    {
    	logger.debug("start saveSimpleItem"); //$NON-NLS-1$
    	logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
    }
    if (!anItem.isComplete())
    {
      throw new InternalRepositoryException("Expected item to be complete, not partial"); //$NON-NLS-1$
    }
    long start = now();  
    assertHasNoPendingRepositoryChange(anItem);
    EClass clazz = ((EObject)anItem).eClass();
    IMediatorService svc = serviceFor(clazz);
    Connection conn = getTxConnection();
    // Read from the caller's item before the variable is replaced by the save copy, which is the
    // item the remaining steps use.
    UUID predecessorStateId = anItem.getPredecessor();
    // Two copies are taken: one is written through the service and the other is queued for the
    // cache and returned. The caller's own instance is neither stored nor returned.
    Item itemToCache = createImmutablePersistentCopyForCache(anItem, false);
    Item itemToSave = createImmutablePersistentCopyForSave(conn, anItem, true);
    anItem = (SimpleItem) itemToSave;
    SimpleItem predecessorState = (SimpleItem) fetchItem(anItem, RdbRepositoryDataMediator.COMPLETE);
    if (predecessorState == null) throw new ItemNotFoundException(anItem);
    // The stored current state must be the one the item was derived from
    if (!predecessorState.getStateId().equals(predecessorStateId)) throw new StaleDataException(anItem, predecessorState);

    try {
      // A StaleDataException here means the stored row no longer matches the predecessor that was
      // checked. The cache entry is dropped everywhere so the next fetch reads the database, and
      // the exception is rethrown unchanged.
      svc.update(conn, predecessorState, anItem );
    } catch (StaleDataException e) {
      // the cached entry for this item may be stale, so drop it
      currentCache2.invalidateGlobal(anItem.getItemHandle());
      
      if(logger.isDebugEnabled()) {
        logger.debug("Flushed an entry from the cache because of a StaleDataException: item handle=" + anItem.getItemHandle() + ", id=" + anItem.getItemId()); //$NON-NLS-1$ //$NON-NLS-2$
      }
      throw e;
    }
    // The cache copy is queued, not the save copy, so cached readers see the same instance this
    // method returns.
    queuePendingState(itemToCache, predecessorState, true, false );
    // The item is saved, so its optimistic lock for this transaction is released.
    removeOptimisticLock(anItem);
    
    long elapsed = now() - start;
    if (logger.isDebugEnabled()) logger.debug(Msg.create("--> save SimpleItem write took: ", elapsed)); //$NON-NLS-1$
    if (logger.isDebugEnabled()) logger.debug("-- end saveSimpleItem"); //$NON-NLS-1$
    return (SimpleItem)itemToCache;
  }

  public ManagedItem fetchItemIfCached(IManagedItemHandle handle) throws TeamRepositoryException {
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    ManagedItem cachedItem = (ManagedItem) currentCache2.getIfPresent(handle, curTxnStatus, makeCopiesOfCachedItems);
    return cachedItem;
  }

  public List<Item> fetchItems(List<IItemHandle> itemHandles) throws TeamRepositoryException {
    // Unchecked view of the same list. Callers must pass only managed handles.
    @SuppressWarnings("unchecked") List<IManagedItemHandle> correctHandles = (List<IManagedItemHandle>)(List<?>)itemHandles;
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    List<ManagedItem> managedItems = currentCache2.get(correctHandles, getConnectionProvider(), curTxnStatus, makeCopiesOfCachedItems);
    // copy into a new list to include null
    List<Item> items = new ArrayList<Item>(managedItems);
    makeImmutableAndProtect(items);
    return items;
  }

  public List<Item> fetchStates(List<? extends IItemHandle> stateHandles, String[] properties) throws TeamRepositoryException {
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    // Every handle is checked before any fetch, so a list with one simple handle fetches nothing.
    for (IItemHandle stateHandle : stateHandles) {
      if (stateHandle.isSimple())
        throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); //$NON-NLS-1$
    }
    @SuppressWarnings("unchecked")
    Collection<IItemHandle> stateHandles2 = (Collection<IItemHandle>) stateHandles;
    // A request for anything other than the COMPLETE array always gets a copy. Reducing it to the
    // requested properties then cannot strip the cached instance. COMPLETE is compared by
    // reference, so an equal array built elsewhere counts as a partial request.
    ArrayList<Item> itemStates = stateCache2.get(stateHandles2, getConnectionProvider(), curTxnStatus, makeCopiesOfCachedItems || (properties != COMPLETE));
    reduceAndProtect(itemStates, properties);
    return itemStates;
  }
  
  public Item fetchItem(ItemHandle itemHandle, String[] properties) throws com.ibm.team.repository.common.TeamRepositoryException
  {
    // A partial request always fetches a copy, for the same reason as in fetchStates.
    Item item = internalFetchCurrentState((IManagedItemHandle) itemHandle, makeCopiesOfCachedItems || (properties != COMPLETE), properties );
    item = makeImmutableAndProtect(item);
    return item;
  }  

  private Item doFetchItemBypassCache(IItemHandle itemHandle, String[] properties, boolean rewrite) throws com.ibm.team.repository.common.InternalRepositoryException
  {
    long start = now();  
    EClass clazz = getEClassForHandle(itemHandle);
    
    IMediatorService mediatorService = serviceFor(clazz);
    Connection conn = getTxConnection();
    UUID          itemId = itemHandle.getItemId();
    Item item = (Item) mediatorService.fetchCurrent(conn, itemId, properties, rewrite);
    long elapsed = now() - start;
    if (logger.isDebugEnabled()) logger.debug("--> fetchItem read took: " + elapsed); //$NON-NLS-1$
    return item;
  }

  public List<ManagedItem> fetchItems(ItemType itemType, List<UUID> itemIds, String[] properties) throws com.ibm.team.repository.common.TeamRepositoryException
  {
    if (logger.isDebugEnabled())
    {
    	logger.debug("-- start fetchItems"); //$NON-NLS-1$
    	logger.debug(Msg.create("class => ", itemType.getName())); //$NON-NLS-1$
    	logger.debug(Msg.create("parms => ", itemIds)); //$NON-NLS-1$
    }
    List<ManagedItem> items = doFetchItems(itemType, itemIds, properties);
    if (logger.isDebugEnabled()) logger.debug("-- end fetchItems"); //$NON-NLS-1$
    return items;  }
  
  private List<ManagedItem> doFetchItems(ItemType itemType, List<UUID> itemIds, String[] properties) throws TeamRepositoryException
  {
    // Only managed types have a current state that this cache can serve.
    if (itemType.isUnmanaged())
      throw new InternalRepositoryException("Must be a ManagedItem type: " + itemType); //$NON-NLS-1$
    List<IManagedItemHandle> handles = new ArrayList<IManagedItemHandle>(itemIds.size());
    for (UUID uuid : itemIds)
    {
      IManagedItemHandle handle = (IManagedItemHandle) itemType.createItemHandle(uuid, null);
      handles.add(handle);
    }
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    List<ManagedItem> items = currentCache2.get(handles, getConnectionProvider(), curTxnStatus, makeCopiesOfCachedItems || (properties != COMPLETE));

    // the same item may occur more than once in the list, so adjust each one only once
    IdentityHashMap<ManagedItem, Boolean> fixed = new IdentityHashMap<ManagedItem, Boolean>();
    for (ManagedItem managedItem : items) {
      if (managedItem == null || fixed.containsKey(managedItem))
        continue;
      fixed.put(managedItem, Boolean.TRUE);
      if (properties != COMPLETE) {
        managedItem = (ManagedItem) MediatorUtils.reduceItemToRequestedProperties(managedItem, properties);
      }
      // Each distinct instance is frozen once. The reduced instance is assigned only to the loop
      // variable, so the list keeps the instance returned by the cache.
      managedItem.makeImmutable();
      managedItem.protect();
    }
    return items;
  }
  public Item fetchStateIfCached(IItemHandle historiedItemHandle) throws TeamRepositoryException {
    if (historiedItemHandle == null)
    {
        String aMsg = "Historied Item Handle must not be null!"; //$NON-NLS-1$
        logger.error(aMsg );
        throw new InternalRepositoryException(aMsg);
    }
    if (historiedItemHandle.isSimple()) throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); //$NON-NLS-1$
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    // Returns null on a cache miss and never reads the database.
    Item itemState = stateCache2.getIfPresent(historiedItemHandle, curTxnStatus, makeCopiesOfCachedItems);
    return itemState;
  }
  
  public IItem fetchState(ItemHandle historiedItemHandle, String[] properties) throws TeamRepositoryException
  {
    if (logger.isDebugEnabled())
    {
    	logger.debug("start fetchState"); //$NON-NLS-1$
    	logger.debug(Msg.create("parm => ", historiedItemHandle)); //$NON-NLS-1$
    }
    if (historiedItemHandle == null)
    {
        String aMsg = "Historied Item Handle must not be null!"; //$NON-NLS-1$
        logger.error(aMsg );
        throw new InternalRepositoryException(aMsg);
    }
    if (historiedItemHandle.isSimple()) throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); //$NON-NLS-1$
    
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    Item itemState = null;
    
    // No copy is needed when cached items are not copied and the requested properties are complete or minimums.
    if (!makeCopiesOfCachedItems && (properties == COMPLETE || propertiesOnFetchAreMinimums))   {
      itemState =  stateCache2.get(historiedItemHandle, getConnectionProvider(), curTxnStatus, false);
    } else        // Otherwise a copy is returned instead of the cached item.
      if (properties == COMPLETE)  {
        itemState =  stateCache2.get(historiedItemHandle, getConnectionProvider(), curTxnStatus, true);
      } else if (prunePropertiesDuringCacheCopy)  {
        // let the cache copy only the requested properties
        itemState =  stateCache2.get(historiedItemHandle, getConnectionProvider(), curTxnStatus, true, properties);
      } else  {
        // fetch all the properties and return a copy with only those we requested.
        itemState =  stateCache2.get(historiedItemHandle, getConnectionProvider(), curTxnStatus, true);
        // The state may not exist, and reduction needs an item.
        if (itemState!=null)
          itemState = MediatorUtils.reduceItemToRequestedProperties(itemState, properties);
      }
    
    if (itemState!=null) {
      itemState.makeImmutable();
      itemState.protect();
    }
    if (logger.isDebugEnabled()) logger.debug("end fetchState"); //$NON-NLS-1$
    return itemState;
  }
  
  public IItemHandle[] fetchAllStates(ItemHandle historiedItemHandle) throws InternalRepositoryException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("start fetchAllStates"); //$NON-NLS-1$
      logger.debug(Msg.create("parm => ", historiedItemHandle)); //$NON-NLS-1$
    }
    // An item deleted in this transaction has no states to report, so the database is not queried.
    if (willBeDeletedFromRepoInTxn(historiedItemHandle))
    {
      if (logger.isDebugEnabled()) logger.debug("-- end fetchAllStates"); //$NON-NLS-1$
      return EMPTY_HISTORIED_ITEMS;
    }
    EClass aClass = getEClassForHandle(historiedItemHandle);
    EClass handleClass = getHandleEClassForClass(aClass);
    IMediatorService mediatorService = serviceFor(aClass);
    ItemHandle[] items = null;
    // Configuration-scoped history is used only when the handle is configuration aware and the
    // server enables multiple configurations.
    if (shouldTreatHandleAsConfigurationAwareForHistoryFetch(historiedItemHandle)) {
      List<IConfiguration> configurations;
      try {
        configurations = gatherCurrentConfigurationAndParentBaselines();
      } catch (InternalRepositoryException e) {
        // preserve this without overwrapping it
        throw e;
      } catch (TeamRepositoryException e) {
        // Only InternalRepositoryException may leave this method, so other checked failures are
        // wrapped. The catch above keeps an internal exception from being wrapped twice.
        throw new InternalRepositoryException(e);
      }
      items = mediatorService.fetchAllStatesWithConfigurations(getTxConnection(), historiedItemHandle.getItemId(), configurations, null);
    } else {
      items = mediatorService.fetchAllStates(getTxConnection(), historiedItemHandle.getItemId());
    }
    if (logger.isDebugEnabled()) logger.debug("-- end fetchAllStates"); //$NON-NLS-1$

    // Only handles of the requested item's handle class are returned, in the order the service
    // gave them.
    IItemHandle[] result = filterHistoriedItemsByType(handleClass, items);
    return result;
    
  }

  private static boolean shouldTreatHandleAsConfigurationAware(ItemHandle handle) {
    if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) return false;
    return handle.isConfigurationAware();
  }

  private static boolean shouldTreatHandleAsConfigurationAwareForHistoryFetch(ItemHandle handle) {
    if (handle.isConfigurationAware() && SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) return true;
    return false;
  }

  /**
   * Builds the configurations whose history applies, nearest first. Returns an empty list when
   * there is no current configuration. For a change set CS in stream S, whose parent baseline B1
   * belongs to stream S1, whose parent baseline is B2, the result is [CS, S, B1, B2].
   */
  private List<IConfiguration> gatherCurrentConfigurationAndParentBaselines() throws TeamRepositoryException {
    IConfiguration currentConfig = TeamServiceContext.getCurrent().getConfiguration();
    if (currentConfig == null) return Collections.emptyList();
    List<IConfiguration> configs = new LinkedList<IConfiguration>();
    if (currentConfig.isChangeSet()) {
      configs.add(currentConfig);
      // continue from the change set's parent
      currentConfig = (IConfiguration) fetchItem((ItemHandle) currentConfig.getParent(), COMPLETE);
    }
    configs.add(currentConfig);
    IConfigurationHandle parentBaselineHandle = currentConfig.getParent();
    // A baseline's parent is passed over, and the walk starts from that parent's own parent.
    if (currentConfig.isBaselineOrAggregateBaseline()) {
      parentBaselineHandle = ((IConfiguration) fetchItem((ItemHandle) parentBaselineHandle, COMPLETE)).getParent();
     }
    // The walk ends at the first configuration whose parent is null. Each step costs two complete
    // fetches.
    while (parentBaselineHandle != null) {
      // add each parent baseline, then move on to the parent of its stream
      IConfiguration parentBaseline = (IConfiguration) fetchItem((ItemHandle) parentBaselineHandle, COMPLETE);
      configs.add(parentBaseline);
      IConfiguration grandparentStream = (IConfiguration) fetchItem((ItemHandle) parentBaseline.getParent(), COMPLETE);
      parentBaselineHandle = grandparentStream.getParent();
    }
    return configs;
  }

  public IItemHandle[] fetchAllStates(ItemHandle[] historiedItemHandles) throws InternalRepositoryException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("start fetchAllStates"); //$NON-NLS-1$
      logger.debug(Msg.create("parm => ", historiedItemHandles)); //$NON-NLS-1$
    }
    // An empty array returns a new empty array rather than the shared one.
    if (historiedItemHandles.length == 0) return new IItemHandle[0];  //    if there's no handles, we can't discover the class
    // Handles of items deleted in this transaction are set to null in the caller's own array.
    for (int i =  0; i < historiedItemHandles.length; i++) {
      if (willBeDeletedFromRepoInTxn(historiedItemHandles[i])) historiedItemHandles[i] = null;
    }
    // The class of the first handle is used for every handle, so all handles must be of one type.
    EClass aClass = getEClassForHandle(historiedItemHandles[0]);  
    EClass handleClass = getHandleEClassForClass(aClass);
    IMediatorService mediatorService = serviceFor(aClass);
    Set<UUID> itemIds = new HashSet<UUID>();
    // A set, so an item named by several handles is queried once. The order of the handles is not
    // kept.
    for (ItemHandle h : historiedItemHandles) if (h != null)  if (!willBeDeletedFromRepoInTxn(h))  itemIds.add(h.getItemId());
    ItemHandle[] items = mediatorService.fetchAllStates(getTxConnection(), (UUID[]) itemIds.toArray(new UUID[itemIds.size()]));

    if (logger.isDebugEnabled()) logger.debug("-- end fetchAllStates"); //$NON-NLS-1$
    IItemHandle[] result = filterHistoriedItemsByType(handleClass, items);
    return result;
  }

  public IItemHandle[] fetchStatesModifiedSince(ItemHandle historiedItemHandle,Timestamp modifiedSince) throws InternalRepositoryException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("start fetchStatesModifiedSince"); //$NON-NLS-1$
      logger.debug(Msg.create("parm => ", historiedItemHandle)); //$NON-NLS-1$
      logger.debug(Msg.create("parm => ", modifiedSince)); //$NON-NLS-1$
    }
    if (willBeDeletedFromRepoInTxn(historiedItemHandle))
    {
      if (logger.isDebugEnabled()) logger.debug("-- end fetchStatesModifiedSince"); //$NON-NLS-1$
      return EMPTY_HISTORIED_ITEMS;
    }
    EClass aClass = getEClassForHandle(historiedItemHandle);
    EClass handleClass = getHandleEClassForClass(aClass);
    IMediatorService mediatorService = serviceFor(aClass);
    ItemHandle[] items = null;
    if (shouldTreatHandleAsConfigurationAwareForHistoryFetch(historiedItemHandle)) {
      List<IConfiguration> configurations;
      try {
        configurations = gatherCurrentConfigurationAndParentBaselines();
      } catch (InternalRepositoryException e) {
        throw e;
      } catch (TeamRepositoryException e) {
        throw new InternalRepositoryException(e);
      }
      items = mediatorService.fetchAllStatesWithConfigurations(getTxConnection(), historiedItemHandle.getItemId(), configurations, modifiedSince);
    } else {
      items = mediatorService.fetchStatesModifiedSince(getTxConnection(), historiedItemHandle.getItemId(), modifiedSince);
    }
    if (logger.isDebugEnabled()) logger.debug("-- end fetchStatesModifiedSince"); //$NON-NLS-1$
    
    IItemHandle[] result = filterHistoriedItemsByType(handleClass, items);
    return result;
  }

  /**
   * Keeps only the items that EcoreUtil.getObjectsByType accepts for the given class. An empty
   * input or an empty result returns the shared zero-length array.
   */
  private IItemHandle[] filterHistoriedItemsByType(EClass clazz, ItemHandle[] items)
  {
    if (items.length ==0) return EMPTY_HISTORIED_ITEMS;
    Collection list = new ArrayList(items.length);
    for (int i = 0; i < items.length; i++) list.add(items[i]);
    
    List historiedItems = EcoreUtil.getObjectsByType(list,  clazz);
    if (historiedItems.isEmpty()) return EMPTY_HISTORIED_ITEMS;
    return (IItemHandle[]) historiedItems.toArray(new IItemHandle[historiedItems.size()]);
  } 

  
}
