/*
 * Stores and reads migration import data kept in blackboard tables: unknown items, unknown and
 * arbitrary properties, deferred item states, replacement mappings and deleted items. Most store
 * methods first run a presence query and throw TeamRepositoryException when the row already
 * exists, then build an IRow object and hand it to the connection's IRowReceiver as an insert or
 * an update. Reads rewrite a brace-templated SQL string, bind String or Integer parameters, run
 * the query and decode the rows through fetcher objects. Any failure is wrapped in an
 * InternalRepositoryException whose text lists the statement and its parameters. Every method
 * takes the caller's Connection and works through it and the inherited helpers.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.impl.BlackboardSchemaProvider;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.AbstractDocumentMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IBlackboardMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Mediator on the document-mediator base class, wired at construction with a query rewriter built
 * over the blackboard schema, so the brace placeholders in the constants below are resolved with
 * that schema.
 */
@ServiceName("Blackboard Migration Mediator Service")
@Comment("This service is used by the migration services to manage the blackboard activity during the import stage of the migration.")
@ServiceDescription("Migration service for supporting deferring items to the blackboard during import. " +
         "</br>" +
         "This service is not intended for client library use. "+
         "</br>" +
         "This class implements IBlackboardMigrationMediatorService. The javadoc for that Interface contains the relevant method information. "+
         "</br>" +
         "This class AbstractDocumentMediatorService extends extends AbstractService. "+
         "</br>")
@ServiceMotivation(" To provide a place for deferring items during an import as part of migration.") //$NON-NLS-1$
@ArchitecturalComment("") //$NON-NLS-1$
@Visibility("public")
public class BlackboardMigrationMediatorService extends AbstractDocumentMediatorService implements IBlackboardMigrationMediatorService
{
   /**
    * Error messages
    */

   @SuppressWarnings("nls")
   private static final String NLS_ERROR_FETCHING_ITEM_VALUES = "BlackboardMigrationMediatorService.ErrorFetchingItemValues";
   /**
    * These are message keys, not text: each is resolved with Messages.getServerString and then
    * filled by NLS.bind with the offending item, handle, state id or dynamic item id.
    */
   @SuppressWarnings("nls")
   private static final String NLS_MORE_THAN_ONE_REPLACEMENT_FOUND = "BlackboardMigrationMediatorService.MoreThanOneReplacementFound";
   @SuppressWarnings("nls")
   private static final String NLS_UNKNOWN_PROPERTIES_PRESENT = "BlackboardMigrationMediatorService.UnknownPropertiesPresent";
   @SuppressWarnings("nls")
   private static final String NLS_REPLACEMENT_ITEM_PRESENT = "BlackboardMigrationMediatorService.ReplacementItemPresent";
   @SuppressWarnings("nls")
   private static final String NLS_DEFERRED_ITEM_STATE_PRESENT = "BlackboardMigrationMediatorService.DeferredItemStatePresent";

   @SuppressWarnings("nls")
   private static final String NLS_UNKNOWN_ITEM_STATE_PRESENT = "BlackboardMigrationMediatorService.UnknownItemStatePresent";

