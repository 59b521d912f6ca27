/*
 * Wraps another mediator service and, after each delegated save, saveNew, delete, update or import
 * returns normally, runs the pending row changes through
 * IRowReceiver.Locator.executePendingChanges. A per-thread flag, set by disableFlush and cleared
 * by enableFlush, skips these flushes for code on that thread. The flag starts as false on every
 * thread. If the delegated call throws, no flush happens.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.Connection;

/**
 * Decorator of mediator that flushes pending changes to the database after every save, saveNew, delete,
 * import, update operation.<p>
 */
public class FlushingMediatorService extends MediatorServiceDelegator {

	/**
	 * Held per thread, so disabling flushes on one thread never affects others; the value stays
	 * until enableFlush is called on the same thread.
	 */
	private static final ThreadLocal<Boolean> doNotFlush = new ThreadLocal<Boolean>() {

		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};
	
	public FlushingMediatorService(IMediatorService realSvc) {
		super(realSvc);
	}
	
	/**
	 * Stays in effect for every later operation on this thread until enableFlush is called on it.
	 */
	public static void disableFlush() {

		doNotFlush.set(Boolean.TRUE);
	}

	public static void enableFlush() {

		doNotFlush.set(Boolean.FALSE);
	}
	
    // Skipped while flushing is disabled for the current thread.
    private static void flush() throws TeamRepositoryException {

    	Boolean b = doNotFlush.get();
    	// The identity comparison holds because only the Boolean.TRUE and Boolean.FALSE constants
    	// are ever stored.
    	if (b == Boolean.TRUE) 
    		return; 

    	IRowReceiver.Locator.executePendingChanges(true);
    }

    
    @Override
    public void save(Connection conn, Item anItem) throws TeamRepositoryException {
    	
        // The delegate runs first, so the flush sends the changes that this call queued.
        super.save(conn, anItem);

        flush();
    }


    @Override
    public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {

    	super.saveNew(conn, anItem);

    	flush();
    }

    @Override
    public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor) throws TeamRepositoryException {
        super.delete(conn, anItemHandle, contributor);

        flush();
    }

    @Override
    public void update(Connection conn, Item currentState, Item... newStates)
    	throws TeamRepositoryException 
    {
    	super.update(conn, currentState, newStates);

    	flush();
    }
    
	@Override
	public void importAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {

		super.importAuditableCurrent(connection, auditable, itemStatus);
		
		flush();
	}

	@Override
	public void importItem(Connection connection, Item item, ItemImportStatus itemStatus) throws TeamRepositoryException {

		super.importItem(connection, item, itemStatus);
		
		flush();
	}

	@Override
	public void importNewAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {

		super.importNewAuditableCurrent(connection, auditable, itemStatus);

		flush();
	}

}
