package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.validation.GenericItemValidator;
import com.ibm.team.repository.common.internal.validation.IInternalItemValidator;
import com.ibm.team.repository.common.internal.validation.StringSizeConstraintErrorStatus;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRootHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.query.BaseRepositoryRootQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.migration.internal.blackboard.dataaccess.BlackboardMigrationMediatorService;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.IBlackboardMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.AbstractTransactionalCurrentStateCache;
import com.ibm.team.repository.service.internal.rdb.ConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IConnectionProvider;
import com.ibm.team.repository.service.internal.rdb.TransactionalStateCache;
import com.ibm.team.repository.service.internal.util.PreSaveCopier;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ConfigurationQueryType;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.dataaccess.QueryFetchRows;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelFactory;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.MediatorUtils;
import com.ibm.team.repository.service.internal.dataaccess.delete.UnclaimedContentCleanup;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.permission.read.content.IContentReadPermissionChecker;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.IdentityHashMap;
import java.util.ListIterator;
import com.ibm.team.repository.common.DatabaseResourceExhaustedException;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorRecordHandle;
import com.ibm.team.repository.service.internal.dataaccess.FlushingMediatorService;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.repository.service.internal.util.ItemURLRewriter;
import com.ibm.team.repository.service.internal.vvc.UnpersistedConfiguration;
import java.util.LinkedHashMap;
import com.ibm.team.repository.common.model.ItemType;
import java.util.HashSet;
import java.util.LinkedList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.rdb.PluggableJdbcDbBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.mapping.internal.util.AbstractQueryableJPIMappingHelper;
import com.ibm.team.repository.service.mapping.internal.util.QueryableItemURLUpdateHelper;
import com.ibm.team.repository.service.mapping.internal.util.QueryableJPIMappingInsertHelper;
import com.ibm.team.repository.service.mapping.internal.util.QueryableJPIMappingRemover;
import com.ibm.team.repository.service.mapping.internal.util.QueryableJPIMappingUpdateHelper;
import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.repository.service.mapping.internal.util.PotentialMappingURLCollector;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.internal.dataaccess.VersionTable;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import org.eclipse.emf.ecore.EPackage;

