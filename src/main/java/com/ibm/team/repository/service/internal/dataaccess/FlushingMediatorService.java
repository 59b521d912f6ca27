/*
 * Wraps another mediator service so that each operation overridden here first runs on the wrapped
 * service and then executes the row changes queued on the same JDBC connection. The flush is done
 * by IRowReceiver.Locator.executePendingChanges, and each thread can suspend it with disableFlush
 * and resume it with enableFlush. The flag lives in a static ThreadLocal, so one thread's setting
 * never changes what another thread does. When the delegated call throws, the exception propagates
 * and no flush happens for that call.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;

import java.sql.Connection;
import java.util.List;

public class FlushingMediatorService extends MediatorServiceDelegator implements IItemContextMediatorService {

	/**
	 * realSvc is the service that every super call in this class reaches; this class adds only the
	 * flush step after it.
	 */
	public FlushingMediatorService(final IMediatorService realSvc) {
		super(realSvc);
	}
	
	// Per-thread flag that suppresses flushing of pending row changes.
	private static final ThreadLocal<Boolean> doNotFlush = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			// A thread that has never called disableFlush starts at FALSE, so by default every
			// overridden operation ends with a flush.
			return Boolean.FALSE;
		}
	};
	
	/**
	 * Disable flushing until enableFlush is called.
	 */
	public static void disableFlush() {
		// The flag stays on the calling thread until enableFlush runs on that same thread, so a
		// caller that disables flushing must re-enable it (for example in a finally block).
		// Otherwise later work on that thread, including a reused pool thread, keeps skipping
		// flushes.
		doNotFlush.set(Boolean.TRUE);
	}
	
	/**
	 * Enable (reenable) automatic flushing until disableFlush is called.
	 */
	public static void enableFlush() {
		// Only the calling thread's flag is reset; a flush is not triggered here, so changes
		// queued while flushing was off stay pending until the next overridden operation flushes.
		doNotFlush.set(Boolean.FALSE);
	}
	
	/**
	 * Executes the pending row changes on the connection, unless flushing is disabled for this thread.
	 */
	private static void flush(final Connection conn) throws TeamRepositoryException {
		Boolean flushDisabled = doNotFlush.get();
		// The identity comparison holds because disableFlush, enableFlush and initialValue only
		// ever store the Boolean.TRUE or Boolean.FALSE constants.
		if (flushDisabled == Boolean.TRUE) {
			// Do not flush
			return;
		}
		// Runs the queued changes for this connection only; other connections' pending rows are
		// not passed here.
		IRowReceiver.Locator.executePendingChanges(conn, true);
	}

	@Override
	public void save(final Connection conn, final Item anItem) throws TeamRepositoryException {
		// The delegate runs first so that the rows it queues for this item are part of the flush
		// that follows; if it throws, flush is never reached.
		super.save(conn, anItem);
		flush(conn);
	}

	@Override
	public void saveNew(final Connection conn, final Item anItem) throws TeamRepositoryException {
		super.saveNew(conn, anItem);
		flush(conn);
	}

	@Override
	public void delete(final Connection conn, final ItemHandle anItemHandle, final ContributorHandle contributor) throws TeamRepositoryException {
		super.delete(conn, anItemHandle, contributor);
		flush(conn);
	}

	@Override
	public void deleteAllStates(final Connection conn, final ItemHandle anItemHandle, final ContributorHandle contributor) throws TeamRepositoryException {
		super.deleteAllStates(conn, anItemHandle, contributor);
		flush(conn);
	}

	@Override
	public void deleteHistory(final Connection conn, final AuditableHandle anAuditableHandle, final UUID currentState) throws TeamRepositoryException {
		super.deleteHistory(conn, anAuditableHandle, currentState);
		flush(conn);
	}

	@Override
	public void update(final Connection conn, final Item currentState, final Item ... newStates) throws TeamRepositoryException {
		// The varargs newStates reach the delegate as the same array, and one flush covers the
		// changes for all of those states.
		super.update(conn, currentState, newStates);
		flush(conn);
	}

	@Override
	public void updateState(final Connection conn, final Item oldItem, final Item newItem, final boolean isCurrent) throws TeamRepositoryException {
		super.updateState(conn, oldItem, newItem, isCurrent);
		flush(conn);
	}

	@Override
	public void importAuditableCurrent(final Connection connection, final Auditable auditable, final ItemImportStatus itemStatus) throws TeamRepositoryException {
		// Import operations flush per item, so importing many items executes pending changes once
		// per call.
		super.importAuditableCurrent(connection, auditable, itemStatus);
		flush(connection);
	}

	@Override
	public void importItem(final Connection connection, final Item item, final ItemImportStatus itemStatus) throws TeamRepositoryException {
		super.importItem(connection, item, itemStatus);
		flush(connection);
	}

	@Override
	public void importNewAuditableCurrent(final Connection connection, final Auditable auditable, final ItemImportStatus itemStatus) throws TeamRepositoryException {
		super.importNewAuditableCurrent(connection, auditable, itemStatus);
		flush(connection);
	}

	@Override
	public void addUsersToContext(final Connection connection, final IContributorHandle[] contributor, final UUID context) throws TeamRepositoryException {
		super.addUsersToContext(connection, contributor, context);
		flush(connection);
	}

	@Override
	public void addUserToContext(final Connection connection, final UUID contributorId, final UUID contextId) throws TeamRepositoryException {
		super.addUserToContext(connection, contributorId, contextId);
		flush(connection);
	}

	@Override
	public void removeUsersFromContext(final Connection connection, final IContributorHandle[] contributor, final UUID context) throws TeamRepositoryException {
		super.removeUsersFromContext(connection, contributor, context);
		flush(connection);
	}

	@Override
	public void removeUserFromContext(final Connection connection, final IContributorHandle contributor, final UUID context) throws TeamRepositoryException {
		super.removeUserFromContext(connection, contributor, context);
		flush(connection);
	}

	@Override
	public void setPublic(final Connection connection, final UUID context, final boolean isPublic) throws TeamRepositoryException {
		super.setPublic(connection, context, isPublic);
		flush(connection);
	}

	@Override
	public void addContextURLMapping(final Connection connection, final String contextURL, final UUID contextId) throws TeamRepositoryException {
		super.addContextURLMapping(connection, contextURL, contextId);
		flush(connection);
	}

	@Override
	public void removeContextURLMapping(final Connection connection, final String contextURL) throws TeamRepositoryException {
		super.removeContextURLMapping(connection, contextURL);
		flush(connection);
	}

	@Override
	public List<String> removeContextURLMapping(final Connection connection, final UUID contextId) throws TeamRepositoryException {
		// The delegate's result is held until the flush succeeds; if the flush throws, the caller
		// gets the exception and not the list.
		List<String> result = super.removeContextURLMapping(connection, contextId);
		flush(connection);
		return result;
	}

	@Override
	public boolean isMemberInContext(final Connection connection, final ContextMember member, final UUID contextId, final boolean includeSubContexts) throws TeamRepositoryException {
		// Even this query flushes afterwards, which executes any changes still pending on the
		// connection from earlier calls made while flushing was enabled or disabled.
		boolean result = super.isMemberInContext(connection, member, contextId, includeSubContexts);
		flush(connection);
		return result;
	}

	@Override
	public ContextMember[] getContextMembers(final Connection connection, final UUID contextId, final boolean includeSubContexts) throws TeamRepositoryException {
		ContextMember[] members = super.getContextMembers(connection, contextId, includeSubContexts);
		flush(connection);
		return members;
	}

	@Override
	public void addMembersToContext(final Connection connection, final ContextMember[] members, final UUID contextId) throws TeamRepositoryException {
		super.addMembersToContext(connection, members, contextId);
		flush(connection);
	}

	@Override
	public void removeMembersFromContext(final Connection connection, final ContextMember[] members, final UUID contextId) throws TeamRepositoryException {
		super.removeMembersFromContext(connection, members, contextId);
		flush(connection);
	}

	@Override
	public void removeContext(final Connection connection, final UUID contextId) throws TeamRepositoryException {
		super.removeContext(connection, contextId);
		flush(connection);
	}

	@Override
	public void acquireLock(final Connection connection, final UUID contextId) throws TeamRepositoryException {
		// Flushing after the lock call executes whatever the delegate queued for the lock on the
		// same connection before control returns.
		super.acquireLock(connection, contextId);
		flush(connection);
	}

	@Override
	public void initializeLock(final Connection connection) throws TeamRepositoryException {
		super.initializeLock(connection);
		flush(connection);
	}

	@Override
	public void saveItemStateOnly(final Connection conn, final Item anItem) throws TeamRepositoryException {
		// Same pattern as save: the state-only save is delegated, then pending rows for the
		// connection are executed.
		super.saveItemStateOnly(conn, anItem);
		flush(conn);
	}
}
