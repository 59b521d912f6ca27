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

/**
 * Data mediator for one transaction: it keeps the transaction's connection, pending saves and
 * deletes, optimistic locks and a per-type service cache, so an instance should not be shared
 * across transactions.
 */
public class RdbRepositoryDataMediator implements IRdbRepositoryDataMediator, IMigrationMediator,
        IItemContextMediator, IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator {

    private static final String DEFERRED_OPERATION_FAILED = "Deferred operation failed"; //$NON-NLS-1$

    /**
     * The kind of change the mediator has pending for an item.
     */
    private static enum ChangeType {
        SAVE, INCOMPLETE_SAVE, DELETE
    }
    
    protected final static Log logger = LogFactory.getLog(RdbRepositoryDataMediator.class);

    private static final boolean UNCLAIMED_CONTENT = false;
    private static final EClass CONTENT = RepositoryPackage.eINSTANCE.getContent();

    private static final Item[] EMPTY_HISTORIED_ITEMS = new Item[0];

    private final IComponentMetadataProviderManagerService cmpms;
    private final AbstractTransactionalCurrentStateCache currentCache2;
    private final TransactionalStateCache stateCache2;

    private Connection txConnection;
    private IConnectionProvider connProvider;
    private PendingRepositoryChanges pendingRepositoryChanges = new PendingRepositoryChanges();
    private Map<UUID, OptimisticItemLock> optimisticLocks = new HashMap<UUID, OptimisticItemLock>();
    private Map<IItemHandle, ChangeType> pendingChangeTypes = ItemUtil.createItemIdKeyMap();
    private Map<EClass, IMediatorService> services = new HashMap<EClass, IMediatorService>();
    private final PreSaveCopier preSaveCopier = new PreSaveCopier();
    private BlackboardMigrationMediatorService blackboardMediator;

    /**
     * These three flags are read once, when the mediator is built; changing the properties later
     * does not affect an existing instance.
     */
    private final boolean makeCopiesOfCachedItems = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.performance.copyItemOnCacheFetch", true); //$NON-NLS-1$
    private final boolean prunePropertiesDuringCacheCopy = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.performance.unsetUnusedPropertiesDuringCacheCopy", true); //$NON-NLS-1$
    private final boolean propertiesOnFetchAreMinimums = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.performance.completeFetchedItems", false); //$NON-NLS-1$

    private ReadAccessHelper readAccessHelper = new ReadAccessHelper();
    private ArrayList<IRepositoryDataMediatorListener> listeners = new ArrayList<IRepositoryDataMediatorListener>();

    /**
     * Boolean.getBoolean reads JVM system properties, so both flags are false unless the property
     * is set to "true".
     */
    private final boolean skipValidationOnSaveItemInTxn = Boolean.getBoolean("com.ibm.team.repository.service.internal.RdbRepositoryDataMediator.skipValidationOnSaveItemInTxn"); //$NON-NLS-1$
    private final boolean skipValidationOnImport = Boolean.getBoolean("com.ibm.team.repository.service.internal.RdbRepositoryDataMediator.skipValidationOnImport"); //$NON-NLS-1$

    /**
     * The blackboard migration service is created eagerly here; every other mediator service is
     * looked up on first use in serviceFor.
     */
    public RdbRepositoryDataMediator(IComponentMetadataProviderManagerService cmpms, AbstractTransactionalCurrentStateCache currentCache2, TransactionalStateCache stateCache2) throws InternalRepositoryException {
        this.cmpms = cmpms;
        this.currentCache2 = currentCache2;
        this.stateCache2 = stateCache2;
        this.blackboardMediator = new BlackboardMigrationMediatorService(cmpms);
    }

    @Override
    public Connection getTxConnection() throws InternalRepositoryException {
        // The connection is opened lazily, on first use. If neither a connection nor a provider
        // has been set, this returns null.
        if (this.txConnection == null && this.connProvider != null) {
            this.txConnection = this.connProvider.getConnection();
        }
        return this.txConnection;
    }

    @Override
    public void setTxConnection(Connection txConnection) {
        this.txConnection = txConnection;
    }

    @Override
    public IConnectionProvider getConnectionProvider() {
        // If only a raw connection was set, it is wrapped in a provider so callers still get one;
        // the wrapper is kept for later calls.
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

    @Override
    public IMediatorService serviceFor(EClass aType) throws InternalRepositoryException {
        // Services are cached per EClass for the life of this mediator. A missing service is never
        // cached, so each lookup for an unsupported type fails again.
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

    public IMigrationMediatorService migrationServiceFor(EClass aType) throws InternalRepositoryException {
        return (IMigrationMediatorService) serviceFor(aType);
    }

    public IBlackboardMigrationMediatorService blackboardMigrationService() {
        return blackboardMediator;
    }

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

        final BaseRepositoryRootQueryModel.RepositoryRootQueryModel rootModel = BaseRepositoryRootQueryModel.RepositoryRootQueryModel.ROOT;
        // Only the item and state ids are selected; the full root is loaded from them below with a
        // COMPLETE fetch.
        AstQuery query = (AstQuery) IItemQuery.FACTORY.newInstance(rootModel);
        query.select(rootModel.itemId(),
                rootModel.stateId());
        Object[] result = queryData(cmpmService, mappingService, query, new Object[0], null, null).toArray();
        if (result == null || result.length == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("-- end getRepositoryRoot"); //$NON-NLS-1$
            }
            return null;
        }
        // Column order follows the select above: index 0 is the item id and index 1 is the state
        // id. Only the first row is used.
        String rootItemId = (String)((Object[])result[0])[0];
        String rootStateId = (String)((Object[])result[0])[1];
        RepositoryRootHandle rootHandle = RepositoryFactory.eINSTANCE.createRepositoryRootHandle();
        rootHandle.setItemId(UUID.valueOf(rootItemId));
        rootHandle.setStateId(UUID.valueOf(rootStateId));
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
    	// Changes made earlier in this transaction take precedence over the database: a pending
    	// delete reports false even if the row still exists.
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
    		// Unmanaged items bypass the current-state cache and are checked in their type's
    		// table.
    		Connection conn = getTxConnection();
    		EClass clazz = getEClassForHandle(handle);
    		IMediatorService svc = serviceFor(clazz);
    		if (svc.itemExists(conn, (ItemHandle) handle) == true) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    	// Managed items are looked up as a full current state; a null state means the item does
    	// not exist.
    	final IManagedItemHandle managedHandle = (IManagedItemHandle)handle;
        ManagedItem curState = internalFetchCurrentState(managedHandle, false, COMPLETE);
        if (curState == null) {
            return false;
        }
        return true;
    }

	@Override
	public boolean itemStateExists(IItemHandle itemHandle) throws InternalRepositoryException {
        Connection conn = getTxConnection();
		EClass clazz = getEClassForHandle(itemHandle);
		IMigrationMediatorService migrationService = this.migrationServiceFor(clazz);
		return migrationService.itemStateExists(conn, (ItemHandle)itemHandle);
	}

	@Override
	public IItemHandle[] fetchStateHandles( IItemHandle[] itemHandles ) throws TeamRepositoryException {
		Map<IMediatorService,Map<UUID,Integer>> toBeFetched = null;
		// The result lines up with the input by position. A slot stays null when the item is
		// pending delete or no current state was found.
		IItemHandle[] stateHandles = new IItemHandle[itemHandles.length];
		for( int i = 0; i < itemHandles.length; i++ ) {
			IItemHandle itemHandle = itemHandles[i];

		    //
		    // First, look in memory
		    //
			PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
			if( prc != null ) {
	    		// A pending delete leaves the slot null; otherwise the newest state saved in this
	    		// transaction wins over the cache and the database.
	    		if( ! prc.isDelete() ) {
	    			stateHandles[i] = prc.getLatestChange().getStateHandle();
	    		}
			} else {
			    //
			    // Next, look in the cache (assuming managed)
			    //
	    		if( ! itemHandle.isUnmanaged() ) {
	    			// A cache hit fills the slot and skips the database round trip for this
	    			// handle.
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
	    		// Misses are grouped by mediator service so each service gets one batched fetch.
	    		IMediatorService service = serviceFor((EClass)itemHandle.getItemType().getAdapter(EClass.class));
	    		Map<UUID, Integer> subMap = toBeFetched.get(service);
	    		if( subMap == null ) {
	    			subMap = new HashMap<UUID, Integer>();
	    			toBeFetched.put(service, subMap);
	    		}
	    		// The map records each item id's position in the result. If an id appears twice,
	    		// only its last position is recorded and filled.
	    		subMap.put(itemHandle.getItemId(), i);
			}
		}
		if( toBeFetched != null ) {
    		for( Map.Entry<IMediatorService,Map<UUID,Integer>> entry : toBeFetched.entrySet() ) {
    			IMediatorService service = entry.getKey();
    			Map<UUID,Integer> subMap = entry.getValue();
    			Set<UUID> toBeFetchedItemIds = subMap.keySet();
    			// Returned handles may be null or in any order; they are matched back to their
    			// positions by item id.
    			ItemHandle[] fetchedStateHandles = service.fetchCurrentStateHandles(getTxConnection(),toBeFetchedItemIds.toArray( new UUID[toBeFetchedItemIds.size()] ));
    			for( ItemHandle fetchedStateHandle : fetchedStateHandles ) {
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

    /**
     * Throws only if the failure cannot be ignored under the ignoreSizeConstraint rule in
     * failIfNecessary.
     */
    private void validateItem(IItem item, boolean ignoreSizeConstraint) throws PropertyConstraintException {
    	IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(item);
        if (!status.isOK()) {
        	failIfNecessary(status, item, ignoreSizeConstraint);
        }
    }

    /**
     * Same as above, except that constraints on featureToIgnore are not checked.
     */
    private void validateItem(IItem item, EStructuralFeature featureToIgnore, boolean ignoreSizeConstraint) throws PropertyConstraintException {
    	GenericItemValidator itemValidator = (GenericItemValidator) IInternalItemValidator.INSTANCE;
    	IStatus status = itemValidator.validateConstraints(item, featureToIgnore);
        if (!status.isOK()) {
        	failIfNecessary(status, item, ignoreSizeConstraint);
        }
    }

    /**
     * If the rewritten item fails validation but the item before the rewrite passes, the overflow
     * was caused by the rewrite. That is reported as an InternalRepositoryException that wraps the
     * original failure. If the item before the rewrite also fails, that item's own
     * PropertyConstraintException is thrown.
     */
    private void validateItemWithPossibleRewrites(IItem itemToValidate, IItem itemBeforeRewrite, boolean isRewrite) throws TeamRepositoryException {
    	try {
    		validateItem(itemToValidate, false);
    	} catch (PropertyConstraintException e1) {
    		if (isRewrite) {
    			try {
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
		if (status.isOK()) {
			return;
		}
		// Size failures are ignored only when the status is a MultiStatus and every child is a
		// string size error. One other kind of child, or a status that is not a MultiStatus, still
		// fails.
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

		// A failing status with no children gives a null message, and then nothing is thrown.
		String msg = statusToString(status);
        if (msg != null) {
        	PropertyConstraintException ex = new PropertyConstraintException(msg);
        	ex.setData(anItem.getItemHandle());
            throw ex;
        }
	}

    /**
     * Returns null when the status has no children, so a top-level message alone is never
     * reported.
     */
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

    private boolean hasMappings() throws TeamRepositoryException {
    	IJPIMappingService mappingService = this.getDependencies().getJPIMappingService();
    	if (mappingService == null) {
    		return false;
    	}
    	return mappingService.hasMappings();
    }

    @Override
    public UUID saveItemInTxn(IItem workingCopy, IContributorHandle contrib, IInternalContentService contentSvc) throws TeamRepositoryException {
    	return saveItemInTxn(workingCopy, contrib, contentSvc, false);
    }

    @Override
    public UUID saveItemInTxn(IItem workingCopy, IContributorHandle contrib, IInternalContentService contentSvc, boolean deleteHistory) throws TeamRepositoryException {
        //
        // The item handle indicates the item we are saving
        //

        // Check to see if the item is dirty with pending changes
        PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(workingCopy);

    	// Stays null for new items, for unmanaged items with no pending change, and when history
    	// is being deleted; the copier then treats the save as having no prior state.
    	Item predecessorState = null;

    	// Special case: if the deleteHistory flag is true, then we are re-saving an item, but we are going to destroy the
    	// history!
        if (!deleteHistory) {

            // A save in this transaction has already created a newer state, so that state, not the
            // database row, is the predecessor.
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
                // Auditable items carry the predecessor the working copy was taken from; simple
                // items carry their plain predecessor.
                UUID wcPredStateId;
                if (workingCopy.isAuditable()) {
                    Auditable a = (Auditable) workingCopy;
                    wcPredStateId = a.getWorkingCopyPredecessor();
                } else {
                    SimpleItem s = (SimpleItem) workingCopy;
                    wcPredStateId = s.getPredecessor();
                }
                // A working copy made from an older state is stale: someone saved after it was
                // copied.
                if (!predecessorState.getStateId().equals(wcPredStateId)) {
                	// This is read from the system properties on every call, unlike the flags read
                	// in the constructor.
                	boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
                	if (!deferredItemInsertsMode || !workingCopy.isAuditable()) {
                        throw new StaleDataException(workingCopy, predecessorState);
					}
                	// In deferred item inserts mode, accept the body of the working copy and only switch
                	// the predecessor state.
                	Auditable a = (Auditable) workingCopy;
                	// The stale check is bypassed. A copy of the current state is used instead,
                	// with its state id switched to the working copy's predecessor.
                	predecessorState = (Auditable)predecessorState.getWorkingCopy();
                	predecessorState.setStateId(a.getPredecessor());
                }
            }
        }

        // All saves in one transaction use the transaction's time when the row receiver has one;
        // the time service is used only when it does not.
        Timestamp modified = IRowReceiver.Locator.getRowReceiver(getTxConnection(),this.cmpms.getMediatorDependencies()).transactionTime();
        if (modified == null) {
            modified = this.cmpms.getMediatorDependencies().getTimeService().getCurrentTimestamp();
        }

        Collection<IContent> foundContent = new ArrayList<IContent>();
        // The copier fills foundContent with content referenced by the item; it is saved below
        // only when that list is not empty.
        Item itemToCache = this.preSaveCopier.copy(predecessorState, workingCopy, foundContent, modified, contrib, UNCLAIMED_CONTENT, getTxConnection(), getDependencies().getJPIMappingService(), cmpms, deleteHistory);
        
        Item readyToSave;
        // When mappings exist, the save copy is built by createImmutablePersistentCopyForSave;
        // only the other path validates here, and only if the skip property is not set.
        if (hasMappings()) {
        	readyToSave = createImmutablePersistentCopyForSave(getTxConnection(), itemToCache, true);
        } else {
        	if (!skipValidationOnSaveItemInTxn) {
        		validateItem(itemToCache, false);
        	}
            readyToSave = itemToCache;
        }

        if (!foundContent.isEmpty()) {
            contentSvc.saveAllContent(readyToSave, this);
        }

        // There is one pending change per item for the whole transaction; later saves of the same
        // item add to it.
        if (prc == null) {
            prc = new PendingRepositoryChange(readyToSave, (ContributorHandle)contrib);
            pendingRepositoryChanges.addPendingChange(readyToSave, prc);
        }
        // Created now so its stack trace records this call site; it is passed to the pending
        // change for reporting if the deferred write fails.
        TeamRepositoryException origin = new TeamRepositoryException("deferred save failed"); //$NON-NLS-1$
        // Only a new managed item saved without deleteHistory is recorded as a create; every other
        // save is recorded as an update of predecessorState.
        if (workingCopy.isUnmanaged() || !((ManagedItem)workingCopy).isNewItem() || deleteHistory) {
            prc.addSave(readyToSave, predecessorState, origin);
        } else {
            prc.addCreate(readyToSave, origin);
        }
        removeOptimisticLock(workingCopy);
        // The copy made before the mapping step is queued, while the id returned below comes from
        // the copy that will be written.
        queuePendingState(itemToCache, predecessorState, !itemToCache.isUnmanaged(), true);
        return readyToSave.getStateId();
    }

}
