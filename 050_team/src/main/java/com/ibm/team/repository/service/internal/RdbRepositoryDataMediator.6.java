package com.ibm.team.repository.service.internal;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.internal.dataaccess.IBlackboardMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;
import java.sql.Connection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Mediator for repository data, migration blackboard data, item contexts and URL mappings. Each
 * public method picks the service for an EClass or area, takes the transaction connection and
 * delegates. Import methods first check for pending changes and usually validate. No method here
 * closes the connection it obtains.
 */
public class RdbRepositoryDataMediator
  implements IRdbRepositoryDataMediator, IMigrationMediator, IItemContextMediator,
             IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator

  {

  /** System property flag that turns off item validation on import. */
  private final boolean skipValidationOnImport = Boolean.getBoolean(RdbRepositoryDataMediator.class.getName()+".skipValidationOnImport");

  /**
   * Shared by all instances and subclasses; messages are logged under this class name.
   */
  protected static final Log logger = LogFactory.getLog( RdbRepositoryDataMediator.class );

  /**
   * This returns the EClass for the passed in handle. If the handle's EClass
   * name ends in "Handle" then the name is chopped and the associated
   * EClass for the item is returned. Otherwise it simply returns 
   * handle's EClass.
   * @param handle
   * @return
   */
  private EClass getEClassForHandle(IItemHandle handle)
  {
    // The handle must be an EObject implementation; any other IItemHandle fails this cast with
    // ClassCastException.
    EClass clazz = ((EObject)handle).eClass();
    String name = clazz.getName();
    if (name.endsWith("Handle")) {
      // Strips the six-character "Handle" suffix and looks the rest up in the same EPackage. For
      // example, "WorkItemHandle" becomes "WorkItem". If the package has no classifier of that
      // name, EMF's getEClassifier returns null and clazz becomes null.
      clazz = (EClass)clazz.getEPackage().getEClassifier(name.substring(0, name.length()-6));
    }
    return clazz;
  }
  
  /**
   * This returns the handles EClass for passed in item data structure classes.
   * for example, class WorkItem -> will return class WorkItemHandle
   * @param clazz
   * @return null if not found
   */
  private EClass getHandleEClassForClass(EClass clazz)
  {
    // Only direct supertypes are inspected. The first one whose name ends in "Handle" wins, and
    // null is returned if none does.
    List superTypes = clazz.getESuperTypes();
    for (int i = 0; i < superTypes.size(); i++) {
      EClass superType = (EClass)superTypes.get(i);
      if (superType.getName().endsWith("Handle")) {
        return superType;
      }
    }
    return null;  
  }

  /***************************************************************************
   * Repository Data Mediator implementation
   **************************************************************************/

  public Item fetchStateBypassCache(IItemHandle itemOrStateHandle)
    throws InternalRepositoryException
    {
    // Goes through the String[] overload, so rewrite defaults to true here.
    return fetchStateBypassCache(itemOrStateHandle, COMPLETE);
    }

  public Item fetchStateBypassCache(IItemHandle itemOrStateHandle, boolean rewrite)
    throws InternalRepositoryException
  {
  return fetchStateBypassCache(itemOrStateHandle, COMPLETE, rewrite);
  }
  
  public Item fetchStateBypassCache(IItemHandle itemOrStateHandle, String[] properties)
    throws InternalRepositoryException
    {
    return fetchStateBypassCache(itemOrStateHandle, properties, true);
    }

  public Item fetchStateBypassCache(IItemHandle itemOrStateHandle, String[] properties, boolean rewrite)
    throws InternalRepositoryException
    {
    // If this item (or state) will be deleted in this Transaction
    // then return null
    if ( willBeDeletedFromRepoInTxn(itemOrStateHandle) ) return null;
    Item item;

    // If itemOrStateHandle says it's simple item or if its stateId is null
    // then go ahead and call fetchItem for the simple or unversioned item
    // Unversioned items do not have an associated state.
    if (shouldUseFetchItemToFetchState(itemOrStateHandle)) {
      item = doFetchItemBypassCache(itemOrStateHandle,properties, rewrite);
    }
    // Else, call fetchingState for the versioned item
    else {
        // This is the versioned path. The mediator service is chosen by the item EClass derived
        // from the handle's class, so the handle class needs a matching item class in its own
        // package.
        final EClass clazz = getEClassForHandle(itemOrStateHandle);
        IMediatorService svc = serviceFor(clazz);
        // The state fetch runs on the transaction connection, so it sees writes made earlier in
        // the same transaction.
        Connection conn = getTxConnection();
        item = svc.fetchState(conn, itemOrStateHandle, properties, rewrite);
      }    

    // Only a found item is made immutable. The result is null when the handle is deleted in this
    // transaction or when the service finds nothing.
    if (item != null) {
      item = makeImmutableAndProtect(item);
    }
    return item;
    }
  
  /**
   * Returns true if we should use fetchItem to fetch the state of the given handle.
   * This method returns false if the handle is configuration aware and there is
   * no configuration in the teamServiceContext. Otherwise it returns true in the
   * following situations:
   * - the handle is a simple item handle
   * - the handle has no state id
   * 
   * @param itemOrStateHandle
   * @return
   */
  private boolean shouldUseFetchItemToFetchState(IItemHandle itemOrStateHandle){
    // A configuration-aware handle with no configuration in the current TeamServiceContext always
    // goes through fetchState, even when it is simple or has no state id.
    if (itemOrStateHandle.isConfigurationAware()) {
      TeamServiceContext serviceContext = TeamServiceContext.getCurrent();
      if (serviceContext.getConfiguration() == null) {
        return false;
      }
    }
    if (itemOrStateHandle.isSimple()) {
      return true;
    } else {
      // A non-simple handle without a state id is treated as unversioned and fetched as an item.
      if (itemOrStateHandle.getStateId()==null) {
        return true;
      } else {
        return false;
      }
    }
  }

  // Return the number of unique items to be imported for this type
  public long getNumberOfUniqueItemsForType(ItemType itemType) throws InternalRepositoryException  {
	  // The EClass is resolved from both the type name and the namespace URI, so two types with
	  // the same name in different namespaces count separately.
	  EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());

	  // Get Mediator
	  IMigrationMediatorService mediatorService = migrationServiceFor(eClass);

	  // Get Connection
	  java.sql.Connection conn = getTxConnection();

	  return mediatorService.getNumberOfUniqueItems(conn);
  }

  // Return the number of item states to be imported for this type
  public long getNumberOfItemStatesForType(ItemType itemType) throws InternalRepositoryException  {
	  EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());

	  // Get Mediator
	  IMigrationMediatorService mediatorService = migrationServiceFor(eClass);

	  // Get Connection
	  java.sql.Connection conn = getTxConnection();

	  return mediatorService.getNumberOfItemStates(conn);
  }

  // Import the Auditable as the current state
  public void importAuditableCurrent(
    Auditable auditable,
    ItemImportStatus itemStatus
    ) throws com.ibm.team.repository.common.TeamRepositoryException
    {
     // The debug guard keeps Msg.create from building messages when debug logging is off.
     if (logger.isDebugEnabled() ) {
         logger.debug("-- start import auditable current");
         logger.debug(Msg.create("parm => ", auditable));
       }

      // The pending-change check and validation both happen before any mediator service is chosen.
      // An item that fails them never reaches the database layer.
      assertHasNoPendingRepositoryChange( auditable );
      if (!skipValidationOnImport) {
        validateItem( auditable, true );
      }
      // Now get a mediator service that will handle this item and pass it off
      EObject eobj = (EObject)auditable.getAdapter(EObject.class);
      EClass eClass = eobj.eClass();
      IMigrationMediatorService mediatorService = migrationServiceFor(eClass);
  
      // Get a connection to use for the method call
      java.sql.Connection conn = getTxConnection();
  
      // ... Now let the mediator do rest of the work in this call
      mediatorService.importAuditableCurrent(conn, auditable, itemStatus);

      if (logger.isDebugEnabled() ) {
        logger.debug(Msg.create("-- end import auditable current ==> ", auditable));
      }
    }

  // Import a new Auditable as the current item state
  public void importNewAuditableCurrent(
    Auditable auditable, 
    ItemImportStatus itemStatus) 
    throws TeamRepositoryException 
    {
    // Unlike importAuditableCurrent, this method drops the cached item after the write, so a
    // cached read afterwards does not return the pre-import state.
    if (logger.isDebugEnabled() ) {
        logger.debug("-- start new auditable item current");
        logger.debug(Msg.create("parm => ", auditable));
      }

      assertHasNoPendingRepositoryChange( auditable );
      if (!skipValidationOnImport) {
        validateItem( auditable, true );
      }
      // Now get a mediator service that will handle this item and pass it off
      EObject eobj = (EObject)auditable.getAdapter(EObject.class);
      EClass eClass = eobj.eClass();
      IMigrationMediatorService mediatorService = migrationServiceFor(eClass);

      // Get a connection to use for the method call
      java.sql.Connection conn = getTxConnection();

      // ... Now let the mediator do rest of the work in this call
      mediatorService.importNewAuditableCurrent(conn, auditable, itemStatus);

      // Invalidate the cached item
      invalidateCachedItem(auditable);
      if (logger.isDebugEnabled() ) {
        logger.debug(Msg.create("-- end import new auditable current ==> ", auditable));
      }
  }
  
  //import an item that was previously current, without validating its context id
  public void importPreviousCurrent(
    Auditable auditable, 
    ItemImportStatus itemStatus) 
    throws TeamRepositoryException 
    {
    // Previously current states are imported with the context id feature left unvalidated; all
    // other features are still checked.
    importItemDontValidateContextFeature(auditable,itemStatus);
  }

  // Import the simple item
  public void importSimpleItem(
    SimpleItem simpleItem, 
    ItemImportStatus itemStatus) 
    throws com.ibm.team.repository.common.TeamRepositoryException 
    {
      importItem(simpleItem,itemStatus);
  }
  
  // Import the Versionable
  public void importVersionable(
    UnmanagedItem versionable, 
    ItemImportStatus itemStatus) 
    throws com.ibm.team.repository.common.TeamRepositoryException 
    {
    importItem(versionable,itemStatus);
  }
  
  
  //import an item
  private void importItemDontValidateContextFeature(
    Item item,
    ItemImportStatus itemStatus) 
    throws TeamRepositoryException 
    {
    if (logger.isDebugEnabled() ) {
      logger.debug("-- start save item");
      logger.debug(Msg.create("parm => ", item));
    }

    // Validation here skips only the context id feature. It also runs when skipValidationOnImport
    // is set, unlike importItem and the auditable imports.
    assertHasNoPendingRepositoryChange(item);
    // Validate everything except the context id feature
    validateItem(item, RepositoryPackage.eINSTANCE.getItem_ContextId(), true);
    doImportItem(item, itemStatus);
  }
  
  //import an item
  private void importItem(
    Item item,
    ItemImportStatus itemStatus) 
    throws TeamRepositoryException 
    {
    if (logger.isDebugEnabled() ) {
      logger.debug("-- start save item");
      logger.debug(Msg.create("parm => ", item));
    }

    assertHasNoPendingRepositoryChange(item);
    if (!skipValidationOnImport) {
      validateItem(item, true);
    }
    doImportItem(item, itemStatus);
  }  
  
  private void doImportItem(
    Item item,
    ItemImportStatus itemStatus) 
    throws TeamRepositoryException 
    {

    // Now get a mediator service that will handle this item and pass it off
    EObject eobj = (EObject)item.getAdapter(EObject.class);
    EClass eClass = eobj.eClass();
    IMigrationMediatorService mediatorService = migrationServiceFor(eClass);

    // Get a connection to use for the method call
    java.sql.Connection conn = getTxConnection();

    // ... Now let the mediator do rest of the work in this call
    mediatorService.importItem(conn, item, itemStatus);

    if (logger.isDebugEnabled() ) {
      logger.debug(Msg.create("-- end import item ==> ", item));
    }
  }

  public void importSimpleItemUpdate(SimpleItem oldState, SimpleItem newState) throws TeamRepositoryException {
    if (logger.isDebugEnabled()) {
      logger.debug("start saveSimpleItem");
      logger.debug(Msg.create("parms => ", new Object[] { oldState, newState }));
    }

    assertHasNoPendingRepositoryChange(newState);
    if (!skipValidationOnImport) {
      validateItem(newState, true);
    }
    // newState must itself be an EObject. The service is chosen from the new state's class, and
    // oldState is passed through without validation.
    EClass eClass = ((EObject)newState).eClass();
    // The elapsed time covers only the mediator update, not validation or service lookup. It is
    // logged only at debug level.
    long start = now();
    // Send this to the right mediator instance
    IMediatorService mediator = serviceFor(eClass);
    mediator.update(getTxConnection(), oldState, newState);
    long elapsed = (now() - start);
    if (logger.isDebugEnabled()) logger.debug(Msg.create("--> save SimpleItem write took: ", Long.valueOf(elapsed)));

    if (logger.isDebugEnabled()) {
      logger.debug("-- end saveSimpleItem");
    }
  }

  public Item exportSimpleItem(SimpleItemHandle simpleItemHandle, String[] properties)
    throws InternalRepositoryException
  {
    // Same default as fetchStateBypassCache: rewrite is true unless given.
    return exportSimpleItem(simpleItemHandle, properties, true);
  }
    
  public Item exportSimpleItem(SimpleItemHandle simpleItemHandle, String[] properties, boolean rewrite)
    throws InternalRepositoryException
    {
      
      if (logger.isDebugEnabled() ) {
        logger.debug("start export simple item");
        logger.debug(Msg.create("parm => ", simpleItemHandle));
      }

      // Unlike fetchStateBypassCache, this path neither checks for deletion in the current
      // transaction nor makes the result immutable.
      Item item = doFetchItemBypassCache(simpleItemHandle,properties, rewrite);
      if (logger.isDebugEnabled() ) {
        logger.debug("-- end export simple item");
      }
      return item;
    }    

  // Methods to save/fetch migration blackboard information
      
    public com.ibm.team.repository.migration.internal.blackboard.DynamicItem
    fetchUnknownItem(
      com.ibm.team.repository.migration.internal.blackboard.
        DynamicItemHandle dynamicItemHandle)
        throws TeamRepositoryException {
  
      IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
      Connection conn = getTxConnection();
      // Only the item id of the dynamic handle is used for the lookup; its state is ignored.
      com.ibm.team.repository.common.UUID itemId = dynamicItemHandle.getItemId();
      return mediatorService.fetchUnknownItem(conn, itemId);
    }

  public void storeUnknownItem(
    DynamicItem dynamicItem) 
    throws TeamRepositoryException 
  {
    // Every blackboard method follows this pattern: the single blackboard service plus the
    // transaction connection, with no validation of the argument.
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeUnknownItem(conn, dynamicItem);
  }

  // Method to save a deferred item
  public void storeDeferredItem(
    Item item, 
    boolean isCurrent,
    com.ibm.team.repository.migration.internal.blackboard.UnknownProperties unknownProperties)
    throws TeamRepositoryException
  {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeDeferredItem(conn, item, isCurrent, unknownProperties);
  }

  // Store the handle of a deleted item
  public void storeDeletedItem(IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeDeletedItem(conn,dynamicItemHandle);
  }

  // Get a list of all the deferred items of this type
  public IItemHandle[] fetchDeferredItemsForType(ItemType itemType) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    List itemHandles = mediatorService.fetchDeferredItemsForType(conn, itemType);
    // A null list from the service becomes an empty array, so callers never receive null.
    if (itemHandles == null) return new IItemHandle[0];
    // Copies into an array sized exactly to the list. An element that is not an IItemHandle makes
    // toArray throw ArrayStoreException.
    return (IItemHandle[]) itemHandles.toArray(new IItemHandle[itemHandles.size()]);    
  }

  // Get a list of the deferred states of an item
  public IItemHandle[] fetchDeferredItemStates(ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    List deferredItemHandles = mediatorService.fetchDeferredItemStates(conn, itemHandle);
    // Same null rule as fetchDeferredItemsForType: null becomes an empty array.
    if (deferredItemHandles == null) return new IItemHandle[0];
    return (IItemHandle[])deferredItemHandles.toArray( new IItemHandle[ deferredItemHandles.size()]);
  }

  // Get the deferred, unimported item state for this item
  public com.ibm.team.repository.migration.internal.export.ExportedItem fetchDeferredItemState(
    ItemHandle itemHandle) 
    throws TeamRepositoryException
  {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    return mediatorService.fetchDeferredItemState(conn, itemHandle);
  }
  
  // Get the UnknownProperties properties from a deferred item state
  public UnknownProperties fetchDeferredUnknownProperties(ItemHandle itemHandle) 
    throws TeamRepositoryException
  {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    return mediatorService.fetchDeferredUnknownProperties(conn, itemHandle);
  }

  // Return true if a deferred item exists for this item handle
  public boolean deferredItemExists(ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    return mediatorService.deferredItemExists(conn, itemHandle);
  }

  // Return true if a deferred item state exists for this item handle
  public boolean deferredItemStateExists(ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    return mediatorService.deferredItemStateExists(conn, itemHandle);
  }

  // Store an item replacement
  public void storeReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle)
    throws TeamRepositoryException {
      IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
      Connection conn = getTxConnection();
      mediatorService.storeReplacement(conn, dynamicItemHandle, itemHandle);
    }

  // Does an item replacement exist?
  public boolean isReplacementItemPresent(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) 
    throws TeamRepositoryException {
      IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
      Connection conn = getTxConnection();
      return mediatorService.isReplacementItemPresent(conn, dynamicItemHandle, itemHandle);
    }

  // Fetch a replacement item
  public ItemHandle fetchReplacement(DynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    return mediatorService.fetchReplacement(conn, dynamicItemHandle);
  }

  // Remove all replacement items
  public void removeAllReplacementItems() throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.removeAllReplacementItems(conn);
  }

  // Store Unknown Properties
  public void storeUnknownProperties(ItemHandle itemHandle, UnknownProperties unknownProperties)
    throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeUnknownProperties(conn, itemHandle, unknownProperties);
  }

  // Fetch Unknown Properties
  public UnknownProperties fetchUnknownProperties(ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Looks unknown properties up by the handle's state id, while storeUnknownProperties passes
    // the whole handle.
    return mediatorService.fetchUnknownProperties(conn, itemHandle.getStateId());
  }

  // Store arbitrary properties by key
  public void storeArbitraryProperties(String key, ArbitraryProperties arbitraryProperties)
    throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeArbitraryProperties(conn, key, arbitraryProperties);
  }

  // Fetch arbitrary properties by key
  public IArbitraryProperties fetchArbitraryProperties(String key) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    return mediatorService.fetchArbitraryProperties(conn, key);
  }

  // Is this item deleted?
  public boolean isItemDeleted(String itemId) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    return mediatorService.isItemDeleted(conn, itemId);
  }

  // Store a new deferred item
  public void storeNewDeferredItem(Item item, boolean isCurrent, UnknownProperties unknownProperties)
  throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeNewDeferredItem(conn, item, isCurrent, unknownProperties);
  }

  // Store a new replacement item
  public void storeNewReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeNewReplacement(conn, dynamicItemHandle, itemHandle);
  }

  // Store new arbitrary properties
  public void storeNewArbitraryProperties(String key, ArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeNewArbitraryProperties(conn, key, arbitraryProperties);
  }

  public void addUsersToContext( IContributorHandle[] contributor, UUID context ) throws TeamRepositoryException
  {
  	IItemContextMediatorService mediatorService = itemContextService();
  	Connection connection = getTxConnection();
  	mediatorService.addUsersToContext( connection, contributor, context );
  }
  
  public void addUserToContext( IContributorHandle contributor, UUID contextId ) throws TeamRepositoryException
  {
    IItemContextMediatorService mediatorService = itemContextService();
    Connection connection = getTxConnection();
    // Only the contributor's item id is passed on here, whereas removeUserFromContext passes the
    // whole handle.
    mediatorService.addUserToContext( connection, contributor.getItemId(), contextId );
  }

  public void addUserToContext( UUID contributorId, UUID contextId ) throws TeamRepositoryException
  {
    IItemContextMediatorService mediatorService = itemContextService();
    Connection connection = getTxConnection();
    mediatorService.addUserToContext( connection, contributorId, contextId );
  }
  
  public void removeUserFromContext( IContributorHandle contributor, UUID context ) throws TeamRepositoryException
  {
    IItemContextMediatorService mediatorService = itemContextService();
    Connection connection = getTxConnection();
    mediatorService.removeUserFromContext( connection, contributor, context );
  }
  
  public void removeUsersFromContext( IContributorHandle[] contributors, UUID context ) throws TeamRepositoryException
  {
  	IItemContextMediatorService mediatorService = itemContextService();
  	Connection connection = getTxConnection();
  	mediatorService.removeUsersFromContext( connection, contributors, context );
  }
  
  public void setPublic( UUID context, boolean isPublic ) throws TeamRepositoryException
  {
    IItemContextMediatorService mediatorService = itemContextService();
    // Only the context's public flag is changed; its member list is left as is.
    Connection connection = getTxConnection();
    mediatorService.setPublic( connection, context, isPublic );
  }
}