   /**
    * Names in braces are table and column placeholders that rewriteQuery resolves before the
    * statement is prepared; each ? is bound in order from the method's parameters array.
    */
   private static final String SELECT_UNKNOWN_ITEM_BY_ITEM_UUID = "Select {VAL_ENCODING}, {ITEM_VALUE} From {BLACKBOARD.UNKNOWN_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$
   private static final String SELECT_UNKNOWN_PROPERTIES_BY_KEY_UUID = "Select {VAL_ENCODING}, {UNKNOWN_PROPERTIES_VALUE} From {BLACKBOARD.UNKNOWN_PROPERTIES} Where {KEY_UUID} = ?"; //$NON-NLS-1$
   private static final String SELECT_ARBITRARY_PROPERTIES_BY_KEY = "Select {VAL_ENCODING}, {ARBITRARY_PROPERTIES_VALUE} From {BLACKBOARD.ARBITRARY_PROPERTIES} Where {KEY_COL} = ?"; //$NON-NLS-1$
   /**
    * DISTINCT makes an item with several stored states come back once for the requested type DBID.
    */
   private static final String SELECT_ALL_DEFERRED_ITEMS_FOR_TYPE = "Select DISTINCT {ITEM_UUID}, {ITEM_TYPE_DBID} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_TYPE_DBID} = ?"; //$NON-NLS-1$
   private static final String SELECT_DEFERRED_ITEM_STATES = "Select {ITEM_UUID}, {KEY_UUID}, {ITEM_TYPE_DBID}, {IS_CURRENT} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$
   /**
    * IS_CURRENT comes first here, ahead of the encoding and value, and this query is read through
    * DeferredItemFetcher rather than the plain BlackboardItemFetcher.
    */
   private static final String SELECT_DEFERRED_ITEM_BY_KEY_UUID = "Select {IS_CURRENT}, {VAL_ENCODING}, {ITEM_VALUE} From {BLACKBOARD.DEFERRED_ITEMS} Where {KEY_UUID} = ?"; //$NON-NLS-1$
   private static final String SELECT_DEFERRED_UNKNOWN_PROPERTIES_BY_KEY_UUID = "Select {VAL_ENCODING}, {UNKNOWN_PROPERTIES_VALUE} From {BLACKBOARD.DEFERRED_ITEMS} Where {KEY_UUID} = ?"; //$NON-NLS-1$
   private static final String SELECT_REPLACEMENT_ITEM_BY_ITEM_ID = "Select {REPLACEMENT_ITEM_UUID}, {REPLACEMENT_TYPE_DBID} from {BLACKBOARD.REPLACEMENT_ITEMS} where {ITEM_UUID} = ?"; //$NON-NLS-1$

