package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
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
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRootHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.model.query.BaseRepositoryRootQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.dataaccess.BlackboardMigrationMediatorService;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.FlushingMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IBlackboardMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.MediatorUtils;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.dataaccess.delete.UnclaimedContentCleanup;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorage;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.query.sqlgen.SqlQuery;
import com.ibm.team.repository.service.internal.query.sqlgen.SqlQueryGenerator;
import com.ibm.team.repository.service.internal.rdb.AbstractTransactionalCurrentStateCache;
import com.ibm.team.repository.service.internal.rdb.IConnectionProvider;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdb.StandardConnectionProvider;
import com.ibm.team.repository.service.internal.rdb.TransactionalStateCache;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.repository.service.internal.util.PreSaveCopier;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Data access for one transaction connection. The create, save and delete methods write at once.
 * saveItemInTxn and deleteItemInTxn instead queue changes in pendingRepositoryChanges and flush
 * them in preCommitNotify. Both paths keep currentCache2 and stateCache2 up to date within the
 * transaction, and pendingChangeTypes records what happened to each item so commit can evict or
 * keep cache entries.
 */
public class RdbRepositoryDataMediator implements IRdbRepositoryDataMediator, IMigrationMediator {
    
    private static final String DEFERRED_OPERATION_FAILED = "Deferred operation failed";
    
    private static enum ChangeType { SAVE, INCOMPLETE_SAVE, DELETE };
    
    protected static Log logger = LogFactory.getLog(RdbRepositoryDataMediator.class);

	/**
	 * Shared zero-length result, returned when an item has no states of the requested type.
	 */
	private static final Item[] EMPTY_HISTORIED_ITEMS = new Item[0];

	private IComponentMetadataProviderManagerService cmpms;
	
	private final AbstractTransactionalCurrentStateCache currentCache2;
	private final TransactionalStateCache stateCache2;
	
	private Connection txConnection;
	private IConnectionProvider connProvider;
	private BlackboardMigrationMediatorService blackboardMediator;
	/** Map<Item.itemId, PendingRepositoryChange> */
	private Map<UUID, PendingRepositoryChange> pendingRepositoryChanges = new HashMap<UUID, PendingRepositoryChange>();
	/** Map<Item.itemId, OptimisticItemLock> */
	private Map<UUID, OptimisticItemLock> optimisticLocks = new HashMap<UUID, OptimisticItemLock>();

	/** Map<IItemHandle, ChangeType> */
	private Map<IItemHandle, ChangeType> pendingChangeTypes = ItemUtil.createItemIdKeyMap();
	
	/**
	 * Keyed by EClass. serviceFor(IItemHandle) keeps its own map in mediators, keyed by item type.
	 */
	private Map services = new HashMap();
	private final PreSaveCopier preSaveCopier = new PreSaveCopier();
	
	private Map<IItemType, IMediatorService> mediators = new HashMap<IItemType, IMediatorService>(128);
	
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
	
	/**
	 * This code should normally be run in a transactional context.
	 * It will return the connection in use by that transaction, opening it
	 * through the connection provider on first use. It is null when neither
	 * a connection nor a provider has been set.
	 */
	public Connection getTxConnection() throws InternalRepositoryException {
		if (this.txConnection == null && this.connProvider != null) {
			this.txConnection = this.connProvider.getConnection();
		}
		return txConnection;
	}

	public void setTxConnection(Connection txConnection) {
		this.txConnection = txConnection;
	}

	public IConnectionProvider getConnectionProvider() {
		// If only a raw connection was set, it is wrapped in a provider so callers still get one;
		// the wrapper is kept for later calls.
		if (connProvider == null && txConnection != null) {
			connProvider = new StandardConnectionProvider(txConnection);
		}
		return connProvider;
	}

	public void setConnectionProvider(IConnectionProvider connProvider) {
		this.connProvider = connProvider;
	}

	public RepositoryQueryRewriter getQueryRewriter() throws InternalRepositoryException {
		return cmpms.getMediatorDependencies().getQueryRewriter();
	}

	public IDbProvider getProvider() {
		return cmpms.getDbProvider();
	}

	public MediatorDependencies getDependencies() throws InternalRepositoryException {
		return cmpms.getMediatorDependencies();
	}
	
	public IMediatorService serviceFor(EClass aType) throws InternalRepositoryException {
		// Each class is looked up in cmpms once per mediator and then served from the map. A
		// missing service is logged and thrown on every call.
		if (services.containsKey(aType)) {
			return (IMediatorService)services.get(aType);
		}
		IMediatorService service = cmpms.getMediatorService(aType);
		if (service == null) {
			String aMsg = Msg.create("no service found for ", aType);
			logger.error(aMsg);
			throw new InternalRepositoryException(aMsg);
		}
		services.put(aType, service);
		return service;
	}
    
    private IMediatorService serviceFor(IItemHandle handle) throws InternalRepositoryException {
        
        IMediatorService svc;
        // Cached by item type, in a map separate from the one serviceFor(EClass) uses. Every
        // failure names the handle.
        IItemType type = handle.getItemType();
        if (type == null) {
        	String s = handle.toString();
        	String msg = NLS.bind("Unable to find Item Type for handle: {0}", new Object[] {s}); //$NON-NLS-1$
        	throw new InternalRepositoryException(msg);
        }
        
        svc = mediators.get(type);
        if (svc != null) {
            return svc;
        }
    	
    	EClass cls = (EClass)type.getAdapter(EClass.class);
    	if (cls == null) {
    		String s = handle.toString();
        	String msg = NLS.bind("Unable to find EClass for handle: {0}", new Object[] {s}); //$NON-NLS-1$
            throw new InternalRepositoryException(msg);
    	}

    	svc = cmpms.getMediatorService(cls);
    	if (svc == null) {
    		String s = handle.toString();
            String msg = NLS.bind("Unable to find IMediatorService for handle: {0}", new Object[] {s}); //$NON-NLS-1$
            throw new InternalRepositoryException(msg);
    	}
        
        mediators.put(type, svc);
        return svc;
    }
	
	public IMigrationMediatorService migrationServiceFor(EClass aType) throws InternalRepositoryException {
		// The service found for the class must also implement IMigrationMediatorService, or this
		// cast fails.
		return (IMigrationMediatorService) serviceFor(aType);
	}

	public IBlackboardMigrationMediatorService blackboardMigrationService() throws InternalRepositoryException {
		return blackboardMediator;
	}
	
	public RepositoryRoot getRepositoryRoot(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService)
			throws TeamRepositoryException {

		if (logger.isDebugEnabled()) {
			logger.debug("-- start getRepositoryRoot"); //$NON-NLS-1$
		}

		BaseRepositoryRootQueryModel.RepositoryRootQueryModel r = BaseRepositoryRootQueryModel.RepositoryRootQueryModel.ROOT;
		AstQuery q = (AstQuery) IItemQuery.FACTORY.newInstance(r);
		q.select(r.itemId(), r.stateId());

		// The select lists itemId, then stateId, so each row holds them as strings at indexes 0
		// and 1. Only the first row is used. No row means there is no root, and null is returned.
		Object[] result = queryData(cmpms, mappingService, q, new Object[] {}).toArray();

		if (result == null || result.length == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("-- end getRepositoryRoot"); //$NON-NLS-1$
			}
			return null;
		}

		String rootItemId = (String) ((Object[]) result[0])[0];
		String rootStateId = (String) ((Object[]) result[0])[1];

		RepositoryRootHandle rootHandle = RepositoryFactory.eINSTANCE.createRepositoryRootHandle();
		rootHandle.setItemId(UUID.valueOf(rootItemId));
		rootHandle.setStateId(UUID.valueOf(rootStateId));

		RepositoryRoot root = (RepositoryRoot) fetchItem(rootHandle, COMPLETE);

		if (logger.isDebugEnabled()) {
			logger.debug("-- end getRepositoryRoot"); //$NON-NLS-1$
		}