/**
 * Data mediator for one transaction: it keeps the transaction's connection, pending saves and
 * deletes, optimistic locks and a per-type service cache, so an instance should not be shared
 * across transactions.
 * <p>
 * Mediator for repository data over the relational store, migration blackboard data, item
 * contexts and URL mappings. Each public method picks the service for an EClass or area, takes
 * the transaction connection and delegates. Every operation runs on the connection from
 * getTxConnection, inside the caller's transaction; nothing here commits or closes it, and cache
 * invalidation is tied to the current transaction status. Import methods first check for pending
 * changes and usually validate.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RdbRepositoryDataMediator implements IRdbRepositoryDataMediator, IMigrationMediator,
        IItemContextMediator, IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator {

    private static final String DEFERRED_OPERATION_FAILED = "Deferred operation failed"; //$NON-NLS-1$

    /**
     * The kind of change the mediator has pending for an item.
     */
    private static enum ChangeType {
        /**
         * SAVE is recorded by queuePendingState and DELETE by queuePendingDelete. INCOMPLETE_SAVE
         * is recorded by invalidateCachedItemAfterTxn, and preCommitNotify invalidates the cache
         * entries of items marked with it. A DELETE entry is what makes
         * hasBeenDeletedFromRepoInTxn answer true.
         */
        SAVE, INCOMPLETE_SAVE, DELETE
    }
    
    protected final static Log logger = LogFactory.getLog(RdbRepositoryDataMediator.class);

    // Passed as the unclaimed-content flag to PreSaveCopier.copy when saveItemInTxn prepares an
    // item for a deferred save.
    private static final boolean UNCLAIMED_CONTENT = false;
    // removeHistoricalContent compares the facade target class of each containment reference with
    // this EClass to tell which values are Content objects.
    private static final EClass CONTENT = RepositoryPackage.eINSTANCE.getContent();

    // Shared zero-length result for history fetches when the item is queued for deletion or when
    // no handle of the wanted type comes back; a zero-length array cannot be altered, so sharing
    // it is harmless.
    private static final Item[] EMPTY_HISTORIED_ITEMS = new Item[0];

    // Source of the per-EClass mediator services, the database provider, the schema maps per
    // package and the mediator dependencies (query rewriter, time service, JPI mapping service).
    private final IComponentMetadataProviderManagerService cmpms;
    // Cache of current item states for managed items. Every call passes the active transaction
    // status, so entries written here are scoped to that transaction.
    private final AbstractTransactionalCurrentStateCache currentCache2;
    // Cache of individual item states, looked up by state handle; it receives every state this
    // mediator writes or queues.
    private final TransactionalStateCache stateCache2;

    // Filled lazily from connProvider by getTxConnection. This class hands the connection to
    // services but never commits or closes it.
    private Connection txConnection;
    // If this is unset but txConnection is set, getConnectionProvider wraps txConnection. Setting
    // either the connection or the provider is therefore enough for both getters to work.
    private IConnectionProvider connProvider;
    // Deferred saves and deletes queued by saveItemInTxn and deleteItemInTxn. They are written and
    // cleared by executePendingChanges, or dropped by rolledBack.
    private PendingRepositoryChanges pendingRepositoryChanges = new PendingRepositoryChanges();
    // Keyed by item id, so a second abortTxnIfModified on the same item replaces the first lock.
    // Any write through this mediator to that item removes its lock. preCommitNotify re-checks the
    // remaining locks after the pending writes and then clears the map.
    private Map<UUID, OptimisticItemLock> optimisticLocks = new HashMap<UUID, OptimisticItemLock>();
    // Last kind of change seen for each handle in this transaction. The map is built by
    // ItemUtil.createItemIdKeyMap, and preCommitNotify, postCommitNotify and rolledBack clear it.
    private Map<IItemHandle, ChangeType> pendingChangeTypes = ItemUtil.createItemIdKeyMap();
    // Memo of serviceFor lookups. Only non-null services are stored, so a type with no service is
    // looked up again on each call.
    private Map<EClass, IMediatorService> services = new HashMap<EClass, IMediatorService>();
    private final PreSaveCopier preSaveCopier = new PreSaveCopier();
    private BlackboardMigrationMediatorService blackboardMediator;

    // Defaults to true: cache reads ask for copies instead of the cached instances. When false, a
    // complete fetch may return the cached object itself, after it has been made immutable.
    private final boolean makeCopiesOfCachedItems = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.performance.copyItemOnCacheFetch", true); //$NON-NLS-1$
    // Defaults to true: for a partial fetch, the cache builds a copy holding only the requested
    // properties instead of copying everything and pruning afterwards.
    private final boolean prunePropertiesDuringCacheCopy = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.performance.unsetUnusedPropertiesDuringCacheCopy", true); //$NON-NLS-1$
    // Defaults to false. When true, a requested property list is treated as a minimum, so a
    // partial fetch may return the full cached item without copying it.
    private final boolean propertiesOnFetchAreMinimums = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.performance.completeFetchedItems", false); //$NON-NLS-1$

    // Decides, for queries whose caller passes no explicit read-access flag, whether read access
    // control applies.
    private ReadAccessHelper readAccessHelper = new ReadAccessHelper();
    // Listeners are notified before commit, after pending writes, after commit and after rollback.
    // The list is emptied after commit or rollback, so each registration lasts one transaction.
    private ArrayList<IRepositoryDataMediatorListener> listeners = new ArrayList<IRepositoryDataMediatorListener>();

    // Read with Boolean.getBoolean when the instance is built, so both flags default to false.
    // This one only matters for saveItemInTxn when no URL mappings exist; with mappings, the copy
    // for save is always validated.
    private final boolean skipValidationOnSaveItemInTxn = Boolean.getBoolean("com.ibm.team.repository.service.internal.RdbRepositoryDataMediator.skipValidationOnSaveItemInTxn"); //$NON-NLS-1$
    // Checked by importAuditableCurrent, importNewAuditableCurrent, importItem and
    // importSimpleItemUpdate. importPreviousCurrent validates regardless of this flag.
    private final boolean skipValidationOnImport = Boolean.getBoolean("com.ibm.team.repository.service.internal.RdbRepositoryDataMediator.skipValidationOnImport"); //$NON-NLS-1$

    // The blackboard migration service is built once here from the same metadata manager and
    // serves every blackboard method of this instance.
    public RdbRepositoryDataMediator(IComponentMetadataProviderManagerService cmpms, AbstractTransactionalCurrentStateCache currentCache2, TransactionalStateCache stateCache2) throws InternalRepositoryException {
        this.cmpms = cmpms;
        this.currentCache2 = currentCache2;
        this.stateCache2 = stateCache2;
        this.blackboardMediator = new BlackboardMigrationMediatorService(cmpms);
    }

    // Returns the set connection, or obtains one from the provider on first use and keeps it.
    // Returns null when neither a connection nor a provider has been set.
    @Override
    public Connection getTxConnection() throws InternalRepositoryException {
        if (this.txConnection == null && this.connProvider != null) {
            this.txConnection = this.connProvider.getConnection();
        }
        return this.txConnection;
    }

    @Override
    public void setTxConnection(Connection txConnection) {
        this.txConnection = txConnection;
    }

    // Wraps an already-set connection in a StandardConnectionProvider so the caches can load data
    // on the same connection. Returns null when neither value is set.
    @Override
    public IConnectionProvider getConnectionProvider() {
        if (connProvider == null && txConnection != null) {
            connProvider = new ConnectionPoolService.StandardConnectionProvider(txConnection);
        }
        return connProvider;
    }

    @Override
    public void setConnectionProvider(IConnectionProvider connProvider) {
        this.connProvider = connProvider;
    }

    @Override
    public RepositoryQueryRewriter getQueryRewriter() throws InternalRepositoryException {
        return this.cmpms.getMediatorDependencies().getQueryRewriter();
    }

    @Override
    public IDbProvider getProvider() {
        return this.cmpms.getDbProvider();
    }

    @Override
    public MediatorDependencies getDependencies() throws InternalRepositoryException {
        return this.cmpms.getMediatorDependencies();
    }

    // Resolves the mediator service for an EClass once per instance. A missing service is logged
    // and raised as InternalRepositoryException, and nothing is cached for that type.
    @Override
    public IMediatorService serviceFor(EClass aType) throws InternalRepositoryException {
        if (services.containsKey(aType)) {
            return services.get(aType);
        }
        IMediatorService service = cmpms.getMediatorService(aType);
        if (service == null) {
            String aMsg = Msg.create("no service found for ", aType);//$NON-NLS-1$
            logger.error(aMsg);
            throw new InternalRepositoryException(aMsg);
        }
        services.put(aType, service);
        return service;
    }

    // Narrows the regular service by a cast, so a type whose service does not implement the
    // migration interface fails with ClassCastException.
    public IMigrationMediatorService migrationServiceFor(EClass aType) throws InternalRepositoryException {
        return (IMigrationMediatorService) serviceFor(aType);
    }

    // Returns the blackboard service built in the constructor; it is not looked up per type.
    public IBlackboardMigrationMediatorService blackboardMigrationService() {
        return blackboardMediator;
    }

    // All item-context operations go to the mediator service registered for the ContributorRecord
    // EClass.
    public IItemContextMediatorService itemContextService() throws InternalRepositoryException {
        return (IItemContextMediatorService)serviceFor(RepositoryPackage.eINSTANCE.getContributorRecord());
    }

    // =========================================================================
    // Functions that get something from the repository
    //

    @Override
    public com.ibm.team.repository.common.model.RepositoryRoot getRepositoryRoot(IComponentMetadataProviderManagerService cmpmService, IMappingService mappingService) throws TeamRepositoryException {
        if (logger.isDebugEnabled()) {
            logger.debug("-- start getRepositoryRoot"); //$NON-NLS-1$
        }

        // Queries only the item id and state id of the repository root, then fetches the full item
        // through the cache path.
        final BaseRepositoryRootQueryModel.RepositoryRootQueryModel rootModel = BaseRepositoryRootQueryModel.RepositoryRootQueryModel.ROOT;
        AstQuery query = (AstQuery) IItemQuery.FACTORY.newInstance(rootModel);
        query.select(rootModel.itemId(),
                rootModel.stateId());
        // Passing null for the read-access flag lets queryData decide from the query itself
        // whether read access control applies.
        Object[] result = queryData(cmpmService, mappingService, query, new Object[0], null, null).toArray();
        if (result == null || result.length == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("-- end getRepositoryRoot"); //$NON-NLS-1$
            }
            return null;
        }
        // The query returns ids as strings, one row per root. Only the first row is used, and each
        // column is parsed back into a UUID to build the handle.
        String rootItemId = (String)((Object[])result[0])[0];
        String rootStateId = (String)((Object[])result[0])[1];
        RepositoryRootHandle rootHandle = RepositoryFactory.eINSTANCE.createRepositoryRootHandle();
        rootHandle.setItemId(UUID.valueOf(rootItemId));
        rootHandle.setStateId(UUID.valueOf(rootStateId));
        // Fetched as a complete item, so the result comes from the current-state cache, loading
        // from the database on a miss.
        RepositoryRoot root = (RepositoryRoot)fetchItem(rootHandle, COMPLETE);
        if (logger.isDebugEnabled()) {
            logger.debug("-- end getRepositoryRoot"); //$NON-NLS-1$
        }
        return root;
    }

    //
    // =========================================================================

    @Override
    public boolean itemExists(IItemHandle handle) throws TeamRepositoryException {
        //
        // First, look in memory
        //

    	PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(handle);
    	// A queued deferred change answers without touching the database: a queued delete means
    	// the item is gone, and any queued save means it exists.
    	if (prc != null) {
    		if (prc.isDelete()) {
    			return false;
    		} else {
    			return true;
    		}
    	}

        //
        // Next, look in the database
        //

    	if (handle.isUnmanaged()) {
    		// Unmanaged items have no entry in the current-state cache, so their existence is
    		// asked of the type's service directly.
    		Connection conn = getTxConnection();
    		EClass clazz = getEClassForHandle(handle);
    		IMediatorService svc = serviceFor(clazz);
    		if (svc.itemExists(conn, (ItemHandle) handle) == true) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    	// For managed items, a null from the cache-backed fetch, which loads from the database on
    	// a miss, means the item does not exist.
    	final IManagedItemHandle managedHandle = (IManagedItemHandle)handle;
        ManagedItem curState = internalFetchCurrentState(managedHandle, false, COMPLETE);
        if (curState == null) {
            return false;
        }
        return true;
    }

	// Asks the migration service of the handle's item EClass whether the state named by the handle
	// is stored.
	@Override
	public boolean itemStateExists(IItemHandle itemHandle) throws InternalRepositoryException {
        Connection conn = getTxConnection();
		EClass clazz = getEClassForHandle(itemHandle);
		IMigrationMediatorService migrationService = this.migrationServiceFor(clazz);
		return migrationService.itemStateExists(conn, (ItemHandle)itemHandle);
	}

	// The result array lines up with the input; a slot stays null when the item is queued for
	// deletion or when no current state is found. Items neither queued nor cached are batched, one
	// database call per mediator service.
	@Override
	public IItemHandle[] fetchStateHandles( IItemHandle[] itemHandles ) throws TeamRepositoryException {
		Map<IMediatorService,Map<UUID,Integer>> toBeFetched = null;
		IItemHandle[] stateHandles = new IItemHandle[itemHandles.length];
		for( int i = 0; i < itemHandles.length; i++ ) {
			IItemHandle itemHandle = itemHandles[i];

		    //
		    // First, look in memory
		    //
			PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
			// A queued change takes priority over cache and database; a queued delete leaves the
			// slot null.
			if( prc != null ) {
	    		if( ! prc.isDelete() ) {
	    			stateHandles[i] = prc.getLatestChange().getStateHandle();
	    		}
			} else {
			    //
			    // Next, look in the cache (assuming managed)
			    //
	    		if( ! itemHandle.isUnmanaged() ) {
	    			// getIfPresent only peeks at the cache and does not load, so misses fall
	    			// through to the batched fetch below.
	    			ManagedItem item = (ManagedItem)this.currentCache2.getIfPresent(itemHandle, getCurrentTransactionStatus(), false);
	    			if( item != null ) {
	    			    stateHandles[i] = item.getStateHandle();
	    			    continue;
	    			}
	    		}
	    		// We will need to fetch rows
	    		if( toBeFetched == null ) {
	    			toBeFetched = new HashMap<IMediatorService, Map<UUID,Integer>>();
	    		}
	    		// Handles are grouped by their service, so each service receives all of its item
	    		// ids in a single fetchCurrentStateHandles call.
	    		IMediatorService service = serviceFor((EClass)itemHandle.getItemType().getAdapter(EClass.class));
	    		Map<UUID, Integer> subMap = toBeFetched.get(service);
	    		if( subMap == null ) {
	    			subMap = new HashMap<UUID, Integer>();
	    			toBeFetched.put(service, subMap);
	    		}
	    		// Keyed by item id, so when an id appears twice the later index wins. For example,
	    		// input [A, B, A] with A uncached fills only slot 2 and leaves slot 0 null.
	    		subMap.put(itemHandle.getItemId(), i);
			}
		}
		if( toBeFetched != null ) {
    		for( Map.Entry<IMediatorService,Map<UUID,Integer>> entry : toBeFetched.entrySet() ) {
    			IMediatorService service = entry.getKey();
    			Map<UUID,Integer> subMap = entry.getValue();
    			Set<UUID> toBeFetchedItemIds = subMap.keySet();
    			// The service returns state handles for the ids it finds. Returned handles are
    			// mapped back to input positions by item id.
    			ItemHandle[] fetchedStateHandles = service.fetchCurrentStateHandles(getTxConnection(),toBeFetchedItemIds.toArray( new UUID[toBeFetchedItemIds.size()] ));
    			for( ItemHandle fetchedStateHandle : fetchedStateHandles ) {
    				// Null entries and ids that were not asked for are skipped, so their slots
    				// stay null.
    				if( fetchedStateHandle != null ) {
    					Integer index = subMap.get(fetchedStateHandle.getItemId());
    					if( index != null ) {
    						stateHandles[index] = fetchedStateHandle;
    					}
    				}
    			}
    		}
		}
		return stateHandles;
	}

    // Runs every registered constraint on the item and passes a failing status to failIfNecessary,
    // which may still tolerate pure string-size failures.
    private void validateItem(IItem item, boolean ignoreSizeConstraint) throws PropertyConstraintException {
    	IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(item);
        if (!status.isOK()) {
        	failIfNecessary(status, item, ignoreSizeConstraint);
        }
    }

    // Same as the two-argument form but skips one feature. The shared validator is cast to
    // GenericItemValidator because only that type accepts a feature to ignore.
    private void validateItem(IItem item, EStructuralFeature featureToIgnore, boolean ignoreSizeConstraint) throws PropertyConstraintException {
    	GenericItemValidator itemValidator = (GenericItemValidator) IInternalItemValidator.INSTANCE;
    	IStatus status = itemValidator.validateConstraints(item, featureToIgnore);
        if (!status.isOK()) {
        	failIfNecessary(status, item, ignoreSizeConstraint);
        }
    }

    // When the item was rewritten for URL mappings and the rewritten copy fails, the copy from
    // before the rewrite is validated too. If that copy passes, the failure came from the rewrite
    // lengthening strings and is raised as InternalRepositoryException; if it also fails, its own
    // PropertyConstraintException is thrown.
    private void validateItemWithPossibleRewrites(IItem itemToValidate, IItem itemBeforeRewrite, boolean isRewrite) throws TeamRepositoryException {
    	try {
    		validateItem(itemToValidate, false);
    	} catch (PropertyConstraintException e1) {
    		if (isRewrite) {
    			try {
        			// Reaching the message below means the item was valid before rewriting, so the
        			// rewrite itself caused the failure.
        			validateItem(itemBeforeRewrite, false);
        			String message = Messages.getServerString("RdbRepositoryDataMediator.URLRewriterFailedStringOverflow"); //$NON-NLS-1$
        			throw new InternalRepositoryException(message, e1);
        		} catch (PropertyConstraintException e2) {
        			throw e2;
        		}
    		}
    	}
    }

	/*
	 * Allows size constraint failures to be ignored.
	 */
	private void failIfNecessary(IStatus status, IItem anItem, boolean ignoreSizeConstraint) throws PropertyConstraintException {
		// An OK status never raises, whatever the size flag is.
		if (status.isOK()) {
			return;
		}
		// Size failures are tolerated only if every child status is a string-size error. For
		// example, children [size, size] return quietly, while [size, missing-value] throw.
		if (ignoreSizeConstraint && status instanceof MultiStatus) {
			boolean sizeIssue = true;
			for (IStatus child : ((MultiStatus) status).getChildren()) {
				if (!(child instanceof StringSizeConstraintErrorStatus)) {
					sizeIssue = false;
					break;
				}
			}
			if (sizeIssue == true) {
				return;
			}
		}

		// statusToString returns null for a status with no children, and then no exception is
		// raised.
		String msg = statusToString(status);
        if (msg != null) {
        	PropertyConstraintException ex = new PropertyConstraintException(msg);
        	ex.setData(anItem.getItemHandle());
            throw ex;
        }
	}

    // Builds the parent message followed by one tab-indented line per child status; with no
    // children, the result is null.
    private String statusToString(IStatus status) {
    	StringBuffer sb = new StringBuffer();
    	sb.append(status.getMessage());
		boolean shouldReport = false;
		for (IStatus st : ((MultiStatus)status).getChildren()) {
			shouldReport = true;
			sb.append("\n\t" + st.getMessage()); //$NON-NLS-1$
		}
		if (shouldReport) {
			return sb.toString();
		}
    	return null;
    }

    // True only when a JPI mapping service exists and reports mappings. Saves consult this to
    // decide whether URLs in items get rewritten.
    private boolean hasMappings() throws TeamRepositoryException {
    	IJPIMappingService mappingService = this.getDependencies().getJPIMappingService();
    	if (mappingService == null) {
    		return false;
    	}
    	return mappingService.hasMappings();
    }

    // Deferred save that keeps the item's history.
    @Override
    public UUID saveItemInTxn(IItem workingCopy, IContributorHandle contrib, IInternalContentService contentSvc) throws TeamRepositoryException {
    	return saveItemInTxn(workingCopy, contrib, contentSvc, false);
    }

    // Queues a save to be written at executePendingChanges. The predecessor is the latest queued
    // state when one exists, otherwise the stored current state. A stale working copy is rejected
    // now, the content found in the item is saved at once, and the caches receive the new state
    // straight away.
    @Override
    public UUID saveItemInTxn(IItem workingCopy, IContributorHandle contrib, IInternalContentService contentSvc, boolean deleteHistory) throws TeamRepositoryException {
        //
        // The item handle indicates the item we are saving
        //

        // Check to see if the item is dirty with pending changes
        PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(workingCopy);

    	// Stays null for new managed items, unmanaged items and history-deleting saves; in those
    	// cases no stale check runs.
    	Item predecessorState = null;

    	// Special case: if the deleteHistory flag is true, then we are re-saving an item, but we are going to destroy the
    	// history!
        if (!deleteHistory) {

            // Chains onto this transaction's own latest queued state, so repeated saves of one
            // item in a transaction compare against each other rather than the database.
            if (prc != null) {
            	if (prc.isDelete()) {
            		throw new ItemNotFoundException(workingCopy);
            	}
            	if (!workingCopy.isUnmanaged()) {
            		predecessorState = prc.getLatestChange();
            	}
            } else {
            	// If the item has been deleted in this txn, throw ItemNotFound
            	if (hasBeenDeletedFromRepoInTxn(workingCopy)) {
            		throw new ItemNotFoundException(workingCopy);
            	}
                // If the working copy was cloned from a non-new item, we must get the current state to determine the
                // predecessor. We use the item handle of the working copy to fetch the item state.

                if (!workingCopy.isUnmanaged()) {
                    // New items have no stored state to compare against, so only items saved
                    // before need their current state loaded.
                    if (!((ManagedItem) workingCopy).isNewItem()) {
                        IManagedItemHandle handle = (IManagedItemHandle)workingCopy.getItemHandle();
                        predecessorState = internalFetchCurrentState(handle, false, COMPLETE);
                        if (predecessorState == null) {
                            throw new ItemNotFoundException(workingCopy);
                        }
                    }
                }
            }

            // Fail on concurrent modifications
            if (predecessorState != null) {
                // Auditables carry their predecessor in the working-copy predecessor field, simple
                // items in the predecessor field.
                UUID wcPredStateId;
                if (workingCopy.isAuditable()) {
                    Auditable a = (Auditable) workingCopy;
                    wcPredStateId = a.getWorkingCopyPredecessor();
                } else {
                    SimpleItem s = (SimpleItem) workingCopy;
                    wcPredStateId = s.getPredecessor();
                }
                if (!predecessorState.getStateId().equals(wcPredStateId)) {
                	// The system property is read on every call, so toggling it affects later
                	// saves without a restart.
                	boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
                	if (!deferredItemInsertsMode || !workingCopy.isAuditable()) {
                        throw new StaleDataException(workingCopy, predecessorState);
					}
                	// In deferred item inserts mode, accept the body of the working copy and only switch
                	// the predecessor state.
                	Auditable a = (Auditable) workingCopy;
                	// In deferred-insert mode, an auditable keeps its body, but the predecessor is
                	// replaced by a copy carrying the working copy's predecessor id, so the later
                	// update compares against that id.
                	predecessorState = (Auditable)predecessorState.getWorkingCopy();
                	predecessorState.setStateId(a.getPredecessor());
                }
            }
        }

        // Every item saved in a transaction gets the row receiver's transaction time as its
        // modified time when that time is known; otherwise the time service supplies the current
        // time.
        Timestamp modified = IRowReceiver.Locator.getRowReceiver(getTxConnection(),this.cmpms.getMediatorDependencies()).transactionTime();
        if (modified == null) {
            modified = this.cmpms.getMediatorDependencies().getTimeService().getCurrentTimestamp();
        }

        Collection<IContent> foundContent = new ArrayList<IContent>();
        // Builds the state to cache from the predecessor and the working copy, setting modified
        // time and contributor, and collects any Content objects into foundContent.
        Item itemToCache = this.preSaveCopier.copy(predecessorState, workingCopy, foundContent, modified, contrib, UNCLAIMED_CONTENT, getTxConnection(), getDependencies().getJPIMappingService(), cmpms, deleteHistory);
        
        Item readyToSave;
        // With URL mappings, a further copy is rewritten and validated for storage, while the
        // cache keeps the copy from before the rewrite. Without mappings, the same copy is stored
        // and cached.
        if (hasMappings()) {
        	readyToSave = createImmutablePersistentCopyForSave(getTxConnection(), itemToCache, true);
        } else {
        	if (!skipValidationOnSaveItemInTxn) {
        		validateItem(itemToCache, false);
        	}
            readyToSave = itemToCache;
        }

        // Content is written immediately, not deferred, and only when the item holds any content.
        if (!foundContent.isEmpty()) {
            contentSvc.saveAllContent(readyToSave, this);
        }

        // The first deferred change for the item is filed under the configuration of the current
        // context. A configuration-aware item without a context configuration makes
        // addPendingChange throw.
        if (prc == null) {
            prc = new PendingRepositoryChange(readyToSave, (ContributorHandle)contrib);
            pendingRepositoryChanges.addPendingChange(readyToSave, prc);
        }
        // Created now to capture the caller's stack. If the deferred write fails later,
        // wrapWithOrigin uses it as the origin so the error shows where the save was requested.
        TeamRepositoryException origin = new TeamRepositoryException("deferred save failed"); //$NON-NLS-1$
        // A new managed item is queued as a create. Every other case is queued as a save against
        // predecessorState, which is null for unmanaged items.
        if (workingCopy.isUnmanaged() || !((ManagedItem)workingCopy).isNewItem() || deleteHistory) {
            prc.addSave(readyToSave, predecessorState, origin);
        } else {
            prc.addCreate(readyToSave, origin);
        }
        // Once this transaction writes the item itself, an earlier abortTxnIfModified lock on it
        // no longer applies.
        removeOptimisticLock(workingCopy);
        // The caches get the copy from before the rewrite. It is marked current only for managed
        // items, and the handle is recorded as SAVE.
        queuePendingState(itemToCache, predecessorState, !itemToCache.isUnmanaged(), true);
        // The caller gets the state id of the stored copy, which is the id the deferred write will
        // use.
        return readyToSave.getStateId();
    }

    
    // Thrown by a service when a new item needs a subconfiguration that the context does not set;
    // doSaveNewItemWithMediator and PendingRepositoryChange.execute catch it and retry once with
    // the default subconfiguration.
    static public class DefaultSubconfigurationUnsetException extends InternalRepositoryException 
    {
    }
    
    // Lists a handle carrying item id and state id for every state queued in this transaction, in
    // queue order per item, and skips items queued for deletion.
    @Override
    public List<IItemHandle> statesSavedInTxn() 
    {
        List<IItemHandle> result=new ArrayList<IItemHandle>();
        for(Iterator<PendingRepositoryChange> it=pendingRepositoryChanges.iterator();it.hasNext();)
        {
            PendingRepositoryChange prc=it.next();
            if(prc.isDelete()) continue;
            
            prc.statesSavedInTxn(result);
        }
        return result;
    }
    
    
    @Override
    public void deleteItemInTxn(IItemHandle handle, IContributorHandle contrib) throws TeamRepositoryException 
    {
        // Deleting an item already deleted in this transaction is silently ignored.
        if(hasBeenDeletedFromRepoInTxn(handle)) return;
        
        PendingRepositoryChange prc = (PendingRepositoryChange) pendingRepositoryChanges.getPendingChange(handle);
        if(prc==null)
        {
            // With no deferred change yet, a new one is created for the handle under the current
            // configuration.
            prc=new PendingRepositoryChange((ItemHandle) handle,(ContributorHandle) contrib);
            pendingRepositoryChanges.addPendingChange(handle,prc);
        }
        // addDelete fails if the item is already queued for deletion or if the contributor differs
        // from the one that created the pending change. It also drops any states queued before.
        prc.addDelete(contrib,new TeamRepositoryException("deferred delete failed"));
        removeOptimisticLock(handle);
        
        // Cache entries for the item are removed at once and the handle is recorded as DELETE, so
        // reads in this transaction no longer see it.
        queuePendingDelete(prc.handle,true);
    }

    // Returns handles without a state id for every item queued for deletion.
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
                result.add(type.createItemHandle(handle.getItemId(), null));
            }
        }
        return result;
    }
    
    // Checks now that the item's current state equals the handle's state, and records a lock so
    // preCommitNotify checks again after the pending writes; a change in between then fails the
    // commit.
    @Override
    public void abortTxnIfModified(IManagedItemHandle requiredItemState) throws TeamRepositoryException {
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
        // Keyed by item id, so locking the same item twice keeps only the latest state handle.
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
    // Used by the direct-write and import methods, which refuse an item that already has deferred
    // changes in the current configuration scope; such an item has to go through the deferred API.
    private void assertHasNoPendingRepositoryChange(IItemHandle handle) throws InternalRepositoryException 
    {
        if (pendingRepositoryChanges.hasPendingChange(handle)) 
        {
            String message=NLS.bind("Item {0} already has deferred changes, use new API methods.",handle.toString());
            throw new InternalRepositoryException(message);
        }
    }
    
    // Consults only the deferred queue, unlike hasBeenDeletedFromRepoInTxn, which reads the
    // change-type map that direct deletes also fill.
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
    
    // Finds the service through the item's EObject adapter and that object's concrete EClass.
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
    
    // Like createAuditable, but the service writes only the item-state table.
    public void createAuditableStateOnly(Auditable anItem) throws TeamRepositoryException 
    {
        doCreateItem(anItem, true);
    }
    
    // Direct create: a copy for the cache without rewrite or validation, a rewritten and validated
    // copy for storage, then the service write and a cache update that marks the state current.
    private void doCreateItem(ManagedItem anItem, boolean itemStateTableOnly) throws TeamRepositoryException 
    {
        if (logger.isDebugEnabled()) {
            logger.debug("start doCreateItem");
            logger.debug(Msg.create("parm => ",anItem));
        }
        assertHasNoPendingRepositoryChange(anItem);
        IMediatorService svc = getMediatorServiceFor(anItem);

        // Unrewritten copy for the caches; validation happens on the copy for save.
        Item itemToCache=createImmutablePersistentCopyForCache(anItem,false); 

        Connection conn = getTxConnection();
       
        Item itemToSave=createImmutablePersistentCopyForSave(conn,anItem,true);

        // The state-only path calls saveItemStateOnly and skips the default-subconfiguration
        // retry.
        if (itemStateTableOnly) {
            svc.saveItemStateOnly(conn, itemToSave);
        } else {
            doSaveNewItemWithMediator(svc, itemToSave, conn);
        }
        
        // No predecessor is given because the item is new.
        queuePendingState(itemToCache,null,true,true);
        
        if (logger.isDebugEnabled()) {
            logger.debug(Msg.create("-- end doCreateItem ==> ",itemToSave));
        }
    }
    
    // On DefaultSubconfigurationUnsetException, the write is retried once with the composite
    // configuration's first subconfiguration set in the context. The context subconfiguration is
    // then set to null, not to its earlier value.
    private void doSaveNewItemWithMediator(IMediatorService svc, Item itemToSave, Connection conn) throws TeamRepositoryException 
    {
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

    // Uses the first entry of the current composite configuration's subconfiguration list and
    // fetches it complete before putting it in the context.
    private void setDefaultSubconfiguration() throws TeamRepositoryException {
        IConfiguration composite = TeamServiceContext.getCurrent().getConfiguration();
        IConfigurationHandle defaultSubconfigurationHandle = (IConfigurationHandle) composite.getSubconfigurations().get(0);
        IConfiguration fullSubconfiguration = (IConfiguration) fetchItem((ItemHandle) defaultSubconfigurationHandle, COMPLETE);
        TeamServiceContext.getCurrent().setSubconfiguration(fullSubconfiguration);
    }

    // Direct update of an auditable. The copy for save is compared with the stored current state
    // and written by the service at once, and the caches are updated afterwards.
    @Override
    public void saveAuditable(Auditable anItem) throws TeamRepositoryException {
        if (logger.isDebugEnabled()) {
            logger.debug("start saveAuditable");
            logger.debug(Msg.create("parm => ",anItem));
        }
        long start = now();
        // Kept from the caller's object because anItem is replaced by the rewritten copy further
        // down.
        UUID originalWorkingCopyPredecessor = anItem.getWorkingCopyPredecessor();

        assertHasNoPendingRepositoryChange(anItem);
        IMediatorService svc = getMediatorServiceFor(anItem);
        
                
        Item itemToCache=createImmutablePersistentCopyForCache(anItem,false);
        Connection conn = getTxConnection();
        Item itemToSave=createImmutablePersistentCopyForSave(conn,anItem,true);
        // From here on, anItem is the rewritten, immutable copy that gets stored.
        anItem = (Auditable) itemToSave;
        
        //Determine what the currently saved version is:
        Auditable predecessorState= (Auditable)fetchItem(anItem,COMPLETE);
        // Read on each call; in deferred-insert mode, the comparison uses a copy of the current
        // state carrying the item's predecessor id.
        boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
        if (deferredItemInsertsMode && predecessorState != null && anItem.getPredecessor() != null) {
        	// in deferred insert mode, compare against a copy that carries the item's predecessor state id
        	predecessorState = (Auditable) predecessorState.getWorkingCopy();
        	predecessorState.setStateId(UUID.valueOf(anItem.getPredecessor().getUuidValue()));
        }
        if (predecessorState==null) {
            throw new ItemNotFoundException(anItem);
        }

        try {
            // The update proceeds if the stored state id equals either the item's predecessor or
            // the working-copy predecessor captured before copying. For example, stored s2 with
            // predecessor s1 and working-copy predecessor s2 is accepted; stored s3 with both s2
            // is stale.
            if (!predecessorState.getStateId().equals(anItem.getPredecessor())) {
                if(!predecessorState.getStateId().equals(originalWorkingCopyPredecessor)) {
                    throw new StaleDataException(anItem,predecessorState);
                }
            }
            svc.update(conn, predecessorState, anItem);
        } catch (StaleDataException e) {
            // On staleness, the item's current-state cache entry is dropped with invalidateGlobal
            // before the exception is rethrown, so the next read reloads it.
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

        // The caches get the unrewritten copy as the new current state, with the state just
        // compared as predecessor.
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
    
    // After every state is deleted, any content of the item that is not referenced any more is
    // removed; the empty keep-list means none of its content is kept.
    @Override
    public void deleteAllStates(IConfigurationAwareItemHandle handle, ContributorHandle contributor) throws TeamRepositoryException {
        doDelete(handle, contributor, true);
        ContentStorage contentStorage = newContentStorage();
        contentStorage.removeUnreferencedContent(handle, Collections.EMPTY_LIST);
    }

    // Caches are purged and the handle marked DELETE before the service call, so if the service
    // throws, the transaction still sees the item as deleted in its caches.
    private void doDelete(ItemHandle handle, ContributorHandle contributor, boolean deleteAllStates) throws TeamRepositoryException {
        assertHasNoPendingRepositoryChange(handle);
        if (logger.isDebugEnabled()) {
            logger.debug("start delete");
            logger.debug(Msg.create("parm => ",handle));
        }
        EClass clazz = getEClassForHandle(handle);
        try {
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
        // Fetched before the check below because the handle's state id, if any, is compared
        // against it.
        IAuditable auditable = (IAuditable) internalFetchCurrentState(auditableHandle, false, IRepositoryItemService.COMPLETE);
        if (!isAuditableCurrent(auditableHandle, auditable))
        {
            String errorMessage = Messages.getServerString("RdbRepositoryDataMediator.DeleteHistoryItemNotCurrent"); //$NON-NLS-1$
            throw new IllegalArgumentException(errorMessage);
        }
        
        // A handle with no state id whose item no longer exists makes this a no-op.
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
            // The configurations that hold the item are collected before the history is deleted,
            // because afterwards the version rows that name them are gone.
            if (shouldTreatHandleAsConfigurationAware(auditableHandle)) {
                if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
                    // With fine-grained components, every aggregate configuration is treated as
                    // possibly affected.
                    configsContainingItem = getAllAggregateConfigurations(mappingService);
                }
                else {
                    configsContainingItem = getConfigurationsForConfigurationTypesContainingItem(
                        (IConfigurationAwareItemHandle) auditableHandle, ConfigurationQueryType.STREAMS_BASELINES_AND_CHANGE_SETS, false);
                }
            } else {
                configsContainingItem = Collections.EMPTY_LIST;
            }
            // deleteCurrent is false: only the item's state-cache entries go, since its current
            // state survives a history delete.
            queuePendingDelete(auditableHandle,false);
            serviceFor(clazz).deleteHistory(getTxConnection(), auditableHandle, auditable.getStateId());
            //invalidate the cache for all affected configurations
            ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
            IConfiguration currentConfig = TeamServiceContext.getCurrent().getConfiguration();
            try {
                // Each affected configuration is set in the context in turn, so the cache
                // invalidation hits that configuration's entry. The caller's configuration is
                // restored afterwards.
                for (IConfigurationHandle configHandleContainingItem : configsContainingItem) {
                    IConfiguration configContainingItem = (IConfiguration) fetchItem((ItemHandle)configHandleContainingItem, COMPLETE);
                    TeamServiceContext.getCurrent().setConfiguration(configContainingItem);
                    currentCache2.invalidate(auditableHandle, curTxnStatus);
                }
            }
            finally {
                TeamServiceContext.getCurrent().setConfiguration(currentConfig);
            }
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

    // Runs one query for the item and state ids of configurations whose type matches either of the
    // two aggregate type codes, and builds a handle for each row.
    private List<IConfigurationHandle> getAllAggregateConfigurations(IMappingService mappingService) throws TeamRepositoryException {
        // query the item and state ids of all configurations of the aggregate types
        BaseConfigurationQueryModel.ConfigurationQueryModel m = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
        AstQuery q = (AstQuery) IItemQuery.FACTORY.newInstance(m);
        q.select(m.itemId(), m.stateId());
        // Aggregate types
        q.filter(m.type()._eq(4)._or(m.type()._eq(5)));
        // A null result gives an empty list; otherwise every row becomes one configuration handle.
        Object results[] = queryData(cmpms, mappingService, q, new Object[0], null, null).toArray();
        if (results == null) {
            return Collections.emptyList();
        }
        List<IConfigurationHandle> configHandles = new ArrayList<IConfigurationHandle>(results.length);
        for (Object result : results) {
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

    // Collects every Content held in the item's set containment references and passes them to
    // removeUnreferencedContent as the content still in use; the rest of the item's content is
    // cleaned up.
    private void removeHistoricalContent(IAuditable auditable) throws TeamRepositoryException 
    {
        if(auditable==null)
            return;
        
        ContentStorage contentStorage = newContentStorage();
        EObject eitem = (EObject)auditable;
        List<EReference> features = eitem.eClass().getEAllReferences();
        List<Content> contentToSave = new ArrayList<Content>();

        for (int i = 0; i < features.size(); i++) 
        {
            EReference reference = (EReference) features.get(i);
            // Unset references and non-containment references are skipped, since only contained
            // Content belongs to the item.
            if (!reference.isContainment() || !eitem.eIsSet(reference)){
                continue;
            }
            Object value = eitem.eGet(reference);
            // References are treated as content when their facade target class is the Content
            // EClass; other containments contribute nothing.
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
    
    // Runs the query on the transaction connection with a new executor each call. A null
    // read-access flag is replaced by the helper's judgement for this query; an explicit flag is
    // used as given.
    @Override
    public List<Object[]> queryData(IComponentMetadataProviderManagerService cmpmService, IMappingService mappingService, AstQuery query, Object[] parms,Boolean overrideReadAccessControl,UUID[] contextIds)
        throws InternalRepositoryException, TeamRepositoryException 
    {
        ExecuteDataQuery anExec = new ExecuteDataQuery(cmpmService, mappingService, getTxConnection());
        if (overrideReadAccessControl == null) {
            overrideReadAccessControl = isReadAccessControlled(query);
        }
        return anExec.doQueryData(query, parms, overrideReadAccessControl,contextIds);
    }
    
    // Same read-access handling as queryData, but returns QueryFetchRows for server-side callers.
    @Override
    public QueryFetchRows serverQueryData(IComponentMetadataProviderManagerService cmpmService, IMappingService mappingService, AstQuery query, Object[] parms,Boolean overrideReadAccessControl,UUID[] contextIds)
        throws InternalRepositoryException, TeamRepositoryException 
    {
        ExecuteDataQuery anExec = new ExecuteDataQuery(cmpmService,mappingService, getTxConnection());
        if (overrideReadAccessControl == null) {
            overrideReadAccessControl = isReadAccessControlled(query);
        }
        return anExec.doServerQueryData(query, parms, overrideReadAccessControl,contextIds);
    }

	// Direct create of an unmanaged item. The cache copy is stored as a non-current state, since
	// unmanaged items have no current-state entry.
	public void createUnmanagedItem(UnmanagedItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start createVersionable");
			logger.debug(Msg.create("parm => ", anItem));
		}
		assertHasNoPendingRepositoryChange(anItem);

		IMediatorService svc = getMediatorServiceFor(anItem);

		// Copy for the cache. Don't validate it because it's called just before the save,
		// which will validate it.
		Item itemToCache = createImmutablePersistentCopyForCache(anItem, false);

		Connection conn = getTxConnection();

		Item itemToSave = createImmutablePersistentCopyForSave(conn, anItem, true);
		anItem = (UnmanagedItem) itemToSave;
		// Uses the same default-subconfiguration retry as managed creates.
		doSaveNewItemWithMediator(svc, anItem, conn);
		queuePendingState(itemToCache, null, false, true);

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end createVersionable ==> ", anItem));
		}

	}

	// Direct save of an unmanaged item through svc.save, with no predecessor check; the caches get
	// the unrewritten copy as a non-current state.
	public void saveUnmanagedItem(UnmanagedItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start saveVersionable");
			logger.debug(Msg.create("parm => ", anItem));
		}
		assertHasNoPendingRepositoryChange(anItem);

		IMediatorService svc = getMediatorServiceFor(anItem);

		// Copy for the cache. Don't validate it because it's called just before the save,
		// which will validate it.
		Item itemToCache = createImmutablePersistentCopyForCache(anItem, false);

		Connection conn = getTxConnection();
		Item itemToSave = createImmutablePersistentCopyForSave(conn, anItem, true);
		anItem = (UnmanagedItem) itemToSave;

		svc.save(conn, anItem);
		queuePendingState(itemToCache, null, false, true);

		if (logger.isDebugEnabled()) {
			logger.debug("-- end saveVersionable");
		}

	}

	// Maps each handle to its item id string, keeping input order and length.
	public static String[] toItemIdValues(UnmanagedItemHandle[] handles) {
		String[] values = new String[handles.length];
		for (int i = 0; i < handles.length; i++) {
			UnmanagedItemHandle handle = handles[i];
			values[i] = handle.getItemId().getUuidValue();
		}
		return values;
	}

	// Each call builds a fresh ContentStorage on the transaction connection and passes the item
	// ids that have deferred changes.
	private ContentStorage newContentStorage() throws InternalRepositoryException {
		return new ContentStorage(getTxConnection(), cmpms.getMediatorDependencies(),
				pendingRepositoryChanges.allItemIds());
	}

	// Any ContentStorageException is logged and rethrown as InternalRepositoryException carrying
	// the content id.
	public boolean contentExists(UUID contentID) throws InternalRepositoryException {

		boolean result = false;
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start contentExists ==> ", contentID));
		}
		try {
			ContentStorage fs = newContentStorage();
			result = fs.contentExists(contentID);

		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToCheckContentExists"), //$NON-NLS-1$
					contentID, new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("-- end contentExists, returning =>").append(result).toString());
		}
		return result;

	}
	
	
	// Returns whatever id ContentStorage reports for the updated content; storage failures are
	// wrapped the same way as in contentExists.
	public UUID updateContent(StoredContent aContent) throws InternalRepositoryException {
		UUID updatedUUID = null;
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start updateFileContents ==> ", aContent));
		}
		ContentStorage fs = newContentStorage();
		try {
			updatedUUID = fs.updateContent(aContent);
		} catch (ContentStorageException e) { 
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToUpdate"), //$NON-NLS-1$
					aContent, new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("--end updateFileContents");
		}
		return updatedUUID;
	}


	// Rewrites a stored state in place, for example to change a historical state. It loads the
	// current state to decide whether that entry also changes, builds a copy for update with
	// optional URL rewriting, validates it, writes it through the service and invalidates the
	// affected cache entries.
	public void updateState(Item originalState, Item workingCopy) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start updateState ==> ", workingCopy));
		}

		IManagedItemHandle handle = (IManagedItemHandle) workingCopy.getItemHandle();

		// get the current state
		Item currentState = internalFetchCurrentState(handle, false, IRepositoryItemService.COMPLETE);

		// currentState may be null if it has been deleted
		if (currentState == null) {
			throw new ItemNotFoundException(workingCopy);
		}

		boolean isCurrent;
		// For a simple item, the only stored state is the current one.
		if (originalState.isSimple()) {
			// originalState will always be the current state
			isCurrent = true;
		} else {
			// For other items, the state being rewritten is current when the working copy carries
			// the current state's id.
			isCurrent = currentState.sameStateId(workingCopy);
		}

		IItem predecessor = null;
		if (originalState.isAuditable()) {
			predecessor = (IItem) ((IAuditable) originalState).getPredecessorState();
		}

		boolean isRewrite = hasMappings();
		
		// make a copy ready for saving
		Collection<IContent> fileContentCollector = new ArrayList<IContent>();
		// Modified time and modifier fall back to the original state's values when the working
		// copy has none, and the original state id is kept.
		Item readyToSave = preSaveCopier.copyForUpdate(predecessor, workingCopy, fileContentCollector,
				workingCopy.getModified() != null ? workingCopy.getModified() : originalState.getModified(),
				workingCopy.getModifiedBy() != null ? workingCopy.getModifiedBy() : originalState.getModifiedBy(),
				originalState.getStateId(), isRewrite, getTxConnection(),
				getDependencies().getJPIMappingService(), cmpms);

		validateItemWithPossibleRewrites(readyToSave, originalState, isRewrite);

		IMediatorService mediatorService = getMediatorServiceFor(readyToSave);
		Connection conn = getTxConnection();

		mediatorService.updateState(conn, originalState, readyToSave, isCurrent);

		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		// The old state's cache entry is always invalidated; the current-state entry is
		// invalidated only when the rewritten state is current.
		stateCache2.invalidateState(originalState, curTxnStatus); // invalidate the old state

		if (isCurrent) {
			currentCache2.invalidate((IManagedItemHandle) originalState, curTxnStatus);
		}

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end update state ==> ", workingCopy));
		}
	}

	// Storage has to report exactly one saved row. For example, 0 raises UnableToSave, and a
	// storage exception raises FailedToSave.
	public void saveContent(StoredContent aContent) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start saveFileContents ==> ", aContent));
		}
		ContentStorage fs = newContentStorage();
		try {
			// give it to the file system handler
			int i = fs.saveContent(aContent);
			if (i != 1) {
				String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.UnableToSave"), //$NON-NLS-1$
						aContent, new Object[0]);
				logger.error(msg);
				throw new InternalRepositoryException(msg);
			}
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToSave"), //$NON-NLS-1$
					aContent, new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("--end saveFileContents");
		}
	}

	// Any TeamRepositoryException from storage, including the extractor's, is logged and wrapped
	// with the content id.
	public void readContent(UUID uuid, IStoredContentExtractor ex) throws InternalRepositoryException {
		if (logger.isDebugEnabled())
			logger.debug(Msg.create("-- start readFileContents ==> ", uuid.getUuidValue()));

		try {
			ContentStorage fs = newContentStorage();
			fs.readContent(uuid, ex);
			if (logger.isDebugEnabled())
				logger.debug("--end saveFileContents"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToRead"), uuid.getUuidValue(), //$NON-NLS-1$
					new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
	}

	// Returns the id of the content this content was stored as a delta against, as ContentStorage
	// reports it.
	public UUID getContentDeltaPredecessor(UUID uuid) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start getContentDeltaPredecessor ==> ", uuid.getUuidValue()));
		}

		try {
			ContentStorage fs = newContentStorage();
			UUID predID = fs.getDeltaPredecessor(uuid);
			if (logger.isDebugEnabled())
				logger.debug("--end getContentDeltaPredecessor"); //$NON-NLS-1$
			return predID;
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToGetDeltaPredecessor"), //$NON-NLS-1$
					uuid.getUuidValue(), new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}

	}

	// Stores incoming content owned by the current contributor record, marked with the
	// contributor-record item type's database id, before any item claims it.
	public void rememberFutureContent(String contentType, LineDelimiter lineDelimiter, UUID contentId, UUID parentId, InputStream in,
			long length, long storedLength, CompressionMethod compressionMethod, HashCode contentHashCode, String encoding) throws TeamRepositoryException {

		UUID contributorId = TeamServiceContext.getCurrent().getContributorRecordUUID();
		int contributorTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(IContributorRecord.ITEM_TYPE);
		StoredContent storedContent = new StoredContent(contentId, false, contributorId, contributorTypeDBId, in, length, storedLength,
				contentType, lineDelimiter, null, parentId, compressionMethod, contentHashCode, encoding);
		// Save it
		saveContent(storedContent);
	}

	// Claims or confirms the content for the item's id and type. If storage reports it missing,
	// the error names both the item and the content.
	public void claimOrConfirmContent(Item item, Content content, boolean isImport) throws TeamRepositoryException {

		ContentStorage fs = newContentStorage();
		int owningItemTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(item.getItemType());
		boolean contentExists = fs.claimOrConfirmContent(content, item.getItemId(), owningItemTypeDBId, isImport);
		if (!contentExists) {
			String message = NLS.bind("Referenced content does not exist\n  item = {0}\n  content = {1}", //$NON-NLS-1$
					item.toString(), new Object[] { content.toString() });
			throw new TeamRepositoryException(message);
		}
	}

	public List<StoredContent> getContentMetadata(List<?> contents) throws TeamRepositoryException {
		ContentStorage fs = newContentStorage();
		return fs.getContentMetadata(contents);
	}

	// The permission checker receives this mediator before the visit so it can look up items
	// during the check. Failures are logged at debug level and wrapped with the content id.
	public void fetchContent(UUID contentId, IRepositoryDataMediator.IContentReceiver callback,
			IContentReadPermissionChecker contentReadPermissionChecker) throws TeamRepositoryException {

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start fetchContent ==> ", contentId));
		}

		try {
			ContentStorage fs = newContentStorage();
			List contentIdList = Collections.singletonList(contentId);
			// the permission checker needs this mediator while the content is visited
			contentReadPermissionChecker.setRepositoryDataMediator(this);
			fs.visitContentById(contentIdList, true, callback, contentReadPermissionChecker);
			if (logger.isDebugEnabled())
				logger.debug("--end fetchContent"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToFetch"), contentId.getUuidValue(), //$NON-NLS-1$
					new Object[0]);
			logger.debug(msg, e);
			throw new InternalRepositoryException(msg, e);
		}

	}

	// Removes unclaimed content older than the given age on the transaction connection; SQL errors
	// are wrapped as internal exceptions.
	public void cleanupUnclaimedContent(long maxUnclaimedAgeMs) throws InternalRepositoryException {
		UnclaimedContentCleanup ucc = new UnclaimedContentCleanup(maxUnclaimedAgeMs);
		try {
			ucc.run(getTxConnection(), getQueryRewriter());
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
	}

	private long now() {
		return System.currentTimeMillis();
	}

	// The migration service returns a raw list, and the ids are copied into a UUID array.
	public UUID[] findAllItemIdsForType(EClass type) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findAllItemIdsForType");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List uuidList = migrationServiceFor(type).findAllItemIds(getTxConnection());
		UUID[] uuidArray = new UUID[uuidList.size()];
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findAllItemIdsForType");//$NON-NLS-1$
		}
		return (UUID[]) uuidList.toArray(uuidArray);
	}

	// Asks the migration service for ids of items of this type modified before the timestamp and
	// returns them as an array.
	public UUID[] findItemIdsModifiedBeforeForType(EClass type, Timestamp modifiedBefore) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findItemIdsModifiedBefore");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List modifiedItems = migrationServiceFor(type).findItemIdsModifiedBefore(getTxConnection(), modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findItemIdsModifiedBefore");//$NON-NLS-1$
		}
		UUID[] modifiedItemIds = new UUID[modifiedItems.size()];
		return (UUID[]) modifiedItems.toArray(modifiedItemIds);
	}

	// Same as findItemIdsModifiedBeforeForType but bounded on both sides by the two timestamps.
	public UUID[] findItemIdsModifiedBetweenForType(EClass type, Timestamp modifiedSince, Timestamp modifiedBefore)
			throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findModifiedItemIdsForType");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List modifiedItems = migrationServiceFor(type).findItemIdsModifiedBetween(getTxConnection(), modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findModifiedItemIdsForType");//$NON-NLS-1$
		}
		UUID[] modifiedItemIds = new UUID[modifiedItems.size()];
		return (UUID[]) modifiedItems.toArray(modifiedItemIds);
	}

	// Returns ids of items of this type deleted between the two timestamps.
	public UUID[] findDeletedItemIdsForType(EClass type, Timestamp modifiedSince, Timestamp modifiedBefore) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findDeletedItemsForType");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List deletedItems = migrationServiceFor(type).findDeletedItemIds(getTxConnection(), modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findDeletedItemsForType");//$NON-NLS-1$
		}
		UUID[] deletedItemIds = new UUID[deletedItems.size()];
		return (UUID[]) deletedItems.toArray(deletedItemIds);
	}

	// The item type is adapted to its EClass to pick the service; the query result is returned as
	// the service builds it.
	public IItemQueryResult fetchDeletedItems(IItemType itemType, Timestamp deletedAfter, Timestamp deletedBefore)
			throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchDeletedItems");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", itemType)); //$NON-NLS-1$
		}
		EClass eClass = (EClass) itemType.getAdapter(EClass.class);
		IItemQueryResult result = serviceFor(eClass).fetchDeletedItems(getTxConnection(), itemType, deletedAfter, deletedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchDeletedItems");//$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Executes a non-paged modified migration query which includes handles to modified states
	 */
	public IItemHandle[] fetchModifiedStatesBefore(EClass type, UUID itemId, Timestamp modifiedBefore)
			throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchModifiedStates");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}

		// Returns handles to the states of one item modified before the timestamp, without paging.
		List modifiedStates = migrationServiceFor(type).fetchModifiedStatesBefore(getTxConnection(), itemId, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchModifiedStatesBefore");//$NON-NLS-1$
		}
		IItemHandle[] modifiedStateHandles = new IItemHandle[modifiedStates.size()];
		return (IItemHandle[]) modifiedStates.toArray(modifiedStateHandles);
	}

	/**
	 * Executes a non-paged modified migration query which includes handles to modified states
	 */
	public IItemHandle[] fetchModifiedStates(EClass type, UUID itemId, Timestamp modifiedSince, Timestamp modifiedBefore)
			throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchModifiedStates");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		// Same as fetchModifiedStatesBefore but bounded by both timestamps.
		List modifiedStates = migrationServiceFor(type).fetchModifiedStates(getTxConnection(), itemId, modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchModifiedStates");//$NON-NLS-1$
		}
		IItemHandle[] modifiedStateHandles = new IItemHandle[modifiedStates.size()];
		return (IItemHandle[]) modifiedStates.toArray(modifiedStateHandles);
	}

	/**
	 * Reduces each distinct item in the list to the requested properties and makes it immutable and protected.
	 */
	private <T extends Item> void reduceAndProtect(ArrayList<T> items, String[] properties) throws InternalRepositoryException {
		IdentityHashMap<T, Boolean> processed = new IdentityHashMap();
		ListIterator<T> itr = items.listIterator();
		while (itr.hasNext()) {
			T item = itr.next();
			// skip null records
			if (item == null) {
				continue;
			}
			if (!processed.containsKey(item)) {
				processed.put(item, Boolean.TRUE); // only records that the item has already been handled
				// Comparison is by reference, so only the COMPLETE array itself skips reduction;
				// an equal but separate array is treated as a partial list.
				if (properties != IRepositoryItemService.COMPLETE) {
					item = (T) MediatorUtils.reduceItemToRequestedProperties(item, properties);
				}
				item.makeImmutable();
				item.protect();
				// The slot is overwritten with the reduced, frozen item.
				itr.set(item);
			}
		}
	}
	
	private <T extends IItem> void makeImmutableAndProtect(Collection<T> items) {
		for (T item : items) {
			if (item != null) {
				item.makeImmutable();
				item.protect();
			}
		}
	}
		
	// Freezes a single item in place and returns it; null passes through.
	private <T extends IItem> T makeImmutableAndProtect(T item) {
		if (item != null) {
			item.makeImmutable();
			item.protect();
		}
		return item;
	}

	// Picks one of four cache reads. Without a required copy and with COMPLETE, or when minimums
	// are allowed, the cached instance itself comes back. COMPLETE with a copy gets a full copy. A
	// partial list gets a copy pruned by the cache when pruning is on, or else a full copy reduced
	// here. The cache loads from the database on a miss.
	private ManagedItem internalFetchCurrentState(IManagedItemHandle handle, boolean makeCopy, String[] properties) throws TeamRepositoryException {
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		ManagedItem item = null;
		// properties is compared by reference with COMPLETE, so a separate array with the same
		// names takes a partial path.
		if (!makeCopy && (properties == COMPLETE || propertiesOnFetchAreMinimums)) {
			item = (ManagedItem) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, false);
		} else if (properties == COMPLETE) {
			// we need a complete item, but are allowed to return a copy
			item = (ManagedItem) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, true);
		} else if (prunePropertiesDuringCacheCopy) {
			item = (ManagedItem) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, true, properties);
		} else {
			/* explicit fetching of minimums is allowed
			 * but no prune specified: force a clean read then prune to requested props.
			 */
			item = (ManagedItem) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, true);
			if (item != null) {
				item = (ManagedItem) MediatorUtils.reduceItemToRequestedProperties(item, properties);
			}
		}
		
		return item;
	}

	// True only when the handle was last recorded as DELETE in this transaction, by a direct or a
	// deferred delete.
	private boolean hasBeenDeletedFromRepoInTxn(IItemHandle handle) {
		ChangeType type = pendingChangeTypes.get(handle);
		if (type == ChangeType.DELETE)
			return true;
		return false;
	}
	
	/**
	 * Returns a copy of the supplied item for saving to DB.
	 * The item copy is rewritten and, if requested, validated.
	 */
	private Item createImmutablePersistentCopyForSave(Connection conn, Item anItem, boolean isValidateItem) throws TeamRepositoryException {
		boolean isRewrite = true;
		return createImmutablePersistentCopy(conn, anItem, isRewrite, isValidateItem);
	}

	// Cache copies are never rewritten, so no connection is needed.
	private Item createImmutablePersistentCopyForCache(Item anItem, boolean isValidateItem) throws TeamRepositoryException {
		boolean isRewrite = false;
		return createImmutablePersistentCopy(null, anItem, isRewrite, isValidateItem);
	}
	
	// Copies only the persistent features into a new object, optionally rewrites and validates it,
	// and freezes it. The caller's object is left unchanged.
	private Item createImmutablePersistentCopy(Connection conn, Item anItem, boolean isRewrite, boolean isValidateItem) throws TeamRepositoryException {
		// Redacted copies are refused because storing or caching one would replace the full data
		// with the redacted form.
		if(anItem.isRedactedCopy())
			throw new InternalRepositoryException("anItem redacted!");
		
		EObject original = (EObject)anItem.getAdapter(EObject.class);
		EObject immutableCopy = ItemEmfUtils.copyPersistent(original);		
		Item itemCopy = (Item) immutableCopy;
		// A simple item's predecessor is copied onto the copy explicitly.
		if (anItem.isSimple()) {
			((SimpleItem) itemCopy).setPredecessor(((SimpleItem) anItem).getPredecessor());
		}
		if (isRewrite) {
			rewriteItemOnSave(itemCopy, conn);
		}

		if (isValidateItem) {
			validateItemWithPossibleRewrites(itemCopy, anItem, isRewrite);
		}

		// Frozen so neither the caches nor the services can change it afterwards.
		itemCopy.makeImmutable();
		itemCopy.protect();
		return itemCopy;
	}
	
	// Only rewrites when the mapping service reports mappings; the rewrite also fills the
	// queryable JPI mapping rows over the given connection.
	private void rewriteItemOnSave(Item item, Connection connection) throws TeamRepositoryException {
		boolean isRewrite = hasMappings();
		if (isRewrite) {
			ItemURLRewriter.rewriteItemAndPopulateQueryableJPIMapping(item, getDependencies().getJPIMappingService(), true, cmpms, connection);
		}
	}

	// Removes an item from the caches for this transaction and records it as DELETE. deleteCurrent
	// controls whether the current-state entry goes as well; the state-cache entry always does.
	private void queuePendingDelete(ItemHandle handle, boolean deleteCurrent) throws TeamRepositoryException {
		// A handle that carries a full state is replaced by that item's own handle, so lookups use
		// a plain handle.
		handle = getItemHandle(handle);
		pendingChangeTypes.put(handle, ChangeType.DELETE);
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		if (!handle.isUnmanaged()) {
			// A contributor record's identities are also cached under their contributor handles,
			// so those entries go as well.
			if (handle instanceof ContributorRecordHandle) {
				// found contributor -- is in cache, pull it and nuke the ids
				ContributorRecord cr = (ContributorRecord) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, false);
				if (cr != null) {
					for (Object o1 : cr.getIdentities()) {
						ContributorIdentity id = (ContributorIdentity) o1;
						ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
						if (deleteCurrent)
							currentCache2.delete(ch, curTxnStatus);
						stateCache2.delete(ch, curTxnStatus);
					}
				}
			}
			if (deleteCurrent) {
				currentCache2.delete((IManagedItemHandle) handle, curTxnStatus);
				// Items that can be stored in the common configuration may also be cached under
				// it, so that entry is removed with the common configuration set in the context,
				// and the caller's configuration is restored afterwards.
				if (SimpleServerDescription.INSTANCE.isConfigurationAware() && handle.getItemType().isStoreableInCommonConfiguration()) {
					TeamServiceContext currentTSC = TeamServiceContext.getCurrent();
					IConfiguration oldConfiguration = currentTSC.getConfiguration();
					currentTSC.setConfiguration(UnpersistedConfiguration.COMMON_CONFIGURATION);
					try {
						currentCache2.delete((IManagedItemHandle) handle, curTxnStatus);
					} finally {
						currentTSC.setConfiguration(oldConfiguration);
					}
				}
			}
		}
		stateCache2.delete(handle, curTxnStatus);
	}

	// Caches are updated before the SAVE mark is written, so a failing cache update leaves no SAVE
	// record.
	public void queuePendingState(Item newItem, Item predecessorState, boolean isCurrent, boolean isImmutable) throws TeamRepositoryException {
		updateCachesWithPendingState(newItem, predecessorState, isCurrent, isImmutable);
		pendingChangeTypes.put(newItem.getItemHandle(), ChangeType.SAVE);
	}

	// Puts a new state into the caches for this transaction. A mutable item is copied first, a
	// contributor record's identity entries are invalidated, and the state cache always receives
	// the state, while the current-state cache receives it only when isCurrent is true.
	public void updateCachesWithPendingState(Item newItem, Item predecessorState, boolean isCurrent, boolean isImmutable) throws TeamRepositoryException {
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		if (curTxnStatus == null)
			throw new InternalRepositoryException("Must be in a transaction");

		// A mutable item is frozen into a copy so later changes by the caller do not reach the
		// cache.
		if(!isImmutable) {
			Item temp = createImmutablePersistentCopyForCache(newItem, false);
			newItem = temp;
		}

		// Cached identity entries for both the old and the new identities of a contributor record
		// are invalidated, so renamed or removed identities do not resolve to stale data.
		if (newItem instanceof ContributorRecord) {
			ContributorRecord cr = (ContributorRecord) newItem;
			if (predecessorState != null) {
				ContributorRecord prevCr = (ContributorRecord) predecessorState;
				for (Object o : prevCr.getIdentities()) {
					ContributorIdentity id = (ContributorIdentity) o;
					ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
					stateCache2.invalidate(ch, curTxnStatus);
					currentCache2.invalidate(ch, curTxnStatus);
				}
			}

			for (Object o : cr.getIdentities()) {
				ContributorIdentity id = (ContributorIdentity) o;
				ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
				stateCache2.invalidate(ch, curTxnStatus);
				currentCache2.invalidate(ch, curTxnStatus);
			}

		}

		// Only current states replace the current-state entry; historical and unmanaged states go
		// only to the state cache.
		if (isCurrent)
			currentCache2.replace((ManagedItem) newItem, curTxnStatus);
		stateCache2.add(newItem, curTxnStatus);
	}

	// Every cache operation needs an open transaction; a missing or finished transaction raises
	// IllegalStateException.
	private ITransactionStatus getCurrentTransactionStatus() {
		RepositoryDatabase rd = RepositoryDatabase.getCurrentDatabase();
		ITransactionStatus curTxnStatus = rd.getCurrentTransactionStatus();
		if (curTxnStatus == null || curTxnStatus.isDone()) {
			throw new IllegalStateException("Should be in an active transaction");
		}
		return curTxnStatus;
	}
	
	// Order matters: listeners run first, then every deferred change is written, then every
	// optimistic lock is checked against the states now current, and finally INCOMPLETE_SAVE
	// entries are invalidated. A failure is rethrown as the same exception type, wrapping the
	// origin exception recorded for the item.
	@Override
	public void preCommitNotify() throws TeamRepositoryException {
		for (IRepositoryDataMediatorListener l : listeners) {
			l.preTransactionCommit();
		}

		// Keyed by instance identity. Exact matches in findRequestOrigin therefore need the very
		// handle or state object recorded here; other matches fall back to item ids.
		final Map<IItemHandle, TeamRepositoryException> requestOrigins = new IdentityHashMap<IItemHandle, TeamRepositoryException>();
		try {
			executePendingChanges(requestOrigins);
			// Locks are checked after the writes, so a lock on an item that this transaction
			// changed through another path fails here.
			for (OptimisticItemLock lockData : optimisticLocks.values()) {
				lockData.applyLock(requestOrigins);
			}
			optimisticLocks.clear();
		} catch (StaleDataException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new StaleDataException("Deferred operation failed", ex2);
		} catch (ItemNotFoundException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new ItemNotFoundException("Deferred operation failed", ex2);
		} catch (DatabaseResourceExhaustedException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			DatabaseResourceExhaustedException wrapper = new DatabaseResourceExhaustedException("Deferred operation failed", ex2);
			// The rewrapped exception keeps the flag that says whether a full transaction log
			// could be the cause.
			wrapper.setCouldBeTransactionLogOverflow(ex.getCouldBeTransactionLogOverflow());
			throw wrapper;
		} catch (InternalRepositoryException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new InternalRepositoryException("Deferred operation failed", ex2);
		} catch (TeamRepositoryException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new TeamRepositoryException("Deferred operation failed", ex2);
		} catch (UncheckedRepositoryException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new UncheckedRepositoryException(ex2);
		}

		Iterator<Map.Entry<IItemHandle, ChangeType>> itr = pendingChangeTypes.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<IItemHandle, ChangeType> entry = itr.next();
			IItemHandle handle = entry.getKey();
			ChangeType type = entry.getValue();
			
			// Items marked INCOMPLETE_SAVE are dropped from the caches so later transactions
			// reload them.
			if (type == ChangeType.INCOMPLETE_SAVE) {
				invalidateCachedItem(handle);
			}
		}
		
		pendingChangeTypes.clear();
	}
	
	// Lets callers write the queue out in the middle of a transaction, for example before
	// version-table updates. The origin map is local and discarded.
	@Override
	public void executePendingChanges() throws TeamRepositoryException {
		Map<IItemHandle, TeamRepositoryException> requestOrigins = new LinkedHashMap<IItemHandle, TeamRepositoryException>();
		executePendingChanges(requestOrigins);
	}

	// Writes every queued change per configuration, then empties the queue and tells listeners.
	// Flushing is switched off during the writes and back on afterwards, even on failure, and then
	// the row receiver's buffered rows run on the same connection.
	private void executePendingChanges(final Map<IItemHandle, TeamRepositoryException> requestOrigins) throws TeamRepositoryException {
		final Connection conn = getTxConnection();
		try {
			FlushingMediatorService.disableFlush();
			
			PendingRepositoryChanges.PerConfigurationVisitor visitor = new PendingRepositoryChanges.PerConfigurationVisitor() {
				@Override
				public void visitConfiguration(IConfiguration configuration, Collection<PendingRepositoryChange> changes) throws TeamRepositoryException {
					// Each configuration's changes run with that configuration in the context,
					// since the services read it; the caller's configuration is restored
					// afterwards.
					IConfiguration currentConfig = TeamServiceContext.getCurrent().getConfiguration();
					try {
						TeamServiceContext.getCurrent().setConfiguration(configuration);
						
						for (PendingRepositoryChange change : changes) {
							change.execute(conn, requestOrigins);
						}
					} finally {
						TeamServiceContext.getCurrent().setConfiguration(currentConfig);
					}
				}
			};
			pendingRepositoryChanges.visitConfigurations(visitor);
			// The queue is cleared only after every change has been written; if one throws, the
			// queue stays for rolledBack to discard.
			pendingRepositoryChanges.clear();
			
			for (IRepositoryDataMediatorListener l : listeners) {
				l.writtenPendingChanges();	
			}
		} finally {
			FlushingMediatorService.enableFlush();
		}
		// Runs outside the try, so buffered rows are executed only when the writes above
		// succeeded.
		IRowReceiver.Locator.executePendingChanges(conn);
	}

	// Makes the failure the cause of the origin exception, which carries the requesting call's
	// stack; with no identifiable origin, a new wrapper marked as of unknown origin is returned.
	private TeamRepositoryException wrapWithOrigin(Throwable t, Map<IItemHandle, TeamRepositoryException> requestOrigins) {
		TeamRepositoryException origin = findRequestOrigin(t, requestOrigins);
		if (origin == null)
			return new TeamRepositoryException("Unknown origin", t);
		origin.initCause(t);
		return origin;
	}

	// Walks the cause chain and uses the first exact handle match it finds. Otherwise it takes the
	// first entry with the same item id for each handle-bearing exception. If two different
	// origins turn up this way, the result is null. For example, causes naming A then B, with
	// entries for A and B, give null.
	private static TeamRepositoryException findRequestOrigin(Throwable t, Map<IItemHandle, TeamRepositoryException> requestOrigins) {
		// Try an exact match first, then fall back to a unique match by item id.
		boolean tooManyApproxOrigins = false;
		TeamRepositoryException approxOrigin = null;
		while (t != null) {
			if (t instanceof TeamRepositoryException) {
				TeamRepositoryException ex = (TeamRepositoryException) t;
				Object data = ex.getData();
				if (data != null && data instanceof ItemHandle) {
					ItemHandle handle = (ItemHandle) data;
					TeamRepositoryException origin = requestOrigins.get(handle);
					if (origin != null)
						return origin;
					if (!tooManyApproxOrigins) {
						for (Map.Entry<IItemHandle, TeamRepositoryException> entry : requestOrigins.entrySet()) {
							IItemHandle h = entry.getKey();
							TeamRepositoryException val = entry.getValue();
							// Only the first entry with a matching item id counts for each cause,
							// so the map's iteration order decides among several states of one
							// item.
							if (h.sameItemId(handle)) {
								if (approxOrigin == null)
									approxOrigin = val;
								else if (approxOrigin == val)
									;
								else
									tooManyApproxOrigins = true;
								break;
							}
						}
					}
				}
			}
			t = t.getCause();
		}
		// One distinct approximate match is accepted; none or an ambiguous set gives null.
		if (approxOrigin == null)
			return null;
		if (tooManyApproxOrigins)
			return null;
		return approxOrigin;
	}

	private void postTxnCacheCleanup() {
		pendingChangeTypes.clear();
	}
	
	// The change-type map is cleared even if a listener later fails. Listener errors are logged,
	// not thrown, and the list is emptied so a reused instance starts without listeners.
	@Override
	public void postCommitNotify() throws TeamRepositoryException {
		try {
			postTxnCacheCleanup();
		} finally {
			for (IRepositoryDataMediatorListener l : listeners) {
				try {
					l.transactionCommitted();
				} catch (Throwable t) {
					// do not bail out here -- the listener execution has nothing to do with repository database state
					logger.error(t.getMessage(), t);
				}
			}
			listeners.clear();
		}
	}
	
	
	// Marks a managed item for cache invalidation at pre-commit. An item already recorded as
	// DELETE is left alone, while a SAVE record is replaced.
	public void invalidateCachedItemAfterTxn(final IManagedItemHandle itemHandle){
		ItemHandle handle = getItemHandle(itemHandle);
		ChangeType type = pendingChangeTypes.get(handle);
		if (type == ChangeType.DELETE)
			return;
		
		pendingChangeTypes.put(handle, ChangeType.INCOMPLETE_SAVE);
	}
	
	// Invalidates now, in this transaction's cache view. Contributor records also invalidate their
	// identity entries, unmanaged items touch only the state cache, and managed ones both caches.
	@Override
	public void invalidateCachedItem(IItemHandle itemHandle) throws TeamRepositoryException {
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		if (!itemHandle.isUnmanaged()) {
			if (itemHandle instanceof ContributorRecordHandle) {
				// found contributor -- is in cache, pull it and zap the ids
				ContributorRecord cr = (ContributorRecord) currentCache2.get(itemHandle, getConnectionProvider(), curTxnStatus, false);
				if (cr != null) {
					for (Object o : cr.getIdentities()) {
						ContributorIdentity id = (ContributorIdentity) o;
						ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
						currentCache2.invalidate(ch, curTxnStatus);
						stateCache2.invalidate(ch, curTxnStatus);
					}
				}
			}
			currentCache2.invalidate((IManagedItemHandle) itemHandle, curTxnStatus);
		}
		stateCache2.invalidate(itemHandle, curTxnStatus);
	}

	// Array form of invalidateCachedItem with the same per-handle rules, using a single
	// transaction status for all handles.
	@Override
	public void invalidateCachedItems(IItemHandle[] itemHandles) throws TeamRepositoryException {
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		for (int i = 0; i < itemHandles.length; i++) {
			IItemHandle itemHandle = itemHandles[i];
			if (!itemHandle.isUnmanaged()) {
				if (itemHandle instanceof ContributorRecordHandle) {
					// found contributor -- is in cache, pull it and zap the ids
					ContributorRecord cr = (ContributorRecord) currentCache2.get(itemHandle, getConnectionProvider(), curTxnStatus, false);
					if (cr != null) {
						for (Object o : cr.getIdentities()) {
							ContributorIdentity id = (ContributorIdentity) o;
							ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
							currentCache2.invalidate(ch, curTxnStatus);
							stateCache2.invalidate(ch, curTxnStatus);
						}
					}
				}
				currentCache2.invalidate((IManagedItemHandle) itemHandle, curTxnStatus);
			}
			stateCache2.invalidate(itemHandle, curTxnStatus);
		}
	}
	
	// Only unmanaged state handles are accepted; anything else raises IllegalArgumentException
	// without a message.
	public void invalidateCachedState(IItemHandle itemHandle) throws TeamRepositoryException {
		if (!itemHandle.isUnmanaged())
			throw new IllegalArgumentException();
		stateCache2.invalidateState(itemHandle, getCurrentTransactionStatus());
	}

  // Buffered row-receiver changes are discarded, and the change types, deferred queue and locks
  // are cleared. Listeners are told in the finally block, so they are told even if discarding
  // fails; their errors are logged and the list is emptied.
  public void rolledBack() {
    
    try {
      if (txConnection != null) {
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
  
  
  // Direct update of a complete simple item. The current state has to carry the item's predecessor
  // id, the rewritten copy is written at once, and the unrewritten copy is cached as current and
  // returned.
  public SimpleItem updateSimpleItem(SimpleItem anItem) throws TeamRepositoryException
  {    
    if (logger.isDebugEnabled())
    {
    	logger.debug("start saveSimpleItem"); //$NON-NLS-1$
    	logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
    }
    // Partial items are rejected because the update would otherwise store missing properties.
    if (!anItem.isComplete())
    {
      throw new InternalRepositoryException("Expected item to be complete, not partial"); //$NON-NLS-1$
    }
    long start = now();  
    assertHasNoPendingRepositoryChange(anItem);
    EClass clazz = ((EObject)anItem).eClass();
    IMediatorService svc = serviceFor(clazz);
    Connection conn = getTxConnection();
    // The predecessor id is read before copying, from the caller's object.
    UUID predecessorStateId = anItem.getPredecessor();
    Item itemToCache = createImmutablePersistentCopyForCache(anItem, false);
    Item itemToSave = createImmutablePersistentCopyForSave(conn, anItem, true);
    anItem = (SimpleItem) itemToSave;
    SimpleItem predecessorState = (SimpleItem) fetchItem(anItem, RdbRepositoryDataMediator.COMPLETE);
    if (predecessorState == null) throw new ItemNotFoundException(anItem);
    // The stored current state must be the one the item was derived from
    if (!predecessorState.getStateId().equals(predecessorStateId)) throw new StaleDataException(anItem, predecessorState);

    try {
      svc.update(conn, predecessorState, anItem );
    } catch (StaleDataException e) {
      // the cached entry for this item may be stale, so drop it
      currentCache2.invalidateGlobal(anItem.getItemHandle());
      
      if(logger.isDebugEnabled()) {
        logger.debug("Flushed an entry from the cache because of a StaleDataException: item handle=" + anItem.getItemHandle() + ", id=" + anItem.getItemId()); //$NON-NLS-1$ //$NON-NLS-2$
      }
      throw e;
    }
    // isImmutable is false, so updateCachesWithPendingState makes its own frozen copy for the
    // caches.
    queuePendingState(itemToCache, predecessorState, true, false );
    removeOptimisticLock(anItem);
    
    long elapsed = now() - start;
    if (logger.isDebugEnabled()) logger.debug(Msg.create("--> save SimpleItem write took: ", elapsed)); //$NON-NLS-1$
    if (logger.isDebugEnabled()) logger.debug("-- end saveSimpleItem"); //$NON-NLS-1$
    return (SimpleItem)itemToCache;
  }

  // Peeks at the current-state cache without loading; a miss returns null. A copy is returned when
  // makeCopiesOfCachedItems is set.
  public ManagedItem fetchItemIfCached(IManagedItemHandle handle) throws TeamRepositoryException {
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    ManagedItem cachedItem = (ManagedItem) currentCache2.getIfPresent(handle, curTxnStatus, makeCopiesOfCachedItems);
    return cachedItem;
  }

  // The list is reinterpreted as managed handles. The cache returns a list in input order with
  // null for items it cannot find, and the nulls are kept in the copy.
  public List<Item> fetchItems(List<IItemHandle> itemHandles) throws TeamRepositoryException {
    @SuppressWarnings("unchecked") List<IManagedItemHandle> correctHandles = (List<IManagedItemHandle>)(List<?>)itemHandles;
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    List<ManagedItem> managedItems = currentCache2.get(correctHandles, getConnectionProvider(), curTxnStatus, makeCopiesOfCachedItems);
    // copy into a new list to include null
    List<Item> items = new ArrayList<Item>(managedItems);
    makeImmutableAndProtect(items);
    return items;
  }

  // Every handle is checked before anything is fetched, so one simple handle fails the whole call.
  // A copy is requested whenever copies are enabled or the request is partial, and the list is
  // then reduced and frozen.
  public List<Item> fetchStates(List<? extends IItemHandle> stateHandles, String[] properties) throws TeamRepositoryException {
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    for (IItemHandle stateHandle : stateHandles) {
      if (stateHandle.isSimple())
        throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); //$NON-NLS-1$
    }
    @SuppressWarnings("unchecked")
    Collection<IItemHandle> stateHandles2 = (Collection<IItemHandle>) stateHandles;
    ArrayList<Item> itemStates = stateCache2.get(stateHandles2, getConnectionProvider(), curTxnStatus, makeCopiesOfCachedItems || (properties != COMPLETE));
    reduceAndProtect(itemStates, properties);
    return itemStates;
  }
  
  // The handle is treated as managed. A copy is forced for partial requests, and the item is
  // frozen before return; null means not found.
  public Item fetchItem(ItemHandle itemHandle, String[] properties) throws com.ibm.team.repository.common.TeamRepositoryException
  {
    Item item = internalFetchCurrentState((IManagedItemHandle) itemHandle, makeCopiesOfCachedItems || (properties != COMPLETE), properties );
    item = makeImmutableAndProtect(item);
    return item;
  }  

  // Reads the current state straight from the service by item id, skipping the caches; the rewrite
  // flag is handed to the service.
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
  
  // Only managed types are accepted. Handles are built without state ids, so the cache returns
  // current states, in input order and with null for missing ones.
  private List<ManagedItem> doFetchItems(ItemType itemType, List<UUID> itemIds, String[] properties) throws TeamRepositoryException
  {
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
      managedItem.makeImmutable();
      managedItem.protect();
    }
    return items;
  }
  // Peeks at the state cache without loading. A null handle is logged and raised as an internal
  // error, and simple handles are refused since they have no separate states.
  public Item fetchStateIfCached(IItemHandle historiedItemHandle) throws TeamRepositoryException {
    if (historiedItemHandle == null)
    {
        String aMsg = "Historied Item Handle must not be null!"; //$NON-NLS-1$
        logger.error(aMsg );
        throw new InternalRepositoryException(aMsg);
    }
    if (historiedItemHandle.isSimple()) throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); //$NON-NLS-1$
    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
    Item itemState = stateCache2.getIfPresent(historiedItemHandle, curTxnStatus, makeCopiesOfCachedItems);
    return itemState;
  }
  
  // Uses the same four-way cache choice as internalFetchCurrentState, but on the state cache. The
  // result is frozen, and null means the state was not found.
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
  
  // Returns handles to every stored state of one item, filtered to the item's handle type. An item
  // queued for deletion yields the shared empty array.
  public IItemHandle[] fetchAllStates(ItemHandle historiedItemHandle) throws InternalRepositoryException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("start fetchAllStates"); //$NON-NLS-1$
      logger.debug(Msg.create("parm => ", historiedItemHandle)); //$NON-NLS-1$
    }
    if (willBeDeletedFromRepoInTxn(historiedItemHandle))
    {
      if (logger.isDebugEnabled()) logger.debug("-- end fetchAllStates"); //$NON-NLS-1$
      return EMPTY_HISTORIED_ITEMS;
    }
    EClass aClass = getEClassForHandle(historiedItemHandle);
    // The filter below keeps only instances of the handle EClass, for example WorkItemHandle for
    // WorkItem.
    EClass handleClass = getHandleEClassForClass(aClass);
    IMediatorService mediatorService = serviceFor(aClass);
    ItemHandle[] items = null;
    // When multiple configurations are on, a configuration-aware item's history is limited to the
    // current configuration, its parents and the baselines gathered below.
    if (shouldTreatHandleAsConfigurationAwareForHistoryFetch(historiedItemHandle)) {
      List<IConfiguration> configurations;
      try {
        configurations = gatherCurrentConfigurationAndParentBaselines();
      } catch (InternalRepositoryException e) {
        // preserve this without overwrapping it
        throw e;
      } catch (TeamRepositoryException e) {
        throw new InternalRepositoryException(e);
      }
      items = mediatorService.fetchAllStatesWithConfigurations(getTxConnection(), historiedItemHandle.getItemId(), configurations, null);
    } else {
      items = mediatorService.fetchAllStates(getTxConnection(), historiedItemHandle.getItemId());
    }
    if (logger.isDebugEnabled()) logger.debug("-- end fetchAllStates"); //$NON-NLS-1$

    IItemHandle[] result = filterHistoriedItemsByType(handleClass, items);
    return result;
    
  }

  // Both the server and the handle's type have to be configuration aware.
  private static boolean shouldTreatHandleAsConfigurationAware(ItemHandle handle) {
    if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) return false;
    return handle.isConfigurationAware();
  }

  // For history fetches, the server switch that matters is the multiple-configurations one, not
  // general configuration awareness.
  private static boolean shouldTreatHandleAsConfigurationAwareForHistoryFetch(ItemHandle handle) {
    if (handle.isConfigurationAware() && SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) return true;
    return false;
  }

  // Builds the chain of configurations whose history is visible from the context configuration.
  // For example, change set CS under stream S, S under baseline B1, B1 from stream S0 under
  // baseline B0, and B0 from a stream with no parent gives [CS, S, B1, B0]. With no context
  // configuration the list is empty.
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
    // A baseline's parent is a stream, so the search starts from that stream's parent baseline.
    if (currentConfig.isBaselineOrAggregateBaseline()) {
      parentBaselineHandle = ((IConfiguration) fetchItem((ItemHandle) parentBaselineHandle, COMPLETE)).getParent();
     }
    while (parentBaselineHandle != null) {
      // add each parent baseline, then move on to the parent of its stream
      IConfiguration parentBaseline = (IConfiguration) fetchItem((ItemHandle) parentBaselineHandle, COMPLETE);
      configs.add(parentBaseline);
      IConfiguration grandparentStream = (IConfiguration) fetchItem((ItemHandle) parentBaseline.getParent(), COMPLETE);
      parentBaselineHandle = grandparentStream.getParent();
    }
    return configs;
  }

  // Batch form. Handles queued for deletion are set to null in the caller's own array, the
  // remaining item ids are deduplicated, and one service call returns their states filtered by
  // handle type. Configuration filtering does not apply here.
  public IItemHandle[] fetchAllStates(ItemHandle[] historiedItemHandles) throws InternalRepositoryException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("start fetchAllStates"); //$NON-NLS-1$
      logger.debug(Msg.create("parm => ", historiedItemHandles)); //$NON-NLS-1$
    }
    // With no handles, the item class cannot be found, so an empty result comes back at once.
    if (historiedItemHandles.length == 0) return new IItemHandle[0];  //    if there's no handles, we can't discover the class
    for (int i =  0; i < historiedItemHandles.length; i++) {
      if (willBeDeletedFromRepoInTxn(historiedItemHandles[i])) historiedItemHandles[i] = null;
    }
    // The class of the first handle is used for every handle in the array.
    EClass aClass = getEClassForHandle(historiedItemHandles[0]);  
    EClass handleClass = getHandleEClassForClass(aClass);
    IMediatorService mediatorService = serviceFor(aClass);
    Set<UUID> itemIds = new HashSet<UUID>();
    for (ItemHandle h : historiedItemHandles) if (h != null)  if (!willBeDeletedFromRepoInTxn(h))  itemIds.add(h.getItemId());
    ItemHandle[] items = mediatorService.fetchAllStates(getTxConnection(), (UUID[]) itemIds.toArray(new UUID[itemIds.size()]));

    if (logger.isDebugEnabled()) logger.debug("-- end fetchAllStates"); //$NON-NLS-1$
    IItemHandle[] result = filterHistoriedItemsByType(handleClass, items);
    return result;
  }

  // Like fetchAllStates, but only states modified since the timestamp. The timestamp is also
  // passed into the configuration-aware query.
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

  // Keeps only the objects that are instances of the given EClass, through
  // EcoreUtil.getObjectsByType. An empty input or an empty filtered result gives the shared empty
  // array.
  private IItemHandle[] filterHistoriedItemsByType(EClass clazz, ItemHandle[] items)
  {
    if (items.length ==0) return EMPTY_HISTORIED_ITEMS;
    Collection list = new ArrayList(items.length);
    for (int i = 0; i < items.length; i++) list.add(items[i]);
    
    List historiedItems = EcoreUtil.getObjectsByType(list,  clazz);
    if (historiedItems.isEmpty()) return EMPTY_HISTORIED_ITEMS;
    return (IItemHandle[]) historiedItems.toArray(new IItemHandle[historiedItems.size()]);
  }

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
    EClass clazz = ((EObject)handle).eClass();
    String name = clazz.getName();
    // The last six characters ("Handle") are cut and the item class is looked up in the same
    // package. For example, FooHandle becomes Foo; if no such classifier exists, the result is
    // null.
    if (name.endsWith("Handle")) {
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
    // Only direct supertypes are checked, and the first whose name ends with "Handle" wins.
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
    // Complete properties, rewrite on.
    return fetchStateBypassCache(itemOrStateHandle, COMPLETE);
    }

  public Item fetchStateBypassCache(IItemHandle itemOrStateHandle, boolean rewrite)
    throws InternalRepositoryException
  {
  // Complete properties with the given rewrite flag.
  return fetchStateBypassCache(itemOrStateHandle, COMPLETE, rewrite);
  }
  
  public Item fetchStateBypassCache(IItemHandle itemOrStateHandle, String[] properties)
    throws InternalRepositoryException
    {
    // Given properties with rewrite on.
    return fetchStateBypassCache(itemOrStateHandle, properties, true);
    }

  // Reads from the service and skips the caches. A state handle reads that state; a simple or
  // state-less handle reads the current item. An item queued for deletion gives null, and a found
  // item is frozen.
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
        final EClass clazz = getEClassForHandle(itemOrStateHandle);
        IMediatorService svc = serviceFor(clazz);
        Connection conn = getTxConnection();
        item = svc.fetchState(conn, itemOrStateHandle, properties, rewrite);
      }    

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
    if (itemOrStateHandle.isConfigurationAware()) {
      TeamServiceContext serviceContext = TeamServiceContext.getCurrent();
      if (serviceContext.getConfiguration() == null) {
        return false;
      }
    }
    // For example, a simple handle, or an auditable handle with a null state id, reads the current
    // item; an auditable handle with a state id reads that state.
    if (itemOrStateHandle.isSimple()) {
      return true;
    } else {
      if (itemOrStateHandle.getStateId()==null) {
        return true;
      } else {
        return false;
      }
    }
  }

  // Return the number of unique items to be imported for this type
  public long getNumberOfUniqueItemsForType(ItemType itemType) throws InternalRepositoryException  {
	  // The EClass is resolved from the item type's name and namespace URI rather than by adapting
	  // the type.
	  EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());

	  // Get Mediator
	  IMigrationMediatorService mediatorService = migrationServiceFor(eClass);

	  // Get Connection
	  java.sql.Connection conn = getTxConnection();

	  // The count comes from the migration service for that EClass, on the transaction connection.
	  return mediatorService.getNumberOfUniqueItems(conn);
  }

  // Return the number of item states to be imported for this type
  public long getNumberOfItemStatesForType(ItemType itemType) throws InternalRepositoryException  {
	  EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());

	  // Get Mediator
	  IMigrationMediatorService mediatorService = migrationServiceFor(eClass);

	  // Get Connection
	  java.sql.Connection conn = getTxConnection();

	  // Counts stored states rather than distinct items.
	  return mediatorService.getNumberOfItemStates(conn);
  }

  // Import the Auditable as the current state
  public void importAuditableCurrent(
    Auditable auditable,
    ItemImportStatus itemStatus
    ) throws com.ibm.team.repository.common.TeamRepositoryException
    {
     // Imports a state as current through the migration service. Validation tolerates string-size
     // failures, and the caches are not touched.
     if (logger.isDebugEnabled() ) {
         logger.debug("-- start import auditable current");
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
    // Same as importAuditableCurrent for a new item, but the item's cache entries are invalidated
    // afterwards so reads in this transaction load the imported state.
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
    // Used for states that were current before. Validation skips the context-id feature and runs
    // even when skipValidationOnImport is set.
    importItemDontValidateContextFeature(auditable,itemStatus);
  }

  // Import the simple item
  public void importSimpleItem(
    SimpleItem simpleItem, 
    ItemImportStatus itemStatus) 
    throws com.ibm.team.repository.common.TeamRepositoryException 
    {
      // Simple items use the general import path with optional validation.
      importItem(simpleItem,itemStatus);
  }
  
  // Import the Versionable
  public void importVersionable(
    UnmanagedItem versionable, 
    ItemImportStatus itemStatus) 
    throws com.ibm.team.repository.common.TeamRepositoryException 
    {
    // Unmanaged items use the same import path as simple items.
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

    // Validation here ignores the context id and tolerates string-size failures.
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

    // Validation here tolerates string-size failures and can be turned off with
    // skipValidationOnImport.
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
    // Every import variant ends here: the migration service for the item's concrete EClass does
    // the write.
    IMigrationMediatorService mediatorService = migrationServiceFor(eClass);

    // Get a connection to use for the method call
    java.sql.Connection conn = getTxConnection();

    // ... Now let the mediator do rest of the work in this call
    mediatorService.importItem(conn, item, itemStatus);

    if (logger.isDebugEnabled() ) {
      logger.debug(Msg.create("-- end import item ==> ", item));
    }
  }

  // Writes a new simple-item state over oldState through the regular service update. No copy,
  // rewrite or cache update is done here.
  public void importSimpleItemUpdate(SimpleItem oldState, SimpleItem newState) throws TeamRepositoryException {
    if (logger.isDebugEnabled()) {
      logger.debug("start saveSimpleItem");
      logger.debug(Msg.create("parms => ", new Object[] { oldState, newState }));
    }

    assertHasNoPendingRepositoryChange(newState);
    if (!skipValidationOnImport) {
      validateItem(newState, true);
    }
    EClass eClass = ((EObject)newState).eClass();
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
    // Rewrite on.
    return exportSimpleItem(simpleItemHandle, properties, true);
  }
    
  public Item exportSimpleItem(SimpleItemHandle simpleItemHandle, String[] properties, boolean rewrite)
    throws InternalRepositoryException
    {
      
      if (logger.isDebugEnabled() ) {
        logger.debug("start export simple item");
        logger.debug(Msg.create("parm => ", simpleItemHandle));
      }

      // Export reads bypass the caches and do not consult the deferred queue.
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
  
      // Reads an unknown item from the migration blackboard by item id.
      IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
      Connection conn = getTxConnection();
      com.ibm.team.repository.common.UUID itemId = dynamicItemHandle.getItemId();
      return mediatorService.fetchUnknownItem(conn, itemId);
    }

  public void storeUnknownItem(
    DynamicItem dynamicItem) 
    throws TeamRepositoryException 
  {
    // Stores an item whose type could not be resolved during migration.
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
    // Blackboard stores go straight to the connection with no cache involvement.
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeDeferredItem(conn, item, isCurrent, unknownProperties);
  }

  // Store the handle of a deleted item
  public void storeDeletedItem(IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
    // Records the handle of an item deleted during migration.
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    mediatorService.storeDeletedItem(conn,dynamicItemHandle);
  }

  // Get a list of all the deferred items of this type
  public IItemHandle[] fetchDeferredItemsForType(ItemType itemType) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    List itemHandles = mediatorService.fetchDeferredItemsForType(conn, itemType);
    // A null list from the service becomes an empty array.
    if (itemHandles == null) return new IItemHandle[0];
    return (IItemHandle[]) itemHandles.toArray(new IItemHandle[itemHandles.size()]);    
  }

  // Get a list of the deferred states of an item
  public IItemHandle[] fetchDeferredItemStates(ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    List deferredItemHandles = mediatorService.fetchDeferredItemStates(conn, itemHandle);
    // A null list from the service becomes an empty array.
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
    // Returns the deferred, unimported state as the blackboard stored it.
    return mediatorService.fetchDeferredItemState(conn, itemHandle);
  }
  
  // Get the UnknownProperties properties from a deferred item state
  public UnknownProperties fetchDeferredUnknownProperties(ItemHandle itemHandle) 
    throws TeamRepositoryException
  {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Reads the unknown properties kept with a deferred state.
    return mediatorService.fetchDeferredUnknownProperties(conn, itemHandle);
  }

  // Return true if a deferred item exists for this item handle
  public boolean deferredItemExists(ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Asks the blackboard whether a deferred item exists for the handle.
    return mediatorService.deferredItemExists(conn, itemHandle);
  }

  // Return true if a deferred item state exists for this item handle
  public boolean deferredItemStateExists(ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Asks the blackboard whether a deferred state exists for the handle.
    return mediatorService.deferredItemStateExists(conn, itemHandle);
  }

  // Store an item replacement
  public void storeReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle)
    throws TeamRepositoryException {
      IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
      Connection conn = getTxConnection();
      // Records which real item replaces a dynamic item.
      mediatorService.storeReplacement(conn, dynamicItemHandle, itemHandle);
    }

  // Does an item replacement exist?
  public boolean isReplacementItemPresent(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) 
    throws TeamRepositoryException {
      IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
      Connection conn = getTxConnection();
      // Checks whether the given replacement pairing is stored.
      return mediatorService.isReplacementItemPresent(conn, dynamicItemHandle, itemHandle);
    }

  // Fetch a replacement item
  public ItemHandle fetchReplacement(DynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Returns the stored replacement handle for a dynamic item.
    return mediatorService.fetchReplacement(conn, dynamicItemHandle);
  }

  // Remove all replacement items
  public void removeAllReplacementItems() throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Clears every replacement entry from the blackboard.
    mediatorService.removeAllReplacementItems(conn);
  }

  // Store Unknown Properties
  public void storeUnknownProperties(ItemHandle itemHandle, UnknownProperties unknownProperties)
    throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Stores unknown properties against the item handle.
    mediatorService.storeUnknownProperties(conn, itemHandle, unknownProperties);
  }

  // Fetch Unknown Properties
  public UnknownProperties fetchUnknownProperties(ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Only the state id is passed, so unknown properties are looked up per state, not per item.
    return mediatorService.fetchUnknownProperties(conn, itemHandle.getStateId());
  }

  // Store arbitrary properties by key
  public void storeArbitraryProperties(String key, ArbitraryProperties arbitraryProperties)
    throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Stores a property bag under a caller-chosen key.
    mediatorService.storeArbitraryProperties(conn, key, arbitraryProperties);
  }

  // Fetch arbitrary properties by key
  public IArbitraryProperties fetchArbitraryProperties(String key) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Reads the property bag stored under the key.
    return mediatorService.fetchArbitraryProperties(conn, key);
  }

  // Is this item deleted?
  public boolean isItemDeleted(String itemId) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Takes the item id as a string, as the blackboard stores it.
    return mediatorService.isItemDeleted(conn, itemId);
  }

  // Store a new deferred item
  public void storeNewDeferredItem(Item item, boolean isCurrent, UnknownProperties unknownProperties)
  throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Stores a deferred item with its unknown properties, using the store-new call.
    mediatorService.storeNewDeferredItem(conn, item, isCurrent, unknownProperties);
  }

  // Store a new replacement item
  public void storeNewReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Stores a replacement pairing with the store-new call.
    mediatorService.storeNewReplacement(conn, dynamicItemHandle, itemHandle);
  }

  // Store new arbitrary properties
  public void storeNewArbitraryProperties(String key, ArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
    IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
    Connection conn = getTxConnection();
    // Stores a property bag under a key with the store-new call.
    mediatorService.storeNewArbitraryProperties(conn, key, arbitraryProperties);
  }

  public void addUsersToContext( IContributorHandle[] contributor, UUID context ) throws TeamRepositoryException
  {
  	// Passes the handles on unchanged; the context service resolves them.
  	IItemContextMediatorService mediatorService = itemContextService();
  	Connection connection = getTxConnection();
  	mediatorService.addUsersToContext( connection, contributor, context );
  }
  
  public void addUserToContext( IContributorHandle contributor, UUID contextId ) throws TeamRepositoryException
  {
    IItemContextMediatorService mediatorService = itemContextService();
    Connection connection = getTxConnection();
    // Uses only the contributor's item id.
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
    // Removes one contributor from the context through the context service.
    mediatorService.removeUserFromContext( connection, contributor, context );
  }
  
  public void removeUsersFromContext( IContributorHandle[] contributors, UUID context ) throws TeamRepositoryException
  {
  	IItemContextMediatorService mediatorService = itemContextService();
  	Connection connection = getTxConnection();
  	// Removes several contributors at once through the context service.
  	mediatorService.removeUsersFromContext( connection, contributors, context );
  }
  
  public void setPublic( UUID context, boolean isPublic ) throws TeamRepositoryException
  {
    IItemContextMediatorService mediatorService = itemContextService();
    Connection connection = getTxConnection();
    // Sets the context's public flag through the context service.
    mediatorService.setPublic( connection, context, isPublic );
  }

    @Override
    public boolean isUserInContext(UUID contributorId, UUID contextId) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Membership is checked by ids on the transaction connection.
        return mediatorService.isUserInContext(connection, contributorId, contextId);
    }

    @Override
    public List<String> fetchMemberContexts(ContextMember member) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Returns context id strings as the service provides them.
        return mediatorService.fetchMemberContexts(connection, member);
    }

    @Override
    public List<String> fetchAllContexts() throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Returns every context id string the context service knows.
        return mediatorService.fetchAllContexts(connection);
    }

    @Override
    public List<String> fetchPublicContexts() throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Returns the id strings of contexts marked public.
        return mediatorService.fetchPublicContexts(connection);
    }

    @Override
    public List<String> fetchPubliclyVisibleContexts() throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Returns the id strings the service reports as publicly visible.
        return mediatorService.fetchPubliclyVisibleContexts(connection);
    }

    @Override
    public List<IContributorHandle> fetchContextMembers(UUID contextId) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        List<String> contributorIds = mediatorService.fetchContextMembers(connection, contextId);
        // A null from the service is passed through rather than becoming an empty list.
        if (contributorIds == null)
            return null;
        List<IContributorHandle> contributors = new ArrayList<IContributorHandle>(contributorIds.size());
        for (Iterator<String> it = contributorIds.iterator(); it.hasNext();) {
            String contributorId = it.next();
            // skip the context itself and the public context
            if (contributorId.equals(contextId.getUuidValue()) || isPublicContext(contributorId) )
                continue;
            IContributorHandle handle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(contributorId), null);
            contributors.add( handle );
        }
        return contributors;
    }

    private boolean isPublicContext(String memberId) {
        // Compares the id string with the public context's id string.
        return memberId.equals(IContext.PUBLIC.getUuidValue());
    }

    @Override
    public UUID fetchContextId(String contextURL) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Resolves a context URL to its id through the context service.
        return mediatorService.fetchContextId(connection, contextURL);
    }

    @Override
    public List<String> fetchContextURLsForID(UUID contextId) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Lists every URL mapped to the context id.
        return mediatorService.fetchContextURLsForID(connection, contextId);
    }

    @Override
    public void addContextURLMapping(String contextURL, UUID contextId) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Maps a context URL to a context id.
        mediatorService.addContextURLMapping(connection, contextURL, contextId);
    }

    @Override
    public void removeContextURLMapping(String contextURL) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Removes a single URL mapping.
        mediatorService.removeContextURLMapping(connection, contextURL);
    }

    @Override
    public List<String> removeContextURLMapping(UUID contextId) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        // Removes every URL mapping of a context and returns the URLs removed.
        return mediatorService.removeContextURLMapping(connection, contextId);
    }

    @Override
    public void updateURLsWithHashes(List<String> components) throws TeamRepositoryException {
        // Only runs for database providers that need hashes of URL columns.
        if (!cmpms.getDbProvider().needsUrlHashes()) {
            return;
        }

        // The JPI mapping table and its id and URL column names are read from the repository
        // schema map so the helper can build its statements.
        ItemTableMap jpiMappingTable = getJPIItemTableMap();
        String jpiMappingTableDBName = jpiMappingTable.getQualifiedName();
        FeatureMap jpiAttributeMap = jpiMappingTable.getFeatureMap(RepositoryPackage.eINSTANCE.getJPIMapping_Jpi());
        String jpiAttributeDBColumnName = jpiAttributeMap.getFirstAttributeColumn().getDbName();
        FeatureMap urlAttributeMap = jpiMappingTable.getFeatureMap(RepositoryPackage.eINSTANCE.getJPIMapping_Url());
        String urlAttributeDBColumnName = urlAttributeMap.getFirstAttributeColumn().getDbName();

        QueryableItemURLUpdateHelper updateHelper = new QueryableItemURLUpdateHelper(cmpms.getMediatorDependencies(),
                jpiMappingTableDBName, jpiAttributeDBColumnName, urlAttributeDBColumnName);
        // Each component's tables are walked and the update helper runs on every URL column it
        // selects.
        for (String component : components) {
            // load the attributes that have URL strings
            doLoadMappingForComponent(component, updateHelper);
        }
    }

    @Override
    public void indexItemURLColumnsWithHashes(List<String> componentIds) throws TeamRepositoryException {
        // Only runs for database providers that need hashes of URL columns.
        if (!getProvider().needsUrlHashes()) {
            return;
        }
        for (String componentId : componentIds) {
            ensureURLsAreIndexed(componentId);
        }
    }

    private void ensureURLsAreIndexed(String componentId) throws TeamRepositoryException {
        // Walks the root item tables of the component's schema map; child tables are reached
        // through feature maps.
        IComponentMetadataProvider provider = cmpms.getProviderForPackage(componentId);
        List<ItemTableMap> itemTableMaps = provider.getSchemaMap().getRoots();
        for (ItemTableMap itemTableMap : itemTableMaps) {
            String packageNsUri = itemTableMap.getItemClass().getEPackage().getNsURI();
            ensureURLsAreIndexed(itemTableMap, packageNsUri);
        }
    }

    private void ensureURLsAreIndexed(TableMap tableMap, String packageNsUri)
            throws TeamRepositoryException {
        // Checks every feature map of the table for hashed URL attributes.
        List<FeatureMap> featureMaps = tableMap.getFeatureMaps();
        for (FeatureMap featureMap : featureMaps) {
            ensureURLsAreIndexed(tableMap, featureMap, packageNsUri);
        }
    }

    private void ensureURLsAreIndexed(TableMap tableMap, FeatureMap featureMap, String packageNsUri)
            throws TeamRepositoryException {

        // Item references hold no URL strings and are skipped. Single-valued helper references are
        // inlined into the same table, so their features are checked against this table;
        // multi-valued ones live in a child table, which is checked as a table.
        if (featureMap.isItemRef()) {
            return;
        }
        if (featureMap.isHelperRef()) {
            if (!featureMap.isMany()) {
                List<FeatureMap> inlinedHelperFeatureMaps = featureMap.getFeatureMaps();
                for (FeatureMap inlinedHelperFeatureMap : inlinedHelperFeatureMaps) {
                    ensureURLsAreIndexed(tableMap, inlinedHelperFeatureMap, packageNsUri);
                }
                return;
            } else {
                ensureURLsAreIndexed( ((MultivaluedFeatureMap) featureMap).getChildTableMap(), packageNsUri);
                return;
            }
        }

        boolean isURLStringToHash = featureMap.isURLStringAttributeToHash();

        if (isURLStringToHash) {
            ISchema schema = tableMap.getTable().getSchema();
            Connection connection = getTxConnection();
            // A fresh JdbcDB and builder wrap the transaction connection for each hashed attribute
            // found.
            JdbcDB db = new JdbcDB(connection);
            JdbcDBBuilder aBuilder = new PluggableJdbcDbBuilder(db, schema, getProvider());
            try {
               // Conditional indexes are updated first, then only indices not yet present on the
               // table are created. SQL errors are wrapped with the table name.
               cmpms.updateConditionalIndexes(tableMap, featureMap, packageNsUri);
               aBuilder.createOnlyNewIndicesForTable(tableMap.getTable());
            } catch (SQLException e) {
                String message = NLS.bind("Failed to create hash column indices for {0}", tableMap.getTable().getName()); //$NON-NLS-1$
                throw TeamRepositoryExceptionHelper.wrapException(message, e);
            }
        }
    }

    protected boolean isDebugEnabled() {
        // Defaults to true when the system property is not set; only the exact text "true", in any
        // case, enables it.
        String isDebugEnabled = System.getProperty("com.ibm.team.serverrename.debug", Boolean.TRUE.toString()); //$NON-NLS-1$
        return isDebugEnabled.equalsIgnoreCase(Boolean.TRUE.toString());
    }

    @Override
    public void loadInitialQueryableURLMappingsForComponents(List<String> components) throws TeamRepositoryException {

        // Resolves the JPI mapping table and its id and URL columns once, then each component's
        // URL columns are loaded twice: once into the regular mapping rows and once by the helper
        // built with the last flag true.
        ItemTableMap jpiMappingTable = getJPIItemTableMap();
        FeatureMap jpiAttributeMap = jpiMappingTable.getFeatureMap(RepositoryPackage.eINSTANCE.getJPIMapping_Jpi());
        FeatureMap urlAttributeMap = jpiMappingTable.getFeatureMap(RepositoryPackage.eINSTANCE.getJPIMapping_Url());

        String jpiMappingTableDBName = jpiMappingTable.getQualifiedName();
        String jpiAttributeDBColumnName = jpiAttributeMap.getFirstAttributeColumn().getDbName();
        String urlAttributeDBColumnName = urlAttributeMap.getFirstAttributeColumn().getDbName();

        QueryableJPIMappingInsertHelper insertHelper = new QueryableJPIMappingInsertHelper(cmpms.getDbProvider(),
                jpiMappingTableDBName, jpiAttributeDBColumnName, urlAttributeDBColumnName, false);
        QueryableJPIMappingInsertHelper insertURLToURLMappingHelper = new QueryableJPIMappingInsertHelper(
                cmpms.getDbProvider(), jpiMappingTableDBName, jpiAttributeDBColumnName, urlAttributeDBColumnName, true);

        for (String component : components) {
            doLoadMappingForComponent(component, insertHelper);
            // load into the trivial mapping table
            doLoadMappingForComponent(component, insertURLToURLMappingHelper);
        }
    }

    @Override
    public void removeAllQueryableMappings() throws TeamRepositoryException {
        // Queues one delete row covering all queryable mappings, then runs the receiver's pending
        // rows on the transaction connection at once.
        final IRow row = new QueryableJPIMappingRemover();
        final IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(getTxConnection(),
                cmpms.getMediatorDependencies());
        receiver.receiveDelete(row, 1, false);
        IRowReceiver.Locator.executePendingChanges(getTxConnection(), true);
    }

    @Override
    public void updateQueryableURLMappings(UUID mappingEventId) throws TeamRepositoryException {
        // Column names come from the MappingEvent's URL-changes child table. The update helper
        // applies the old-to-new URL pairs of the event given by mappingEventId, through a row
        // receiver on the transaction connection.
        IComponentMetadataProvider jpiMappingMetadataProvider = cmpms
                .getProviderForPackage("com.ibm.team.repository"); //$NON-NLS-1$

        ItemTableMap mappingEventTable = jpiMappingMetadataProvider.getSchemaMap().getTableMap(
                RepositoryPackage.eINSTANCE.getMappingEvent());

        ChildTableMap urlChangesChildMap = ((MultivaluedFeatureMap) mappingEventTable
                .getFeatureMap(RepositoryPackage.eINSTANCE.getMappingEvent_URLChanges())).getChildTableMap();
        FeatureMap oldURLColumnMap = urlChangesChildMap
                .getFeatureMap(RepositoryPackage.eINSTANCE.getURLChangeEvent_OldURL());
        FeatureMap newURLColumnMap = urlChangesChildMap
                .getFeatureMap(RepositoryPackage.eINSTANCE.getURLChangeEvent_NewURL());

        String urlChangesTableName = urlChangesChildMap.getQualifiedName();
        String oldURLColumnName = oldURLColumnMap.getFirstAttributeColumn().getDbName();
        String newURLColumnName = newURLColumnMap.getFirstAttributeColumn().getDbName();
        String parentKeyColumnName = urlChangesChildMap.getParentKeyColumn().getDbName();
        String positionKeyColumnName = urlChangesChildMap.getPositionColumn().getDbName();

        QueryableJPIMappingUpdateHelper updater = new QueryableJPIMappingUpdateHelper(cmpms.getDbProvider(),
                cmpms.getMediatorDependencies(), urlChangesTableName, oldURLColumnName, newURLColumnName,
                parentKeyColumnName, positionKeyColumnName, mappingEventId.getUuidValue());

        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(getTxConnection(),
                cmpms.getMediatorDependencies());
        updater.execute(rowReceiver, getTxConnection());
    }

    // The JPI mapping table belongs to the repository package, so its schema map is found through
    // that package's provider.
    private ItemTableMap getJPIItemTableMap() throws MappingException {
        IComponentMetadataProvider jpiMappingMetadataProvider = cmpms
                .getProviderForPackage("com.ibm.team.repository"); //$NON-NLS-1$
        ItemTableMap jpiMappingTable = jpiMappingMetadataProvider.getSchemaMap().getTableMap(
                RepositoryPackage.eINSTANCE.getJPIMapping());
        return jpiMappingTable;
    }

    private void doLoadMappingForComponent(String componentId,
            AbstractQueryableJPIMappingHelper queryableJPIMappingHelper) throws TeamRepositoryException {
        // Walks every root item table of the component and hands each URL column to the helper.
        IComponentMetadataProvider provider = cmpms.getProviderForPackage(componentId);
        List<ItemTableMap> itemTableMaps = provider.getSchemaMap().getRoots();
        for (ItemTableMap itemTableMap : itemTableMaps) {
            doLoadMappingForTable(itemTableMap, queryableJPIMappingHelper);
        }
    }

    private void doLoadMappingForTable(TableMap tableMap,
            AbstractQueryableJPIMappingHelper queryableJPIMappingHelper) throws TeamRepositoryException {

        List<FeatureMap> featureMaps = tableMap.getFeatureMaps();

        doLoadMappingForFeatureList(tableMap, featureMaps, queryableJPIMappingHelper);
    }

    // Item references are skipped. Helper references recurse into their child table or inlined
    // features, and the helper-reference feature itself then also goes through the URL test below.
    // Hash helpers pick hashed URL attributes; other helpers pick plain URL attributes.
    private void doLoadMappingForFeatureList(TableMap tableMap, List<FeatureMap> featureMaps,
            AbstractQueryableJPIMappingHelper queryableJPIMappingHelper) throws TeamRepositoryException {
        for (FeatureMap featureMap : featureMaps) {

            if (featureMap.isItemRef()) {
                continue;
            }
            if (featureMap.isHelperRef()) {
                if (featureMap.isMany()) {
                    ChildTableMap childTableMap = ((MultivaluedFeatureMap) featureMap).getChildTableMap();
                    doLoadMappingForTable(childTableMap, queryableJPIMappingHelper);
                } else {
                    List<FeatureMap> inlinedHelperFeatures = featureMap.getFeatureMaps();
                    doLoadMappingForFeatureList(tableMap, inlinedHelperFeatures, queryableJPIMappingHelper);
                }
            }

            boolean shouldLoad;

            if (queryableJPIMappingHelper.isHelperForHashURLs()) {
                shouldLoad = featureMap.isURLStringAttributeToHash();
            } else {
                shouldLoad = featureMap.isURLStringAttribute();
            }

            if (shouldLoad) {
                doLoadMappingForFeature(featureMap, tableMap, queryableJPIMappingHelper);
            }
        }
    }

    private void doLoadMappingForFeature(FeatureMap featureMap, TableMap tableMap,
            AbstractQueryableJPIMappingHelper queryableJPIMappingHelper) throws TeamRepositoryException {
        // Only the first attribute column of a URL feature is passed to the helper, along with the
        // table's qualified name.
        ColumnMap columnMap = featureMap.getFirstAttributeColumn();
        String dbNameOfColumn = columnMap.getDbName();
        queryableJPIMappingHelper.execute(getTxConnection(), cmpms.getMediatorDependencies(),
                tableMap.getQualifiedName(), dbNameOfColumn);
    }

    // Normalises a handle that carries a full state to that item's own handle; other handles are
    // returned unchanged.
    private static ItemHandle getItemHandle(IItemHandle handle) {
        ItemHandle result = null;
        if (handle.hasFullState()) {
            IItem item = handle.getFullState();
            result = (ItemHandle) item.getItemHandle();
        } else
            result = (ItemHandle) handle;
        return result;
    }

	// Holds the deferred changes of one mediator, filed first by configuration id and then by item
	// id. Lookups use the configuration currently in the context, so a change queued under one
	// configuration is invisible while another is active.
	static class PendingRepositoryChanges implements Iterable<PendingRepositoryChange> {
		private PendingRepositoryChanges() {
		}

		/**
		 * Sentinel under which changes for handles that are not configuration aware are filed;
		 * visitConfigurations passes null in its place.
		 */
		private static final IConfiguration NON_CONFIG_AWARE = VvcmodelFactory.eINSTANCE.createConfiguration();

		///////////////////////////////////////////////////////////////////////////
		//		Private fields
		///////////////////////////////////////////////////////////////////////////
		final Map<UUID, PendingRepositoryChangeForConfiguration> changes = new HashMap<UUID, PendingRepositoryChangeForConfiguration>();
		/**
		 * Shared with every change added, so identical request stacks across items are stored
		 * once.
		 */
		private Map<Integer, TeamRepositoryException> cachedExceptions = new HashMap<Integer, TeamRepositoryException>();
		///////////////////////////////////////////////////////////////////////////
		//		Public Methods
		///////////////////////////////////////////////////////////////////////////
		public boolean hasPendingChange(IItemHandle handle) {
			// Looks only in the map of the handle's configuration in the current context.
			PendingRepositoryChangeForConfiguration perConfigMap = getPerConfigMapForHandle(handle);
			if (perConfigMap == null) return false;
			return perConfigMap.containsKey(handle.getItemId());
		}

		public PendingRepositoryChange getPendingChange(IItemHandle handle) {
			PendingRepositoryChangeForConfiguration perConfigMap = getPerConfigMapForHandle(handle);
			if (perConfigMap == null) return null;
			return perConfigMap.get(handle.getItemId());
		}

		/**
		 * Returns the configuration and subconfig for the configuration that the
		 * given handle was added to.
		 * @param handle
		 * @return
		 */
		public IConfiguration[] getConfigurationsForHandle(IItemHandle handle) {
			// Searches every configuration and returns the first configuration holding the item,
			// paired with the subconfiguration the change captured.
			for (Map.Entry<UUID, PendingRepositoryChangeForConfiguration> changesEntry : changes.entrySet()) {
				PendingRepositoryChangeForConfiguration prcfc = changesEntry.getValue();
				PendingRepositoryChange prc = prcfc.get(handle.getItemId());
				if (prc != null)
					return new IConfiguration[] { prcfc.getConfiguration(), prc.subConfiguration };
			}
			return null;
		}

		// Get/Set handlers for PendingRepositoryChangeForConfiguration
		public PendingRepositoryChangeForConfiguration getPendingRepositoryChangeForConfiguration(IConfiguration config) {
			// A null configuration maps to the null key.
			UUID key = config == null ? null : config.getItemId();
			return changes.get(key);
		}

		public PendingRepositoryChangeForConfiguration putPendingRepositoryChangeForConfiguration(IConfiguration config, PendingRepositoryChangeForConfiguration prcfc) {
			UUID key = config == null ? null : config.getItemId();
			return changes.put(key, prcfc);
		}

		/**
		 * Reuses the map filed under this configuration's item id, adding the configuration object
		 * to its list if it is not already there.
		 */
		public PendingRepositoryChangeForConfiguration retrievePendingRepositoryChangeForConfiguration(IConfiguration config) {
			PendingRepositoryChangeForConfiguration prcfc = getPendingRepositoryChangeForConfiguration(config);
			if (prcfc == null) {
				prcfc = new PendingRepositoryChangeForConfiguration(config);
				putPendingRepositoryChangeForConfiguration(config, prcfc);
			} else
				prcfc.addConfiguration(config);
			return prcfc;
		}

		public void addPendingChange(IItemHandle handle, PendingRepositoryChange prc) throws TeamRepositoryException {
			// A configuration-aware handle with no context configuration cannot be filed and is
			// rejected.
			IConfiguration config = getConfigurationForHandle(handle);
			if (config == null) throw new TeamRepositoryException("Attempt to manipulate a config aware item without setting context config");
			prc.setExceptionCache(cachedExceptions);
			PendingRepositoryChangeForConfiguration perConfigMap = retrievePendingRepositoryChangeForConfiguration(config);
			// A second change for the same item id in the same configuration replaces the first.
			perConfigMap.add(handle.getItemId(), prc);
		}

		public Set<UUID> allItemIds() {
			// Special case - a single change
			if (changes.size() == 1) {
				Iterator i = changes.values().iterator();
				if (i.hasNext()) {
					PendingRepositoryChangeForConfiguration perConfigMap = (PendingRepositoryChangeForConfiguration) i.next();
					return perConfigMap.keySet();
				}
			}
			Set<UUID> allItemIds = new HashSet<UUID>();
			for (PendingRepositoryChangeForConfiguration perConfigMap : changes.values()) {
				allItemIds.addAll(perConfigMap.keySet());
			}

			return allItemIds;
		}

		/**
		 * Visitor interface for visiting pending changes, broken down by configuration association.
		 */
		public interface PerConfigurationVisitor {
			void visitConfiguration(IConfiguration config, Collection<PendingRepositoryChange> pendingChanges) throws TeamRepositoryException;
		}

		/**
		 * Method to broadly visit per configuration changes
		 * @param visitor
		 */
		public void visitConfigurations(PerConfigurationVisitor visitor) throws TeamRepositoryException {
			// Iterate over the configs and visit them individually;
			// non-config aware changes are visited with a null configuration
			for (Map.Entry<UUID, PendingRepositoryChangeForConfiguration> perConfigChange : changes.entrySet()) {
				PendingRepositoryChangeForConfiguration prcfc = perConfigChange.getValue();
				IConfiguration config = prcfc.getConfiguration();
				if (config.equals(NON_CONFIG_AWARE)) {
					visitor.visitConfiguration(null, prcfc.values());
				} else
					visitor.visitConfiguration(config, prcfc.values());
			}
		}

		@Override
		public Iterator<PendingRepositoryChange> iterator() {
			// Iterates over a snapshot list, so clearing during iteration does not disturb it.
			List<PendingRepositoryChange> all = new ArrayList<PendingRepositoryChange>();
			for (PendingRepositoryChangeForConfiguration prcfc : changes.values()) {
				all.addAll(prcfc.values());
			}
			return all.iterator();
		}

		/**
		 * Also drops the exception cache, so origins are not shared across transactions.
		 */
		public void clear() {
			changes.clear();
			cachedExceptions.clear();
		}

		///////////////////////////////////////////////////////////////////////////
		//		Private Methods
		///////////////////////////////////////////////////////////////////////////
		private PendingRepositoryChangeForConfiguration getPerConfigMapForHandle(IItemHandle handle) {
			IConfiguration config = getConfigurationForHandle(handle);
			return config == null ? null : getPendingRepositoryChangeForConfiguration(config);
		}

		private IConfiguration getConfigurationForHandle(IItemHandle handle) {
			// Non-aware handles always resolve to the sentinel; aware handles resolve to the
			// context configuration, which may be null.
			if (!shouldTreatHandleAsConfigurationAware((ItemHandle) handle))
					return NON_CONFIG_AWARE;
			IConfiguration config = TeamServiceContext.getCurrent().getConfiguration();
			if (config == null) {
				return null;
			} else
				return config;
		}

		///////////////////////////////////////////////////////////////////////////
		//		Internals - Visitor Support
		///////////////////////////////////////////////////////////////////////////
		static class PendingRepositoryChangeForConfiguration {
			/**
			 * Configuration objects seen for one configuration id; the first one is the one
			 * visited.
			 */
			List<IConfiguration> matchingConfigurations = new ArrayList<IConfiguration>();
			Map<UUID, PendingRepositoryChange> itemPendingRepositoryChangeMap;

			public PendingRepositoryChangeForConfiguration(IConfiguration config) {
				// Insertion order is kept, so changes within a configuration are written in the
				// order their items were first queued.
				itemPendingRepositoryChangeMap = new LinkedHashMap<UUID, PendingRepositoryChange>();
				if (config != null)
					matchingConfigurations.add(config);
			}

			public Set<UUID> keySet() {
				return itemPendingRepositoryChangeMap.keySet();
			}

			public void addConfiguration(IConfiguration config) {
				if (!matchingConfigurations.contains(config))
					matchingConfigurations.add(config);
			}

			public void add(UUID itemId, PendingRepositoryChange prc) {
				itemPendingRepositoryChangeMap.put(itemId, prc);
			}

			public boolean containsKey(UUID key) {
				return itemPendingRepositoryChangeMap.containsKey(key);
			}

			public PendingRepositoryChange get(UUID key) {
				return itemPendingRepositoryChangeMap.get(key);
			}

			public Collection<PendingRepositoryChange> values() {
				return itemPendingRepositoryChangeMap.values();
			}

			public IConfiguration getConfiguration() {
				if (matchingConfigurations.size() > 0)
					return matchingConfigurations.get(0);
				return null;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//		Persisted Pending Changes
	///////////////////////////////////////////////////////////////////////////

	class PendingRepositoryChange {
		private static final String ITEM_WAS_ALREADY_DELETED = "Item {0} was already deleted.";

		private final ItemHandle handle;

		/**
		 * The contributor who first queued a change; a later delete has to come from the same
		 * contributor.
		 */
		private final ContributorHandle contrib;

		/**
		 * Set by addCreate; a created item that is later deleted is never written.
		 */
		private boolean newItem;

		/**
		 * A non-null value marks the change as a delete and holds the stack of the delete request.
		 */
		private TeamRepositoryException deleteStack;

		/**
		 * The stored state before the first queued save, used as the base of the final update.
		 */
		private Item firstPredecessor;

		/**
		 * Queued states in write order; saveStacks holds the request stack for each one at the
		 * same index.
		 */
		private List<Item> states;

		private List<TeamRepositoryException> saveStacks;

		/**
		 * Captured from the context when the change is created, and reinstated around execute.
		 */
		private IConfiguration subConfiguration;

		private Map<Integer, TeamRepositoryException> cachedExceptions;

		PendingRepositoryChange(ItemHandle handle, ContributorHandle contrib) {
			this.newItem = false;
			this.deleteStack = null;
			this.firstPredecessor = null;
			this.states = new ArrayList<Item>();
			this.saveStacks = new ArrayList<TeamRepositoryException>();
			this.subConfiguration = null;
			this.handle = RdbRepositoryDataMediator.getItemHandle(handle);
			this.contrib = contrib;
			this.subConfiguration = TeamServiceContext.getCurrent().getSubconfiguration();
		}

		void setExceptionCache(Map<Integer, TeamRepositoryException> cache) {
			this.cachedExceptions = cache;
		}

		/**
		 * Reuses an earlier exception with the same stack hash, so repeated saves from one call
		 * site share a single stored origin.
		 */
		private TeamRepositoryException getCachedException(TeamRepositoryException exc) {
			int hash = hashCode(exc);
			TeamRepositoryException e = cachedExceptions.get(hash);
			if (e == null) {
				cachedExceptions.put(hash, exc);
				e = exc;
			}

			return e;
		}

		/**
		 * XORs the hash of every stack frame across the whole cause chain, so identical stacks
		 * give the same key.
		 */
		private int hashCode(Throwable t) {
			int i = 0;
			while (t != null) {
				for (StackTraceElement e : t.getStackTrace()) {
					i ^= e.hashCode();
				}
				t = t.getCause();
			}
			return i;
		}

		///////////////////////////////////////////////////////////////////////////
		//		Public Methods
		///////////////////////////////////////////////////////////////////////////
		boolean isNew() {
			return newItem;
		}

		boolean isDelete() {
			if (deleteStack != null)
				return true;
			return false;
		}

		boolean hasStates() {
			return !this.states.isEmpty();
		}

		/**
		 * Only a change with no states and no delete can become a create; otherwise a
		 * StaleDataException reports the item as existing or having existed.
		 */
		void addCreate(Item initialState, TeamRepositoryException stack) throws StaleDataException {
			if (!isDelete() && !hasStates()) {
				states.add(initialState);
				saveStacks.add(getCachedException(stack));
				newItem = true;
				return;
			}

			throw new StaleDataException(NLS.bind("Item {0} already exists (or existed)", handle.toString()), handle);
		}

		/**
		 * Saves after a delete are rejected. The first save records the stored predecessor, and
		 * later saves of a simple item keep only the newest state.
		 */
		void addSave(Item newState, Item predecessor, TeamRepositoryException stack) throws StaleDataException {
			if (isDelete()) {
				String message = NLS.bind(ITEM_WAS_ALREADY_DELETED, handle.toString());
				throw new StaleDataException(message, handle);
			}
			if (!hasStates()) {
				firstPredecessor = predecessor;
			} else if (handle.isSimple()) {
				this.states.clear();
				this.saveStacks.clear();
			}
			addToStates(newState, predecessor);
			this.saveStacks.add(getCachedException(stack));
		}

		private void addToStates(Item newState, Item predecessor) {
			if (!hasStates() && this.states.size() > 0) {
				UUID nS = newState.getStateId();

				// predecessor UUID is not the most recent save state
				// assume all previous saves have been done within the same transaction so
				// e.g. predecessor2 is a new state
				Item anticipatedPredecessor = this.states.get(this.states.size() - 1);
				UUID aP = anticipatedPredecessor.getItemId();
				UUID p = predecessor.getStateId();

				if (!p.equals(aP)) {
					//scenario: take initial transient auditable and save three times
					//predecessor            p is firstPredecessor (p=firstPredecessor, see below)
					//|
					//transient - save one  this uuid not in list (p!=transient.getItemId())
					//|
					//target - save two     this uuid not in list (p!=target.getItemId()
					//|
					//persisted - save3     this is p==firstPredecessor
					if (firstPredecessor != null) {
						UUID fP = firstPredecessor.getStateId();
						if (nS.equals(fP)) {
							this.states.add(0, newState); //the new item is inserted at the head
							firstPredecessor = predecessor;
							return;
						}
					}

					for (int i = 0; i < states.size(); i++) {
						Item state = states.get(i);
						UUID s = state.getStateId();
						if (p.equals(s)) {
							this.states.add(i + 1, newState); // +1 as we need to insert after matching predecessor
							return;
						}
					}
					this.states.add(newState); // this is the last state and can be added at the end

				} else
					this.states.add(newState);//we are at tail so add at end
			} else {
				this.states.add(newState); //sequential saves from handle. ok to just add
			}
		}

		/**
		 * A second delete raises ItemNotFoundException, and a delete by a different contributor
		 * raises an internal error. Any queued states are discarded.
		 */
		void addDelete(IContributorHandle contribHandle, TeamRepositoryException stack) throws ItemNotFoundException, InternalRepositoryException {
			if (isDelete()) {
				throw new ItemNotFoundException(NLS.bind(ITEM_WAS_ALREADY_DELETED, handle.toString()));
			}

			if (!this.contrib.sameItemId(contribHandle)) {
				throw new InternalRepositoryException("Wrong contributor");
			}

			this.deleteStack = getCachedException(stack);
			this.states.clear();
			this.saveStacks.clear();
		}

		/**
		 * Writes this change with the mediator's service for the item's EClass. Before each write,
		 * the request stack for each target is recorded in requestOrigins, so a failure can be
		 * traced back to the call that queued it.
		 */
		void execute(Connection conn, Map<IItemHandle, TeamRepositoryException> requestOrigins) throws TeamRepositoryException {
			EClass eClass = (EClass) handle.getItemType().getAdapter(EClass.class);

			IMediatorService svc = serviceFor(eClass);
			if (isDelete()) {
				if (isNew()) {
					// Created and deleted within the same transaction; nothing to persist.
					return;
				}
				// The delete's stack is keyed by the item handle; the caches are purged again
				// before the service delete runs.
				requestOrigins.put(handle, this.deleteStack);
				queuePendingDelete(handle, true);
				svc.delete(conn, handle, contrib);
			} else {
				int limit = states.size() - 1;
				for (int ndx = 0; ndx <= limit; ++ndx) {
					Item newState = states.get(ndx);
					TeamRepositoryException saveStack = saveStacks.get(ndx);
					// Each state object is its own key, so a failure whose data is that state
					// matches exactly.
					requestOrigins.put(newState, saveStack);
				}

				IConfiguration originalSubconfig = TeamServiceContext.getCurrent().getSubconfiguration();
				try {
					TeamServiceContext.getCurrent().setSubconfiguration(this.subConfiguration);
					//Unmanaged items are allowed to have many saves per transaction
					if (handle.isUnmanaged()) {
						for (int ndx = 0; ndx <= limit; ++ndx) {
							Item newState = states.get(ndx);
							if (isNew() && ndx == 0) //only the first state would be a create
								doSaveNewItemWithMediator(svc, newState, conn);
							else
								svc.save(conn, newState);
						}
					} else if (handle.isSimple()) {
						//simples are only allowed one action per transaction
						//so we only need the last state
						Item newState = states.get(limit);
						if (isNew())
							doSaveNewItemWithMediator(svc, newState, conn);
						else
							svc.update(conn, firstPredecessor, newState);
					} else if (handle.isAuditable()) { //the main case. if auditable existed before, many saves per transaction
						if (isNew()) {
							try {
								// A new auditable's states are written in one call, with the same
								// one-time default-subconfiguration retry as single creates.
								svc.saveNew(conn, states);
							} catch (DefaultSubconfigurationUnsetException e) {
								setDefaultSubconfiguration();
								try {
									svc.saveNew(conn, states);
								} finally {
									TeamServiceContext.getCurrent().setSubconfiguration(null);
								}
							}
						} else {
							//existing auditables. all the saves are done in aggregate
							Auditable[] newStates = states.toArray(new Auditable[0]);
							// An existing auditable's queued states go to one update against the
							// state stored before the transaction.
							svc.update(conn, firstPredecessor, newStates);
						}
					}
				} finally {
					TeamServiceContext.getCurrent().setSubconfiguration(originalSubconfig);
				}
			}
		}

		/**
		 * Null for a delete, since deletes clear the states; otherwise the last queued state.
		 */
		public Item getLatestChange() {
			if (!hasStates())
				return null; //if the operation is a delete we go down this path
			return this.states.get(this.states.size() - 1);
		}

		/**
		 * Adds a handle with item id and state id for each queued state, in order.
		 */
		public void statesSavedInTxn(Collection<IItemHandle> output) {
			int limit = states.size();
			for (int ndx = 0; ndx < limit; ++ndx) {
				Item item = states.get(ndx);
				IItemHandle handle = item.getItemType().createItemHandle(item.getItemId(), item.getStateId());
				output.add(handle);
			}
		}

		/**
		 * A delete is reported once; otherwise each state is reported, and only the final one is
		 * flagged as last.
		 */
		public void visitPendingChanges(IRepositoryDataMediator.PendingChangesVisitor visitor) {
			if (isDelete()) {
				visitor.acceptDelete(handle);
			} else {
				int limit = states.size() - 1;
				for (int ndx = 0; ndx <= limit; ++ndx) {
					Item state = states.get(ndx);
					visitor.acceptState(state, ndx == limit);
				}
			}
		}

	}

	// Check recorded by abortTxnIfModified and run in preCommitNotify. It holds the required state
	// handle and the exception that marks where the lock was requested.
	private class OptimisticItemLock {
		private final IManagedItemHandle stateHandle;

		private final TeamRepositoryException origin;

		public OptimisticItemLock(IItemHandle stateHandle, TeamRepositoryException origin) {
			// A handle carrying a full state is reduced to that item's state handle.
			if (stateHandle.hasFullState()) {
				IItem item = stateHandle.getFullState();
				stateHandle = item.getStateHandle();
			}
			this.stateHandle = (IManagedItemHandle) stateHandle;

			this.origin = origin;
			// Link the origin and the state handle, as they refer to the same item
			origin.setData(stateHandle);
		}

		public void applyLock(Map<IItemHandle, TeamRepositoryException> requestOrigins) throws TeamRepositoryException {
			// Recorded before the check, so a failure here maps back to the lock request.
			requestOrigins.put(this.stateHandle, this.origin);

			Item state = internalFetchCurrentState(this.stateHandle, false, COMPLETE);
			if (state == null) {
				throw new ItemNotFoundException(this.stateHandle);
			}
			// Fails when the current state id differs from the locked one; a missing item fails
			// with ItemNotFoundException.
			if (!this.stateHandle.sameStateId(state)) {
				throw new StaleDataException(this.stateHandle, state);
			}
		}
	}

	@Override
	public void addMembersToContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		// Adds the given members to the context through the context service.
		mediatorService.addMembersToContext(connection, members, contextId);
	}

	@Override
	public boolean isMemberInContext(ContextMember member, UUID contextId, boolean includeSubContexts) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		// includeSubContexts is passed through to the context service.
		return mediatorService.isMemberInContext(connection, member, contextId, includeSubContexts);
	}

	@Override
	public ContextMember[] getContextMembers(UUID contextId, boolean includeSubContexts) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		// Lists the members of a context, including sub-contexts when asked.
		return mediatorService.getContextMembers(connection, contextId, includeSubContexts);
	}

	@Override
	public void removeMembersFromContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		// Removes the given members from the context.
		mediatorService.removeMembersFromContext(connection, members, contextId);
	}

	@Override
	public void removeContext(UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		// Removes the context through the context service.
		mediatorService.removeContext(connection, contextId);
	}

	@Override
	public void acquireLock(UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		// Takes the context service's lock for the given context on the transaction connection.
		mediatorService.acquireLock(connection, contextId);
	}

	@Override
	public void initializeLock() throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		// Sets up the context service's lock on the transaction connection.
		mediatorService.initializeLock(connection);
	}

	// Drops every entry of both caches in this transaction's view.
	@Override
	public void invalidateCache() throws TeamRepositoryException {
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		stateCache2.invalidateAllStates(curTxnStatus);
		currentCache2.invalidateAll(curTxnStatus);
	}

	@Override
	public List<URLInfo> getAllPotentialMappingURLs(Collection<String> components, Collection<String> ignorePrefixes, String urlDescription) throws TeamRepositoryException {
		// The links component is removed from the caller's collection. Every other component's URL
		// columns are then collected, followed by the URLs held in auditable links.
		components.remove("com.ibm.team.links");
		PotentialMappingURLCollector collector = new PotentialMappingURLCollector(cmpms.getMediatorDependencies(), ignorePrefixes, urlDescription);
		for (String component : components) {
			doLoadMappingForComponent(component, collector);
		}
		collector.executeForAuditableLinks(getTxConnection(), cmpms.getMediatorDependencies());
		return collector.getCollectedUrls();
	}

    // Storage errors are logged and wrapped with the content id.
    @Override
    public IContentClaimInfo fetchContentClaimInfo(UUID contentID) throws InternalRepositoryException {
        IContentClaimInfo ci = null;
        if (logger.isDebugEnabled()) {
            logger.debug(Msg.create("-- start fetchContentClaimInfo ==> ", contentID)); //$NON-NLS-1$
        }

        try {
            ContentStorage fs = newContentStorage();
            ci = fs.getClaimInfo(contentID);
        } catch (ContentStorageException e) {
            String msg = NLS
                    .bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToFetchContentClaimInfo"), contentID); //$NON-NLS-1$
            logger.error(msg, e);
            throw new InternalRepositoryException(msg, e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("-- end fetchContentClaimInfo, returning =>" + ci); //$NON-NLS-1$
        }
        return ci;
    }

    // A null listener is rejected at once rather than failing later during a notification.
    public void addListener(IRepositoryDataMediatorListener l) {
        if (l == null) {
            throw new NullPointerException();
        }
        listeners.add(l);
    }

    /**
     * Clean up old content that is no longer referenced.
     * @throws TeamRepositoryException
     */
    @Override
    public void findAndRemoveOldUnreferencedContent() throws TeamRepositoryException {
        ContentStorage fs = newContentStorage();
        ContentStorage.ItemFetcher fetcher = getFetcher();
        fs.findAndRemoveOldUnreferencedContent(fetcher);
    }

    /**
     * Returns a ContentStorage.ItemFetcher that fetches complete items.
     * @return a ContentStorage.ItemFetcher
     */
    private ContentStorage.ItemFetcher getFetcher() {
        return new ContentStorage.ItemFetcher() {
            @Override
            public Item doFetchItem(ItemHandle itemHandle) throws TeamRepositoryException {
                return RdbRepositoryDataMediator.this.fetchItem(itemHandle, RdbRepositoryDataMediator.COMPLETE);
            }

        };
    }

    @Override
    public void unclaimContent(UUID contentId) throws TeamRepositoryException {
        // Releases the claim on the content through ContentStorage.
        ContentStorage fs = newContentStorage();
        fs.unclaimContent(contentId);
    }

    @Override
    public List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> getPredecessorConfigurations(IConfigurationAwareItemHandle stateHandle,
            IConfiguration configuration) throws TeamRepositoryException {
        // A VersionTable is built over the item type's version table on the transaction
        // connection.
        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        try {
            return vt.getPredecessorConfigurations(stateHandle, configuration, getSubconfigurationsTable());
        } catch (ItemNotFoundException e) {
            PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(stateHandle);
            if (prc == null) {
                throw e;
            }
            return Collections.emptyList();
        }
    }

    @Override
    public void setPredecessorConfiguration(IConfigurationAwareItemHandle itemHandle, IConfigurationHandle predecessorConfiguration) throws TeamRepositoryException {
        // If the item has a deferred change, the whole queue is written first so the version table
        // holds rows to update.
        PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
        if (prc != null) {
            executePendingChanges();
        }
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);
        vt.setPredecessorConfiguration(itemHandle, TeamServiceContext.getCurrent().getConfiguration(), predecessorConfiguration, getSubconfigurationsTable());
    }

    @Override
    public IConfigurationHandle getOriginalStreamForState(IConfigurationAwareItemHandle stateHandle) throws TeamRepositoryException {
        // Looks up the stream the state was first created in, using the configuration table.
        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        return vt.getOriginalStreamForState(stateHandle, getConfigurationTable());
    }

    @Override
    public <T extends IConfigurationAwareItemHandle> Map<IConfigurationHandle, List<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>>> getItemHistory(
            T itemHandle, IConfiguration[] configurations) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        try {
            return vt.getItemHistory(itemHandle, configurations, getQueryableTable(itemHandle), getConfigurationTable(), getSubconfigurationsTable());
        } catch (ItemNotFoundException e) {
            PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
            if (prc == null) {
                throw e;
            }
            return Collections.emptyMap();
        }

    }

    /**
     * Gets configurations containing a given item.
     * @param itemHandle
     * @param includeBaselines
     * @param findSpecificState
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsContainingItem(IConfigurationAwareItemHandle itemHandle, boolean includeBaselines, boolean findSpecificState)
            throws TeamRepositoryException {
        // Initialise with the correct configuration types
        return getConfigurationsForConfigurationTypesContainingItem(itemHandle,
                includeBaselines ? ConfigurationQueryType.STREAMS_AND_BASELINES : ConfigurationQueryType.STREAMS_ONLY, findSpecificState);
    }

    /**
     * Gets configurations containing a given item.
     * @param itemHandle
     * @param configurationQueryTypes
     * @param findSpecificState
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsForConfigurationTypesContainingItem(IConfigurationAwareItemHandle itemHandle,
            Set<ConfigurationQueryType> configurationQueryTypes, boolean findSpecificState) throws TeamRepositoryException {
        // Searches the version table for configurations of the given types that contain the item.
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        return vt.getConfigurationsContainingItem(itemHandle, configurationQueryTypes, findSpecificState, getConfigurationTable());
    }

    /**
     * Gets components containing a given item.
     * @param itemHandle
     * @param includeBaselines
     * @param findSpecificState
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IComponentHandle> getComponentsContainingItem(IConfigurationAwareItemHandle itemHandle, boolean includeBaselines, boolean findSpecificState)
            throws TeamRepositoryException {
        // Initialise with the correct configuration types
        return getComponentsForConfigurationTypesContainingItem(itemHandle,
                includeBaselines ? ConfigurationQueryType.STREAMS_AND_BASELINES : ConfigurationQueryType.STREAMS_ONLY, findSpecificState);
    }

    /**
     * Gets configurations containing a given item history.
     * @param itemHandle
     * @param includeBaselines
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsContainingItemHistory(IConfigurationAwareItemHandle itemHandle, boolean includeBaselines)
            throws TeamRepositoryException {
        // Initialise with the correct configuration types
        return getConfigurationsForConfigurationTypesContainingItemHistory(itemHandle,
                includeBaselines ? ConfigurationQueryType.STREAMS_AND_BASELINES : ConfigurationQueryType.STREAMS_ONLY);
    }

    /**
     * Gets components containing a given item.
     * @param itemHandle
     * @param configurationQueryTypes
     * @param findSpecificState
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IComponentHandle> getComponentsForConfigurationTypesContainingItem(IConfigurationAwareItemHandle itemHandle,
            Set<ConfigurationQueryType> configurationQueryTypes, boolean findSpecificState) throws TeamRepositoryException {
        // Like the configuration search, but returns the components, using the component table.
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        return vt.getComponentsContainingItem(itemHandle, configurationQueryTypes, findSpecificState, getConfigurationTable(), getComponentTable());
    }

    /**
     * Gets configurations containing a given item history.
     * @param itemHandle
     * @param configurationQueryTypes
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsForConfigurationTypesContainingItemHistory(IConfigurationAwareItemHandle itemHandle,
            Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
        // Searches configurations of the given types that hold any state in the item's history.
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        return vt.getConfigurationsContainingItemHistory(itemHandle, configurationQueryTypes, getConfigurationTable());
    }

    // The configuration table is found in the schema of the vvc package.
    private Table getConfigurationTable() throws MappingException {
        IComponentMetadataProvider vvcMetadataProvider = cmpms.getProviderForPackage("com.ibm.team.vvc"); //$NON-NLS-1$
        return vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getConfiguration()).getTable();
    }

    // The component table is found in the schema of the vvc package.
    private Table getComponentTable() throws MappingException {
        IComponentMetadataProvider vvcMetadataProvider = cmpms.getProviderForPackage("com.ibm.team.vvc"); //$NON-NLS-1$
        return vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getComponent()).getTable();
    }

    @Override
    public boolean isStateInConfiguration(IConfigurationAwareItemHandle stateHandle, IConfiguration configuration) throws TeamRepositoryException {
        if (configuration == null) {
            throw new TeamRepositoryException("configuration must not be null"); //$NON-NLS-1$
        }

        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        // For a change set, the state may also come from the change set's predecessor (the flag is
        // false); streams and baselines use their own lookup.
        if (configuration.isChangeSet()) {
            // is contained in the change set or in its predecessor
            return vt.isStateInChangeSet(stateHandle, configuration, false);
        } else {
            // configuration can be a stream or baseline
            return vt.isStateInStreamOrBaseline(stateHandle, configuration);
        }
    }

    @Override
    public boolean isStateExplicitlyInChangeSet(IConfigurationAwareItemHandle stateHandle, IConfiguration changeSetConfiguration) throws TeamRepositoryException {
        // With the flag true, only states recorded in the change set itself count.
        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        return vt.isStateInChangeSet(stateHandle, changeSetConfiguration, true);
    }

    /**
     * Fetch the state handles in the given committed change set for the non-abstract item types of the packages provided.
     * @param changeSet the change set to examine
     * @param packages the packages that correspond to the items required.
     * @return the state handles found
     * @throws TeamRepositoryException
     */
    @Override
    public IConfigurationAwareItemHandle[] fetchStateHandlesInChangeSet(IChangeSet changeSet, Collection<EPackage> packages) throws TeamRepositoryException {
        if (changeSet == null) {
            throw new IllegalArgumentException("changeSet must not be null"); //$NON-NLS-1$
        }
        // Only committed change sets are accepted, because their contents are settled.
        if (changeSet.getState() != ChangeSetState.COMMITTED_LITERAL) {
            throw new IllegalArgumentException("change set must be committed: " + changeSet); //$NON-NLS-1$
        }

        List<IConfigurationAwareItemHandle> stateHandles = new ArrayList<>();

        for (EPackage aPackage : packages) {
            IComponentMetadataProvider provider = cmpms.getProviderForPackage(aPackage.getNsURI());

            // Only table maps that have version tables are searched, and abstract item classes are
            // skipped since they have no rows of their own.
            for (ItemTableMap tableMap : provider.getAllTableMapsWithVersionTables()) {
                EClass itemClass = tableMap.getItemClass();
                if (!itemClass.isAbstract()) {
                    stateHandles.addAll(serviceFor(itemClass).fetchStateHandlesInChangeSet(getTxConnection(), changeSet));
                }

            }
        }
        return stateHandles.toArray(new IConfigurationAwareItemHandle[stateHandles.size()]);
    }

    // Resolves the provider by the handle's namespace URI and returns the version table of the
    // item's table map.
    private Table getVersionTable(@SuppressWarnings("rawtypes") IItemHandle itemHandle) throws MappingException {
        IComponentMetadataProvider provider = cmpms.getProviderForPackage(itemHandle.getItemType().getNamespaceURI());

        EClass eClass = ItemUtil.getItemEClass((ItemType) itemHandle.getItemType());
        ItemTableMap map = provider.getSchemaMap().getTableMap(eClass);
        return map.getVersionTable();
    }

    // Returns the item's main table, as opposed to its version table.
    private Table getQueryableTable(@SuppressWarnings("rawtypes") IItemHandle itemHandle) throws MappingException {
        IComponentMetadataProvider provider = cmpms.getProviderForPackage(itemHandle.getItemType().getNamespaceURI());

        EClass eClass = ItemUtil.getItemEClass((ItemType) itemHandle.getItemType());
        ItemTableMap map = provider.getSchemaMap().getTableMap(eClass);
        return map.getTable();
    }

    @Override
    public IConfigurationHandle getSubconfiguration(IConfigurationAwareItemHandle stateHandle) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        // The subconfiguration is looked up within the composite configuration of the current
        // context.
        IConfiguration composite = TeamServiceContext.getCurrent().getConfiguration();
        IConfigurationHandle configHandle = vt.getSubconfigurationForItem(stateHandle, composite, getSubconfigurationsTable());
        // if the item handle is for current changes then we won't have
        // anything about it in the database. The pending change will have information in the case of SetSubConfiguration
        if (configHandle == null) {
            // If the database has no subconfiguration, a deferred change may hold one. When it has
            // none, a composite with exactly one subconfiguration supplies that one.
            IConfiguration[] configs = pendingRepositoryChanges.getConfigurationsForHandle(stateHandle);
            if (configs != null) {
                IConfiguration subConfig = configs[1];
                if (subConfig != null) {
                    configHandle = subConfig;
                } else {
                    // could be going from a single subconfig to the default.
                    IConfiguration aggregate = configs[0];
                    if (aggregate.getSubconfigurations() != null && aggregate.getSubconfigurations().size() == 1) {
                        configHandle = (IConfigurationHandle) aggregate.getSubconfigurations().get(0);
                    }
                }
            }
        }

        // Still having nothing means the item is not in any subconfiguration, and it is reported
        // as not found.
        if (configHandle == null) {
            throw new ItemNotFoundException(stateHandle);
        }
        return configHandle;
    }

    // the subconfigurations table exists only when fine grained components are enabled
    private Table getSubconfigurationsTable() throws MappingException {
        if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
            IComponentMetadataProvider vvcMetadataProvider = cmpms.getProviderForPackage("com.ibm.team.vvc"); //$NON-NLS-1$
            return vvcMetadataProvider.getSchemaMap().getSchema().getTable("Configuration.subconfigurations"); //$NON-NLS-1$
        }
        return null;
    }

    // Null handles are not current. A handle without a state id is current if it has an item id
    // and type. Otherwise, the latest queued state or the cached current state has to match both
    // ids; queued deletes and missing items are not current.
    public boolean itemStateIsCurrent(IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            return false;
        }

        if (!itemHandle.hasStateId()) {
            if (itemHandle.getItemId() != null && itemHandle.getItemType() != null) {
                // no staleness info provided anyway
                return true;
            }

            return false;
        }

        IItemHandle stateHandle = null;
        PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
        if (prc != null) {
            if (!prc.isDelete()) {
                stateHandle = prc.getLatestChange().getStateHandle();
            }
        } else if (!itemHandle.isUnmanaged()) {
            // Unmanaged items without a queued change have no current-state entry and end up not
            // current.
            ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
            ManagedItem item = (ManagedItem) currentCache2.get(itemHandle, getConnectionProvider(), curTxnStatus, false);
            if (item != null) {
                stateHandle = item.getStateHandle();
            }
        }
        if (stateHandle == null) {
            return false;
        }

        if (stateHandle.hasStateId()) {
            if (itemHandle.sameItemId(stateHandle) && itemHandle.sameStateId(stateHandle)) {
                // I.e. item is not stale
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    // Returns the handle of the latest queued state or of the cached current state; null for
    // queued deletes, unmanaged items with no queued change, and missing items.
    public IItemHandle getCurrentState(IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            return null;
        }
        IItemHandle stateHandle = null;

        PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
        if (prc != null) {
            if (!prc.isDelete()) {
                stateHandle = prc.getLatestChange().getStateHandle();
            }
        } else if (!itemHandle.isUnmanaged()) {
            ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
            ManagedItem item = (ManagedItem) currentCache2.get(itemHandle, getConnectionProvider(), curTxnStatus, false);
            if (item != null) {
                stateHandle = item.getStateHandle();
            }
        }
        return stateHandle;
    }

    // Returns the given item when its state is current and, for a partial list, every listed
    // property is already set. Otherwise it fetches the current item with the requested
    // properties.
    public IItem fetchItemIfNotCurrent(IItem item, String[] properties) throws TeamRepositoryException {
        if (item == null) {
            return item;
        }

        IItemHandle itemHandle = item.getStateHandle();
        if (itemStateIsCurrent(itemHandle)) {
            if (properties == IRepositoryItemService.COMPLETE && item.isComplete()) {
                return item;
            }

            if (properties == IRepositoryItemService.COMPLETE) {
                return item;
            }

            // Any unset requested property forces a database fetch, even though the state is
            // current.
            for (String propertyName : properties) {
                if (!item.isPropertySet(propertyName)) {
                    // some required property is not set, need to go to database
                    return fetchItem((ItemHandle) itemHandle, properties);
                }
            }
            // All properties are already set
            return item;
        } else {
            // item is out of date, need to go to database
            return fetchItem((ItemHandle) itemHandle, properties);
        }
    }

    // A stale item is refetched with the same properties it already has set.
    public IItem fetchItemIfNotCurrent(IItem item) throws TeamRepositoryException {
        if (item == null) {
            return item;
        }

        IItemHandle itemHandle = item.getStateHandle();
        if (itemStateIsCurrent(itemHandle)) {
            return item;
        } else {
            // item is out of date, need to go to database
            String[] properties = ItemUtil.getItemProperties(item);
            return fetchItem((ItemHandle) itemHandle, properties);
        }
    }

    @Override
    public long calculateItemStorageSize(IItemHandle[] itemHandles) throws TeamRepositoryException {

        // Called only for its check that a transaction is active.
        getCurrentTransactionStatus();
        // The first handle's class picks the service for all handles, so an empty array fails
        // here.
        EClass clazz = getEClassForHandle(itemHandles[0]);
        IMediatorService mediatorService = serviceFor(clazz);
        Connection conn = getTxConnection();

        return mediatorService.calculateItemStorageSize(conn, itemHandles);

    }

    @Override
    public long getReferencedContentSize(IItemHandle[] itemHandles) throws TeamRepositoryException {
        // Sums the content referenced by the items through ContentStorage.
        ContentStorage contentStorage = newContentStorage();
        return contentStorage.getReferencedContentSize(itemHandles);

    }

}
