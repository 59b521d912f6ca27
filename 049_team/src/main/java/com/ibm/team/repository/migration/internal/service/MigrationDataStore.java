/*
 * Stores and reads migration blackboard data: unknown dynamic items, their replacement handles,
 * deferred items and their states, unknown and arbitrary properties, and deleted-item markers.
 * Each public method checks its arguments, then passes an anonymous IRepositoryRunnable to the
 * internal transaction service. The runnable casts the transaction mediator to IMigrationMediator
 * and hands the call to a private helper. Every write path passes false as the first argument to
 * runInTransaction and checks the "JazzUsers" role inside the transaction; every read path passes
 * true and does no role check. Deferred-item stores save the item's contents through
 * BlackboardContentManager before the mediator stores the item itself.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.dataaccess.BlackboardContentManager;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;

import java.sql.Connection;

/**
 * The runnables cast interface arguments to concrete model classes such as DynamicItem,
 * ItemHandle, Item and UnknownProperties, so callers must pass those implementations or a
 * ClassCastException is thrown inside the transaction. The transaction mediator must likewise
 * implement IMigrationMediator, and for content paths IRdbRepositoryDataMediator as well.
 */
public class MigrationDataStore extends AbstractService implements IMigrationDataStore, IInternalMigrationDataStore {


  /**
   * These are message keys, not texts: Messages.getServerString resolves each one when an
   * exception is built. The three "not present" keys resolve to patterns that NLS.bind fills with
   * one argument, either an item id or a property key.
   */
  private static final String NLS_ARBITRARY_PROPERTIES_MUST_NOT_BE_NULL = "MigrationDataStore.ArbitraryPropertiesMustNotBeNull";//$NON-NLS-1$
  private static final String NLS_ITEM_TYPE_MUST_NOT_BE_NULL = "MigrationDataStore.ItemTypeMustNotBeNull";//$NON-NLS-1$
  private static final String NLS_ITEM_MUST_NOT_BE_NULL = "MigrationDataStore.ItemMustNotBeNull";//$NON-NLS-1$
  private static final String NLS_REPLACEMENT_NOT_PRESENT_IN_BLACKBOARD = "MigrationDataStore.ReplacementNotPresentInBlackboard";//$NON-NLS-1$
  private static final String NLS_UNKNOWN_ITEM_NOT_PRESENT_IN_BLACKBOARD = "MigrationDataStore.UnknownItemNotPresentInBlackboard";//$NON-NLS-1$
  private static final String NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL = "MigrationDataStore.DynamicItemHandleMustNotBeNull";//$NON-NLS-1$
  private static final String NLS_DYNAMIC_ITEM_MUST_NOT_BE_NULL = "MigrationDataStore.DynamicItemMustNotBeNull";//$NON-NLS-1$
  private static final String NLS_ITEM_ID_MUST_NOT_BE_NULL = "MigrationDataStore.ItemIdMustNotBeNull";//$NON-NLS-1$
  private static final String NLS_ARBITRARY_PROPERTIES_NOT_PRESENT_FOR_GIVEN_KEY = "MigrationDataStore.ArbitraryPropertiesNotPresentForGivenKey";//$NON-NLS-1$
  private static final String NLS_KEY_MUST_NOT_BE_NULL = "MigrationDataStore.KeyMustNotBeNull";//$NON-NLS-1$
  private static final String NLS_UNKNOWN_PROPERTIES_MUST_NOT_BE_NULL = "MigrationDataStore.UnknownPropertiesMustNotBeNull";//$NON-NLS-1$
  private static final String NLS_ITEM_HANDLE_MUST_NOT_BE_NULL = "MigrationDataStore.ItemHandleMustNotBeNull";//$NON-NLS-1$
  private static final String NLS_DEFERRED_ITEM_NOT_PRESENT_IN_BLACKBOARD = "MigrationDataStore.DeferredItemNotPresentInBlackboard";//$NON-NLS-1$

