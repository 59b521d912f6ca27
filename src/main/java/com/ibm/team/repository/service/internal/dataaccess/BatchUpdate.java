/*
 * Runs one SQL statement once per argument object, binding each through the subclass's setParams,
 * then checks every row count with checkResult. If the connection's database provider supports
 * batch updates with row counts, all bindings are batched and run in one executeBatch call.
 * Otherwise each binding runs right away with executeUpdate. Subclasses supply setParams and may
 * override resultMustBe1 or checkResult. SQL failures are rethrown as InternalRepositoryException
 * carrying the statement text.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.db.util.DbUtil;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BatchUpdate {
	
	static Log logger = LogFactory.getLog(BatchUpdate.class);
	
	static final String BATCH_UPDATE_EXPECTED_ONE_ROW_MSG = Messages.getServerString("BatchUpdate.expectedOneRow"); //$NON-NLS-1$
	static final String BATCH_UPDATE_MISMATCH_MSG         = Messages.getServerString("BatchUpdate.mismatchOfBatchsAndResults"); //$NON-NLS-1$
	static final String BATCH_UPDATE_EXCEPTION_MSG        = Messages.getServerString("BatchUpdate.errorProcessingStatements"); //$NON-NLS-1$
	static final String SQLEXCEPTION_MSG        = Messages.getServerString("BatchUpdate.sqlExceptionProcessingStatement"); //$NON-NLS-1$
	
	/**
	 * Fill in the parameters on the statement.  The execution of the statement will
	 * be delayed until all parameters are set.
	 * @param stmt
	 * @param arg
	 * @param ndx
	 * @throws SQLException
	 */
	public abstract void setParams( PreparedStatement stmt, Object arg, int ndx ) throws SQLException;
	
	/**
	 * Returns true if the result of each execution must be 1.  If any result is not 1.
	 * an exception will be throw.
	 * @return
	 */
	public boolean resultMustBe1() {
		return false;
	}
	
	public void checkResult( int result, Object arg, int ndx, String sql ) throws InternalRepositoryException {
		// Statement.SUCCESS_NO_INFO is also accepted, since a driver may run a batch entry without
		// reporting its count. For example, with resultMustBe1 true, a result of 0 throws and a
		// result of 1 passes.
		if (resultMustBe1() && result != 1 && result != Statement.SUCCESS_NO_INFO)
			throw new InternalRepositoryException( NLS.bind(BATCH_UPDATE_EXPECTED_ONE_ROW_MSG, new Object[]{Integer.valueOf(result), sql}));
	}


	public int[] execute( Connection conn, String sql, Object[] args ) throws InternalRepositoryException  {
		PreparedStatement ps = null;
		int[] results = (int[]) null;
		try {
			ps = conn.prepareStatement( sql );
			IDbProvider dbProvider = BatchingRowReceiver.getDbProvider(conn);
			boolean supportsBatchUpdates = dbProvider.supportsBatchUpdatesWithRowCounts( conn );
			if (!supportsBatchUpdates)
				results = new int[args.length];
			for (int ndx=0; ndx < args.length; ndx++ ) {
				Object arg = args[ndx];
				setParams( ps, arg, ndx );
				if (supportsBatchUpdates)
					ps.addBatch();
				else
					results[ndx] = ps.executeUpdate();
			}
			if (supportsBatchUpdates) {
				results = ps.executeBatch();
				// The checks below index results by argument position, so a batch that returns a
				// different number of counts is rejected first.
				if (results.length != args.length)
					throw new InternalRepositoryException(NLS.bind( BATCH_UPDATE_MISMATCH_MSG, new Object[]{args.length, results.length}));
			}
			for (int ndx=0; ndx < args.length; ndx++ ) {
				Object arg = args[ndx];
				checkResult( results[ndx], arg, ndx, sql );
			}
			ps.close();
			ps = null;
			return results;
		} catch (BatchUpdateException buex) {
			String msg = DbUtil.sqlExceptionString(buex);
			msg = NLS.bind( BATCH_UPDATE_EXCEPTION_MSG, new Object[]{sql, msg} );
			logger.info(msg, buex);
			throw new InternalRepositoryException( msg, buex );
		} catch (SQLException ex) {
			String msg = DbUtil.sqlExceptionString(ex);
			throw new InternalRepositoryException(NLS.bind( SQLEXCEPTION_MSG, new Object[]{sql, msg} ), ex);
		} finally { 
			// ps is nulled after the normal close, so this only closes a statement left open by an
			// exception. A failure here is ignored so the original exception propagates.
			if (ps != null)
				try { ps.close(); ps=null; } catch (SQLException ex1) {}
		}
	}
	

}