		return root;
	}
	
	public boolean itemExists(IItemHandle handle) throws TeamRepositoryException {

	    // Deferred changes are not yet in the database, so they are consulted before any read.
	    PendingRepositoryChange prc = getPendingRepositoryChange(handle);
	    
	    if (prc != null) {
	        if (prc.isDelete()) {
	            // items are transiently physically deleted during pre-commit
	            return false;
	        }
	        return true;
	    }
	    
	    // else we can just check if there is a current state
	    if (handle.isUnmanaged()) {
	        Connection conn = getTxConnection();
    		EClass clazz = getEClassForHandle(handle);
    		IMediatorService svc = serviceFor(clazz);
    		if (svc.itemExists(conn, (ItemHandle)handle)) {
				return true;
			}
            return false;
	    }
	    
	    // managed items
	    ManagedItem curState = internalFetchCurrentState((IManagedItemHandle)handle, false, COMPLETE);
	    
	    if (curState == null) {
	        return false;
	    }
	    return true;
	}
	
	public boolean itemStateExists(IItemHandle itemHandle) throws InternalRepositoryException {
		Connection conn = getTxConnection();
		EClass clazz = getEClassForHandle(itemHandle);
		IMigrationMediatorService migrationService = migrationServiceFor(clazz);
		return migrationService.itemStateExists(conn, (ItemHandle) itemHandle);
	}

	private void validateItem(IItem item) throws PropertyConstraintException {
		IStatus status = IItemValidator.INSTANCE.validateConstraints(item);
		if (!status.isOK()) {
			failIfNecessary(status, item);
		}
	}

	private void failIfNecessary(IStatus status, IItem anItem)
			throws PropertyConstraintException {
		if (status.isOK()) {
			return;
		}
		String msg = statusToString(status, false);
		if (msg != null) {
			PropertyConstraintException ex = new PropertyConstraintException(msg);
			ex.setData(anItem.getItemHandle());
			throw ex;
		}
	}

	private String statusToString(IStatus status, boolean forLogging) {
		StringBuffer sb = new StringBuffer();
		sb.append(status.getMessage());
		boolean shouldReport = false;
		// The status is cast to MultiStatus, so the validator's result must be one. A non-OK
		// status without children yields null, and failIfNecessary then throws nothing.
		for (IStatus child : ((MultiStatus) status).getChildren()) {
			shouldReport = true;
			sb.append("\n\t").append(child.getMessage()); //$NON-NLS-1$
		}
		if (shouldReport)
			return sb.toString();
		return null;	
	}

	/*
	 * During the transaction we must keep a working list of the new states. This
	 * allows subsequent calls to work with the "current" state without requiring a flush to the database. On
	 * transaction end, a flush will occur and only the new states saved to the database.
	 */
	public UUID saveItemInTxn(IItem workingCopy, IContributorHandle contrib, IInternalContentService contentSvc) throws TeamRepositoryException {

	    // Queues a save without writing it; the write happens in preCommitNotify. Validation runs
	    // first, so a constraint failure leaves no pending change. The returned id is the state id
	    // of the queued copy.
	    validateItem(workingCopy);
	    
	    //
	    // 1. Validate that the predecessor ids are in fact meant to be the save
	    // predecessors in the database.
	    //
	    PendingRepositoryChange prc = getPendingRepositoryChange(workingCopy);
	    Item predecessorState = null;
	    
	    if (prc != null) {
	        // Predecessor == state previously saved in the TXN
	        if (prc.isDelete()) {
    	        throw new ItemNotFoundException(workingCopy);
    	    }
	        if (!workingCopy.isUnmanaged()) {
	            // Unmanaged items are never checked against a predecessor. For managed items the
	            // latest queued state stands in for the stored one.
	            predecessorState = prc.getLatestChange();
            }
	    } else {
	        // else, see if the repository had a state of this item
	        if (hasBeenDeletedFromRepoInTxn(workingCopy)) {
	            throw new ItemNotFoundException(workingCopy);
	        }
	        // New managed items skip the predecessor lookup. An existing one must have a current
	        // state, or the save fails as not found.
	        if (!workingCopy.isUnmanaged() && !((ManagedItem) workingCopy).isNewItem()) {
	            IManagedItemHandle handle = (IManagedItemHandle) workingCopy.getItemHandle();
    	        predecessorState = internalFetchCurrentState(handle, false, COMPLETE);
    	        if (predecessorState == null) {
    	            throw new ItemNotFoundException(workingCopy);
    	        }
	        }
	    }
	    
	    if (predecessorState != null) {
	        UUID wcPredStateId;
	        // Auditables compare their working-copy predecessor and simple items their predecessor
	        // field. A mismatch with the queued or stored state means another save came in
	        // between, and this one fails with StaleDataException.
	        if (workingCopy.isAuditable()) {
	            Auditable auditable = (Auditable) workingCopy;
                wcPredStateId = auditable.getWorkingCopyPredecessor();
            } else {
                SimpleItem simple = (SimpleItem) workingCopy;
                wcPredStateId = simple.getPredecessor();
            }
            if (!predecessorState.getStateId().equals(wcPredStateId)) {
                throw new StaleDataException(workingCopy, predecessorState);
            }
	    }

	    //
	    // 2. Copy as cheaply as possible, then save content,
	    // if there is any.
	    //
	    
        Timestamp modified = IRowReceiver.Locator.getRowReceiver(getTxConnection(), cmpms.getMediatorDependencies()).transactionTime();
        // Falls back to the wall clock when the row receiver reports no transaction time.
        if (modified == null) {
            modified = new Timestamp(System.currentTimeMillis());
        }

        Collection<IContent> foundContent = new ArrayList<IContent>();
        Item readyToSave = preSaveCopier.copy(predecessorState, workingCopy, foundContent, modified, contrib);
        
        // Content work:
        // Remember, each new content will have to be 'claimed' or at least confirmed
        // in order for this transaction to succeed.
        if (!foundContent.isEmpty()) {
            contentSvc.saveAllContent(readyToSave, this);
        }
        
        //
        // 3. Store in the txn work list
        //
        if (prc == null) {
        	// First change of this item in the transaction. The pending change starts empty and is
        	// filled by addCreate or addSave below.
        	prc = new PendingRepositoryChange(readyToSave, (ContributorHandle)contrib);
            UUID itemId = readyToSave.getItemId();
            pendingRepositoryChanges.put(itemId, prc);
        }
        
        // Created here so its stack trace points at this save. preCommitNotify attaches any
        // failure of the deferred write to it.
        TeamRepositoryException origin = new TeamRepositoryException("deferred save failed");
        if (!workingCopy.isUnmanaged() && (((ManagedItem) workingCopy).isNewItem())) {
        	prc.addCreate(readyToSave, origin);
        } else {
        	prc.addSave(readyToSave, predecessorState, origin);
        }
        
        // After this save the current state is the new one, so an earlier abortTxnIfModified lock
        // on the item would fail at commit. The predecessor check above takes its place, and the
        // lock is dropped.
        removeOptimisticLock(workingCopy);
        
        // The caches see the new state at once, so later reads in the transaction return it before
        // the flush. Unmanaged states go to the state cache only.
        queuePendingState(readyToSave, !readyToSave.isUnmanaged(), true);
        return readyToSave.getStateId();
	}

	public List<IItemHandle> statesSavedInTxn() {
        List<IItemHandle> result = new ArrayList<IItemHandle>();
        
        for (PendingRepositoryChange prc : pendingRepositoryChanges.values()) {
            // Deleted items contribute nothing even if they were saved first, since addDelete
            // clears their states.
            if (prc.isDelete()) {
                continue;
            }
            prc.statesSavedInTxn(result);
        }
        
        return result;
	}
	
	public void deleteItemInTxn(IItemHandle handle, IContributorHandle contrib) throws TeamRepositoryException {
	    
	    PendingRepositoryChange prc = getPendingRepositoryChange(handle);
	    
	    if (prc == null) {
	        // A delete already pushed to the caches in this transaction makes a second delete fail
	        // as not found.
	        if (hasBeenDeletedFromRepoInTxn(handle)) {
	            throw new ItemNotFoundException(handle);
	        }
    	    prc = new PendingRepositoryChange((ItemHandle)handle, (ContributorHandle)contrib);
    	    pendingRepositoryChanges.put(handle.getItemId(), prc);
	    }
	    
	    prc.addDelete(contrib, new TeamRepositoryException("deferred delete failed"));
	    removeOptimisticLock(handle);
	    // The caches drop the item now, although the row delete waits for preCommitNotify.
	    queuePendingDelete(prc.handle);
	}
	
	public List<IItemHandle> itemsDeletedInTxn() {
	    List<IItemHandle> result = new ArrayList<IItemHandle>();
        
        for (PendingRepositoryChange prc : pendingRepositoryChanges.values()) {
            if (prc.isDelete()) {
                // Don't even have a state... use the item id and its item type.
                ItemHandle handle = prc.handle;

				IItemType type = handle.getItemType();
                // The handles have a null state id, since a deleted item has no state left to
                // name.
                result.add(type.createItemHandle(handle.getItemId(), null));
            }
        }
        
        return result;
    }

	/**
	 * @throws ItemNotFoundException if requiredItemState is not in the repository
	 * @throws StaleDataException if a newer state of requiredItemState exists in the repository than is
	 *         described by requiredItemState
	 */
	public void abortTxnIfModified(IManagedItemHandle requiredItemState) throws TeamRepositoryException {
		
		// Checked now against the current state, which includes states queued in this transaction,
		// and again at commit through the recorded lock. A later lock for the same item replaces
		// the earlier one.
		ManagedItem curState = internalFetchCurrentState(requiredItemState, false, COMPLETE);

		if (curState == null) {
			throw new ItemNotFoundException(requiredItemState);
		}

		UUID requiredStateId = requiredItemState.getStateId();
		UUID curStateId = curState.getStateId();
		if (!requiredStateId.equals(curStateId)) {
			throw new StaleDataException(requiredItemState, curState);
		}
		
		// The empty message is never shown on its own. This exception is the origin that a failed
		// lock check is wrapped in, with the handle as data.
		TeamRepositoryException ex = new TeamRepositoryException("");
		ex.setData(requiredItemState);
		OptimisticItemLock lockData = new OptimisticItemLock(requiredItemState, ex);
		UUID itemId = requiredItemState.getItemId();
		optimisticLocks.put(itemId, lockData);
	}
	
	private void removeOptimisticLock(IItemHandle handle) {
		optimisticLocks.remove(handle.getItemId());
	}

	public void visitPendingChanges(PendingChangesVisitor visitor) {
	    for (PendingRepositoryChange prc : pendingRepositoryChanges.values()) {
	        prc.visitPendingChanges(visitor);
	    }
    }
	
	private PendingRepositoryChange getPendingRepositoryChange(IItemHandle handle) {
		UUID itemId = handle.getItemId();
		PendingRepositoryChange prc = (PendingRepositoryChange) pendingRepositoryChanges.get(itemId);
		return prc;
	}
	
	private boolean hasPendingRepositoryChange(IItemHandle handle) {
		UUID itemId = handle.getItemId();
		PendingRepositoryChange prc = (PendingRepositoryChange) pendingRepositoryChanges.get(itemId);
		if (prc != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * An item with deferred changes can only be changed through saveItemInTxn and deleteItemInTxn
	 * for the rest of the transaction. The immediate-write methods refuse it.
	 */
	private void assertHasNoPendingRepositoryChange(IItemHandle handle)
	throws InternalRepositoryException {
		if (hasPendingRepositoryChange(handle)) {
			String message = NLS.bind("Item {0} already has deferred changes, use new API methods.", //$NON-NLS-1$
					new Object[] {handle.toString()});
			throw new InternalRepositoryException(message);
		}
	}
	
    /**
     * Looks only at deferred changes. An immediate delete() leaves no pending change and is not
     * seen here.
     */
    private boolean willBeDeletedFromRepoInTxn(IItemHandle handle) {
        PendingRepositoryChange prc = getPendingRepositoryChange(handle);
        if (prc == null) {
            return false;
        }
        return prc.isDelete();
    }
    
	public void createSimpleItem(SimpleItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start createSeimpleItem"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}
		assertHasNoPendingRepositoryChange(anItem);
	
		validateItem(anItem);
		
		/*
		 * We shouldn't be fully modifying the state passed in. This means we should
		 * create a copy first.
		 */
		anItem = (SimpleItem) createImmutablePersistentCopy(anItem);
		// Unlike saveItemInTxn, the create and save methods write through the service at once,
		// then update the caches.
		IMediatorService svc = getMediatorServiceFor(anItem);
		Connection conn = getTxConnection();
		
		svc.saveNew(conn, anItem);
		
		queuePendingState(anItem, true, true);
		
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end createSeimpleItem ==> ", anItem)); //$NON-NLS-1$
		}
	}

	private IMediatorService getMediatorServiceFor(IItem item) throws TeamRepositoryException {
		EObject object = (EObject) item.getAdapter(EObject.class);
		EClass clazz = object.eClass();
		return serviceFor(clazz);
	}
	
	public void createAuditable(Auditable anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start createAuditable"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}
		assertHasNoPendingRepositoryChange(anItem);
		validateItem(anItem);
		
		/*
		 * We shouldn't be fully modifying the state passed in. This means we should
		 * create a copy first.
		 */
		anItem = (Auditable) createImmutablePersistentCopy(anItem);
		
		IMediatorService svc = getMediatorServiceFor(anItem);
		Connection conn = getTxConnection();
		svc.saveNew(conn, anItem);
		
		queuePendingState(anItem, true, true);
		
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end createAuditable ==> ", anItem)); //$NON-NLS-1$
		}
	}

	public void saveAuditable(Auditable anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start saveAuditable"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}

		long start = now();

		assertHasNoPendingRepositoryChange(anItem);
		validateItem(anItem);
		
		/*
		 * We shouldn't be fully modifying the state passed in. This means we should
		 * create a copy first.
		 */
		anItem = (Auditable) createImmutablePersistentCopy(anItem);
		
		IMediatorService svc = getMediatorServiceFor(anItem);
		Connection conn = getTxConnection();
		
		// The stale check runs against the cached current state, which includes changes made
		// earlier in this transaction.
		Auditable predecessorState = (Auditable) fetchItem(anItem, COMPLETE);
		if (predecessorState == null) {
			throw new ItemNotFoundException(anItem);
		}
		if (!predecessorState.getStateId().equals(anItem.getPredecessor())) {
			throw new StaleDataException(anItem, predecessorState);
		}
		
		svc.update(conn, predecessorState, anItem);
		
		long elapsed = now() - start;
		
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("--> save Auditable write took: ", new Long(elapsed))); //$NON-NLS-1$
		}
		
		queuePendingState(anItem, true, true);
		
		// The write replaced the current state, so an earlier lock on this item would fail at
		// commit. It is dropped here.
		removeOptimisticLock(anItem);
		
		if (logger.isDebugEnabled()) {
			logger.debug("-- end saveAuditable"); //$NON-NLS-1$
		}
	
	}

	public void delete(SimpleItemHandle itemHandle, ContributorHandle contributor) throws TeamRepositoryException {
		assertHasNoPendingRepositoryChange(itemHandle);
		
		if (logger.isDebugEnabled()) {
			logger.debug("-- start delete"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", itemHandle)); //$NON-NLS-1$
		}

		EClass eClass = getEClassForHandle(itemHandle);
		try {
		    // The caches are updated before the row is deleted.
		    queuePendingDelete(itemHandle);
			serviceFor(eClass).delete(getTxConnection(), itemHandle, contributor);
		} catch (ItemNotFoundException e) {
			logger.error(e);
			throw e;
		}
		
		removeOptimisticLock(itemHandle);
		
		if (logger.isDebugEnabled()) {
			logger.debug("-- end delete"); //$NON-NLS-1$
		}
	
	}

	public void delete(AuditableHandle auditableHandle, ContributorHandle contributor) throws TeamRepositoryException {
		assertHasNoPendingRepositoryChange(auditableHandle);
		
		if (logger.isDebugEnabled()) {
			logger.debug("start delete"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", auditableHandle)); //$NON-NLS-1$
		}
		
		EClass clazz = getEClassForHandle(auditableHandle);
		
		try {
		    queuePendingDelete(auditableHandle);
			serviceFor(clazz).delete(getTxConnection(), auditableHandle, contributor);
		} catch (ItemNotFoundException e) {
			logger.error(e);
			throw e;
		}
		
		removeOptimisticLock(auditableHandle);
		
		if (logger.isDebugEnabled()) {
			logger.debug("-- end delete"); //$NON-NLS-1$
		}
	
	}

	public List<Object[]> queryData(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, AstQuery query, Object[] parms) throws InternalRepositoryException, TeamRepositoryException {

		if (logger.isDebugEnabled()) {
			logger.debug("-- start queryData"); //$NON-NLS-1$
			logger.debug(Msg.create("query => ", query)); //$NON-NLS-1$
			logger.debug(Msg.create("parms => ", parms)); //$NON-NLS-1$
		}

		List<Object[]> result = null;
		
		long start = -1;
		long elapsed = -1;
		SqlQuery aResult = null;
		
		// Checked before the try, so a malformed query fails without reaching the error log below.
		query.isWellFormedCheck();
		
		try {
			aResult = new SqlQueryGenerator(cmpms, mappingService, query).generate();
			
			// Return types are set on the query from the generated SQL before any row is fetched.
			query.setReturnTypes(aResult.toQueryTypeOutputShape());
	    
			start = now();
			
			Connection conn = getTxConnection();
			String trueSQL = aResult.query();
			int[] parameterTypes = aResult.expandedParmTypes();
			Object[] expandedParameters = aResult.expandedParms(parms);
			int[] outputShape = aResult.oldOutputShape();
			int maxRows = query.getResultLimit();
			
            result = MediatorUtils.fetchData(conn, trueSQL, parameterTypes, expandedParameters, outputShape, maxRows);
			
			elapsed = now() - start;

		} catch (InternalRepositoryException e) {
			// log the query in a nice parseable format
			toErrorLog(query, aResult, parms);
			// aResult is still null when generation itself failed. toErrorLog then says so instead
			// of printing SQL.
			logger.error("InternalRepositoryException processing query", e); //$NON-NLS-1$
			throw new InternalRepositoryException(
					NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.RepositoryExceptionDuringQuery"), //$NON-NLS-1$
							new Object[] {query.toJavaString()}), e);
		} catch (RuntimeException e) {
			// log the query in a nice parseable format
			toErrorLog(query, aResult, parms);
			logger.error(NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.RuntimeExeceptionDuringQuery"), //$NON-NLS-1$
					new Object[] {query.toJavaString()}), e); 
			throw e;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("--> query read took: " + elapsed); //$NON-NLS-1$
			logger.debug("-- end queryData"); //$NON-NLS-1$
		}

		if (logger.isDebugEnabled())
			logger.debug("-- end queryData"); //$NON-NLS-1$
		return result;
	}

	private void toErrorLog(AstQuery q, SqlQuery aResult, Object... args) {

		StringBuffer b = new StringBuffer();
		b.append("Failing ast query\n-----------") //$NON-NLS-1$
				.append(q.toJavaString()).append("\n-----------\n") //$NON-NLS-1$
				.append(q.toDynamicJavaString()).append("\n-----------\n"); //$NON-NLS-1$
		// queryData passes its parms array straight through as the varargs, so each parameter gets
		// its own entry, numbered from 1.
		for (int i = 0; i < args.length; i++) {
			b.append(NLS.bind("parm {0}: {1}", new Object[]{i + 1, args[i]})); //$NON-NLS-1$
		}
		
		if (aResult == null) {
			b.append("failed to generate sql!");
		} else {
			b.append('\n').append(aResult.query());
		}
		logger.error(b);
	}

	public void createUnmanagedItem(UnmanagedItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start createVersionable"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}
		assertHasNoPendingRepositoryChange(anItem);
		validateItem(anItem);
		
		/*
		 * We shouldn't be fully modifying the state passed in. This means we should
		 * create a copy first.
		 */
		anItem = (UnmanagedItem) createImmutablePersistentCopy(anItem);

		IMediatorService svc = getMediatorServiceFor(anItem);
		Connection conn = getTxConnection();
		svc.saveNew(conn, anItem);
		
		queuePendingState(anItem, false, true);
		
		if (logger.isDebugEnabled())
			logger.debug(Msg.create("-- end createVersionable ==> ", anItem)); //$NON-NLS-1$
	}

	public void saveUnmanagedItem(UnmanagedItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start saveVersionable"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}
		assertHasNoPendingRepositoryChange(anItem);
		validateItem(anItem);
		
		/*
		 * We shouldn't be fully modifying the state passed in. This means we should
		 * create a copy first.
		 */
		anItem = (UnmanagedItem) createImmutablePersistentCopy(anItem);
		
		IMediatorService svc = getMediatorServiceFor(anItem);
		Connection conn = getTxConnection();
		
		svc.save(conn, anItem);
		
		queuePendingState(anItem, false, true);
		
		if (logger.isDebugEnabled())
			logger.debug("-- end saveVersionable"); //$NON-NLS-1$

	}

	public static String[] toItemIdValues(UnmanagedItemHandle[] handles) {
		// Output order matches input order. A null element throws NullPointerException.
		String[] values = new String[handles.length];
		for (int i = 0; i < handles.length; i++) {
			UnmanagedItemHandle handle = handles[i];
			values[i] = handle.getItemId().getUuidValue();
		}
		return values;
	}
	
	private ContentStorage newContentStorage() throws InternalRepositoryException {
	    return new ContentStorage(getTxConnection(), getQueryRewriter(), cmpms.getDbProvider());
	}
	
	public boolean contentExists(UUID contentID) throws InternalRepositoryException {
		boolean result = false;
		
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start contentExists ==> ", contentID)); //$NON-NLS-1$
		}

		try {
		    ContentStorage fs = newContentStorage();
			result = fs.contentExists(contentID);
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToCheckContentExists"), //$NON-NLS-1$
					new Object[] {contentID});
			logger.error(msg,e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("-- end contentExists, returning =>" + result); //$NON-NLS-1$
		}
		return result;
	}

	public void saveContent(StoredContent aContent) throws InternalRepositoryException {
		if (logger.isDebugEnabled())
			logger.debug(Msg.create("-- start saveFileContents ==> ", aContent)); //$NON-NLS-1$

		ContentStorage fs = newContentStorage();
		try {
			int i = fs.saveContent(aContent);
			// Exactly one row must be written. Zero or several rows are reported as a failure to
			// save.
			if (i != 1) {
				String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.UnableToSave"), //$NON-NLS-1$
						new Object[] {aContent});
				logger.error(msg);
				throw new InternalRepositoryException(msg);
			}
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToSave"), //$NON-NLS-1$
					new Object[] {aContent});
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled())
			logger.debug("--end saveFileContents"); //$NON-NLS-1$
	}

	public void readContent(UUID uuid, IStoredContentExtractor ex) throws InternalRepositoryException {
		if (logger.isDebugEnabled())
			logger.debug(Msg.create("-- start readFileContents ==> ", uuid.getUuidValue())); //$NON-NLS-1$

		try {
			ContentStorage fs = newContentStorage();
			fs.readContent(uuid, ex);
			if (logger.isDebugEnabled())
				logger.debug("--end saveFileContents"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToRead"), //$NON-NLS-1$
					new Object[] {uuid.getUuidValue()});
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
	}
	
	public UUID getContentDeltaPredecessor(UUID uuid)
			throws InternalRepositoryException {
		if (logger.isDebugEnabled())
			logger.debug(Msg.create("-- start getContentDeltaPredecessor ==> ", uuid.getUuidValue())); //$NON-NLS-1$

		try {
			ContentStorage fs = newContentStorage();
			UUID predID = fs.getDeltaPredecessor(uuid);
			if (logger.isDebugEnabled())
				logger.debug("--end getContentDeltaPredecessor"); //$NON-NLS-1$
			return predID;
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToGetDeltaPredecessor"), //$NON-NLS-1$
					new Object[] {uuid.getUuidValue()});
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
	}


	public void rememberFutureContent(
			String contentType, 
			LineDelimiter lineDelimiter, 
			UUID contentId, 
			UUID parentId, 
			InputStream in,
			long length, 
			long storedLength, 
			CompressionMethod compressionMethod, 
			HashCode contentHashCode,
			String encoding)
	throws TeamRepositoryException {
		// The content is stored unclaimed, attributed to the contributor record of the calling
		// context, until claimOrConfirmContent assigns it to an item. Content never claimed is
		// removed by cleanupUnclaimedContent once it is older than the given age.
		UUID contributorId = TeamServiceContext.getCurrent().getContributorRecordUUID();
		int contributorTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(IContributorRecord.ITEM_TYPE);
		StoredContent storedContent = new StoredContent(
				contentId,
				false,
				contributorId,
				contributorTypeDBId,
				in,
				length,
				storedLength, 
				contentType,
				lineDelimiter,
				null, 
				parentId,
				compressionMethod, 
				contentHashCode,
				encoding);
		saveContent(storedContent);
	}

	public void claimOrConfirmContent(Item item, Content content, boolean isImport)
	throws TeamRepositoryException {
		ContentStorage fs = newContentStorage();
		// A false result is reported as content that does not exist, naming both the item and the
		// content.
		int owningItemTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(item.getItemType());
		boolean contentExists = fs.claimOrConfirmContent(content, item.getItemId(), owningItemTypeDBId, isImport);
		if (!contentExists) {
			String message = NLS.bind("Referenced content does not exist\n  item = {0}\n  content = {1}", //$NON-NLS-1$
						new Object[] {item.toString(), content.toString()});
			throw new TeamRepositoryException(message);
		}
	}

	public List<StoredContent> getContentMetadata(List<?> contents) throws TeamRepositoryException {
		ContentStorage fs = newContentStorage();
		return fs.getContentMetadata(contents);
	}

	public void fetchContent(UUID contentId, IContentReceiver callback)
	throws TeamRepositoryException {
		if (logger.isDebugEnabled())
			logger.debug(Msg.create("-- start fetchContent ==> ", contentId)); //$NON-NLS-1$

		try {
			ContentStorage fs = newContentStorage();
			List contentIdList = Collections.singletonList(contentId);
			fs.visitContentById(contentIdList, true, callback);
			if (logger.isDebugEnabled())
				logger.debug("--end fetchContent"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToFetch"), //$NON-NLS-1$
					new Object[] {contentId.getUuidValue()});
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
	}

	public void cleanupUnclaimedContent(long maxUnclaimedAgeMs) throws InternalRepositoryException {
		// Runs on the transaction connection. SQL errors are wrapped as
		// InternalRepositoryException.
		UnclaimedContentCleanup ucc = new UnclaimedContentCleanup(maxUnclaimedAgeMs);
		try {
			ucc.run(getTxConnection(), getQueryRewriter());
		} catch (SQLException e) {
			throw new InternalRepositoryException(e);
		}
	}

	private long now() {
		return System.currentTimeMillis();
	}

	public UUID[] findAllItemIdsForType(EClass type)
			throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findAllItemIdsForType"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List uuidList = migrationServiceFor(type).findAllItemIds(txConnection);
		UUID[] uuidArray = new UUID[uuidList.size()];
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findAllItemIdsForType");
		}
		return (UUID[]) uuidList.toArray(uuidArray);
	}

	public UUID[] findItemIdsModifiedBeforeForType(EClass type,
			Timestamp modifiedBefore) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findItemIdsModifiedBefore"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List modifiedItems = migrationServiceFor(type).findItemIdsModifiedBefore(txConnection, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findItemIdsModifiedBefore"); //$NON-NLS-1$
		}
		UUID[] modifiedItemIds = new UUID[modifiedItems.size()];
		return (UUID[])modifiedItems.toArray(modifiedItemIds);
	}

	public UUID[] findItemIdsModifiedBetweenForType(EClass type,
			Timestamp modifiedSince, Timestamp modifiedBefore)
			throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findModifiedItemIdsForType"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List modifiedItems = migrationServiceFor(type).findItemIdsModifiedBetween(txConnection, modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findModifiedItemIdsForType"); //$NON-NLS-1$
		}
		UUID[] modifiedItemIds = new UUID[modifiedItems.size()];
		return (UUID[])modifiedItems.toArray(modifiedItemIds);
	}

	public UUID[] findDeletedItemIdsForType(EClass type, Timestamp modifiedSince, Timestamp modifiedBefore) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findDeletedItemsForType"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List deletedItems = migrationServiceFor(type).findDeletedItemIds(txConnection, modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findDeletedItemsForType"); //$NON-NLS-1$
		}
		UUID[] deletedItemIds = new UUID[deletedItems.size()];
		return (UUID[])deletedItems.toArray(deletedItemIds);
	}

	public IItemHandle[] fetchModifiedStatesBefore(EClass type, UUID itemId, Timestamp modifiedBefore) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchModifiedStates"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List modifiedStates = migrationServiceFor(type).fetchModifiedStatesBefore(txConnection, itemId, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchModifiedStatesBefore"); //$NON-NLS-1$
		}
		IItemHandle[] modifiedStateHandles = new IItemHandle[modifiedStates.size()];
		return (IItemHandle[])modifiedStates.toArray(modifiedStateHandles);
	}

	public IItemHandle[] fetchModifiedStates(EClass type, UUID itemId, Timestamp modifiedSince, Timestamp modifiedBefore) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchModifiedStates"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List modifiedStates = migrationServiceFor(type).fetchModifiedStates(txConnection, itemId, modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchModifiedStates"); //$NON-NLS-1$
		}
		IItemHandle[] modifiedStateHandles = new IItemHandle[modifiedStates.size()];
		return (IItemHandle[])modifiedStates.toArray(modifiedStateHandles);
	}

	@SuppressWarnings("unchecked")
	private <T extends Item> void reduceAndProtect(
            ArrayList<T> items, 
            String[] properties) throws InternalRepositoryException {
        
        // Identity, not equality: an instance that appears twice is reduced and protected only
        // once.
        IdentityHashMap<T, Boolean> processed = new IdentityHashMap<T, Boolean>();
        
        for (ListIterator<T> itr = items.listIterator(); itr.hasNext(); ) {
            T item = itr.next();
            if (item == null) { continue; }
            if (processed.containsKey(item)) { continue; }
            processed.put(item, Boolean.TRUE);
            
            // properties is compared by reference. Only the COMPLETE array itself skips reduction;
            // an equal array listing every property is still reduced.
            if (properties != COMPLETE) {
                item = (T) MediatorUtils.reduceItemToRequestedProperties(item, properties);
            }
            item.makeImmutable();
            item.protect();
            // The reduced copy replaces the entry in place, so list positions still match the
            // requested handles.
            itr.set(item);
        }
    }

    private <T extends IItem> void makeImmutableAndProtect(Collection<T> items) {
        
        // Protect the contents of each item.
        // The mediator promises to treat contents as immutable.
        
        // Make each item immutable. Re-entrancy protection... anything in the cache
        // must be made immutable.
        
        for (T item : items) {
            if (item == null) { continue; }
            item.makeImmutable();
            item.protect();
        }
    }

    private <T extends IItem> T makeImmutableAndProtect(T item) {

        // Protect the contents of each item.
        // The mediator promises to treat contents as immutable.
        
        // Make each item immutable. Re-entrancy protection... anything in the cache
        // must be made immutable.
        
        if (item == null) { return null; } 
        
        item.makeImmutable();
        item.protect();
        return item;
    }

	private ManagedItem internalFetchCurrentState(IManagedItemHandle handle, boolean makeCopy, String[] properties) throws TeamRepositoryException {
	    
	    // Always a known transactional context... which is connection-rich.
	    Connection conn = getTxConnection();
	    // Reads through currentCache2, so states queued earlier in this transaction are visible.
	    // Returns null when the cache finds no current state.
	    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
	    
	    // if properties is not complete, make a copy for reduction, if they didn't already
	    // request a copy.
	    if (properties != COMPLETE) makeCopy = true;
	    
	    // Mediator does not make anything immutable. Cached items are already 'protected' 
	    // and 'immutable.'
	    ManagedItem item = (ManagedItem) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, makeCopy);
	    if (item == null) { return null; }
	    
        // Uses the same reference comparison as reduceAndProtect. The copy forced above keeps
        // reduction from touching the cached instance.
        if (properties != COMPLETE) {
	        item = (ManagedItem) MediatorUtils.reduceItemToRequestedProperties(item, properties);
	    }
	    
	    return item;
	}

	/**
	 * True once queuePendingDelete has run for the item in this transaction, through delete(),
	 * deleteItemInTxn or the flush of a deferred delete. A later queuePendingState for the item
	 * resets the mark to SAVE.
	 */
	private boolean hasBeenDeletedFromRepoInTxn(IItemHandle handle) {
	    ChangeType type = (ChangeType) pendingChangeTypes.get(handle);
	    if (type == ChangeType.DELETE) {
	        return true;
	    }
	    return false;
	}
	
    private Item createImmutablePersistentCopy(Item anItem) {
		EObject original = (EObject)anItem.getAdapter(EObject.class);
		EObject immutableCopy = ItemEmfUtils.copyPersistent(original);
		Item itemCopy = (Item) immutableCopy;
		
		if (anItem.isSimple()){
		    // The persistent copy does not carry the predecessor over, so set it explicitly.
			UUID predecessor = ((SimpleItem)anItem).getPredecessor();
			((SimpleItem)itemCopy).setPredecessor(predecessor);
		}
	
		itemCopy.makeImmutable();
		itemCopy.protect();
		return itemCopy;
	}
	
	private void queuePendingDelete(ItemHandle handle) throws TeamRepositoryException {

	    // Normalized so cache and map keys are plain handles, never handles carrying a full state.
	    handle = getItemHandle((handle));
	    
        pendingChangeTypes.put(handle, ChangeType.DELETE);
	    
        ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
        // Unmanaged items live only in the state cache.
        if (!handle.isUnmanaged()) {
    	    currentCache2.delete((IManagedItemHandle)handle, curTxnStatus);
        }
        stateCache2.delete(handle, curTxnStatus);
    }
	
	/**
	 * All ingoing items must be protected but not necessarily immutable.
	 * All items entering the caches must be protected and immutable.
	 */
	private void queuePendingState(Item newItem, boolean isCurrent, boolean isImmutable) throws TeamRepositoryException {
	    
	    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
	    if (curTxnStatus == null) {
	        throw new InternalRepositoryException("Must be in a transaction");
	    }
	    
        // A mutable item is copied first, so nothing a caller still holds can change what the
        // caches serve.
        if (! isImmutable) {
            Item temp = createImmutablePersistentCopy(newItem);
            newItem = temp;
        }
	    
	    // isCurrent must be false for unmanaged items, which are not ManagedItems. They only enter
	    // the state cache.
	    if (isCurrent) {
	        currentCache2.replace((ManagedItem) newItem, curTxnStatus);
	    }
	    
	    stateCache2.add(newItem, curTxnStatus);
    	    
        // Overwrites any earlier DELETE or INCOMPLETE_SAVE mark, so a save after
        // invalidateCachedItemAfterTxn keeps the item cached after commit.
        pendingChangeTypes.put(newItem.getItemHandle(), ChangeType.SAVE);
	}
	
	private ITransactionStatus getCurrentTransactionStatus() {
	    IRepositoryDatabase db = RepositoryDatabase.getCurrentDatabase();
	    ITransactionStatus curTxnStatus = db.getCurrentTransactionStatus();
	    // A finished status counts as no transaction. This throws IllegalStateException instead of
	    // returning null, so callers never receive null.
	    if (curTxnStatus != null && !curTxnStatus.isDone()) {
	        return curTxnStatus;
	    }

	    throw new IllegalStateException("Should be in an active transaction");
	}
	
	// ======== begin IRepositoryDataMediator interface methods ================

	/*
	 * Known to be in the transactional context here.
	 */
	public void preCommitNotify() throws TeamRepositoryException {
	    
	    // Used to focus change-processing errors back to the request that originated.
	    Map<IItemHandle, TeamRepositoryException> requestOrigins = new IdentityHashMap<IItemHandle, TeamRepositoryException>();
	    
	    // Flushes every deferred change to the database, then re-checks the optimistic locks, so
	    // each lock sees the state the deferred writes produced. Any failure is rethrown as the
	    // same exception type, wrapped around the origin exception recorded for the request that
	    // queued the failing change.
	    Connection conn = getTxConnection();
	    
	    try {

    	    try {
    	        
                // Flushing stays off while the deferred operations run. The finally block turns it
                // back on even when one fails, so a failed commit never leaves flushing disabled.
                FlushingMediatorService.disableFlush();
    	        
    	        for (PendingRepositoryChange prc : pendingRepositoryChanges.values()) {
    	            prc.execute(conn, requestOrigins);
    	        }
    	        
    	        // Cleared only after every change has executed. If one throws, the list is kept
    	        // and rolledBack() discards it.
    	        pendingRepositoryChanges.clear();
    	        
    	    } finally {
    	        
    	        FlushingMediatorService.enableFlush();
    	        
    	    }
    	    
    	    // Apply the row changes queued while executing the deferred operations.
    	    IRowReceiver.Locator.executePendingChanges(getTxConnection());

    	    // A lock on an item saved or deleted in this transaction was already dropped by that
    	    // call, so only items left unchanged here are checked.
    	    for (OptimisticItemLock lockData: optimisticLocks.values()) {
				lockData.applyLock(requestOrigins);
			}
			optimisticLocks.clear();
	    
	    } catch (StaleDataException ex) {
	    
	    	// The narrower types are caught before TeamRepositoryException, so each failure keeps
	    	// its own type, with the cause chain leading back to the originating request.
	    	TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
    		throw new StaleDataException(DEFERRED_OPERATION_FAILED, wrapped);
    		
    	} catch (ItemNotFoundException ex) {
    		
	    	TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
    		throw new ItemNotFoundException(DEFERRED_OPERATION_FAILED, wrapped);
    	
    	} catch (InternalRepositoryException ex) {
    		
	    	TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
	    	throw new InternalRepositoryException(DEFERRED_OPERATION_FAILED, wrapped);
    		
    	} catch (TeamRepositoryException ex) {
    		
	    	TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
	    	throw new TeamRepositoryException(DEFERRED_OPERATION_FAILED, wrapped);
	    
	    } catch (UncheckedRepositoryException ex) {
	    	
	    	TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
	    	throw new UncheckedRepositoryException(wrapped);
	    	
	    }
	    
	    // Get rid of non-new items cached post-TXN changes
	    // These are items that have been introduced by invalidateCachedItemAfterTxn();
	    for (Iterator<Map.Entry<IItemHandle, ChangeType>> itr = pendingChangeTypes.entrySet().iterator();
	            itr.hasNext(); ) {
	    	
	    	// Runs only after a successful flush. Entries marked INCOMPLETE_SAVE by
	    	// invalidateCachedItemAfterTxn are evicted from both caches. SAVE and DELETE entries
	    	// are left as they are.
	    	Map.Entry<IItemHandle, ChangeType> entry = itr.next();
	    	IItemHandle handle = entry.getKey();
	    	ChangeType type = entry.getValue();
	    	if (type != ChangeType.INCOMPLETE_SAVE) { continue; }
	        
	    	invalidateCachedItem(handle);
	    }

		// The next transaction on this mediator starts with no remembered saves, deletes or
		// invalidations.
		pendingChangeTypes.clear();
	}
    
    private TeamRepositoryException wrapWithOrigin(Throwable t, Map<IItemHandle, TeamRepositoryException> requestOrigins) {
		TeamRepositoryException origin = findRequestOrigin(t, requestOrigins);
		
		// With no traceable origin the failure is still wrapped, so callers always get a
		// TeamRepositoryException carrying it.
		if (origin == null) {
			return new TeamRepositoryException("Unknown origin", t);
		}

		// The origin exceptions are built with a message only, so the real failure becomes their
		// cause here. The caller gets the stack of the request that queued the change, with the
		// failure beneath it.
		origin.initCause(t);
		return origin;
    }

	/**
	 * Walks the cause chain from the outermost exception inward. An exception whose data is a
	 * handle first gets an exact lookup, and requestOrigins is an identity map, so this hits only
	 * when the data is the very object registered during execution. Otherwise a registered handle
	 * with the same item id supplies an approximate origin. An exact hit at any level is returned
	 * at once. If two levels approximate to different origins, the answer is ambiguous and null is
	 * returned, as it is when nothing matches.
	 */
	private static TeamRepositoryException findRequestOrigin(Throwable t, Map<IItemHandle, TeamRepositoryException> requestOrigins) {
		TeamRepositoryException approxOrigin = null;
		boolean tooManyApproxOrigins = false;
		
		while (t != null) {
			if (t instanceof TeamRepositoryException) {
				TeamRepositoryException ex = (TeamRepositoryException)t;
				Object data = ex.getData();
				if (data != null) {
					if (data instanceof ItemHandle) {
						ItemHandle handle = (ItemHandle)data;
						TeamRepositoryException origin = requestOrigins.get(handle);
						if (origin != null) {
							return origin;
						}
						if (!tooManyApproxOrigins) {
							for (IItemHandle h : requestOrigins.keySet()) {
								if (h.sameItemId(handle)) {
									if (approxOrigin == null) {
										approxOrigin = requestOrigins.get(h);
									} else if (approxOrigin != requestOrigins.get(h)) {
										tooManyApproxOrigins = true;
									}
									// At each level only the first registered handle with a
									// matching item id is compared, because the key-set walk stops
									// here.
									break;
								}
							}
						}
					}
				}
			}
			t = t.getCause();
		}
		if (approxOrigin == null) {
			return null;
		}
		if (tooManyApproxOrigins) {
			return null;
		}
		return approxOrigin;
	}
    
	private void postTxnCacheCleanup() {
	    pendingChangeTypes.clear();
	}
	
	public void postCommitNotify() throws TeamRepositoryException {
	    // Only the change-type marks are cleared here. Pending changes and locks are cleared by a
	    // successful preCommitNotify.
	    postTxnCacheCleanup();
	}

	public void invalidateCachedItemAfterTxn(IManagedItemHandle itemHandle) throws InternalRepositoryException {
	    
	    ItemHandle handle = getItemHandle((itemHandle));

	    // Only marks the item; eviction happens at the end of preCommitNotify. A deleted item
	    // keeps its DELETE mark, since its cache entries are already gone.
	    ChangeType type = (ChangeType) pendingChangeTypes.get(handle);
	    
	    if (type == ChangeType.DELETE) {
	        return;
	    }
	    
	    pendingChangeTypes.put(handle, ChangeType.INCOMPLETE_SAVE);
	}
	
	public void invalidateCachedItem(IItemHandle itemHandle) throws TeamRepositoryException {
	    
	    ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
	    if (! itemHandle.isUnmanaged()) {
	        currentCache2.invalidate((IManagedItemHandle)itemHandle, curTxnStatus);
	    }
	    stateCache2.invalidate(itemHandle, curTxnStatus);
	}
	
	public void rolledBack() {
		// Drops queued row changes and all per-transaction bookkeeping, so a new transaction on
		// this mediator starts empty. Cache entries are not touched here.
		// A deferred connection that was never opened has no pending rows.
		if (txConnection != null) {
			IRowReceiver.Locator.discardPendingChanges(txConnection);
		}
	    postTxnCacheCleanup();
	    pendingRepositoryChanges.clear();
	    optimisticLocks.clear();
	}

	// ======== begin IRdbRepositoryDatamediator interface methods ===============
	
	/*
	 * Known to be in the transactional context here.
	 */
	public SimpleItem updateSimpleItem(SimpleItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start saveSimpleItem"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}

		if (! anItem.isComplete()) {
		    throw new InternalRepositoryException("Expected item to be complete, not partial");
		}
		
		long start = now();

		assertHasNoPendingRepositoryChange(anItem);
		validateItem(anItem);
		
		EClass clazz = ((EObject)anItem).eClass();
		
		IMediatorService svc = serviceFor(clazz);
		Connection conn = getTxConnection();
		
		// Read from the caller's item before copying. The stale check below compares it with the
		// stored current state.
		UUID predecessorStateId = anItem.getPredecessor();
		
		/*
		 * We shouldn't be fully modifying the state passed in. This means we should
		 * create a copy first.
		 */
		anItem = (SimpleItem) createImmutablePersistentCopy(anItem);
		
		SimpleItem predecessorState = (SimpleItem) fetchItem(anItem, COMPLETE);
		if (predecessorState == null) {
			throw new ItemNotFoundException(anItem);
		}
		if (!predecessorState.getStateId().equals(predecessorStateId)) {
			throw new StaleDataException(anItem, predecessorState);
		}
		
		svc.update(conn, predecessorState, anItem);
		
		// Passing false makes queuePendingState copy again, so the caches hold a different
		// instance from the one returned to the caller.
		queuePendingState(anItem, true, false);
		
		removeOptimisticLock(anItem);
		
		long elapsed = now() - start;
		
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("--> save SimpleItem write took: ", new Long(elapsed))); //$NON-NLS-1$
		}
	
		if (logger.isDebugEnabled()) {
			logger.debug("-- end saveSimpleItem"); //$NON-NLS-1$
		}
		
		return anItem;
	}

	/*
	 * Known to be in the transactional context here.
	 */
	public ManagedItem fetchItemIfCached(IManagedItemHandle handle) throws TeamRepositoryException {
		
        ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		ManagedItem cachedItem = (ManagedItem) currentCache2.getIfPresent(handle, curTxnStatus, true);
		
		return cachedItem;
	}
	
	/*
	 * Known to be in a transactional context.
	 * Known to have an open connection.
	 * 
	 * The handles passed MUST be for ManagedItems. 
	 */
	public List<Item> fetchItems(List<IItemHandle> handles) throws TeamRepositoryException {
        
	    // The list is assumed to hold only managed item handles; any other handle
	    // fails with a ClassCastException deep inside the cache.
	    @SuppressWarnings("unchecked")
	    List<IManagedItemHandle> correctHandles = (List) handles;
        Connection conn = getTxConnection();
        ITransactionStatus curTxnStatus = getCurrentTransactionStatus();

        // Mediator does not make anything immutable. Cached items are already 'protected'
        // and 'immutable.'
        List<ManagedItem> managedItems = (List) currentCache2.get(correctHandles, getConnectionProvider(), curTxnStatus, true);
		
		List<Item> items = new ArrayList<Item>(managedItems);
        
        // Protect the contents of each item.
        // The mediator promises to treat contents as immutable.
        
        // Make each item immutable. Re-entrancy protection... anything in the cache
        // must be made immutable.
		makeImmutableAndProtect(items);
		
		return items;
	}
	
	/*
	 * Known to be in the transactional context here.
	 */
	public List<Item> fetchStates(List<? extends IItemHandle> stateHandles, String[] properties) throws TeamRepositoryException {
        
        Connection conn = getTxConnection();
        ITransactionStatus curTxnStatus = getCurrentTransactionStatus();

        for(IItemHandle stateHandle : stateHandles) {
            if(stateHandle.isSimple())
                throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem");
        }

        // Mediator does not make anything immutable. Cached items are already 'protected'
        // and 'immutable.'
		@SuppressWarnings("unchecked")
		ArrayList<Item> itemStates = stateCache2.get((Collection<IItemHandle>) stateHandles, getConnectionProvider(), curTxnStatus, true);
        
        reduceAndProtect(itemStates, properties);
		
		return itemStates;
	}

	/*
	 * Known to have transactional context here.
	 */
	public Item fetchItem(ItemHandle itemHandle, String[] properties) throws TeamRepositoryException {
	    
	    // The handle must be for a managed item, or the cast fails. The result is a copy of the
	    // cached current state, made immutable before it is returned, or null.
	    Item item = internalFetchCurrentState((IManagedItemHandle)itemHandle, true, properties);
        item = makeImmutableAndProtect(item);
	    return item;
	}
	
	private Item doFetchItem(IItemHandle itemHandle, String[] properties) throws InternalRepositoryException {

		long start = now();
		EClass clazz = getEClassForHandle(itemHandle);
		IMediatorService mediatorService = serviceFor(clazz);
		
		Connection conn = getTxConnection();
        UUID itemId = itemHandle.getItemId();
		
		Item item = mediatorService.fetchCurrent(conn, itemId, properties);
		
        long elapsed = now() - start;
		if (logger.isDebugEnabled()) {
			logger.debug("--> fetchItem read took: " + elapsed); //$NON-NLS-1$
		}

		return item;
	}
	

	public List<ManagedItem> fetchItems(
			ItemType itemType, 
			List<UUID> itemIds, 
			String[] properties) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start fetchItems"); //$NON-NLS-1$
			logger.debug(Msg.create("class => ", itemType.getName())); //$NON-NLS-1$
			logger.debug(Msg.create("parms => ", itemIds)); //$NON-NLS-1$
		}

		List<ManagedItem> items = doFetchItems(itemType, itemIds, properties);
		
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchItems"); //$NON-NLS-1$
		}
	
		return items;
	}
	
    private List<ManagedItem> doFetchItems(
            ItemType itemType, 
            List<UUID> itemIds, 
            String[] properties) throws TeamRepositoryException {
        if (itemType.isUnmanaged()) {
            throw new InternalRepositoryException("Must be a ManagedItem type: " + itemType);
        }

        // Create an equivalent set of AST Handles
        List<IManagedItemHandle> handles = new ArrayList<IManagedItemHandle>(itemIds.size());
        // The handles have no state id, so each resolves to the item's current state.
        for (UUID uuid : itemIds) {
            // Per contract, the itemType must that of a ManagedItem type
            IManagedItemHandle handle = (IManagedItemHandle) itemType.createItemHandle(uuid, null);
            handles.add(handle);
        }
        
        Connection conn = getTxConnection();
        ITransactionStatus curTxnStatus = getCurrentTransactionStatus();

        // Mediator does not make anything immutable. Cached items are already 'protected'
        // and 'immutable.'
		List<ManagedItem> items = (List) currentCache2.get(handles, getConnectionProvider(), curTxnStatus, true);
		
        // Protect the contents of each item.
        // The mediator promises to treat contents as immutable.
        
        // Make each item immutable. Re-entrancy protection... anything in the cache
        // must be made immutable.
		IdentityHashMap<ManagedItem, Boolean> fixed = new IdentityHashMap<ManagedItem, Boolean>();
		for (ManagedItem managedItem : items) {
		    if (managedItem == null) { continue; }
		    if (fixed.containsKey(managedItem)) { continue; }
		    fixed.put(managedItem, Boolean.TRUE);
		    
            if (properties != IRepositoryDataMediator.COMPLETE) {
                managedItem = (ManagedItem) MediatorUtils.reduceItemToRequestedProperties(managedItem, properties);
            }

			managedItem.makeImmutable();
            managedItem.protect();
        }

		return items;
    }

	public Item fetchStateIfCached(IItemHandle historiedItemHandle) throws TeamRepositoryException {
		
		if (historiedItemHandle == null) {
			String aMsg = "Historied Item Handle must not be null!";
			logger.error(aMsg);
			throw new InternalRepositoryException(aMsg);
		}
		
		if(historiedItemHandle.isSimple())
			throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); 
		
        ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		Item itemState = stateCache2.getIfPresent(historiedItemHandle, curTxnStatus, true);
		
		return itemState;
	}
	public IItem fetchState(ItemHandle historiedItemHandle, String[] properties) throws TeamRepositoryException {

		if (logger.isDebugEnabled()) {
			logger.debug("start fetchState"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", historiedItemHandle)); //$NON-NLS-1$
		}

		if (historiedItemHandle == null) {
			String aMsg = "Historied Item Handle must not be null!";
			logger.error(aMsg);
			throw new InternalRepositoryException(aMsg);
		}
		
		// Simple items keep no history, so only auditable and unmanaged handles name a stored
		// state.
		if(historiedItemHandle.isSimple())
			throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); 
		
        Connection conn = getTxConnection();
        ITransactionStatus curTxnStatus = getCurrentTransactionStatus();

        // Mediator does not make anything immutable. Cached items are already 'protected'
        // and 'immutable.'
		Item itemState = stateCache2.get(historiedItemHandle, getConnectionProvider(), curTxnStatus, true);
		
        if (itemState != null) {
            if (properties != IRepositoryDataMediator.COMPLETE) {
                itemState = MediatorUtils.reduceItemToRequestedProperties(itemState, properties);
            }

            // Reduction happens before the item is made immutable.
            // Protect the contents of each item.
            // The mediator promises to treat contents as immutable.
            
            // Make each item immutable. Re-entrancy protection... anything in the cache
            // must be made immutable.
            itemState.makeImmutable();
            itemState.protect();
        }

		if (logger.isDebugEnabled()) {
			logger.debug("end fetchState"); //$NON-NLS-1$
		}
		
		return itemState;
	}
	
	public List<Item> fetchStates(
			ItemType itemType, 
			List<UUID> stateIds, 
			String[] properties) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start fetchStates"); //$NON-NLS-1$
			logger.debug(Msg.create("class => ", itemType.getName())); //$NON-NLS-1$
			logger.debug(Msg.create("parms => ", stateIds)); //$NON-NLS-1$
		}

		if(itemType.isSimple())
			throw new InternalRepositoryException("ItemType must be Auditable or UnmanagedItem");

		List<Item> items = doFetchHistoriedItemStates(itemType, stateIds, properties);
		
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchStates"); //$NON-NLS-1$
		}
	
		return items;
	}

	private List<Item> doFetchHistoriedItemStates(
			ItemType itemType, 
			List<UUID> stateIds,
			String[] properties) throws TeamRepositoryException {
 
	    Connection conn = getTxConnection();

	    // The state cache is keyed by item id and state id, and only the state ids are known
	    // here, so the states are read through the type's mediator service. They are new
	    // instances, which reduceAndProtect may change.
	    IMediatorService svc = serviceFor((EClass) itemType.getAdapter(EClass.class));
	    IItemHandle[] stateHandles = new IItemHandle[stateIds.size()];
	    for (int i = 0; i < stateHandles.length; i++) {
	    	stateHandles[i] = itemType.createItemHandle(null, stateIds.get(i));
	    }
	    Item[] states = svc.fetchMultipleStates(conn, stateHandles, IMediatorService.COMPLETE);
		ArrayList<Item> itemStates = new ArrayList<Item>(Arrays.asList(states));
		
		reduceAndProtect(itemStates, properties);
			
		return itemStates;
	} 

	public IItemHandle[] fetchAllStates(ItemHandle historiedItemHandle) throws InternalRepositoryException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchAllStates"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", historiedItemHandle)); //$NON-NLS-1$
		}
	
	    // An item that is deleted in this transaction has no states to report.
		if (willBeDeletedFromRepoInTxn(historiedItemHandle)) {
		    if (logger.isDebugEnabled()) {
		        logger.debug("-- end fetchAllStates"); //$NON-NLS-1$
		    }
		    return EMPTY_HISTORIED_ITEMS;
		}
		
		EClass aClass = getEClassForHandle(historiedItemHandle);
		// The first direct supertype whose name ends in Handle. States the service returns that
		// are not of that type are dropped below.
		EClass handleClass = getHandleEClassForClass(aClass);

		IMediatorService mediatorService = serviceFor(aClass);
		ItemHandle[] items = mediatorService.fetchAllStates(getTxConnection(), historiedItemHandle.getItemId());
		
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchAllStates"); //$NON-NLS-1$
		}
		
		IItemHandle[] result = filterHistoriedItemsByType(handleClass, items);
		return result;
	}
	
	private IItemHandle[] filterHistoriedItemsByType(EClass clazz, ItemHandle[] items) {
		if (items.length == 0) {
			return RdbRepositoryDataMediator.EMPTY_HISTORIED_ITEMS;
		}
		Collection list = new ArrayList(items.length);
		
		for (int i = 0; i < items.length; i++) {
			list.add(items[i]);
		}
		
		List historiedItems = (List) EcoreUtil.getObjectsByType(list, clazz);
		if (historiedItems.isEmpty()) {
            return RdbRepositoryDataMediator.EMPTY_HISTORIED_ITEMS;
		}
		return (IItemHandle[])historiedItems.toArray(new IItemHandle[historiedItems.size()]);
	}
	
	/*
	 * Only intended to work with the ItemHandle or ItemState proxies
	 * i.e. for fetching purposes.
	 */
	private EClass getEClassForHandle(IItemHandle handle) {
	    EClass clazz = ((EObject)handle).eClass();
	    String name = clazz.getName();

	    // Example: a handle of class AuditableHandle maps to the classifier Auditable in the same
	    // package. A name without the suffix is returned as it is. If the package has no such
	    // classifier, the result is null.
	    if (name.endsWith("Handle")) { //$NON-NLS-1$
    	    clazz = (EClass) clazz.getEPackage().getEClassifier(name.substring(0, name.length() - "Handle".length())); //$NON-NLS-1$
	    }
	    return clazz;
	}
	
	private EClass getHandleEClassForClass(EClass clazz) {
		
		List<EClass> superTypes = clazz.getESuperTypes();
		EClass handleClass = null;
		// Only direct supertypes are searched, in declaration order. Returns null when none ends
		// in Handle.
		for (int i = 0; i < superTypes.size(); i++) {
			EClass superType = (EClass)superTypes.get(i);
			if (superType.getName().endsWith("Handle")) { //$NON-NLS-1$
				handleClass = superType;
				break;
			}
		}
		return handleClass;
		
	}
    
    public Item fetchStateBypassCache(IItemHandle itemOrStateHandle) throws InternalRepositoryException {
        
    	// Deferred deletes count as gone even before the flush.
    	if (willBeDeletedFromRepoInTxn(itemOrStateHandle)) {
    		return null;
    	}
    	
        Item item;
        // Both branches read through the service and skip the caches, so deferred saves not yet
        // flushed are not seen here.
        if (itemOrStateHandle.isSimple() || itemOrStateHandle.getStateId() == null) {
            
            // Simple items, and handles without a state id, are fetched as the current item.
            
            item = doFetchItem(itemOrStateHandle, COMPLETE);
            
        } else {
            // it's a StateHandle
            
            EClass clazz = getEClassForHandle(itemOrStateHandle);
            IMediatorService service = serviceFor(clazz);
            Connection conn = getTxConnection();
			item = service.fetchState(conn, itemOrStateHandle, COMPLETE);
        }
        
        if (item != null) {
            item = makeImmutableAndProtect(item);
        }
        
        return item;
    }
    
    public List<IItem> fetchStatesForExport(List<IItemHandle> handles) throws TeamRepositoryException {
    	// For each handle, find its service. Ask the service for its generic service
    	// Create a list of those requests. 
    	// At the end, make each request.
    	// Accumulate-- and implicitly flatten-- the results into the final collection of items.

    	Map<IGenericMediatorService, List<IItemHandle>> generic = 
    		new HashMap<IGenericMediatorService, List<IItemHandle>>();

    	Map<IMediatorService, List<IItemHandle>> nonGeneric = 
        	new HashMap<IMediatorService, List<IItemHandle>>();
		
    	// Handles are grouped per service, so each service gets one batch. Results come back
    	// grouped by service in HashMap order, not in the order of handles, and states not found
    	// are dropped, so the list can be shorter than the input.
    	for (IItemHandle handle : handles) {
    		IMediatorService svc = serviceFor((IItemHandle)handle);
    		IGenericMediatorService gSvc = svc.getGenericMediatorService();
    		if (gSvc == null) {
    			List<IItemHandle> keyIds = nonGeneric.get(svc);
    			if (keyIds == null) {
    				keyIds = new ArrayList<IItemHandle>();
    				nonGeneric.put(svc, keyIds);
    			}
    			// Simple items are keyed by item id and others by state id. A non-simple handle
    			// without a state id fails, with the handle as data.
    			UUID keyId = handle.isSimple()? handle.getItemId() : handle.getStateId();
    			if (keyId == null) {
    				InternalRepositoryException ex = new InternalRepositoryException();
    				ex.setData(handle);
    				throw ex;
    			}
				keyIds.add(handle);
			} else {
    			List<IItemHandle> list = generic.get(gSvc);
    			if (list == null) {
    				list = new ArrayList<IItemHandle>();
    				generic.put(gSvc, list);
    			}
    			list.add(handle);
    		}
    	}
    	
		Connection conn = getTxConnection();
		List<IItem> results = new ArrayList<IItem>(handles.size());

		for (Map.Entry<IGenericMediatorService, List<IItemHandle>> entry : generic.entrySet()) {
			IGenericMediatorService gSvc = entry.getKey();
			List<IItemHandle> list = entry.getValue();
			
			List<Item> itemStates = gSvc.fetchStates(conn, list);
			results.addAll(itemStates);
		}
		for (Map.Entry<IMediatorService, List<IItemHandle>> entry : nonGeneric.entrySet()) {
			IMediatorService svc = entry.getKey();
			List<IItemHandle> ids = entry.getValue();
			
			// A service serves one item type, so the handles of a group are all simple or all not.
			// Simple items are fetched by item id as the current state; others by state.
			Item[] itemStates;
			if (ids.get(0).isSimple()) {
				UUID[] itemIds = new UUID[ids.size()];
				for (int i = 0; i < itemIds.length; i++) {
					itemIds[i] = ids.get(i).getItemId();
				}
				itemStates = svc.fetchMultipleCurrents(conn, itemIds, IMediatorService.COMPLETE);
			} else {
				IItemHandle[] stateHandles = ids.toArray(new IItemHandle[ids.size()]); 
				itemStates = svc.fetchMultipleStates(conn, stateHandles, IMediatorService.COMPLETE);
			}
	    	
	    	if (itemStates == null || itemStates.length == 0) continue;

	    	for (int i = 0; i < itemStates.length; i++) {
	    		Item item = itemStates[i];
	    		if (item == null) continue;
	    		results.add(item);
	    	}
		}
		
		return results;
    }
    
    public long getNumberOfUniqueItemsForType(ItemType itemType) throws InternalRepositoryException {
        EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());
        
        IMigrationMediatorService mediatorService = migrationServiceFor(eClass);
        Connection conn = getTxConnection();
        
        return mediatorService.getNumberOfUniqueItems(conn);
    }

    public long getNumberOfItemStatesForType(ItemType itemType) throws InternalRepositoryException {
        EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());
        
        IMigrationMediatorService mediatorService = migrationServiceFor(eClass);
        Connection conn = getTxConnection();
        
        return mediatorService.getNumberOfItemStates(conn);
    }
    
    
    // =================================================================
	// ========= begin IRepositoryMigrationDataMediator methods ========
	// =================================================================
	
	public void importAuditableCurrent(Auditable auditable, ItemImportStatus itemStatus)
			throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start import auditable current"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", auditable)); //$NON-NLS-1$
		}
		// Import writes go straight to the migration service, and the caches are not updated.
		assertHasNoPendingRepositoryChange(auditable);
		validateItem(auditable);
		
		EObject object = (EObject) ((Auditable) auditable).getAdapter(EObject.class);
		EClass clazz = object.eClass();
		IMigrationMediatorService migrationMediatorService = migrationServiceFor(clazz);
		Connection conn = getTxConnection();
		migrationMediatorService.importAuditableCurrent(conn, auditable, itemStatus);
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end import auditable current ==> ", auditable)); //$NON-NLS-1$
		}
	}

	public void importNewAuditableCurrent(Auditable auditable, ItemImportStatus itemStatus)
			throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start new auditable item current"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", auditable)); //$NON-NLS-1$
		}
		assertHasNoPendingRepositoryChange(auditable);
		validateItem(auditable);
		
		EObject object = (EObject) ((Auditable) auditable).getAdapter(EObject.class);
		EClass clazz = object.eClass();
		IMigrationMediatorService migrationMediatorService = migrationServiceFor(clazz);
		Connection conn = getTxConnection();
		migrationMediatorService.importNewAuditableCurrent(conn, auditable, itemStatus);
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end import new auditable current ==> ", auditable)); //$NON-NLS-1$
		}
	}

	public void importPreviousCurrent(Auditable auditable, ItemImportStatus itemStatus)
			throws TeamRepositoryException {
		importItem(auditable, itemStatus);
	}
	
	public void importSimpleItem(SimpleItem simpleItem, ItemImportStatus itemStatus)
			throws TeamRepositoryException {
		importItem(simpleItem, itemStatus);
	}

	public void importVersionable(UnmanagedItem versionable, ItemImportStatus itemStatus)
			throws TeamRepositoryException {
		importItem(versionable, itemStatus);
	}
	
	private void importItem(Item item, ItemImportStatus itemStatus)
			throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start save item"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", item)); //$NON-NLS-1$
		}
		assertHasNoPendingRepositoryChange(item);
		validateItem(item);

		EObject object = (EObject) ((Item) item).getAdapter(EObject.class);
		EClass clazz = object.eClass();
		IMigrationMediatorService migrationMediatorService = migrationServiceFor(clazz);
		Connection conn = getTxConnection();
		migrationMediatorService.importItem(conn, item, itemStatus);
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end import item ==> ", item)); //$NON-NLS-1$
		}
	}
    
	public void importSimpleItemUpdate(SimpleItem oldState, SimpleItem newState) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start saveSimpleItem"); //$NON-NLS-1$
			logger.debug(Msg.create("parms => ", new Object[]{oldState, newState})); //$NON-NLS-1$
		}
		assertHasNoPendingRepositoryChange(newState);
		validateItem(newState);

		EClass clazz = ((EObject)newState).eClass();
		
		long start = now();
		
		IMediatorService mediator = serviceFor(clazz);
		// Neither state is copied and the caches are not updated. The stored state changes without
		// passing through them.
		mediator.update(getTxConnection(), oldState, newState);
		
		long elapsed = now() - start;
		
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("--> save SimpleItem write took: ", new Long(elapsed))); //$NON-NLS-1$
		}
		if (logger.isDebugEnabled()) {
			logger.debug("-- end saveSimpleItem"); //$NON-NLS-1$
		}
	}

	public Item exportSimpleItem(SimpleItemHandle simpleItemHandle, String[] properties) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start export simple item"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", simpleItemHandle)); //$NON-NLS-1$
		}
	
		// Reads the database directly with the requested properties, skipping the caches.
		Item item = doFetchItem(simpleItemHandle, properties);
		
		if (logger.isDebugEnabled()) {
			logger.debug("-- end export simple item"); //$NON-NLS-1$
		}
		return item;
	}

	public DynamicItem fetchUnknownItem(DynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		UUID itemId = dynamicItemHandle.getItemId();
		return mediatorService.fetchUnknownItem(conn, itemId);
	}

	public void storeUnknownItem(DynamicItem dynamicItem) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeUnknownItem(conn, dynamicItem);
	}

	public void storeDeferredItem(Item item, boolean isCurrent, UnknownProperties unknownProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeDeferredItem(conn, item, isCurrent, unknownProperties);
	}

	public void storeDeletedItem(IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeDeletedItem(conn, dynamicItemHandle);
	}

	public IItemHandle[] fetchDeferredItemsForType(ItemType itemType) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		List<IItemHandle> itemHandles = mediatorService.fetchDeferredItemsForType(conn, itemType);
		// A null list from the service is returned as an empty array.
		if (itemHandles == null) {
			return new IItemHandle[0];
		}
		return itemHandles.toArray(new IItemHandle[itemHandles.size()]);
	}

	public IItemHandle[] fetchDeferredItemStates(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		List<IItemHandle> deferredItemHandles = mediatorService.fetchDeferredItemStates(conn, itemHandle);
		if (deferredItemHandles == null) {
			return new IItemHandle[0];
		}
		return deferredItemHandles.toArray(new IItemHandle[deferredItemHandles.size()]);
	}

	public ExportedItem fetchDeferredItemState(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.fetchDeferredItemState(conn, itemHandle);
	}

	public UnknownProperties fetchDeferredUnknownProperties(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.fetchDeferredUnknownProperties(conn, itemHandle);
	}

	public boolean deferredItemExists(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.deferredItemExists(conn, itemHandle);
	}

	public boolean deferredItemStateExists(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.deferredItemStateExists(conn, itemHandle);
	}

	public void storeReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeReplacement(conn, dynamicItemHandle, itemHandle);
	}

	public ItemHandle fetchReplacement(DynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.fetchReplacement(conn, dynamicItemHandle);
	}

	public void storeUnknownProperties(ItemHandle itemHandle, UnknownProperties unknownProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeUnknownProperties(conn, itemHandle, unknownProperties);
	}

	public UnknownProperties fetchUnknownProperties(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.fetchUnknownProperties(conn, itemHandle.getStateId());
	}

	public void storeArbitraryProperties(String key,
			ArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeArbitraryProperties(conn, key, arbitraryProperties);
	}

	public IArbitraryProperties fetchArbitraryProperties(String key) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.fetchArbitraryProperties(conn, key);
	}

	public boolean isItemDeleted(String itemId) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.isItemDeleted(conn, itemId);
	}

	public void storeNewDeferredItem(Item item, boolean isCurrent, UnknownProperties unknownProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeNewDeferredItem(conn, item, isCurrent, unknownProperties);
	}

	public void storeNewReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeNewReplacement(conn, dynamicItemHandle, itemHandle);
	}

	public void storeNewArbitraryProperties(String key, ArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeNewArbitraryProperties(conn, key, arbitraryProperties);
	}
	
	private static ItemHandle getItemHandle(IItemHandle handle) {
	    ItemHandle result = null;
	    // When the handle carries a full state, the item's own handle is used instead, so maps and
	    // caches are keyed by a plain handle.
	    if (handle.hasFullState()) {
            IItem item = (IItem) handle.getFullState();
            result = (ItemHandle) item.getItemHandle();
        } else {
            result = (ItemHandle) handle;
        }
	    return result;
	}

	/**
	 * The deferred changes of one item within the transaction. It holds either a delete
	 * (deleteStack set, states empty) or an ordered list of states, oldest first, with one origin
	 * exception per state at the same index in saveStacks. handle is normalized by getItemHandle,
	 * so it never carries a full state.
	 */
	private class PendingRepositoryChange {

        private static final String ITEM_WAS_ALREADY_DELETED = "Item {0} was already deleted.";

		private final ItemHandle handle;
        private final ContributorHandle contrib;
        
        private boolean newItem = false;
        private TeamRepositoryException deleteStack = null;
        
        private Item firstPredecessor = null;
        private List<Item> states = new ArrayList<Item>();
        private List<TeamRepositoryException> saveStacks = new ArrayList<TeamRepositoryException>();

        PendingRepositoryChange(ItemHandle handle, ContributorHandle contrib) {
            this.handle = getItemHandle(handle);
            this.contrib = contrib;
        }
        
        boolean isNew() {
            return newItem;
        }

        boolean isDelete() {
            if (deleteStack != null) {
                return true;
            }
            return false;
        }
        
        boolean hasStates() {
            return !states.isEmpty();
        }
        
        /**
         * A create is valid only as the first change of the item. An earlier state or a delete is
         * a conflict and is reported as StaleDataException.
         */
        void addCreate(Item initialState, TeamRepositoryException stack) throws StaleDataException {
            if (isDelete() || hasStates()) {
                throw new StaleDataException(NLS.bind("Item {0} already exists (or existed)", //$NON-NLS-1$
                        new Object[] {handle.toString()}), handle);
            }
            states.add(initialState);
            saveStacks.add(stack);
            newItem = true;
        }
        
        /**
         * Rejected after a delete. The predecessor passed with the first save is kept for the
         * final update. For simple items a later save replaces the list, since only one row is
         * written. Auditable and unmanaged items keep every state in order.
         */
        void addSave(Item newState, Item predecessor, TeamRepositoryException stack) throws StaleDataException {
            if (isDelete()) {
                String message = NLS.bind(ITEM_WAS_ALREADY_DELETED, new Object[] {handle.toString()});
                throw new StaleDataException(message, handle);
            }
            if (!hasStates()) {
                firstPredecessor = predecessor;
            } else {
                if (handle.isSimple()) {
                    // simple items only keep their latest state
                    states.clear();
                    saveStacks.clear();
                }
            }
            states.add(newState);
            saveStacks.add(stack);
        }
        
        /**
         * A second delete fails with ItemNotFoundException. Only the contributor that first queued
         * a change for this item may delete it, compared by item id. Queued states are discarded
         * but newItem is kept, and execute uses it to skip the database delete.
         */
        void addDelete(IContributorHandle contrib, TeamRepositoryException stack) throws ItemNotFoundException, InternalRepositoryException {
            if (isDelete()) {
                throw new ItemNotFoundException(NLS.bind(ITEM_WAS_ALREADY_DELETED, new Object[] {handle.toString()}));
            }
            if (!this.contrib.sameItemId(contrib)) {
                throw new InternalRepositoryException("Wrong contributor");
            }
            deleteStack = stack;
            states.clear();
            saveStacks.clear();
        }
        
        /**
         * Every state is registered in requestOrigins before any write, keyed by the state object
         * itself, so a failure while writing can be traced back to the save that produced it.
         */
        @SuppressWarnings("unchecked")
        void execute(Connection conn, Map<IItemHandle, TeamRepositoryException> requestOrigins) throws TeamRepositoryException {
            EClass eClass = (EClass) handle.getItemType().getAdapter(EClass.class);
            IMediatorService svc = RdbRepositoryDataMediator.this.serviceFor(eClass);

            // Record who to blame when there is an exception.
            
            if (isDelete()) {
                
                // A new item was never written, so there is nothing to delete.
                if (isNew()) return;
                
                // do the delete
                requestOrigins.put(handle, deleteStack);
                // The caches drop the item before the row delete. An item created in this same
                // transaction has already returned above without writing, since no row was ever
                // inserted for it.
                queuePendingDelete(handle);
                svc.delete(conn, handle, contrib);
                
                return;
            }

            // A save of some sort is appropriate
            
            int limit = states.size() - 1;
            for (int ndx = 0; ndx <= limit; ndx++) {
                Item newState = (Item) states.get(ndx);
                TeamRepositoryException saveStack = saveStacks.get(ndx);
                requestOrigins.put(newState, saveStack);
            }
            
            // Unmanaged items write every queued state. Only the first state of a new item is
            // inserted with saveNew. The rest, and every state of an existing item, go through
            // save. Example: a create followed by two saves gives three states, written as
            // saveNew, save, save.
            if (handle.isUnmanaged()) {

                // save every state; only the first one of a new item is inserted as new
                
                for (int ndx = 0; ndx <= limit; ndx++) {
                    Item newState = states.get(ndx);
                    
                    if (isNew() && ndx == 0) {
                        svc.saveNew(conn, newState);
                    } else {
                        svc.save(conn, newState);
                    }
                }
                return;
                
            } else if (handle.isSimple()) {
                
                // we know there's exactly one state, so we grab the last one.
                
                Item newState = (Item) states.get(limit);
                if (isNew()) {
                    svc.saveNew(conn, newState);
                } else {
                    svc.update(conn, firstPredecessor, newState);
                }
                
            } else if (handle.isAuditable()) {
                
                // all states are saved together
                
                if (isNew()) {
                	// For a new item the auditable states go in as one batch, in save order. For
                	// an existing item they are one update starting from firstPredecessor. A
                	// handle of none of the three kinds writes nothing.
                	svc.saveNew(conn, states);
                } else {
                	Auditable[] newStates = (Auditable[]) states.toArray(new Auditable[0]);
                	svc.update(conn, firstPredecessor, newStates);
				}
                
            }
        }
        
        /**
         * Returns the latest queued state without copying, so callers must not change it. A
         * deleted item fails with ItemNotFoundException, and an item with nothing queued fails
         * with InternalRepositoryException.
         */
        Item fetchCurrentNoCopy() throws ItemNotFoundException, InternalRepositoryException {
            if (isDelete()) {
                throw new ItemNotFoundException(NLS.bind(ITEM_WAS_ALREADY_DELETED, new Object[] {handle.toString()}));
            }
            if (!hasStates()) {
                throw new InternalRepositoryException(new IllegalStateException());
            }
            return states.get(states.size()-1);
        }
        
        /**
         * The predecessor read before the first save is checked first, then the queued states in
         * order. Returns null when the state id matches neither.
         */
        public Item getState(UUID stateId) {
            if (firstPredecessor != null && stateId.equals(firstPredecessor.getStateId())) {
                return firstPredecessor;
            }
            int limit = states.size();
            for (int ndx = 0; ndx < limit; ndx++) {
                Item newState = (Item) states.get(ndx);
                if (stateId.equals(newState.getStateId())) {
                    return newState;
                }
            }
            return null;
        }

        /**
         * @return the latest state that would be flushed by a save,
         *   or null if no state has been saved yet.
         */
        public Item getLatestChange() {
            if (!hasStates()) {
                return null;
            }
            return states.get(states.size()-1);
        }

        public void statesSavedInTxn(Collection<IItemHandle> output) {
            
            int limit = states.size();
            
            for (int ndx = 0; ndx < limit; ndx++) {
                Item item = (Item) states.get(ndx);
                IItemHandle handle = item.getItemType().createItemHandle(item.getItemId(), item.getStateId());
                output.add(handle);
            }
            
        }

        /**
         * A delete reports only the handle. Otherwise every state is reported in order, and the
         * last one is flagged as the latest.
         */
        public void visitPendingChanges(PendingChangesVisitor visitor) {

            if (isDelete()) {
                visitor.acceptDelete(handle);
                return;
            }
            
            int limit = states.size() - 1;
            for (int ndx = 0; ndx <= limit; ndx++) {
                Item state = (Item) states.get(ndx);
                visitor.acceptState(state, ndx == limit);
            }
        }

    }

	/**
	 * Records, through abortTxnIfModified, that the item's current state must still be the given
	 * state at commit. A handle that carries a full state is reduced to that item's state handle.
	 * The origin's data is set to the stored handle so findRequestOrigin can match it.
	 */
	private class OptimisticItemLock {

		private final IManagedItemHandle stateHandle;
		private final TeamRepositoryException origin;

		public OptimisticItemLock(IItemHandle stateHandle, TeamRepositoryException origin) {
			if (stateHandle.hasFullState()) {
				IItem item = (IItem) stateHandle.getFullState();
				stateHandle = item.getStateHandle();
			}
			this.stateHandle = (IManagedItemHandle)stateHandle;
			this.origin = origin;
			origin.setData(stateHandle);
		}
		
		public void applyLock(Map<IItemHandle, TeamRepositoryException> requestOrigins) throws TeamRepositoryException {
			// Registered before the check, so a StaleDataException or ItemNotFoundException thrown
			// here traces back to this lock.
			requestOrigins.put(stateHandle, origin);
			
			// Read through the current-state cache, which by now reflects the deferred writes
			// executed in preCommitNotify.
			Item state = internalFetchCurrentState(stateHandle, false, COMPLETE);
			if (state == null) {
				throw new ItemNotFoundException(stateHandle);
			}
			
			if (stateHandle.sameStateId(state)) {
				return;
			}
			
			throw new StaleDataException(stateHandle, state);
		}
		
	}

}
