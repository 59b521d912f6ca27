package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdb.StaticTransactionStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;

/**
 * Cleans up after deleting items whose states are stored in BLOBS. These items are not deleted normally.
 * Instead, they are marked as deleted and their states and content are deleted by this class.
 */
public class ItemCleanup {
    
    protected static Log logger = LogFactory.getLog(ItemCleanup.class);
    private static Log deletionLogger = LogFactory.getLog("deletionLogger"); //$NON-NLS-1$
	
    /**
     * The list of deletions that may need to be cleaned up.
     * Access is restricted to synchronized blocks for simplicity.
     */
    private static final Map<UUID, PartialDeletionInfo> partialDeletions = 
        new HashMap<UUID, PartialDeletionInfo>();
    
    /**
     * Set by method activate to indicate if this class is active.
     * Null means that this class is not active.
     * Access is restricted to synchronized blocks.
     */
    private static IRepositoryDatabase repoDb;

    public static final int PD_STATUS_UNKNOWN = 0;
    public static final int PD_STATUS_PENDING_THIS_TXN = 1;
    public static final int PD_STATUS_PENDING_OTHER_TXN = 2;
    public static final int PD_STATUS_COMMITTED = 3;
    
    /**
     * Called when the {@link ItemCleanupService} is activated.
     * Does a hasty pass over any old deleted items to make sure they
     * have been properly cleaned up.
     * @throws TeamRepositoryException
     */
    static void activate(IInternalPrimitiveTransactionService txnSvc)
    throws TeamRepositoryException {
        // The startup scan runs while holding the list lock, so no other deletion can be recorded
        // until it finishes.
        synchronized(partialDeletions) {
            if( repoDb != null ) {
                logger.warn(
                    Messages.getServerString("ItemCleanup.itemActivated"), //$NON-NLS-1$
                    new IllegalStateException());
            }
            IRepositoryRunnable<Object> initializer =
                    new CleanupOnStartup();
            txnSvc.runInTransaction(true, initializer);
        }
    }

    /**
     * Called when the {@link ItemCleanupService} is deactivated.
     */
    static void deactivate() {
        synchronized(partialDeletions) {
            if( repoDb == null ) {
                logger.warn(
                    Messages.getServerString("ItemCleanup.itemDeactivated"), //$NON-NLS-1$
                    new IllegalStateException());
            }
            // Forgets pending deletions; the next activation finds them again from the flags in
            // DELETED_ITEMS.
            partialDeletions.clear();
            repoDb = null;
        }
    }
    

    /**
     * Called when an item has been marked as deleted.
     * Make a note of the deletion so the content and state objects can be cleaned up later.
     * @param handle the handle of the deleted item.
     */
    public static void rememberPartialDeletion(ItemHandle handle, ITransactionStatus txnStatus){
        UUID itemId = handle.getItemId();
        // Reduced outside the lock. Only the state-free handle is kept, so the list does not hold
        // full item states.
        final ItemHandle handleOnly = reduceToHandleOnly(handle);
        synchronized(partialDeletions) {
            // One entry per item id. A repeated deletion adds its transaction status to the
            // existing entry, and add() skips a status already present.
            PartialDeletionInfo pdi = partialDeletions.get(itemId); 
            if( pdi == null ) {
                pdi = new PartialDeletionInfo(handleOnly);
                partialDeletions.put(itemId, pdi);
            }
            pdi.add(txnStatus);
        }
    }

    /**
     * Returns how far the deletion of the given item has gone, as seen from the
     * current transaction: {@link #PD_STATUS_COMMITTED} once a transaction that
     * deleted it has committed (or its cleanup is done),
     * {@link #PD_STATUS_PENDING_THIS_TXN} while the current transaction is
     * deleting it, {@link #PD_STATUS_PENDING_OTHER_TXN} while only other
     * transactions are, and {@link #PD_STATUS_UNKNOWN} if no deletion is known.
     */
    public static int getPartialDeletionStatus(IItemHandle handle) {
        return getPartialDeletionStatus(handle.getItemId());
    }

    private static int getPartialDeletionStatus(UUID itemId) {
        synchronized(partialDeletions) {
            PartialDeletionInfo pdi = partialDeletions.get(itemId);
            if( pdi == null ) {
                return PD_STATUS_UNKNOWN;
            }
            ITransactionStatus currentTxn = null;
            if( repoDb != null ) {
                currentTxn = repoDb.getCurrentTransactionStatus();
            }
            return pdi.getStatus(currentTxn);
        }
    }

    /**
     * @return true if the item is deleted, or is being deleted by the current transaction,
     * even if its states and content are not all removed yet.
     */
    public static boolean isPartiallyDeleted(IItemHandle handle) {
        return isPartiallyDeleted(handle.getItemId());
    }

