/*
 * Defines the sink that data-access rows are handed to, with separate entry points for inserts,
 * updates, early updates and deletes. It also provides a shared locator that keeps one batching
 * receiver per JDBC connection. Callers get a receiver from Locator.getRowReceiver and feed it
 * rows. They then call executePendingChanges to run the batch, or discardPendingChanges to drop
 * it.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.MediatorDependencies;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public interface IRowReceiver {
	
	/**
	 * Interface fields are implicitly static and final, so this single locator instance is shared
	 * by every caller.
	 */
	static IRowReceiverLocator Locator = new IRowReceiverLocator();
	
	public void receiveInsert(IRow row) throws TeamRepositoryException;
	
	public void receiveUpdate(IRow row) throws TeamRepositoryException;

	/**
	 * Receive an update row
	 * to be executed before other row types.
	 */
	public void receiveEarlyUpdate(IRow row) throws TeamRepositoryException;
	
	public void receiveDelete(IRow row, int objectDbId, boolean checkExecutionCount) throws TeamRepositoryException;
	
	Timestamp transactionTime();
	

	InternalRepositoryException createIRE(String s,
			String sql,
			IRow currentRow,
			SQLException e);

	static class IRowReceiverLocator {
		/**
		 * Keyed by connection identity, so each connection owns at most one pending batch at a
		 * time.
		 */
		private ConcurrentMap<Connection, BatchingRowReceiver> ROW_RECEIVER = new ConcurrentHashMap<Connection, BatchingRowReceiver>();
		
		public IRowReceiver getRowReceiver(Connection conn, MediatorDependencies mediatorDependencies) throws InternalRepositoryException {
			BatchingRowReceiver rr = ROW_RECEIVER.get(conn);
			if (rr != null) {
				// A receiver already bound to this connection is reused only after it validates
				// the connection it is handed.
				rr.validateConnection(conn);
				return rr;
			}
			else {
				rr = new BatchingRowReceiver(conn, mediatorDependencies);
				ROW_RECEIVER.put(conn, rr);
				return rr;
			}
		}

		public void executePendingChanges(Connection conn) throws TeamRepositoryException {
			executePendingChanges(conn, false);
		}

		/**
		 * The entry is removed before execute runs, so a failing execute leaves no stale receiver
		 * behind unless keepRowReceiver is true.
		 */
		public void executePendingChanges(Connection conn, boolean keepRowReceiver) throws TeamRepositoryException {
			BatchingRowReceiver rr = ROW_RECEIVER.get(conn);
			if (rr == null) {
				return;
			}
			if (! keepRowReceiver) {
				ROW_RECEIVER.remove(conn);
			}
			rr.execute();
		}

		/**
		 * Dropping the map entry abandons every row queued for this connection without running any
		 * of them.
		 */
		public void discardPendingChanges(Connection conn) {
			IRowReceiver rr = ROW_RECEIVER.get(conn);
			if (rr == null) {
				return;
			}
			ROW_RECEIVER.remove(conn);
		}
		
	}
}
