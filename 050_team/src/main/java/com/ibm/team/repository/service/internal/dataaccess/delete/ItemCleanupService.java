/*
 * Exposes two deletion-cleanup entry points that check for a valid mutating transaction and the
 * caller's rights, then hand the work to static ItemCleanup methods inside a transaction from the
 * internal transaction service. Activation prepares the item-type map and lets ItemCleanup seed
 * its pending-deletion list from the database, and deactivation tears both down in the reverse
 * order. completePartialItemDeletions finishes removing content and states of items already marked
 * deleted, using a clamped unclaimed-content age, while scrubDeletedItems handles items deleted
 * before a cutoff taken from a second configured lifespan.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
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
 * Internal service for cleaning up deleted items.
 * This service finds and removes the "remnants" of any deleted items.
 * In this context, remnants refers to the {@link IContent} stored in BLOBs and
 * the states stored in BLOBs by the {@link DocumentMediatorService}.
 *
 * @see IItemCleanupService
 */
@ServiceName("Item Cleanup Service")
@ServiceDescription("Finds and removes the \"remnants\" of any deleted items. " +
        "In this context, remnants refers to the <link>repository:com.ibm.team.repository.common.IContent</link> stored in BLOBs and " +
        "the states stored in BLOBs by the  <link>repository:com.ibm.team.repository.service.internal.dataaccess.DocumentMediatorService</link>. " +
        "See <link>repository:com.ibm.team.repository.service.internal.IItemCleanupService</link>.")