    /**
     * @return true if the item with the given id is deleted, or is being deleted by the
     * current transaction, even if its states and content are not all removed yet.
     */
    public static boolean isPartiallyDeleted(UUID itemId) {
        int status = getPartialDeletionStatus(itemId);
        return status == PD_STATUS_COMMITTED || status == PD_STATUS_PENDING_THIS_TXN;
    }

    /**
     * Reduce the given item handle to <code>ItemHandle</code>. 
     * That is, make sure the returned non-null item handle does not have state. 
     * 
     * @param handle an item handle.
     * @return an <code>ItemHandle</code> instance without full state
     */
    private static ItemHandle reduceToHandleOnly(IItemHandle handle) {
        if( handle.hasFullState() ) {
            IItem item = (IItem) handle.getFullState();
            return (ItemHandle) item.getItemHandle();
        } else {
            return (ItemHandle)handle;
        }
    }
    
    /**
     * Find old deleted items and permanently delete the content and state objects they own.
     * This looks for items that were deleted before the given date.
     * The caller is responsible to compute this date from its estimate of the oldest unused (unreferenced)
     * content or state object.
     * 
	 * @param txMediator  The mediator for this transaction. It should have a connection
	 * with autocommit disabled.
	 * @param deletedBefore search for items deleted before this date.
     */
    public static synchronized void doOldDeletedItemsCleanup(IRepositoryDataMediator txMediator, Timestamp deletedBefore)
    throws TeamRepositoryException {
        IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
        Connection conn = rdbMediator.getTxConnection();
        RepositoryQueryRewriter rewriter = rdbMediator.getQueryRewriter();
        DeletedItemCleanup cleanup = new DeletedItemCleanup(deletedBefore);
        try {
            cleanup.run(conn, rewriter);
        }
        catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }
    
	/**
	 * Do start-up item cleanup. This seeds the main cleanup list with items that
	 * need cleaning.
	 */
    static class CleanupOnStartup implements IRepositoryRunnable {
        
        private CleanupOnStartup() {
            super();
        }
        