   @Override
	public void storeUnknownItem(final IDynamicItem dynamicItem) throws TeamRepositoryException {
        // Null is rejected before any transaction starts, so bad input costs no transaction and
        // surfaces as IllegalArgumentException with the localized text.
        if (dynamicItem == null) throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_MUST_NOT_BE_NULL));
        // The result is ignored; the runnable returns null because the store has nothing to
        // report.
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                MigrationDataStore.this.doStoreUnknownItem((DynamicItem)dynamicItem, txMediator);
                return null;
            }
        });
    }

    /**
     * The service is looked up through AbstractService.getService on every call rather than cached
     * in a field, so the class holds no state of its own.
     */
    private IInternalTransactionService getInternalTransactionService() {
        return getService(IInternalTransactionService.class);
    }

    private IInternalContentService getInternalContentService(){
        return getService(IInternalContentService.class);
    }
    /**
     * The role check runs inside the transaction, before the mediator call. A user without the
     * role therefore gets a PermissionDeniedException out of runInTransaction, and the store call
     * is never reached.
     */
    private void doStoreUnknownItem(DynamicItem dynamicItem, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        migrationMediator.storeUnknownItem(dynamicItem);
    }

   @Override
	public IDynamicItem fetchUnknownItem(final IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
        if (dynamicItemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL));
        // The read passes true and does no role check, unlike the store paths.
        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = MigrationDataStore.this.doFetchUnknownItem((DynamicItemHandle)dynamicItemHandle, txMediator);
                return result;
            }
        });
        // A null from the mediator means no record exists for the handle. It becomes an
        // ItemNotFoundException whose message carries the handle's item id, so this method never
        // returns null.
        if (finalResult == null) {
            String pattern = Messages.getServerString(NLS_UNKNOWN_ITEM_NOT_PRESENT_IN_BLACKBOARD);
            String message = NLS.bind(pattern, new Object[]{dynamicItemHandle.getItemId()});
            throw new ItemNotFoundException(message);
        }
        // The cast is to the concrete DynamicItem, so a mediator result of another IDynamicItem
        // type would fail here, outside the transaction.
        return (DynamicItem)finalResult;
    }

    private Object doFetchUnknownItem(DynamicItemHandle dynamicItemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        return migrationMediator.fetchUnknownItem(dynamicItemHandle);
    }

   @Override
	public void storeReplacement(final IDynamicItemHandle dynamicItemHandle, final IItemHandle itemHandle) throws TeamRepositoryException {
        // Both handles are required. The dynamic handle is checked first, so when both are null
        // the message names the dynamic item handle.
        if (dynamicItemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL));
        if (itemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                MigrationDataStore.this.doStoreReplacement((DynamicItemHandle)dynamicItemHandle, (ItemHandle)itemHandle, txMediator);
                return null;
            }
        });
    }

    private void doStoreReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        migrationMediator.storeReplacement(dynamicItemHandle, itemHandle);
    }

   @Override
	public IItemHandle fetchReplacement(final IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
        if (dynamicItemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL));
        // The value comes back as Object because the raw IRepositoryRunnable is used; the cast at
        // the end restores the type.
        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = MigrationDataStore.this.doFetchReplacement((DynamicItemHandle)dynamicItemHandle, txMediator);
                return result;
            }
        });
        // As with unknown items, a missing replacement becomes an ItemNotFoundException that names
        // the dynamic handle's item id, never a null return.
        if (finalResult == null) {
            String pattern = Messages.getServerString(NLS_REPLACEMENT_NOT_PRESENT_IN_BLACKBOARD);
            String message = NLS.bind(pattern, new Object[]{dynamicItemHandle.getItemId()});
            throw new ItemNotFoundException(message);
        }
        return (IItemHandle)finalResult;
    }

    private Object doFetchReplacement(DynamicItemHandle dynamicItemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        return migrationMediator.fetchReplacement(dynamicItemHandle);
    }

   @Override
	public void storeDeferredItem(final IItem item, final boolean isCurrent, final IUnknownProperties unknownProperties) throws TeamRepositoryException {
        // Only the item is required. unknownProperties is not checked, and a null passes through
        // the cast unchanged to the mediator.
        if (item == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_MUST_NOT_BE_NULL));
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                MigrationDataStore.this.doStoreDeferredItem((Item)item, isCurrent, (UnknownProperties)unknownProperties, txMediator);
                return null;
            }
        });
    }

    /**
     * Two steps share one transaction mediator: first every content blob of the item is saved
     * through BlackboardContentManager, using the mediator in its RDB form and the internal
     * content service; then the mediator stores the item record. The role check comes before both.
     */
    @SuppressWarnings("null")
    private void doStoreDeferredItem(Item item, boolean isCurrent, UnknownProperties unknownProperties, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");
        IInternalContentService intContentSvc = getInternalContentService();
        IRdbRepositoryDataMediator rdbTxMediator = (IRdbRepositoryDataMediator)txMediator;
        // Contents are saved before the item record, and the role check has already passed, so no
        // content is written for a user without the role.
        BlackboardContentManager.INSTANCE.saveAllContents(item, rdbTxMediator, intContentSvc);

        // this stores the item proper, not only the contents
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        migrationMediator.storeDeferredItem(item, isCurrent, unknownProperties);
    }

   @Override
	public IItemHandle[] fetchDeferredItemsForType(final IItemType itemType) throws TeamRepositoryException {
        // Unlike most fetches here, a null result is not turned into an exception: whatever array
        // the mediator returns, null included, is cast and returned.
        if (itemType == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_TYPE_MUST_NOT_BE_NULL));
        Object finalResult = getInternalTransactionService().runInTransaction(true, 
														        new IRepositoryRunnable() {
														            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
														                Object result = MigrationDataStore.this.doFetchDeferredItemsForType((ItemType)itemType, txMediator);
														                return result;
														            }
														        });
        return (IItemHandle[])finalResult;
    }

    private IItemHandle[] doFetchDeferredItemsForType(ItemType itemType, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        return migrationMediator.fetchDeferredItemsForType(itemType);
    }

   @Override
	public IItemHandle[] fetchDeferredItemStates(final IItemHandle itemHandle) throws TeamRepositoryException {
        // Returns the handles of the stored states for one item, as the mediator supplies them; a
        // null from the mediator reaches the caller as null.
        if (itemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = MigrationDataStore.this.doFetchDeferredItemStates((ItemHandle)itemHandle, txMediator);
                return result;
            }
        });
        return (IItemHandle[])finalResult;
    }

    private IItemHandle[] doFetchDeferredItemStates(ItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        return migrationMediator.fetchDeferredItemStates(itemHandle);
    }

   @Override
	public ExportedItem fetchDeferredItemState(final IItemHandle itemHandle) throws TeamRepositoryException {
	    // Unlike fetchDeferredItemStates, a missing state is an error here. A null result becomes
	    // an ItemNotFoundException built from the deferred-item message and the handle's item id.
	    if (itemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
	    Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
	        public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
	            Object result = MigrationDataStore.this.doFetchDeferredItemState((ItemHandle)itemHandle, txMediator);
	            return result;
	        }
	    });
	    if (finalResult == null) {
	        String pattern = Messages.getServerString(NLS_DEFERRED_ITEM_NOT_PRESENT_IN_BLACKBOARD);
	        String message = NLS.bind(pattern, new Object[]{itemHandle.getItemId()});
	        throw new ItemNotFoundException(message);
	    }
	    return (ExportedItem)finalResult;
	}
	
	   private ExportedItem doFetchDeferredItemState(ItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
	       IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
	       return migrationMediator.fetchDeferredItemState(itemHandle);
	   }

   @Override
	public IUnknownProperties fetchDeferredUnknownProperties(final IItemHandle itemHandle) throws TeamRepositoryException {
	    if (itemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
	    // This is the only runnable that uses the generic IRepositoryRunnable, so its result needs
	    // no cast. A null from the mediator is returned to the caller unchanged.
	    IUnknownProperties finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<IUnknownProperties>() {
	        public IUnknownProperties run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
	            return MigrationDataStore.this.doFetchDeferredUnknownProperties((ItemHandle)itemHandle, txMediator);
	        }
	    });
	    return finalResult;
	}

	private UnknownProperties doFetchDeferredUnknownProperties(ItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		return migrationMediator.fetchDeferredUnknownProperties(itemHandle);
	}

   @Override
	public void storeUnknownProperties(final IItemHandle itemHandle, final IUnknownProperties unknownProperties) throws TeamRepositoryException {
        if (itemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
        if (unknownProperties == null) throw new IllegalArgumentException(Messages.getServerString(NLS_UNKNOWN_PROPERTIES_MUST_NOT_BE_NULL));
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                MigrationDataStore.this.doStoreUnknownProperties((ItemHandle)itemHandle, (UnknownProperties)unknownProperties, txMediator);
                return null;
            }
        });
    }

    private void doStoreUnknownProperties(ItemHandle itemHandle, UnknownProperties unknownProperties, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        migrationMediator.storeUnknownProperties(itemHandle, unknownProperties);
    }

   @Override
	public IUnknownProperties fetchUnknownProperties(final IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
        // No not-found handling: a null from the mediator reaches the caller as a null
        // IUnknownProperties.
        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = MigrationDataStore.this.doFetchUnknownProperties((ItemHandle)itemHandle, txMediator);
                return result;
            }
        });
        return (IUnknownProperties)finalResult;
    }

    private IUnknownProperties doFetchUnknownProperties(ItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        return migrationMediator.fetchUnknownProperties(itemHandle);
    }

   @Override
	public void storeArbitraryProperties(final String key, final IArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
        // Both the key and the properties must be non-null, and the key is checked first. The key
        // is passed on as given, so an empty string is accepted.
        if (key == null) throw new IllegalArgumentException(Messages.getServerString(NLS_KEY_MUST_NOT_BE_NULL));
        if (arbitraryProperties == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ARBITRARY_PROPERTIES_MUST_NOT_BE_NULL));
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                MigrationDataStore.this.doStoreArbitraryProperties(key, (ArbitraryProperties)arbitraryProperties, txMediator);
                return null;
            }
        });
    }

    /**
     * The parameter is named unknownProperties but holds the ArbitraryProperties that was cast in
     * the runnable.
     */
    private void doStoreArbitraryProperties(String key, ArbitraryProperties unknownProperties, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        migrationMediator.storeArbitraryProperties(key, unknownProperties);
    }

   @Override
	public IArbitraryProperties fetchArbitraryProperties(final String key) throws TeamRepositoryException {
        if (key == null) throw new IllegalArgumentException(Messages.getServerString(NLS_KEY_MUST_NOT_BE_NULL));
        Object finalObject = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
          public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
            return MigrationDataStore.this.doFetchArbitraryProperties(key, txMediator);
          }
        });
        // A missing entry becomes an ItemNotFoundException whose message is bound to the key
        // itself, since there is no item id to report.
        if (finalObject == null) {
            String message = NLS.bind(Messages.getServerString(NLS_ARBITRARY_PROPERTIES_NOT_PRESENT_FOR_GIVEN_KEY), new Object[]{key});
            throw new ItemNotFoundException(message);
        }
        return (IArbitraryProperties)finalObject;
    }

   /**
    * Fills the given item's contents from the blackboard using the transaction's JDBC connection.
    * The item is not null-checked and there is no role check; any failure surfaces as an exception
    * out of the transaction.
    */
   @Override
	public void readDeferredItemContents(final IItem item) throws TeamRepositoryException {
	    getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
	        public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
	            // The connection is taken inside run, so the content read uses the connection of
	            // this transaction rather than one opened separately.
	            final Connection conn = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
	            BlackboardContentManager.INSTANCE.readAllContents((Item)item, conn);
	            return null;
	        }
	    });
	}

	
    private IArbitraryProperties doFetchArbitraryProperties(String key, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        return migrationMediator.fetchArbitraryProperties(key);
    }

   @Override
	public void storeDeletedItem(final IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
        if (dynamicItemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // The handle is passed on as the IDynamicItemHandle interface, without the cast to
                // DynamicItemHandle that the other dynamic-handle paths use.
                MigrationDataStore.this.doStoreDeletedItem(dynamicItemHandle, txMediator);
                return null;
            }
        });
    }

    private void doStoreDeletedItem(IDynamicItemHandle dynamicItemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        migrationMediator.storeDeletedItem(dynamicItemHandle);
    }

   @Override
	public boolean deferredItemExists(final IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
        Object result = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return MigrationDataStore.this.doDeferredItemExists((ItemHandle)itemHandle, txMediator);
            }
        });
        return ((Boolean)result).booleanValue();
    }

    /**
     * Wraps the mediator's primitive answer with Boolean.valueOf, so the value can leave the
     * runnable as an Object.
     */
    private Object doDeferredItemExists(ItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        boolean isDeferredItemStatePresent = migrationMediator.deferredItemExists(itemHandle);
        return Boolean.valueOf(isDeferredItemStatePresent);
    }

   @Override
	public boolean deferredItemStateExists(final IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
        Object result = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return MigrationDataStore.this.doDeferredItemStateExists((ItemHandle)itemHandle, txMediator);
            }
        });
        return ((Boolean)result).booleanValue();
    }

    private Object doDeferredItemStateExists(ItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        boolean isDeferredItemStatePresent = migrationMediator.deferredItemStateExists(itemHandle);
        return Boolean.valueOf(isDeferredItemStatePresent);
    }

   @Override
	public boolean isItemDeleted(final UUID itemId) throws TeamRepositoryException {
        // The id is checked up front because the helper calls getUuidValue on it with no null
        // check of its own.
        if (itemId == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_ID_MUST_NOT_BE_NULL));
        Object result = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return MigrationDataStore.this.isDeleted(itemId, txMediator);
            }
        });
        return ((Boolean)result).booleanValue();
    }

    private Object isDeleted(UUID itemId, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        // The mediator is given the UUID's getUuidValue() value rather than the UUID object.
        boolean isItemDeleted = migrationMediator.isItemDeleted(itemId.getUuidValue());
        return Boolean.valueOf(isItemDeleted);
    }

   @Override
	public void storeNewDeferredItem(final IItem item, final boolean isCurrent, final IUnknownProperties unknownProperties) throws TeamRepositoryException {
        if (item == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_MUST_NOT_BE_NULL));
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                MigrationDataStore.this.doStoreNewDeferredItem((Item)item, isCurrent, (UnknownProperties)unknownProperties, txMediator);
                return null;
            }
        });
    }

    /**
     * Same order as doStoreDeferredItem: role check, then all contents saved through
     * BlackboardContentManager, then the mediator's storeNewDeferredItem stores the item record in
     * the same transaction.
     */
    @SuppressWarnings("null")
    private void doStoreNewDeferredItem(Item item, boolean isCurrent, UnknownProperties unknownProperties, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");
        IInternalContentService intContentSvc = getInternalContentService();
        IRdbRepositoryDataMediator rdbTxMediator = (IRdbRepositoryDataMediator)txMediator;
        BlackboardContentManager.INSTANCE.saveAllContents(item, rdbTxMediator, intContentSvc);

        // this stores the item proper, not only the contents
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        migrationMediator.storeNewDeferredItem(item, isCurrent, unknownProperties);
    }

   @Override
	public void storeNewArbitraryProperties(final String key, final IArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
        if (key == null) throw new IllegalArgumentException(Messages.getServerString(NLS_KEY_MUST_NOT_BE_NULL));
        if (arbitraryProperties == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ARBITRARY_PROPERTIES_MUST_NOT_BE_NULL));
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                MigrationDataStore.this.doStoreNewArbitraryProperties(key, (ArbitraryProperties)arbitraryProperties, txMediator);
                return null;
            }
        });
    }

    private void doStoreNewArbitraryProperties(String key, ArbitraryProperties unknownProperties, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        migrationMediator.storeNewArbitraryProperties(key, unknownProperties);
    }

   @Override
	public void storeNewReplacement(final IDynamicItemHandle dynamicItemHandle, final IItemHandle itemHandle) throws TeamRepositoryException {
        if (dynamicItemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL));
        if (itemHandle == null) throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                MigrationDataStore.this.doStoreNewReplacement((DynamicItemHandle)dynamicItemHandle, (ItemHandle)itemHandle, txMediator);
                return null;
            }
        });
    }

    private void doStoreNewReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");
        IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
        migrationMediator.storeNewReplacement(dynamicItemHandle, itemHandle);
    }


	/** check for a permission */
    protected void assertPermission(String roleName) throws PermissionDeniedException {
        IPermissionService permissionService = getService(IPermissionService.class);
        permissionService.assertPermission(roleName);
    }
    
}
