/*
 * Keeps an in-memory map of items whose deletion is only partly done, each paired with the
 * transactions that deleted it, and finishes removing their states and content once one of those
 * transactions has committed. activate reloads from DELETED_ITEMS every item whose content or
 * states remain, and rememberPartialDeletion adds entries as deletions happen.
 * doAllPendingItemCleanup sorts the entries under the map's lock into those to clean and those to
 * drop. It then runs each cleanup outside the lock and marks that item's DELETED_ITEMS row
 * complete. doOldDeletedItemsCleanup separately removes fully deleted rows that are older than a
 * cutoff.
 */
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
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdb.StaticTransactionStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
 * Tracks items whose deletion is only partially complete and finishes
 * deleting their states and content incrementally, outside of the
 * transaction that deleted them.
 */
public class ItemCleanup {

    protected static Log logger = LogFactory.getLog(ItemCleanup.class);
    private static Log deletionLogger = LogFactory.getLog("deletionLogger");


    /**
     * Pairs an item handle with the transactions that partially deleted it; the shared
     * DID_CLEANUP_ITEM status in the list marks an item whose cleanup has already finished.
     */
    private static class PartialDeletionInfo {

        public PartialDeletionInfo(ItemHandle handle) {
            this.handle = handle;
        }

        final ItemHandle handle;
        /**
         * Entries seeded at startup begin with an empty list, and doCleanup replaces the list with
         * the single sentinel.
         */
        final List<ITransactionStatus> txns =new ArrayList<ITransactionStatus>(2);

        /**
         * Add a transaction to the list.
         * Don't allow 2 instances of the same transaction.
         * @param txnStatus
         */
        public void add(ITransactionStatus txnStatus) {
            // Duplicates are detected with contains, which uses equals, so adding the same status
            // twice keeps a single entry.
            synchronized (txns) {
                if (txns.contains(txnStatus)) {
                    return;
                }
                txns.add(txnStatus);
            }
        }

        /**
         * Removes each finished transaction whose outcome isn't TRUE (failed, cancelled, or a
         * false or null result) and reports whether none remain; a transaction still running keeps
         * the entry alive. Example: [running, done-FALSE] becomes [running] and the method returns
         * false.
         */
        public boolean shouldDiscard() {
            synchronized(this) {
                for (Iterator iterator = txns.iterator(); iterator.hasNext();) {
                    ITransactionStatus txnStatus = (ITransactionStatus) iterator.next();

                    //this shouldn't ever happen because once we clean up we consolidate
                    // the PartialDeletionInfo as a "txn" that is immediately done.
                    // but, take the defensive posture
                    if (txnStatus == DID_CLEANUP_ITEM) return true;

                    // Only finished transactions are judged; unfinished ones stay in the list.
                    if (txnStatus.isDone())
                    {
                        Boolean result = getIfSet(txnStatus);
                        if (result != Boolean.TRUE) {
                            //transaction failed or was cancelled?
                            iterator.remove();
                        }
                    }
                }

                return txns.isEmpty();
            }
        }

        /**
         * Returns true at the first finished transaction whose result is TRUE, leaving the rest of
         * the list as it is; finished non-TRUE statuses met before that are removed. Example:
         * [done-FALSE, done-TRUE] removes the first and returns true. When the list is cleared at
         * the sentinel, the method returns false, and the empty list then makes shouldDiscard
         * return true, so doAllPendingItemCleanup drops the entry.
         */
        public boolean shouldCleanup() {
            synchronized(this) {
                for (Iterator iterator = txns.iterator(); iterator.hasNext();) {
                    ITransactionStatus txnStatus = (ITransactionStatus) iterator.next();
                    if (txnStatus.isDone())
                    {
                        if (txnStatus == DID_CLEANUP_ITEM) {
                            //already cleaned up; nothing left to track
                            txns.clear();
                            return false;
                        }
                        Boolean result = getIfSet(txnStatus);
                        if (result == Boolean.TRUE)
                        {
                            return true;
                        }
                        //assume failed == rolledback. Therefore, don't need to clean.
                        iterator.remove();
                    }
                }

                return false;
            }
        }