        /* (non-Javadoc)
         * @see com.ibm.team.repository.service.internal.IRepositoryRunnable#run(com.ibm.team.repository.service.internal.IRepositoryDataMediator)
         */
        public Object run(IRepositoryDataMediator txMediator)
        throws TeamRepositoryException {
            // Setting repoDb marks this class as active; activate checks it under the same lock.
            repoDb =
                RepositoryDatabase.getCurrentDatabase();

            IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator)txMediator;
            Connection conn = rdbMediator.getTxConnection();
            final ITransactionStatus done = new StaticTransactionStatus();
			String query = rdbMediator.getQueryRewriter().rewriteQuery(
				"SELECT {item_uuid}, {item_type_dbid}" //$NON-NLS-1$
					+ " FROM {REPOSITORY.DELETED_ITEMS}" //$NON-NLS-1$
					+ " WHERE {content_deleted} = 0 OR {states_deleted} = 0" //$NON-NLS-1$
			);
			FetchRows fetcher = null;
			try {
	            fetcher = new FetchRows(conn, query, null) {
                    protected void processRow() throws InternalRepositoryException, SQLException {
                        UUID itemId = UUID.valueOf(getString(1));
                        int itemTypeDbid = getInt(2);
                        deletionLogger.trace("scheduling bad deletion at startup "+ itemId.getUuidValue());
                        ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(itemTypeDbid);
                        ItemHandle handle = (ItemHandle) itemType.createItemHandle(itemId, null);
                        // Every row shares the same status object, so each item gets that status
                        // once. The rows selected are those whose content or states are not yet
                        // flagged as deleted.
                        rememberPartialDeletion(handle, done);
                    }
                };
			} catch (SQLException ex) {
				throw TeamRepositoryExceptionHelper.wrapInternalException(ex);
			}
			fetcher.execute();
			if (fetcher != null)
				fetcher.close();
            return null;
        }
    }

    /**
     * Do background deletion of those items that are scheduled. This method assumes that the caller has
     * fully configured the given mediator with a connection and a user.  
     * 
	 * @param txMediator
	 *            The mediator for this transaction. It should have a connection
	 *            with autocommit disabled.
	 * @param maxUnclaimedAgeMs
	 *            How old, in milliseconds, an unreferenced content object must
	 *            be before it is a deletion candidate.
     */
    public static synchronized void doAllPendingItemCleanup(IRepositoryDataMediator txMediator, long maxUnclaimedAgeMs)
    throws TeamRepositoryException {
        IRdbRepositoryDataMediator rdbMediator =
            (IRdbRepositoryDataMediator)txMediator;
        
        Connection conn = rdbMediator.getTxConnection();
        try {
            // With autocommit on, each background delete and flag update commits as it runs rather
            // than together at the end, so items already cleaned stay cleaned if a later one
            // fails.
            conn.setAutoCommit(true);
            conn.setReadOnly(false);
        }
        catch (SQLException ex) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(ex);
        }
        
        // Delete any old unclaimed content that may be lying around.
		txMediator.cleanupUnclaimedContent(maxUnclaimedAgeMs);
        
        List<PartialDeletionInfo> cleanThese = new ArrayList<PartialDeletionInfo>();
        synchronized(partialDeletions) {
            deletionLogger.trace("doAllPendingItemCleanup size before loop: "+partialDeletions.size());
            Iterator<Map.Entry<UUID, PartialDeletionInfo>> itr = partialDeletions.entrySet().iterator();
            while(itr.hasNext()){
                Map.Entry<UUID, PartialDeletionInfo> entry = itr.next();
                PartialDeletionInfo pdi = entry.getValue();
                // shouldCleanup is asked first, so shouldDiscard only runs on entries that need no
                // cleanup, after shouldCleanup has already pruned their finished statuses.
                if( pdi.shouldCleanup() ) {
                    cleanThese.add(pdi);
                } else if( pdi.shouldDiscard() ) {
                    itr.remove();
                }
            }
            deletionLogger.trace("doAllPendingItemCleanup size after loop: "+partialDeletions.size());
        }
        deletionLogger.trace("doAllPendingItemCleanup items to clean: "+cleanThese.size());
        
        // Cleanup runs outside the map lock, so rememberPartialDeletion is not held up by database
        // work. A failure here stops the remaining items, which stay listed for a later pass.
        for( PartialDeletionInfo pdi : cleanThese ) {
            pdi.doCleanup(rdbMediator, conn);
        }
    }
    
    /**
     * Set states deleted and content deleted flags for this object to true. 
     */
    private static void recordItemDeleteIsComplete(IRdbRepositoryDataMediator rdbMediator, ItemHandle handle)
    throws SQLException, InternalRepositoryException {
        RepositoryQueryRewriter rewriter = rdbMediator.getQueryRewriter();
        // The startup scan selects rows where either flag is 0, so once both are 1 the item is no
        // longer picked up at startup.
        String sql = "UPDATE {REPOSITORY.DELETED_ITEMS} "  //$NON-NLS-1$
            +" SET {STATES_DELETED} = 1, {CONTENT_DELETED} = 1" //$NON-NLS-1$
            +" WHERE {item_uuid} = ?"; //$NON-NLS-1$
        sql = rewriter.rewriteQuery(sql);
        Connection conn = rdbMediator.getTxConnection();
        PreparedStatement ps = conn.prepareStatement(sql);
        try{
            ps.setString(1, handle.getItemId().getUuidValue());
            rdbMediator.getProvider().executeUpdate(ps);
            ps.close();
            // Cleared after a successful close so the finally block does not close the statement a
            // second time.
            ps = null;
        }
        catch( UncheckedRepositoryException exc ) {
            // The SQLException is unwrapped when one is the cause, so doCleanup can rewrap it with
            // the item handle attached. Other failures propagate unchanged.
            TeamRepositoryException tre = exc.getCause();
            if( tre != null && tre.getCause() instanceof SQLException ) {
                SQLException e2 = (SQLException)tre.getCause();
                throw e2;
            } else {
                throw exc;
            }
        }
        finally {
            if( ps != null ) {
                try{
                    ps.close();
                    ps = null;
                }catch(SQLException ignored) {}
            }
        }
    }
    
    /**
     * Singleton object that indicates that the registered object was actually cleaned up
     * and the reference can be discarded. 
     */
    private static ITransactionStatus DID_CLEANUP_ITEM = new StaticTransactionStatus();
    
    /**
     * Information about a deleted item that has not yet been cleaned up. 
     */
    private static class PartialDeletionInfo {
        /**
         * Handle of deleted item.
         */
        final ItemHandle handle;
        
        /**
         * The transactions we know about that were involved in deleting this 
         * item. 
         */
        final List<ITransactionStatus> txns;
        
        /**
         * 
         * @param handle see field comment.
         */
        public PartialDeletionInfo(ItemHandle handle){
            this.handle = handle;
            this.txns = new ArrayList<ITransactionStatus>(2);
        }
        
        /**
         * Add the given transaction to the list of transactions. This method does <b>not</b> fail on
         * duplicates.
         * @param txnStatus
         */
        public void add(ITransactionStatus txnStatus) {
            synchronized(txns){
                if( txns.contains(txnStatus) ) {
                    return;
                }
                txns.add(txnStatus);
            }
        }
        
        /**
         * Return true if this should be removed from the partial deletion list because
         * it has already been cleaned up.
         */
        public boolean shouldDiscard(){
            // Done statuses with a TRUE value are kept; other done statuses are dropped. Statuses
            // not yet done keep the entry alive, and the entry is discarded only once none remain
            // or DID_CLEANUP_ITEM is found.
            synchronized(this){
                Iterator<ITransactionStatus> iterator = txns.iterator();
                while (iterator.hasNext()) {
                    ITransactionStatus txnStatus = iterator.next();
                    if (txnStatus == DID_CLEANUP_ITEM) {
                        return true;
                    }
                    if (txnStatus.isDone()) {
                        Boolean result = getIfSet(txnStatus);
                        if (result == Boolean.TRUE) {
                            continue;
                        }
                        iterator.remove();
                    }
                }
                return txns.isEmpty();
            }
        }
        
        /**
         * If the transactions involved in deleting an item have all completed, determine if the
         * item needs cleanup. Cleanup may still be needed if content or states were prepared for deletion.
         * This method may return true even if someone else has cleaned up the item. This is ok. The cost of being
         * wrong is that we do some extra work.
         * @return see description.
         */
        public boolean shouldCleanup(){
            // Done statuses whose value is not TRUE are dropped as a side effect. For example, a
            // list holding only DID_CLEANUP_ITEM is cleared and false is returned, so the
            // following shouldDiscard call sees an empty list and the entry is removed.
            synchronized(this){
                Iterator<ITransactionStatus> iterator = txns.iterator();
                while (iterator.hasNext()) {
                    ITransactionStatus txnStatus = iterator.next();
                    if( txnStatus.isDone() ) {
                        if( txnStatus == DID_CLEANUP_ITEM ) {
                            txns.clear();
                            return false;
                        }
                        Boolean result = getIfSet(txnStatus);
                        if (result == Boolean.TRUE) {
                            return true;
                        }
                        iterator.remove();
                    }                    
                }
                return false;
            }
        }
        
        /**
         * Do background deletion for this item.
         */
        public void doCleanup(IRdbRepositoryDataMediator rdbMediator, Connection conn) throws TeamRepositoryException {
            deletionLogger.trace("doCleanup invoked for "+handle.getItemId().getUuidValue());
            ItemType type = (ItemType)handle.getItemType();
            EClass eClass =
                (EClass)type.getAdapter(EClass.class);
            IMediatorService svc = rdbMediator.serviceFor(eClass);
            svc.backgroundDelete(conn, handle);
            
            deletionLogger.trace("doCleanup about to recordItemDeleteIsComplete for "+handle.getItemId().getUuidValue());
            try {
                recordItemDeleteIsComplete(rdbMediator, handle);
            } catch(SQLException ex) {
                TeamRepositoryException ex2 = TeamRepositoryExceptionHelper.wrapInternalException(ex);
                ex2.setData(handle);
                throw ex2;
            }
            // The item is marked cleaned only after both the background delete and the flag update
            // succeeded. If either throws, txns is left as it was, so the item stays listed and is
            // tried again on the next pass.
            synchronized(this){
                txns.clear();
                txns.add(DID_CLEANUP_ITEM);
            }            
        }
        
        /**
         * The deletion status of this item as seen from currentTxn, which may be null.
         * A committed deletion wins over pending ones, and a pending deletion by
         * currentTxn wins over deletions pending in other transactions.
         */
        public int getStatus(ITransactionStatus currentTxn) {
            synchronized(this){
                boolean pendingThis = false;
                boolean pendingOther = false;
                for (ITransactionStatus txnStatus : txns) {
                    if (txnStatus == DID_CLEANUP_ITEM) {
                        return PD_STATUS_COMMITTED;
                    }
                    if (txnStatus.isDone()) {
                        if (getIfSet(txnStatus) == Boolean.TRUE) {
                            return PD_STATUS_COMMITTED;
                        }
                    } else if (txnStatus == currentTxn) {
                        pendingThis = true;
                    } else {
                        pendingOther = true;
                    }
                }
                if (pendingThis) {
                    return PD_STATUS_PENDING_THIS_TXN;
                }
                if (pendingOther) {
                    return PD_STATUS_PENDING_OTHER_TXN;
                }
                return PD_STATUS_UNKNOWN;
            }
        }

        private Boolean getIfSet(ITransactionStatus status) {
            if( !status.isDone() ) {
                return null;
            }
            if( status.isCancelled() ) {
                return null;
            }
            // Thread.interrupted() clears the flag so get() does not throw InterruptedException at
            // once; any interrupt, earlier or during the loop, is restored in the finally block so
            // callers still see it. Only a done, uncancelled status reaches get(); otherwise null
            // is returned.
            boolean interruptedFlag = Thread.interrupted();
            try {
                while(true) {
                    try {
                        Boolean value = (Boolean)status.get();
                        return value;
                    }
                    catch (InterruptedException e) {
                        // We have to wait.
                        interruptedFlag = true;
                    }
                }
            }
            finally {
                if( interruptedFlag ) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
