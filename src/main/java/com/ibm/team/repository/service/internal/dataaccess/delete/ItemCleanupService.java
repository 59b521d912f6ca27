/*
 * Exposes two maintenance operations, finishing partial item deletions and scrubbing old
 * deleted-item records. Each checks the current transaction and the caller's permissions, reads a
 * lifespan setting, and runs the ItemCleanup work inside a writable transaction from the internal
 * transaction service. Activation loads the item-type mapping before activating ItemCleanup, and
 * deactivation undoes both in the reverse order.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service that completes partial item deletions and scrubs the records
 * of items deleted before a configured lifespan.
 */
public class ItemCleanupService  extends AbstractService implements IItemCleanupService {

    private final static Log logger = LogFactory.getLog(ItemCleanupService.class);
    private static Log deletionLogger = LogFactory.getLog("deletionLogger");
    /**
     * Read as seconds; the value is clamped in completePartialItemDeletions.
     */
    private static final String CONFIG_PROPERTY_CLEANUP_LIFESPAN = "item.cleanup.lifespan";
    /**
     * Read as seconds; scrubDeletedItems subtracts it from the current time with no clamping.
     */
    private static final String CONFIG_PROPERTY_DELETED_ITEM_CLEANUP_LIFESPAN = "deletedItem.cleanup.lifespan";
    static final String EXCEPTION_DURING_STARTUP_MSG =
        Messages.getServerString("ItemCleanupService.exceptionDuringStartup"); //$NON-NLS-1$

    @Override
    protected void activate() {
        super.activate();
        try {
            // Loaded before ItemCleanup starts, so the mapping is ready for any cleanup that
            // follows.
            ItemTypesToDBIDs.INSTANCE.getTypesMap();  // Initialize the mapping
            IInternalPrimitiveTransactionService txnSvc = getInternalTransactionService();
            ItemCleanup.activate(txnSvc);
        } catch (TeamRepositoryException e) {
            String message = EXCEPTION_DURING_STARTUP_MSG;
            logger.error(message, e);
            // Rethrowing as unchecked makes activation fail instead of leaving the service half
            // started.
            throw new RuntimeException(message,e);
        }
    }

    @Override
    protected void deactivate() {
        // Stops ItemCleanup before the type mapping it may use is cleared.
        ItemCleanup.deactivate();
        ItemTypesToDBIDs.INSTANCE.clearTypesMap();
        super.deactivate();
    }

    private IInternalPrimitiveTransactionService getInternalTransactionService() {
        IInternalPrimitiveTransactionService svc = getService(IInternalPrimitiveTransactionService.class);
        return svc;
    }


    private IPrimitiveTransactionService getTransactionService() {
        IPrimitiveTransactionService svc = getService(IPrimitiveTransactionService.class);
        return svc;
    }

    /**
     * Checks that the current user has the given role.
     * @param roleName
     * @throws PermissionDeniedException
     */
    protected void assertPermission(String roleName)
        throws PermissionDeniedException {
        IPermissionService permissionService = getService(IPermissionService.class);
        permissionService.assertPermission(roleName);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.internal.IItemCleanupService#completePartialItemDeletions()
     */
    @Override
    public void completePartialItemDeletions() throws TeamRepositoryException {
        deletionLogger.trace("completePartialItemDeletions starting");
        IPrimitiveTransactionService txnSvc = getTransactionService();

        txnSvc.checkValidTransaction(1);

        // Any member of JazzUsers may trigger this, unlike the scrub, which is audited to admins.
        assertPermission("JazzUsers");//$NON-NLS-1$

        long maxUnclaimedAgeSecs = getIntegerConfigProperty(CONFIG_PROPERTY_CLEANUP_LIFESPAN);
        // A value of 0 or below falls back to 3600 s (one hour), and anything above 43200 s
        // (twelve hours) is capped. For example, 600 stays 600 and 90000 becomes 43200.
        if (maxUnclaimedAgeSecs <= 0) {
            maxUnclaimedAgeSecs = 1800 * 2L;
        } else if (maxUnclaimedAgeSecs > 43200) {
            maxUnclaimedAgeSecs = 43200;
        }
        deletionLogger.trace("completePartialItemDeletions maxUnclaimedAgeSecs = "+maxUnclaimedAgeSecs);

        // The value is converted to milliseconds here; 43200 s becomes 43,200,000 ms.
        final long maxUnclaimedAgeMs = maxUnclaimedAgeSecs * 1000L;

        IRepositoryRunnable block = new IRepositoryRunnable() {
            @Override
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ItemCleanup.doAllPendingItemCleanup(txMediator, maxUnclaimedAgeMs);
                return null;
            }
        };

        // The run must be writable because the block deletes rows.
        getInternalTransactionService().runInTransaction(false,//not readOnly!
                block);

        deletionLogger.trace("completePartialItemDeletions completes");
    }

    /*
     * @see com.ibm.team.repository.service.internal.IItemCleanupService#scrubDeletedItems()
     */
    @Override
    public void scrubDeletedItems() throws TeamRepositoryException {
        IPrimitiveTransactionService txnSvc = getTransactionService();

        txnSvc.checkValidTransaction(1);

        IPermissionService permissionService = getService(IPermissionService.class);
        // The audit entry is written before any rows are touched, so it is recorded even if the
        // scrub later fails.
        permissionService.auditJazzAdmins(getClass().getSimpleName(), "Scrub deleted items performed.", new Object[0]);

        final long lifespanInSeconds = getLongConfigProperty(CONFIG_PROPERTY_DELETED_ITEM_CLEANUP_LIFESPAN);
        // The cutoff is the current time minus the lifespan. For example, 86400 s gives a time
        // 86,400,000 ms ago. A lifespan of 0 makes the cutoff the current time, so every eligible
        // deleted-item row qualifies.
        final Timestamp deletedBeforeMS = new Timestamp(System.currentTimeMillis() - lifespanInSeconds * 1000 );

        getInternalTransactionService().runInTransaction(false,//not readOnly!
                new IRepositoryRunnable() {
                    @Override
                    public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                        // The cutoff is passed unchanged to ItemCleanup, which removes records
                        // deleted at or before it.
                        ItemCleanup.doOldDeletedItemsCleanup(txMediator, deletedBeforeMS);
                        return null;
                    }

                });
    }
}