        /**
         * Returns the Boolean outcome, or null when the transaction isn't done or was cancelled.
         * An interrupt during get is recorded and get is retried. The flag, including one already
         * set on entry (read and cleared by Thread.interrupted), is restored in finally so callers
         * still see it.
         */
        private Boolean getIfSet(ITransactionStatus status) {
            if (!status.isDone()) return null;
            if (status.isCancelled() ) return null;
            boolean interruptedFlag = Thread.interrupted();
            try {
                while (true) {
                    try {
                        Boolean value = status.get();
                        return value;
                    } catch (InterruptedException e) {
                        interruptedFlag = true;
                    }
                }
            } finally {
                if (interruptedFlag) Thread.currentThread().interrupt();
            }
        }

        /**
         * Resolves the item's EClass from its item type, has that type's mediator service delete
         * the remaining states and content, then flags the DELETED_ITEMS row as complete. The list
         * becomes the sentinel only after both steps succeed; if either throws, the list is
         * unchanged and a later pass can retry the item.
         */
        public void doCleanup(IRdbRepositoryDataMediator rdbMediator, Connection conn) throws TeamRepositoryException {
            deletionLogger.trace("doCleanup invoked for " + this.handle.getItemId().getUuidValue());
            ItemType type = (ItemType)handle.getItemType();
            EClass eClass = (EClass)type.getAdapter(EClass.class);

            IMediatorService svc = rdbMediator.serviceFor(eClass);
            svc.backgroundDelete(conn, handle);
            deletionLogger.trace("doCleanup about to recordItemDeleteIsComplete for " + this.handle.getItemId().getUuidValue());
            try {
                recordItemDeleteIsComplete(rdbMediator,handle);
            } catch (SQLException ex) {
                TeamRepositoryException ex2 = TeamRepositoryExceptionHelper.wrapInternalException(ex);
                ex2.setData(handle);
                throw ex2;
            }
            synchronized (this) {
                this.txns.clear();
                this.txns.add(DID_CLEANUP_ITEM);
            }
            return;
        }
    }

    /**
     * Keyed by item UUID. Its monitor guards the map in rememberPartialDeletion and
     * doAllPendingItemCleanup, and guards the map and repoDb in activate and deactivate.
     */
    private static final Map<UUID,PartialDeletionInfo> partialDeletions = new HashMap<UUID,PartialDeletionInfo>();
    private static IRepositoryDatabase repoDb;


    /** status unknown */
    public static final int PD_STATUS_UNKNOWN = 0;
    /** pending in this transaction */
    public static final int PD_STATUS_PENDING_THIS_TXN = 1;
    /** pending in another transaction */
    public static final int PD_STATUS_PENDING_OTHER_TXN = 2;
    /** committed txn */
    public static final int PD_STATUS_COMMITTED = 3;


    /**
     * Warns when repoDb is already set, then runs CleanupOnStartup in a read-only transaction;
     * repoDb is assigned inside that runnable, not here.
     */
    static void activate(IInternalPrimitiveTransactionService txnSvc) throws TeamRepositoryException {
        synchronized(partialDeletions) {
            if (repoDb != null) logger.warn(Messages.getServerString("ItemCleanup.itemActivated"), new IllegalStateException());

            IRepositoryRunnable<Object> initializer = new CleanupOnStartup();

            txnSvc.runInTransaction(true, //read-only
                    initializer);
        }
    }

    /**
     * Forgets every tracked deletion; items whose DELETED_ITEMS rows are still incomplete are
     * loaded again by the next activate.
     */
    static void deactivate() {

        synchronized(partialDeletions) {
            if (repoDb == null) logger.warn(Messages.getServerString("ItemCleanup.itemDeactivated"), new IllegalStateException());

            partialDeletions.clear();
            repoDb = null;
        }
    }
    /**
     * Records that the given item has been partially deleted by the transaction
     * with the given status. Once that transaction has committed, the remaining
     * states and content of the item are removed by doAllPendingItemCleanup.
     */
    public static void rememberPartialDeletion(ItemHandle handle, ITransactionStatus txnStatus) {
        // The map key is read before the handle is reduced; a handle carrying full state is
        // swapped for the item's own handle before it is stored.
        final UUID itemId = handle.getItemId();
        handle = reduceToHandleOnly(handle);
        synchronized(partialDeletions) {
            PartialDeletionInfo pdi = partialDeletions.get(itemId);
            // The first deletion of an item creates its entry; later deletions, possibly from
            // other transactions, only add their status.
            if (pdi == null) {
                pdi = new PartialDeletionInfo(handle);
                partialDeletions.put(itemId, pdi);
            }
            //add to the transaction list
            pdi.add(txnStatus);
        }
    }