   /**
    * Private String Constants
    */
   private static final String IS_UNKNOWN_ITEM_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.UNKNOWN_ITEMS} Where {KEY_UUID} = ?"; //$NON-NLS-1$
   private static final String IS_UNKNOWN_PROPERTIES_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.UNKNOWN_ITEMS} Where {KEY_UUID} = ?"; //$NON-NLS-1$
   /**
    * DISTINCT matters to isPresent: an item with three deferred states gives one row, so the
    * exactly-one-row test holds for it.
    */
   private static final String IS_DEFERRED_ITEM_PRESENT = "Select DISTINCT {ITEM_UUID} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$
   /**
    * The pair of item id and state id names a single deferred state; storeDeferredItem uses it to
    * refuse the same state twice.
    */
   private static final String IS_DEFERRED_ITEM_STATE_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_UUID} = ? AND {KEY_UUID} = ?"; //$NON-NLS-1$
   /**
    * Finds the item's row flagged as current; storeDeferredItem runs it before queuing a new
    * current state.
    */
   private static final String IS_DEFERRED_ITEM_CURRENT_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_UUID} = ? AND {IS_CURRENT} = 1"; //$NON-NLS-1$
   private static final String IS_REPLACEMENT_ITEM_PRESENT = "Select {REPLACEMENT_ITEM_UUID} From {BLACKBOARD.REPLACEMENT_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$
   /**
    * Narrower than IS_REPLACEMENT_ITEM_PRESENT: it also matches namespace URI and type name, bound
    * in that order after the item id.
    */
   private static final String IS_REPLACEMENT_ITEM_PRESENT2 = "Select {REPLACEMENT_ITEM_UUID} From {BLACKBOARD.REPLACEMENT_ITEMS} Where {ITEM_UUID} = ? AND {NS_URI} = ? AND {TYPE_NAME} = ?"; //$NON-NLS-1$
   private static final String IS_ARBITRARY_KEY_PRESENT = "Select {KEY_COL} From {BLACKBOARD.ARBITRARY_PROPERTIES} Where {KEY_COL} = ?"; //$NON-NLS-1$
   private static final String IS_DELETED_ITEM_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.DELETED_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$

   /**
    * Constructor Method
    * 
    * @param cmpms
    * @throws InternalRepositoryException
    */
   public BlackboardMigrationMediatorService(IComponentMetadataProviderManagerService cmpms) throws InternalRepositoryException
   {
      // The dependencies come from a static helper because the super call must be the
      // constructor's first statement, leaving no earlier place to build the rewriter.
      super(getBlackboardMediatorDependencies(cmpms));
   }

   /**
    * Reuses the DB provider and time service from the manager's standard dependencies but swaps in
    * a rewriter over BlackboardSchemaProvider's schema.
    */
   private static MediatorDependencies getBlackboardMediatorDependencies(IComponentMetadataProviderManagerService cmpms) throws InternalRepositoryException
   {
      MediatorDependencies dependencies = cmpms.getMediatorDependencies();
      RepositoryQueryRewriter blackboardRewriter = new RepositoryQueryRewriter(BlackboardSchemaProvider.getSchema(cmpms));

      return new MediatorDependencies(cmpms, dependencies.getDbProvider(), blackboardRewriter, dependencies.getTimeService());
   }

   /**
    * @param conn
    * @param dynamicItem
    * @throws TeamRepositoryException
    */
   public void storeUnknownItem(Connection conn, DynamicItem dynamicItem) throws TeamRepositoryException
   {
      // The check is keyed by state id, not item id: two states of one item can both be stored,
      // but the same state a second time throws before any row is queued.
      if(isUnknownItemStatePresent(conn, dynamicItem.getStateId().getUuidValue()))
      {
         String pattern = Messages.getServerString(NLS_UNKNOWN_ITEM_STATE_PRESENT);
         String message = NLS.bind(pattern, dynamicItem.getStateId(), new Object[0]);
         throw new TeamRepositoryException(message);
      }
      
      IRowReceiver rowReceiver = getRowReciever(conn);
      IRow row = new UnknownItemInserter(dynamicItem);
      rowReceiver.receiveInsert(row);
   }

   /**
    * @param conn
    * @param item
    * @param isCurrent
    * @param unknownProperties
    * @throws TeamRepositoryException
    */
   public void storeDeferredItem(Connection conn, Item item, boolean isCurrent, UnknownProperties unknownProperties) throws TeamRepositoryException
   {
      // A duplicate item-and-state pair is rejected first, so a repeated call throws without
      // touching the current flag of rows already stored.
      if(deferredItemStateExists(conn, item))
      {
         String message = NLS.bind(Messages.getServerString(NLS_DEFERRED_ITEM_STATE_PRESENT), item, new Object[0]);
         throw new TeamRepositoryException(message);
      }
      // When the new state is current and a current row already exists, that row is sent to
      // DeferredItemUpdater by item id through receiveEarlyUpdate before the new row goes in
      // through receiveInsert. With isCurrent false, existing rows are left alone.
      if(isCurrent && isDeferredCurrentItemStatePresent(conn, item.getItemId().getUuidValue()))
      {
         updateDeferredItemCurrentState(conn, item.getItemId());
      }
      storeNewDeferredItem(conn, item, isCurrent, unknownProperties);
   }

   /**
    * The updater gets only the item's UUID value, so it is keyed by item and not by any one state.
    */
   private void updateDeferredItemCurrentState(Connection conn, UUID itemId) throws TeamRepositoryException
   {
      IRowReceiver rowReceiver = getRowReciever(conn);
      IRow row = new DeferredItemUpdater(itemId.getUuidValue());
      rowReceiver.receiveEarlyUpdate(row);
   }
   
   /**
    * Does no duplicate or current-flag check; a caller that bypasses storeDeferredItem must know
    * the state is new.
    */
   public void storeNewDeferredItem(Connection conn, Item item, boolean isCurrent, UnknownProperties unknownProperties)  throws TeamRepositoryException
   {
      IRowReceiver rowReceiver = getRowReciever(conn);
      IRow row = new DeferredItemInserter(item, isCurrent, unknownProperties);
      rowReceiver.receiveInsert(row);
   }

   /**
    * Inserts without a presence check; isItemDeleted is the matching read over the deleted-items
    * table.
    */
   public void storeDeletedItem(Connection conn, IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException
   {
      IRowReceiver rowReceiver = getRowReciever(conn);
      IRow row = new DeletedItemInserter(dynamicItemHandle);
      rowReceiver.receiveInsert(row);
   }
   
   /**
    * @param conn
    * @param dynamicItemHandle
    * @param itemHandle
    * @throws TeamRepositoryException
    */
   public void storeReplacement(Connection conn, DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException
   {
      // Keyed only by the dynamic item id, so a second replacement for the same id throws whatever
      // its target handle is.
      if(isReplacementPresent(conn, dynamicItemHandle.getItemId().getUuidValue()))
      {
         String message = NLS.bind(Messages.getServerString(NLS_REPLACEMENT_ITEM_PRESENT), dynamicItemHandle, new Object[0]);
         throw new TeamRepositoryException(message);
      }

      storeNewReplacement(conn, dynamicItemHandle, itemHandle);
   }

   /**
    * @param conn
    * @param dynamicItemHandle
    * @param itemHandle
    * @throws TeamRepositoryException
    */
   public void storeNewReplacement(Connection conn, DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException
   {
      IRowReceiver rowReceiver = getRowReciever(conn);
      // The replacement's item type is converted to its integer database id through
      // ItemTypesToDBIDs and passed to the inserter with both handles.
      int itemTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(itemHandle.getItemType());
      IRow row = new ReplacementItemInserter(dynamicItemHandle, itemHandle, itemTypeDBId);
      rowReceiver.receiveInsert(row);
   }

    /**
     * @param conn
     * @param dynamicItemHandle
     * @param itemHandle
     * @throws TeamRepositoryException
     */
    public boolean isReplacementItemPresent(Connection conn, DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException
    {
        // Besides item id, namespace URI and type name, this also requires the stored replacement
        // to be itemHandle's item. Example: with replacement X stored for dynamic item D, asking
        // (D, X) gives true, (D, Y) gives false, and a D handle with another type name finds no
        // row and gives false.
        String query = getQueryRewriter().rewriteQuery(IS_REPLACEMENT_ITEM_PRESENT2);
        // The array is really a String[] seen as Object[], so every value put into it must be a
        // String.
        Object[] parameters = new String[3];
        parameters[0] = dynamicItemHandle.getItemId().getUuidValue();
        parameters[1] = dynamicItemHandle.getNamespaceURI();
        parameters[2] = dynamicItemHandle.getTypeName();
      
        PreparedStatement ps = prepareQuery(conn, query, parameters);
        ResultSet rs = null;
        
        try
        {
            rs = ps.executeQuery();
            // A null result set is treated as no match; beyond that only the first row is
            // examined.
            if(rs == null)
                return false;
            
            if(rs.next())
            {
               // Column 1 is REPLACEMENT_ITEM_UUID; a null stored value counts as no match rather
               // than raising an error.
               String replacementItemId = rs.getString(1);
               return (replacementItemId != null && replacementItemId.equals(itemHandle.getItemId().getUuidValue() ));
            }

            return false;
        }
        catch (Exception e)
        {
            // handleException only formats the statement and parameters; the original exception
            // stays attached as the cause.
            String exceptionMessage = handleException(query, parameters);
            throw new InternalRepositoryException(exceptionMessage, e);
        }
        finally
        {
            // Both closes run on success, on an early return and on failure; rs is still null when
            // executeQuery itself throws.
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }

   /**
    * @param conn
    * @param itemHandle
    * @param unknownProperties
    * @throws TeamRepositoryException
    */
   public void storeUnknownProperties(Connection conn, ItemHandle itemHandle, UnknownProperties unknownProperties) throws TeamRepositoryException
   {
      // Presence is checked by the handle's state id; a match throws before the insert is queued.
      if(isUnknownPropertiesPresent(conn, itemHandle.getStateId().getUuidValue()))
      {
         String message = NLS.bind(Messages.getServerString(NLS_UNKNOWN_PROPERTIES_PRESENT), itemHandle, new Object[0]);
         throw new TeamRepositoryException(message);
      }
      
      IRowReceiver rowReceiver = getRowReciever(conn);
      IRow row = new UnknownPropertiesInserter(itemHandle, unknownProperties);
      rowReceiver.receiveInsert(row);
   }

   /**
    * @param conn
    * @param key
    * @param arbitraryProperties
    * @throws TeamRepositoryException
    */
   public void storeArbitraryProperties(Connection conn, String key, ArbitraryProperties arbitraryProperties) throws TeamRepositoryException
   {
      // Acts as an upsert by key: an existing key gets an ArbitraryPropertiesUpdater through
      // receiveUpdate, and a new key gets an insert. isPresent counts the key as existing only
      // when exactly one row matches it.
      IRowReceiver rowReceiver = getRowReciever(conn);
      if(isArbitraryPropertiesPresent(conn, key))
      {
         IRow row = new ArbitraryPropertiesUpdater(key, arbitraryProperties);
         rowReceiver.receiveUpdate(row);
      }
      else
      {
         IRow row = new ArbitraryPropertiesInserter(key, arbitraryProperties);
         rowReceiver.receiveInsert(row);
      }
   }

   /**
    * @param conn
    * @param key
    * @param arbitraryProperties
    * @throws TeamRepositoryException
    */
   public void storeNewArbitraryProperties(Connection conn, String key, ArbitraryProperties arbitraryProperties) throws TeamRepositoryException
   {
      // Skips the presence check that storeArbitraryProperties does, so it is for keys the caller
      // knows are new.
      IRowReceiver rowReceiver = getRowReciever(conn);
      IRow row = new ArbitraryPropertiesInserter(key, arbitraryProperties);
      rowReceiver.receiveInsert(row);
   }

   /**
    * @param conn
    * @throws TeamRepositoryException
    * @see com.ibm.team.repository.service.internal.dataaccess.IBlackboardMigrationMediatorService#removeAllReplacementItems(java.sql.Connection)
    */
   public void removeAllReplacementItems(Connection conn) throws TeamRepositoryException
   {
      // The remover is built with no key, unlike the keyed inserters, and is passed to
      // receiveDelete with 0 and false.
      IRowReceiver rowReceiver = getRowReciever(conn);
      IRow row = new ReplacementItemRemover();
      rowReceiver.receiveDelete(row, 0, false);
   }

   /**
    * @param conn
    * @param key
    * @throws TeamRepositoryException
    */
   public DynamicItem fetchUnknownItem(Connection conn, UUID key) throws TeamRepositoryException
   {
      // Looks the row up by its item UUID column using the key's value. A null decode gives null;
      // anything else is cast to DynamicItem.
      String query = getQueryRewriter().rewriteQuery(SELECT_UNKNOWN_ITEM_BY_ITEM_UUID);
      Object[] parameters = new String[1];
      parameters[0] = key.getUuidValue();

      Object object = doReadObject(conn, query, parameters);
      if(object != null)
         return (DynamicItem) object;
      return null;
   }

   /**
    * @param conn
    * @param key
    * @throws TeamRepositoryException
    */
   public UnknownProperties fetchUnknownProperties(Connection conn, UUID key) throws TeamRepositoryException
   {
      // Same lookup pattern on the unknown-properties table by key UUID; when nothing is decoded
      // the result is null.
      String query = getQueryRewriter().rewriteQuery(SELECT_UNKNOWN_PROPERTIES_BY_KEY_UUID);
      Object[] parameters = new String[1];
      parameters[0] = key.getUuidValue();
      Object object = doReadObject(conn, query, parameters);
      if(object != null)
         return (UnknownProperties) object;
      return null;
   }

   /**
    * @param conn
    * @param key
    * @throws TeamRepositoryException
    * @see com.ibm.team.repository.service.internal.dataaccess.IBlackboardMigrationMediatorService#fetchArbitraryProperties(java.sql.Connection, java.lang.String)
    */
   public IArbitraryProperties fetchArbitraryProperties(Connection conn, String key) throws TeamRepositoryException
   {
      // The key is bound as the caller's String, with no UUID conversion.
      String query = getQueryRewriter().rewriteQuery(SELECT_ARBITRARY_PROPERTIES_BY_KEY);
      Object[] parameters = new String[1];
      parameters[0] = key;

      Object object = doReadObject(conn, query, parameters);
      if(object != null)
         return (ArbitraryProperties) object;
      return null;
   }

   /**
    * @param conn
    * @param itemType
    * @throws TeamRepositoryException
    */
   public List<IItemHandle> fetchDeferredItemsForType(Connection conn, ItemType itemType) throws TeamRepositoryException
   {
      // The ItemType is mapped to its integer database id, which is the only value the query
      // filters on.
      int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(itemType);
      return doFetchDeferredItemsForType(conn, dbid);
   }

   private List<IItemHandle> doFetchDeferredItemsForType(Connection conn, int dbid) throws TeamRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(SELECT_ALL_DEFERRED_ITEMS_FOR_TYPE);
      // An Integer[] here, so the boxed id fits; putting a String into this array would throw
      // ArrayStoreException.
      Object[] parameters = new Integer[1];
      parameters[0] = new Integer(dbid);
      return doReadItemHandles(conn, query, parameters, false);
   }

   /**
    * @param conn
    * @param itemHandle
    * @throws TeamRepositoryException
    */
   public List<IItemHandle> fetchDeferredItemStates(Connection conn, ItemHandle itemHandle) throws TeamRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(SELECT_DEFERRED_ITEM_STATES);
      Object[] parameters = new String[1];
      parameters[0] = itemHandle.getItemId().getUuidValue();
      // Both flags are true, so the rows go to BlackboardItemHandleWithCurrentFetcher with state
      // ids requested; the query selects KEY_UUID and IS_CURRENT for it.
      return doReadItemHandles(conn, query, parameters, true, true);
   }

   /**
    * @param conn
    * @param itemHandle
    * @throws TeamRepositoryException
    */
   public ExportedItem fetchDeferredItemState(Connection conn, ItemHandle itemHandle) throws TeamRepositoryException
   {
      // One state only, looked up by the handle's state id; returns null when no row decodes.
      UUID stateId = itemHandle.getStateId();
      return doFetchDeferredItemByKey(conn, stateId.getUuidValue());
   }

   private ExportedItem doFetchDeferredItemByKey(Connection conn, String rawKeyId) throws InternalRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(SELECT_DEFERRED_ITEM_BY_KEY_UUID);
      Object[] parameters = new String[1];
      parameters[0] = rawKeyId;
      // Goes through doReadExportedItem, which uses DeferredItemFetcher to match this query's
      // IS_CURRENT-first column layout.
      Object object = doReadExportedItem(conn, query, parameters);
      if(object != null)
         return (ExportedItem) object;
      return null;
   }

   /**
    * @param conn
    * @param itemHandle
    * @throws TeamRepositoryException
    */
   public UnknownProperties fetchDeferredUnknownProperties(Connection conn, IItemHandle itemHandle) throws TeamRepositoryException
   {
      // Reads the unknown-properties column of the deferred-items table by state id, not the
      // separate unknown-properties table that fetchUnknownProperties reads.
      UUID stateId = itemHandle.getStateId();
      return fetchDeferredUnknownPropertiesByKey(conn, stateId.getUuidValue());
   }

   private UnknownProperties fetchDeferredUnknownPropertiesByKey(Connection conn, String rawKeyId) throws InternalRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(SELECT_DEFERRED_UNKNOWN_PROPERTIES_BY_KEY_UUID);
      Object[] parameters = new String[1];
      parameters[0] = rawKeyId;
      Object object = doReadObject(conn, query, parameters);
      if(object != null)
         return (UnknownProperties) object;
      return null;
   }

   /**
    * @param conn
    * @param dynamicItemHandle
    * @throws TeamRepositoryException
    */
   public ItemHandle fetchReplacement(Connection conn, DynamicItemHandle dynamicItemHandle) throws TeamRepositoryException
   {
      UUID dynamicItemId = dynamicItemHandle.getItemId();
      return doFetchReplacement(conn, dynamicItemId.getUuidValue());
   }

   private ItemHandle doFetchReplacement(Connection conn, String dynamicItemId) throws TeamRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(SELECT_REPLACEMENT_ITEM_BY_ITEM_ID);
      Object[] parameters = new String[1];
      parameters[0] = dynamicItemId;
      // State ids are not requested; each row gives the replacement's UUID and type DBID.
      List<IItemHandle> itemHandles = doReadItemHandles(conn, query, parameters, false);
      // No row, or a null list, means no replacement has been stored for this dynamic item.
      if(itemHandles == null || itemHandles.size() == 0)
         return null;

      // More than one match is an error naming the dynamic item id, so a caller never receives one
      // arbitrary pick.
      if(itemHandles.size() > 1)
      {
         String message = NLS.bind(Messages.getServerString(NLS_MORE_THAN_ONE_REPLACEMENT_FOUND), dynamicItemId, new Object[0]);
         throw new InternalRepositoryException(message);
      }

      return (ItemHandle)itemHandles.get(0);
   }

   private Object doReadObject(Connection conn, String query, Object[] parameters) throws InternalRepositoryException
   {
      // Shared read path for single encoded values: prepare, run, decode one object, and always
      // close the result set and statement.
      PreparedStatement ps = prepareQuery(conn, query, parameters);
      ResultSet rs = null;

      try
      {
         rs = ps.executeQuery();
         return doFetchObject(rs);
      }
      catch (Exception e)
      {
         String message = handleException(query, parameters);
         throw new InternalRepositoryException(message, e);
      }
      finally
      {
         closeResultSet(rs);
         closePreparedStatement(ps);
      }
   }

   private Object doFetchObject(ResultSet resultSet) throws InternalRepositoryException
   {
      // The fetcher is closed in finally even when execute throws; the null check covers a
      // constructor that failed before assignment.
      BlackboardItemFetcher itemFetcher = null;
      try
      {
         itemFetcher = new BlackboardItemFetcher(eObjectMarshaller, resultSet);
         itemFetcher.execute();
         return itemFetcher.getEncodedObject();
      }
      finally
      {
         if(itemFetcher != null)
            itemFetcher.close();
      }
   }

   private ExportedItem doReadExportedItem(Connection conn, String query, Object[] parameters) throws InternalRepositoryException
   {
      PreparedStatement ps = prepareQuery(conn, query, parameters);
      ResultSet rs = null;

      try
      {
         rs = ps.executeQuery();
         return doFetchExportedItem(rs);
      }
      catch (Exception e)
      {
         String message = handleException(query, parameters);
         throw new InternalRepositoryException(message, e);
      }
      finally
      {
         closeResultSet(rs);
         closePreparedStatement(ps);
      }
   }

   private ExportedItem doFetchExportedItem(ResultSet resultSet) throws InternalRepositoryException
   {
      BlackboardItemFetcher itemFetcher = null;
      try
      {
         // DeferredItemFetcher is assigned to a BlackboardItemFetcher variable, so it is a
         // subtype; its decoded object is cast to ExportedItem.
         itemFetcher = new DeferredItemFetcher(eObjectMarshaller, resultSet);
         itemFetcher.execute();
         return (ExportedItem) itemFetcher.getEncodedObject();
      }
      finally
      {
         if(itemFetcher != null)
            itemFetcher.close();
      }
   }

   /**
    * Example: query Q with parameters {"u1"} yields the localized text, a newline, "SQL Statement
    * = Q", then a line "  parameter[0] = u1". A null parameter is printed as "null" by
    * StringBuilder.append.
    */
   private String handleException(String query, Object[] parameters)
   {
      StringBuilder sb = new StringBuilder();
      sb.append(Messages.getServerString(NLS_ERROR_FETCHING_ITEM_VALUES));
      sb.append("\n");
      sb.append("SQL Statement = ");
      sb.append(query);
      for(int i = 0; i < parameters.length; i++)
      {
         Object object = parameters[i];
         sb.append("\n  parameter["); //$NON-NLS-1$
         sb.append(i);
         sb.append("] = "); //$NON-NLS-1$
         sb.append(object);
      }
      return sb.toString();
   }

   /**
    * Overload for callers that never need the current flag; it passes includeCurrent as false.
    */
   private List<IItemHandle> doReadItemHandles(Connection conn, String query, Object[] parameters, boolean includeStateId) throws InternalRepositoryException
   {
      return doReadItemHandles(conn, query, parameters, includeStateId, false);
   }
   
   private List<IItemHandle> doReadItemHandles(Connection conn, String query, Object[] parameters, boolean includeStateId, boolean includeCurrent) throws InternalRepositoryException
   {
      PreparedStatement ps = prepareQuery(conn, query, parameters);
      ResultSet rs = null;

      try
      {
         rs = ps.executeQuery();
         // includeCurrent picks the fetcher subclass; in this class only fetchDeferredItemStates
         // sets it.
         if(includeCurrent)
         {
            return doFetchItemHandlesWithCurrent(rs, includeStateId);
         }
         else
         {            
            return doFetchItemHandles(rs, includeStateId);
         }
      }
      catch (Exception e)
      {
         String message = handleException(query, parameters);
         throw new InternalRepositoryException(message, e);
      }
      finally
      {
         closeResultSet(rs);
         closePreparedStatement(ps);
      }
   }

   private List<IItemHandle> doFetchItemHandles(ResultSet resultSet, boolean includeStateId) throws InternalRepositoryException
   {
      BlackboardItemHandleFetcher itemFetcher = null;
      try
      {
         itemFetcher = new BlackboardItemHandleFetcher(resultSet, includeStateId);
         itemFetcher.execute();
         return itemFetcher.getItemHandles();
      }
      finally
      {
         if(itemFetcher != null)
            itemFetcher.close();
      }
   }
   
   private List<IItemHandle> doFetchItemHandlesWithCurrent(ResultSet resultSet, boolean includeStateId) throws InternalRepositoryException
   {
      BlackboardItemHandleFetcher itemFetcher = null;
      try
      {
         itemFetcher = new BlackboardItemHandleWithCurrentFetcher(resultSet, includeStateId);
         itemFetcher.execute();
         return itemFetcher.getItemHandles();
      }
      finally
      {
         if(itemFetcher != null)
            itemFetcher.close();
      }
   }

   
   /**
    * The state id is matched against the unknown-items table's KEY_UUID column.
    */
   private boolean isUnknownItemStatePresent(Connection conn, String stateId) throws InternalRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(IS_UNKNOWN_ITEM_PRESENT);
      Object[] parameters = new String[1];
      parameters[0] = stateId;
      return isPresent(conn, query, parameters);
   }

   /**
    * @param conn
    * @param itemHandle
    * @throws InternalRepositoryException
    */
   public boolean deferredItemExists(Connection conn, ItemHandle itemHandle) throws InternalRepositoryException
   {
      // Item-level test: thanks to DISTINCT, true when the item has any stored deferred state.
      String query = getQueryRewriter().rewriteQuery(IS_DEFERRED_ITEM_PRESENT);
      Object[] parameters = new String[1];
      parameters[0] = itemHandle.getItemId().getUuidValue();
      
      return isPresent(conn, query, parameters);
   }

   /**
    * @param conn
    * @param itemHandle
    * @throws InternalRepositoryException
    */
   public boolean deferredItemStateExists(Connection conn, ItemHandle itemHandle) throws InternalRepositoryException
   {
      // State-level test; the two values are bound in query order, item id then state id.
      String query = getQueryRewriter().rewriteQuery(IS_DEFERRED_ITEM_STATE_PRESENT);
      Object[] parameters = new String[2];
      parameters[0] = itemHandle.getItemId().getUuidValue();
      parameters[1] = itemHandle.getStateId().getUuidValue();
      
      return isPresent(conn, query, parameters);
   }
   
   /**
    * True only when exactly one row for the item carries IS_CURRENT = 1, per isPresent's count.
    */
   private boolean isDeferredCurrentItemStatePresent(Connection conn, String itemId) throws InternalRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(IS_DEFERRED_ITEM_CURRENT_PRESENT);
      Object[] parameters = new String[1];
      parameters[0] = itemId;
      return isPresent(conn, query, parameters);
   }
   
   /**
    * Takes the raw item id string, unlike the other checks, which take handles or UUIDs.
    */
   public boolean isItemDeleted(Connection connection, String itemId) throws TeamRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(IS_DELETED_ITEM_PRESENT);
      Object[] parameters = new String[1];
      parameters[0] = itemId;
      return isPresent(connection, query, parameters);
   }
   
   private boolean isReplacementPresent(Connection conn, String itemId) throws InternalRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(IS_REPLACEMENT_ITEM_PRESENT);
      Object[] parameters = new String[1];
      parameters[0] = itemId;
      return isPresent(conn, query, parameters);
   }

   /**
    * Keyed by the handle's state id, which is bound to the KEY_UUID column.
    */
   private boolean isUnknownPropertiesPresent(Connection conn, String stateId) throws InternalRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(IS_UNKNOWN_PROPERTIES_PRESENT);
      Object[] parameters = new String[1];
      parameters[0] = stateId;
      return isPresent(conn, query, parameters);
   }

   private boolean isArbitraryPropertiesPresent(Connection conn, String key) throws InternalRepositoryException
   {
      String query = getQueryRewriter().rewriteQuery(IS_ARBITRARY_KEY_PRESENT);
      Object[] parameters = new String[1];
      parameters[0] = key;
      return isPresent(conn, query, parameters);
   }

   // Counts as present only when exactly one row matches
   private boolean isPresent(Connection conn, String query, Object[] parameters) throws InternalRepositoryException
   {
      // Every row is counted rather than stopping at the first, and both resources are closed
      // before the count is judged.
      PreparedStatement ps = prepareQuery(conn, query, parameters);
      ResultSet rs = null;

      int numberOfRows = 0;
      try
      {
         rs = ps.executeQuery();
         if(rs != null)
         {
            while(rs.next())
            {
               numberOfRows++;
            }
         }
      }
      catch (Exception e)
      {
         String exceptionMessage = handleException(query, parameters);
         throw new InternalRepositoryException(exceptionMessage, e);
      }
      finally
      {
         closeResultSet(rs);
         closePreparedStatement(ps);
      }

      // Example: zero rows gives false, one row gives true, and two rows also gives false.
      if(numberOfRows == 1)
         return true;
      return false;
   }
}