@Comment("Abstract class providing CRUD operations on items and virtuals")
@Visibility("internal")
public class ItemCleanupService extends AbstractService implements
		IItemCleanupService {
	

	private static final Log logger = LogFactory
			.getLog(ItemCleanupService.class);
    private static Log deletionLogger = LogFactory.getLog("deletionLogger"); //$NON-NLS-1$

    private static final String CONFIG_PROPERTY_CLEANUP_LIFESPAN = "item.cleanup.lifespan"; //$NON-NLS-1$
    private static final String CONFIG_PROPERTY_DELETED_ITEM_CLEANUP_LIFESPAN = "deletedItem.cleanup.lifespan"; //$NON-NLS-1$

    
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.AbstractService#activate()
	 */
	@Override
    protected void activate() {
		super.activate();
			
		try {
            // Requested before ItemCleanup.activate because its startup pass resolves each stored
            // item type dbid through ItemTypesToDBIDs.INSTANCE.
            ItemTypesToDBIDs.INSTANCE.getTypesMap();
            IInternalPrimitiveTransactionService txnSvc = getInternalTransactionService();

            ItemCleanup.activate(txnSvc);
        }
        catch (TeamRepositoryException e) {
            // A failure to seed the cleanup list is logged and rethrown unchecked, so activation
            // of the service itself fails.
            String message = EXCEPTION_DURING_STARTUP_MSG;
            logger.error(message, e);
            throw new RuntimeException(message, e);
        }
	}
    static final String EXCEPTION_DURING_STARTUP_MSG =
        Messages.getServerString("ItemCleanupService.exceptionDuringStartup"); //$NON-NLS-1$

    /* (non-Javadoc)
	 * @see com.ibm.team.repository.service.AbstractService#deactivate()
	 */
	@Override
    protected void deactivate() {
        // ItemCleanup is shut down first, dropping its pending deletions, and only then is the
        // types map cleared, the reverse of the activation order.
        ItemCleanup.deactivate();
        ItemTypesToDBIDs.INSTANCE.clearTypesMap();
		super.deactivate();
	}
    
    private IInternalPrimitiveTransactionService getInternalTransactionService() {
        IInternalPrimitiveTransactionService svc =
            (IInternalPrimitiveTransactionService)
                getService(IInternalPrimitiveTransactionService.class);
        return svc;
    }

    private IPrimitiveTransactionService getTransactionService() {
        IPrimitiveTransactionService svc =
            (IPrimitiveTransactionService)
                getService(IPrimitiveTransactionService.class);
        return svc;
    }

	/**
	 * Delegates to the permission service, which throws PermissionDeniedException when the current
	 * caller does not hold the named role.
	 */
	protected void assertPermission(String roleName)
	throws PermissionDeniedException {
		IPermissionService permissionService =
		    (IPermissionService)getService(
		        IPermissionService.class);
		permissionService.assertPermission(roleName);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IItemCleanupService#completePartialItemDeletions()
	 */
	public void completePartialItemDeletions() throws TeamRepositoryException {
	    deletionLogger.trace("completePartialItemDeletions starting"); //$NON-NLS-1$
	    // 1 requests a mutating transaction.
	    getTransactionService().checkValidTransaction(1);
	
	    // Any caller holding the JazzUsers role may trigger pending cleanup.
	    assertPermission("JazzUsers"); //$NON-NLS-1$

        long maxUnclaimedAgeSecs = 
            getIntegerConfigProperty(CONFIG_PROPERTY_CLEANUP_LIFESPAN);

        final long DEFAULT_MAX_UNCLAIMED_HOURS = 1;
        final long DEFAULT_MAX_UNCLAIMED_SECS = DEFAULT_MAX_UNCLAIMED_HOURS * 60 * 60;
        final long MAX_MAX_UNCLAIMED_HOURS = 12;
        final long MAX_MAX_UNCLAIMED_SECS = MAX_MAX_UNCLAIMED_HOURS * 60 * 60;
        
        // Zero or negative settings fall back to 3600 seconds, and anything above 43200 seconds is
        // capped, so a setting of 100000 becomes 43200.
        if( maxUnclaimedAgeSecs <= 0 ) {
            maxUnclaimedAgeSecs = DEFAULT_MAX_UNCLAIMED_SECS;
        } else if( maxUnclaimedAgeSecs > MAX_MAX_UNCLAIMED_SECS ) {
            maxUnclaimedAgeSecs = MAX_MAX_UNCLAIMED_SECS;
        }
        deletionLogger.trace("completePartialItemDeletions maxUnclaimedAgeSecs = "+maxUnclaimedAgeSecs); //$NON-NLS-1$
        
        // For example, 3600 seconds becomes 3,600,000 ms, the age an unreferenced content object
        // must reach before doAllPendingItemCleanup removes it.
        final long maxUnclaimedAgeMs = 1000 * maxUnclaimedAgeSecs;

	    IRepositoryRunnable block = new IRepositoryRunnable(){
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				ItemCleanup.doAllPendingItemCleanup(txMediator, maxUnclaimedAgeMs);
				return null;
			}
			
		};
		// Inside this transaction doAllPendingItemCleanup switches the connection to autocommit
		// and read-write before deleting, so each item's cleanup is committed separately.
		getInternalTransactionService().runInTransaction(
                            false, block);
        deletionLogger.trace("completePartialItemDeletions completes");	    //$NON-NLS-1$
	}
	
    /**
     * Delete all deleted items that are old enough so that their content, if any, is no longer referenced
     * by any versions of the item.
     */
    public void scrubDeletedItems() throws TeamRepositoryException {
        getTransactionService().checkValidTransaction(1);
        
        final IPermissionService pmSvc = getService(IPermissionService.class);
        // This path records an audit entry with the AUDIT_SCRUB_ITEMS message through the
        // permission service instead of asserting a role.
        pmSvc.auditJazzAdmins(getClass().getSimpleName(), AUDIT_SCRUB_ITEMS);
        
        // Compute the deletion date from the configuration property.
        final long lifespanInSeconds = getLongConfigProperty(CONFIG_PROPERTY_DELETED_ITEM_CLEANUP_LIFESPAN);
        // The cutoff is the current time minus the lifespan; a lifespan of 86400 seconds gives a
        // timestamp one day ago, and only items deleted before it are scrubbed, with no default or
        // cap applied here.
        final Timestamp deletedBeforeMS = new Timestamp(System.currentTimeMillis() - (lifespanInSeconds * 1000));

        getInternalTransactionService().runInTransaction(
            false,
            new IRepositoryRunnable(){
                public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                    // doOldDeletedItemsCleanup and doAllPendingItemCleanup are both static
                    // synchronized on ItemCleanup, so within one JVM a scrub and a pending cleanup
                    // never run at the same time.
                    ItemCleanup.doOldDeletedItemsCleanup(txMediator, deletedBeforeMS);
                    return null;
                }
            });
    }
    
    static final String AUDIT_SCRUB_ITEMS = 
        Messages.getServerString("ItemCleanupService.auditScrubItems"); //$NON-NLS-1$
    
}