    private static ItemHandle reduceToHandleOnly( IItemHandle handle) {
        if (handle.hasFullState()) {
            IItem item = handle.getFullState();
               return  (ItemHandle)item.getItemHandle();
        } else {
            return (ItemHandle)handle;
        }
    }


    /**
     * Deletes the DELETED_ITEMS rows of fully deleted items.
     * @param txMediator
     * @param lastDeleteDate - all items marked for deletion on or before this date will be cleared
     * @throws TeamRepositoryException
     */
    public static synchronized void doOldDeletedItemsCleanup(IRepositoryDataMediator txMediator,Timestamp lastDeleteDate)
        throws TeamRepositoryException {

        // This method and doAllPendingItemCleanup are both static synchronized, so a scrub and a
        // pending-item pass never run at the same time. SQL errors from the batched delete are
        // wrapped as internal exceptions.
        IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
        Connection conn = rdbMediator.getTxConnection();
        RepositoryQueryRewriter rewriter = rdbMediator.getQueryRewriter();

        DeletedItemCleanup cleanup = new DeletedItemCleanup(lastDeleteDate);
        try {
            cleanup.run(conn, rewriter);
        }catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }


    /**
     * @param txMediator
     * @param maxUnclaimedAgeMs
     * @throws TeamRepositoryException
     */
    public static synchronized void doAllPendingItemCleanup(
            IRepositoryDataMediator txMediator, long maxUnclaimedAgeMs) throws TeamRepositoryException {

        IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
        Connection conn = rdbMediator.getTxConnection();
        try {
            // Sets the transaction's connection to auto-commit and writable, so each background
            // delete and each completion update commits as it runs rather than with the enclosing
            // transaction.
            conn.setAutoCommit(true);
            conn.setReadOnly(false);
        } catch (SQLException ex) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(ex);
        }

        List<PartialDeletionInfo> cleanThese = new ArrayList<PartialDeletionInfo>();
        // Unclaimed content older than maxUnclaimedAgeMs is removed before the map is examined.
        txMediator.cleanupUnclaimedContent(maxUnclaimedAgeMs);

        synchronized(partialDeletions) {
            deletionLogger.trace("doAllPendingItemCleanup size before loop: "+partialDeletions.size());

            for (Iterator<Map.Entry<UUID, PartialDeletionInfo>> itr=partialDeletions.entrySet().iterator(); itr.hasNext(); /*increment in loop */) {
                Map.Entry<UUID, PartialDeletionInfo> entry = itr.next();

                PartialDeletionInfo pdi = entry.getValue();
                // shouldCleanup is asked first, so an entry with any committed transaction is
                // cleaned even if other transactions on it are still open; only entries that need
                // no cleaning are tested for discard.
                if (pdi.shouldCleanup()) {
                    cleanThese.add(pdi);
                } else if (pdi.shouldDiscard()) {
                    itr.remove();
                }
            }

            deletionLogger.trace("doAllPendingItemCleanup size after loop: "+partialDeletions.size());
        }

