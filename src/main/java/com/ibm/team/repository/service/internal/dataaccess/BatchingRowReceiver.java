/*
 * Collects database row operations and runs them as prepared statements on one connection, either
 * one at a time or grouped and ordered. Each receive method tags a row with a phase and a depth.
 * It then files the row in a sorted map keyed by phase, depth and SQL text. execute drains that
 * map in key order, so early updates, early deletes, inserts, updates and deletes run in that
 * sequence, with deeper deletes first. Each group goes to executeBatch, which drops skipped rows,
 * prepares the statement once, and picks either a JDBC batch or a row-by-row loop.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.util.SqlExceptionUtils;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BatchingRowReceiver implements IRowReceiver {
    
    static final String FAILED_PREPARE_STMT_MSG = Messages.getServerString("BatchingRowReceiver.failedPrepareStatement"); //$NON-NLS-1$

    static final String CLOSING_STMT_MSG = Messages.getServerString("BatchingRowReceiver.closingStatement"); //$NON-NLS-1$

    static final String FAILED_TO_ADD_TO_BATCH_MSG = Messages.getServerString("BatchingRowReceiver.failedToAddToBatch"); //$NON-NLS-1$

    static final String EXECUTE_BATCH_FAILED_WITH_LEN_MSG = Messages.getServerString("BatchingRowReceiver.executeBatchFailedResults"); //$NON-NLS-1$

    static final String EXECUTE_BATCH_FAILED_MSG = Messages.getServerString("BatchingRowReceiver.executeBatchFailed"); //$NON-NLS-1$
    static final String CLASS = "\nClass: "; //$NON-NLS-1$

    static final String ITEM_HANDLE = "\nItem Handle: "; //$NON-NLS-1$

    static final String BATCHING_ROW_RECIEVER = "BatchingRowReceiver$Key("; //$NON-NLS-1$

    static final String PHASE = "phase: "; //$NON-NLS-1$

    static final String DEPTH = ", depth: "; //$NON-NLS-1$

    static final String COMMA_SPACE = ", "; //$NON-NLS-1$

    static final String DOUBLE_QUOTE = "\""; //$NON-NLS-1$

    static final String CLOSE_PAREN = ")"; //$NON-NLS-1$

    static final String BATCHING_ROW_RECIEVER_ROWS = "BatchingRowReceiver(Rows:"; //$NON-NLS-1$

    static final String NL = "\n"; //$NON-NLS-1$

    static final String TAB = "\t"; //$NON-NLS-1$
    

	/**
	 * Set from the configured property. The three-argument constructor overwrites it after this
	 * initializer has run.
	 */
	private boolean immediateMode = getConfiguredImmediateMode();
	/**
	 * Makes sure the transaction timestamp is reset only once, at the first execution that has
	 * rows left to run.
	 */
	private boolean haveExecuted = false;

	private final Connection conn;

	/**
	 * Rows with the same phase, depth and SQL share one list, which keeps them in arrival order.
	 * The map's ordering of keys decides the execution order.
	 */
	private TreeMap<Key, List<IRow>> allRows = new TreeMap<Key, List<IRow>>();
	

	/**
	 * Key compares phase first, so ascending phase numbers are the order in which groups execute.
	 */
	private static final int EARLY_UPDATE_PHASE = 1;
	private static final int EARLY_DELETE_PHASE = 2;
	private static final int INSERT_PHASE = 3;
	private static final int UPDATE_PHASE = 4;
	private static final int DELETE_PHASE = 5;
	
	/**
	 * Starts at construction time and is later changed in place, so callers that already hold the
	 * object returned by transactionTime see the new value.
	 */
	private final Timestamp txnTimestamp = new Timestamp(System.currentTimeMillis());

	private final boolean supportsBatchUpdates;
	private final RepositoryQueryRewriter rewriter;
	
	public BatchingRowReceiver(Connection conn, MediatorDependencies dependencies) throws InternalRepositoryException {
		this.conn = conn;
		try {
			// The provider comes from the current repository database, not from conn. If it
			// reports no row counts for batches, every group runs row by row.
			supportsBatchUpdates = getDbProvider(conn).supportsBatchUpdatesWithRowCounts(conn);
		} catch (SQLException e) {
			throw new InternalRepositoryException(e);
		}
		this.rewriter = dependencies.getQueryRewriter();
	}
	
	public BatchingRowReceiver(Connection conn, MediatorDependencies dependencies, boolean immediateMode) throws InternalRepositoryException {
		this(conn, dependencies);
		// this(...) runs first, so the configured mode is replaced by the explicit argument.
		this.immediateMode = immediateMode;
	}
	
	public void validateConnection(Connection c) throws InternalRepositoryException {
		// Compares by identity, so an equal but different connection object is rejected.
		if (c != conn)
			throw new InternalRepositoryException("The wrong connection is being used."); //$NON-NLS-1$
	}

	
	/**
	 * In immediate mode, runs the row alone right away and returns true so receiveRow does not
	 * queue it. Otherwise it does nothing and returns false.
	 */
	private boolean isImmediate(IRow row) throws TeamRepositoryException {
		if (!immediateMode)
			return false;
		//Executes SQL immediately
		String stmt = row.getSQL();
		if (row.needsRewrite())
			stmt = rewriter.rewriteQuery(stmt);
		List<IRow> rows = new ArrayList<IRow>(1);
		rows.add(row);
		executeBatch(stmt, rows);
		return true;
	}

	private void receiveRow(IRow row, int phase, int depth) throws TeamRepositoryException {
		if (isImmediate(row))
			return;
		String sql = row.getSQL();
		if (row.needsRewrite())
			sql = rewriter.rewriteQuery(sql);
		// For example, two inserts with the same rewritten SQL share Key(3,0,sql). A non-update
		// delete at depth 2 gets Key(5,2,sql) and sorts before Key(5,0,sql).
		Key key = new Key(phase, depth, sql);
		List<IRow> rows = allRows.get(key);
		if (rows == null) {
			rows = new LinkedList<IRow>();
			allRows.put(key, rows);
		}
		rows.add(row);
	}

	public void receiveEarlyUpdate(IRow row) throws TeamRepositoryException {
		receiveRow(row, EARLY_UPDATE_PHASE, 0);
	}

	public void receiveInsert(IRow row) throws TeamRepositoryException {
		receiveRow(row, INSERT_PHASE, 0);
	}

	public void receiveUpdate(IRow row) throws TeamRepositoryException {
		receiveRow(row, UPDATE_PHASE, 0);
	}

	public void receiveDelete(IRow row, int depth, boolean isPartOfUpdate) throws TeamRepositoryException {
		// Deletes that belong to an update use phase 2, so they run before inserts in phase 3.
		int phase = isPartOfUpdate ? EARLY_DELETE_PHASE : DELETE_PHASE;
		receiveRow(row, phase, depth);
	}

	/** See IRowReceiver.execute */
	public void execute() throws TeamRepositoryException {
		// The map is swapped out before running, so rows received later start a fresh map. If a
		// group throws, the groups after it are neither run nor kept.
		TreeMap<Key, List<IRow>> rowsToExecute = allRows;
		allRows = new TreeMap<Key, List<IRow>>();
		Key key = null;
		String stmt = null;
		for (Map.Entry<Key, List<IRow>> entry : rowsToExecute.entrySet()) {
			key = entry.getKey();
			stmt = key.sql;
			List<IRow> rows = entry.getValue();
			executeBatch(stmt, rows);
		}
	}

	private void executeBatch(String sql, List<IRow> rows) throws TeamRepositoryException {
	    boolean doNotBatch = !supportsBatchUpdates;
		Iterator<IRow> iter = rows.iterator();
		while (iter.hasNext()) {
		    IRow row = iter.next();
            // This first pass removes skipped rows. If any remaining row asks not to be batched,
            // the whole group runs row by row.
            if (row.skipRow()){
              iter.remove();  
              continue;
            }
            doNotBatch |= row.doNotBatch();
		}
		
		if (rows.isEmpty())
			return;
		// The timestamp is taken at the first real execution, not at construction, so queued work
		// is stamped with the time it reaches the database.
		if (!haveExecuted) {
			long currentTimeMillis = System.currentTimeMillis();
			txnTimestamp.setTime(currentTimeMillis);
			haveExecuted = true;
		}
		
		IRow firstRow = rows.get(0);
		PreparedStatement ps = null;
		try {
            ps = conn.prepareStatement(sql);
        } catch (SQLException ex) {
            throw createIRE(FAILED_PREPARE_STMT_MSG, sql, firstRow, ex);
        }
		
		try {

		// A single row always takes the simulated path, even when batches are supported.
		if (doNotBatch || rows.size() == 1) {
            simulatedBatch(rows, sql, ps);
		}
		else {
		    jdbcSupportedBatch(rows, sql, ps);
		}
        // Close errors on the success path are reported. Setting ps to null keeps the finally
        // block from closing it again, and that block closes quietly only after a failure.
        try {
            ps.close();
            ps = null;
        } catch (SQLException ex) {
            throw createIRE(CLOSING_STMT_MSG, sql, firstRow, ex);
        }
		}
		finally {
		    if (ps != null){
		        try{
		            ps.close();
		            ps = null;
		        }
		        catch(SQLException ex){
		            //Intentionally empty
		        }
		    }
		}

	}
	
	public void jdbcSupportedBatch(List<IRow> rows, String sql, PreparedStatement ps) throws TeamRepositoryException {
	    // ndx counts the rows added so far and is reported in the add-batch error message.
	    int[] results;IRow firstRow = rows.get(0);
        Iterator<IRow> iter = rows.iterator();
        int ndx = 0;
        iter = rows.iterator();
        while (iter.hasNext()) {
            IRow row = iter.next();
            if (row.skipRow()){
                iter.remove();  
                continue;
            }
            row.setParameters(ps);
            try {
                ps.addBatch();
            } catch (SQLException ex) {
                throw createIRE(NLS.bind(FAILED_TO_ADD_TO_BATCH_MSG, new Object[] { ndx }), sql, firstRow, ex);
            }
            ndx++;
        }
        try {
            results = ps.executeBatch();
        } catch (BatchUpdateException ex) {
            // The length of the update counts tells how many leading statements succeeded. With 3
            // counts and 5 rows, the row at index 3 handles the exception and is named in the
            // error. If the counts cover every row, the first row is named instead.
            int[] results1 = ex.getUpdateCounts();
            IRow row = firstRow;
            ndx = results1.length;
            if (ndx < rows.size()) {
                row = rows.get(ndx);
                row.handleExecuteException(ex, this);
            }
            throw createIRE(NLS.bind(EXECUTE_BATCH_FAILED_WITH_LEN_MSG, new Object[] { results1.length }), sql,
                    row, ex);
        } catch (SQLException ex) {
            throw createIRE(EXECUTE_BATCH_FAILED_MSG, sql, firstRow, ex);
        }
        // Skipped rows were removed from the list earlier, so result positions line up with list
        // positions.
        ndx = 0;
        iter = rows.iterator();
        while (iter.hasNext()) {
            IRow row = iter.next();
            int count = results[ndx++];
            row.validateResult(count);
        }

	}

	private void simulatedBatch(List<IRow> rows, String sql, PreparedStatement ps) throws TeamRepositoryException {
		int count;
		Iterator<IRow> iter = rows.iterator();

		// When the provider wants the statement closed after each update, the first row reuses the
		// statement prepared by executeBatch and each later row prepares its own.
		boolean closeAfterUse = getDbProvider(conn).closePreparedStatementAfterEachExecuteUpdate();
		boolean firstTime = true;
		while (iter.hasNext()) {
			IRow row = iter.next();
			// Skipped rows stay in the list here but are not executed.
			if (row.skipRow())
				continue;
			if (closeAfterUse){
				if (firstTime){
					firstTime = false;
				}else{
					try {
						ps = conn.prepareStatement(sql);
					} catch (SQLException ex) {
						// A prepare failure is passed to the row's own handler instead of being
						// wrapped here.
						row.handleExecuteException(ex, this);
					}
				}
			}
			row.setParameters(ps);
			try {
				count = ps.executeUpdate();
				row.validateResult(count);
				if (closeAfterUse){
					ps.close();
				}
			} catch (SQLException ex) {
				row.handleExecuteException(ex, this);
			}
		}
	}

	/**
	 * Builds the message from the prefix, the provider's description of the SQL exception, and the
	 * row's class name, adding the row's handle when there is one. The handle is also attached as
	 * the exception's data.
	 */
	public static InternalRepositoryException createIRE(String prefix, String sql, IRow row, Connection connection,
			SQLException ex) {
		StringBuffer buf = new StringBuffer(prefix);
		IDbProvider provider = BatchingRowReceiver.getDbProvider(connection);
		buf.append(SqlExceptionUtils.getExceptionString(ex, connection, provider, sql));
		buf.append(CLASS).append(row.getClass().getName());
		if (row.getHandle() != null) {
			buf.append(ITEM_HANDLE).append(row.getHandle());
		}
		InternalRepositoryException ex2 = new InternalRepositoryException(buf.toString(), ex);
		ex2.setData(row.getHandle());
		return ex2;
	}

	public InternalRepositoryException createIRE(String prefix, String sql, IRow row, SQLException ex) {
		return createIRE(prefix, sql, row, conn, ex);
	}

	/**
	 * The connection argument is not used. The provider always comes from the current repository
	 * database.
	 */
	static IDbProvider getDbProvider(Connection connection) {
        IDbProvider provider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
        return provider;		
	}

	public Timestamp transactionTime() {
		return txnTimestamp;
	}
	
	private static class Key implements Comparable {

		final int phase;
		final int depth;
		final String sql;
		
		public Key(int phase, int depth, String sql) {
			this.phase = phase;
			this.depth = depth;
			this.sql = sql;
		}		

		/** See Comparable.compareTo */
		public int compareTo(Object o) {
			Key that = (Key) o;
			// Phases are small constants, so subtracting them cannot overflow.
			int result = this.phase - that.phase;
			if (result != 0)
				return result;
			// greater depth comes first
			result = -(this.depth - that.depth);
			if (result != 0)
				return result;
			// Equal phase and depth fall back to SQL text order, so each distinct statement gets
			// its own group.
			result = this.sql.compareTo(that.sql);
			if (result != 0)
				return result;
			else
				return 0;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer(BATCHING_ROW_RECIEVER);
			sb.append(PHASE).append(phase)
				.append(DEPTH).append(depth)
				.append(COMMA_SPACE).append(DOUBLE_QUOTE).append(sql).append(DOUBLE_QUOTE)
				.append(CLOSE_PAREN);
			return sb.toString();
		}

	}
	
    /**
     * Supplies the default mode for every receiver built with the two-argument constructor.
     */
    private static boolean getConfiguredImmediateMode() {
    	boolean immediateMode = RepositoryServiceProperties.INSTANCE
    			.getBooleanProperty("com.ibm.team.repository.service.internal.immediateMode");
    	return immediateMode;
	}

 
	@Override
	public String toString() {
		// Lists the queued keys one per line, not the rows themselves.
		StringBuffer sb = new StringBuffer();
		sb.append(BATCHING_ROW_RECIEVER_ROWS);
		Iterator iter = allRows.keySet().iterator();
		while (iter.hasNext()) {
			sb.append(NL).append(TAB).append(iter.next());
		}
		return sb.toString();
	}

}