        //Do the work outside the sync.
        deletionLogger.trace("doAllPendingItemCleanup items to clean: "+cleanThese.size());
        // A failure in one doCleanup throws out of the loop. Items already cleaned keep their
        // sentinel and their committed work, and the remaining items wait for a later pass.
        for (Iterator<PartialDeletionInfo> i = cleanThese.iterator(); i.hasNext();) {
            PartialDeletionInfo pdi = i.next();
            pdi.doCleanup(rdbMediator, conn);
        }

    }

    /**
     *
     * @param rdbMediator
     * @param handle
     * @throws SQLException
     * @throws InternalRepositoryException
     */
    private static void recordItemDeleteIsComplete(IRdbRepositoryDataMediator rdbMediator, ItemHandle handle)
        throws SQLException,
        InternalRepositoryException
    {
        // Setting both flags makes the row eligible for DeletedItemCleanup's select once its
        // delete date is old enough, and keeps it out of the startup query.
        final String SET_UNPURGED = "UPDATE {REPOSITORY.DELETED_ITEMS} "+ //$NON-NLS-1$
        " SET {STATES_DELETED} = 1, "+//$NON-NLS-1$
        "{CONTENT_DELETED} = 1 "+//$NON-NLS-1$
        "WHERE {item_uuid} = ?"; //$NON-NLS-1$



        String sql = rdbMediator.getQueryRewriter().rewriteQuery(SET_UNPURGED);
        Connection conn = rdbMediator.getTxConnection();
        PreparedStatement ps =null;
        ps = conn.prepareStatement(sql);
        try {
            ps.setString(1, handle.getItemId().getUuidValue());
            rdbMediator.getProvider().executeUpdate(ps);
            // Closing and nulling on success makes the finally block skip a second close; on
            // failure, finally closes the statement and ignores any close error.
            ps.close();ps = null;
        } catch (UncheckedRepositoryException e_uc) {
            TeamRepositoryException tre = e_uc.getCause();
            if (tre != null && tre.getCause() instanceof SQLException) {
                SQLException cause = (SQLException) tre.getCause();
                throw cause;
            }else {
                throw e_uc;
            }
        } finally {
            if (ps != null)
                try {
                    ps.close();ps = null;
                } catch (SQLException e) {
                }
        }
    }


    /**
     * Runs inside activate's read-only transaction. It records the current database and seeds
     * partialDeletions with every DELETED_ITEMS item whose content or states remain, each under a
     * handle that holds only the id.
     */
    static class CleanupOnStartup implements IRepositoryRunnable {

        private CleanupOnStartup() {
        }

        @Override
        public Object run(IRepositoryDataMediator txMediator)
                throws TeamRepositoryException {

            repoDb = RepositoryDatabase.getCurrentDatabase();
            IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator)txMediator;

            Connection conn = rdbMediator.getTxConnection();
            ITransactionStatus done = new StaticTransactionStatus();

            //items whose states or content were not yet deleted
            String query = rdbMediator.getQueryRewriter().rewriteQuery("SELECT {item_uuid}, {item_type_dbid} FROM {REPOSITORY.DELETED_ITEMS} WHERE {content_deleted} = 0 OR {states_deleted} = 0");


            FetchRows fetcher;
            try {
                fetcher = new FetchRows(conn,query,null,done) {

                    @Override
                    protected void processResults(ResultSet rs)
                        throws SQLException, TeamRepositoryException {

                        List<UUID> unpurged = new ArrayList<UUID>();


                        // All ids are collected before the map is touched, so a blank item_uuid
                        // throws IllegalArgumentException before any entry is added.
                        while(rs.next()) {
                            String item_uuid = rs.getString("item_uuid");
                            if (item_uuid == null || item_uuid.length()==0)
                                throw new IllegalArgumentException();

                            UUID  uuid = new UUID(item_uuid);
                            unpurged.add(uuid);
                        }
                        if (unpurged.size()==0) return;


                        for (Iterator<UUID> i = unpurged.iterator(); i.hasNext();) {
                            UUID id = i.next();

                            // put replaces any entry already present for the same id, including
                            // that entry's transaction list.
                            partialDeletions.put(id, new PartialDeletionInfo(new ItemHandle(id,null)));
                        }

                    }};
                } catch (SQLException ex) {
                    throw TeamRepositoryExceptionHelper.wrapInternalException(ex);
                }

            fetcher.execute();
            return null;
        }
    }
    // A static instance of the done transaction status
    private static ITransactionStatus DID_CLEANUP_ITEM = new StaticTransactionStatus();


}
