/*
 * Keeps the selection-to-selected-graph mapping for configuration data in a relational database,
 * while the parent class keeps other graphs in TDB. createProvider picks the vendor-specific SQL
 * once, and every database method borrows a fresh connection, runs one statement or one batch,
 * commits, and closes. Selection, selected-graph and TRS URIs are stored and looked up by their
 * MD5 hex digests, with plain URIs kept alongside. Updates replace a selection's rows wholesale,
 * while patches apply only added or removed selects after an ETag check, then hand control back to
 * the parent's handlers.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.QuadAction;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbConfigDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.jdbc.DatabaseInfo;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.trspatch.PatchLine;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchException;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchUtils;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Overrides the parent's graph callbacks for selection graphs and keeps every other graph on the
 * parent's TDB path.
 */
public class RDBConfigDataProvider extends TdbConfigDataProvider {
	
	private static final Log logger= LogFactory.getLog(RDBConfigDataProvider.class);
	private static final String LOG_NAME = RDBConfigDataProvider.class.getSimpleName();

	/**
	 * Message keys resolved through Messages.getServerString when an ETag or TRS value cannot be
	 * read from a selection model, or when a batched insert fails.
	 */
	private static final String NLS_ERROR_GETTING_ETAG_FROM_SELECTIONS = "RDBConfigDataProvider.errorGettingEtagFromSelections"; //$NON-NLS-1$
	private static final String NLS_ERROR_GETTING_TRS_FROM_SELECTIONS = "RDBConfigDataProvider.errorGettingTrsFromSelections"; //$NON-NLS-1$
	private static final String NLS_ERROR_BATCH_UPDATE_FAILED = "RDBConfigDataProvider.batchUpdateError"; //$NON-NLS-1$

	/**
	 * Name of the predicate used to select resources.
	 */
	private static final String PRED_OSLC_CONFIG_SELECTS = "http://open-services.net/ns/config#selects"; //$NON-NLS-1$

	/**
	 * Source of every connection; each method gets its own connection and closes it in a finally
	 * block, so no connection is held between calls.
	 */
	private final DataSource datasource;
	/**
	 * Vendor-specific SQL chosen once in the constructor; every statement text in this class comes
	 * from here.
	 */
	private final ISqlProvider sqlProvider;
	/**
	 * Read on each batch insert or delete to fetch the current indexer settings, so batch size and
	 * the batching switch can change between calls.
	 */
	private final IKVStoreReader<ConfigStoreId> _configReader;

	/**
	 * The table names and the vendor detected from the data source fix the SQL for this instance's
	 * lifetime; tdbLocation goes only to the parent.
	 */
	public RDBConfigDataProvider(final String selectionsTableName, final String selectsTableName, final String tdbLocation, final DataSource datasource, final IKVStoreReader<ConfigStoreId> configReader) {
		super(tdbLocation);

		this.datasource = datasource;
		this.sqlProvider = createProvider(selectionsTableName, selectsTableName, datasource);
		_configReader = configReader;
	}

	/**
	 * Maps the JDBC product name to a SQL provider. A null data source is rejected, and a failed
	 * vendor lookup is rethrown unchecked.
	 */
	public static ISqlProvider createProvider(final String selectionsTableName, final String selectsTableName, final DataSource datasource) throws RuntimeException {
		if (datasource == null) {
			throw new IllegalArgumentException("datasource must not be null"); //$NON-NLS-1$
		}
		DatabaseInfo product;
		try {
			product = JDBCUtilities.getVendor(datasource);
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
		final String db = JDBCUtilities.getDatabase(datasource);
		final String schema = JDBCUtilities.getSchema(datasource);

		// The product name is cut at the first slash and stripped of whitespace before matching.
		// For example, "DB2/xyz" becomes "db2" and gets Db2Provider, "SQL Server" becomes
		// "sqlserver", and "Apache Derby" becomes "apachederby"; both of those get
		// StandardProvider.
		String productName = product.getProductName();
		if (productName != null && !productName.isEmpty()) {
			final int idx = productName.indexOf("/"); //$NON-NLS-1$
			if (idx != -1) {
				productName = productName.substring(0, idx);
			}
			productName = productName.replaceAll("\\s", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
			if (productName.contains("derby")) { //$NON-NLS-1$
				return new StandardProvider(selectionsTableName, selectsTableName, db, schema);
			} else if (productName.contains("db2")) { //$NON-NLS-1$
				return new Db2Provider(selectionsTableName, selectsTableName, db, schema);
			} else if (productName.contains("sqlserver")) { //$NON-NLS-1$
				return new StandardProvider(selectionsTableName, selectsTableName, db, schema);
			} else if (productName.contains("oracle")) { //$NON-NLS-1$
				return new OracleProvider(selectionsTableName, selectsTableName, db, schema);
			} else if (productName.contains("mysql")) { //$NON-NLS-1$
				return new MySqlProvider(selectionsTableName, selectsTableName, db, schema);
			} else if (productName.contains("postgresql")) { //$NON-NLS-1$
				return new PostgresProvider(selectionsTableName, selectsTableName, db, schema);
			} else {
				throw new UnsupportedOperationException("Unsupported DBMS Vendor"); //$NON-NLS-1$
			}
		}

		// Reached only when the product name is null or empty; an unknown non-empty name throws
		// inside the branch above.
		throw new UnsupportedOperationException("Unsupported DBMS Vendor"); //$NON-NLS-1$

	}

	/**
	 * Returns the SELECTS column of every row keyed by the hash of the given selection URI; an
	 * unknown selection gives an empty set.
	 */
	@Override
	public Set<String> getSelectsFromSelections(final String selections) {
		final Set<String> selected = new HashSet<String>();
		final String sql = sqlProvider.getSelectsFromSelectionsSql();
		JDBCUtilities.logStart(sql, selections, LOG_NAME);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);

			pstmt = conn.prepareStatement(sql);
			// Fetch size 500 cuts round trips for large selections, and max rows 0 lifts any row
			// limit.
			pstmt.setFetchSize(500);
			int index = 1;
			// Rows are keyed by the MD5 hex digest of the URI, so the same hashing must be used on
			// every read and write for lookups to match.
			pstmt.setString(index++, getUrlHash(selections));
			pstmt.setMaxRows(0); // No max rows; returns all rows

			rs = pstmt.executeQuery();

			while (rs.next()) {
				selected.add(rs.getString("SELECTS")); // $NON-NLS-1$
			}
			// Commits even after a read so the transaction this query used is closed before the
			// connection goes back.
			conn.commit();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		} finally {
			// The timing and count are logged in finally, so a failed query still logs a count,
			// which may be zero or partial.
			long endTime = System.currentTimeMillis();
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
			logger.debug(MessageFormat.format("Selected {0} selects for selection {1} in {2} ms", Integer.valueOf(selected.size()), selections, Long.valueOf(endTime-start))); //$NON-NLS-1$ 
		}
		return selected;
	}

	/**
	 * Reverse lookup: every selection whose selects rows hold the hash of this graph URI, read
	 * from the SELECTIONS column.
	 */
	@Override
	public final Set<String> getSelectionsForSelect(final String graphUri) {
		final Set<String> selected = new HashSet<String>();
		final String sql = sqlProvider.getSelectionsForSelectedSql();
		JDBCUtilities.logStart(sql, graphUri, LOG_NAME);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);

			pstmt = conn.prepareStatement(sql);
			pstmt.setFetchSize(500);
			int index = 1;
			pstmt.setString(index++, getUrlHash(graphUri));
			pstmt.setMaxRows(0); // No max rows; returns all rows

			rs = pstmt.executeQuery();

			while (rs.next()) {
				selected.add(rs.getString("SELECTIONS")); // $NON-NLS-1$
			}
			conn.commit();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		} finally {
			long endTime = System.currentTimeMillis();
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
			logger.debug(MessageFormat.format("Found {0} selections for selected {1} in {2} ms", Integer.valueOf(selected.size()), graphUri, Long.valueOf(endTime-start))); //$NON-NLS-1$			
		}
		return selected;
	}

	/**
	 * A graph counts as a selection only if its row has a non-null ETag. Its selection row and all
	 * its selects rows are removed before the parent is told. Any other graph goes to the parent's
	 * ordinary delete.
	 */
	@Override
	public void graphDeleted(final String name) {
		if(isSelection(name)){
			DevDump.debug(new StringBuilder("RDBConfigDataProvider.graphDeleted() ").append(name).toString()); //$NON-NLS-1$
			deleteSelections(name);
			deleteSelects(name);
			super.handleSelectionsRemoved(name);
		}else{
			super.graphDeleted(name);
		}
	}
	
	/**
	 * Removes the selection's own row, found by the hash of its URI.
	 */
	private void deleteSelections(String name){
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);
			final String sql = sqlProvider.getDeleteSelectionsSql();
			JDBCUtilities.logStart(sql, name, LOG_NAME);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, getUrlHash(name));
			count = pstmt.executeUpdate();
			conn.commit();
		} catch (final SQLException e) {
			// Rollback is attempted only when the update had already reported affected rows; if
			// the rollback itself fails, both exceptions are logged before the original one is
			// rethrown.
			if (conn != null && count>0) {
				try {
					conn.rollback();
				} catch (final SQLException se) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", se); //$NON-NLS-1$
				}
			}
			throw new RuntimeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
	}

	/**
	 * Deletes the selects rows linking one selection to each graph in the set, either in JDBC
	 * batches or one row at a time, as the indexer configuration says.
	 */
	private void deleteSelects(String name, Set<String> selected){
		IIndexerConfig indexerConfig;
		try {
			indexerConfig = ConfigUtil.getIndexerConfig(_configReader);
		} catch (JSONException e) {
			logger.error("", e); //$NON-NLS-1$
			throw new RuntimeException(e);
		}
		// Splits the set into chunks of the configured batch size, which is used as a divisor and
		// so must be above zero. For example, 1200 graphs with size 500 give a capacity hint of 3
		// and chunks of 500, 500 and 200.
		final ArrayList<ArrayList<String>> batches = new ArrayList<ArrayList<String>>((selected.size()/indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_SIZE).intValue())+1);
		ArrayList<String> batch = new ArrayList<String>(indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_SIZE).intValue());
		// A full chunk is closed off before the next element is added, so only the last chunk can
		// be short, and an empty set yields no chunks.
		for(String selection:selected){
			if(batch.size()==indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_SIZE).intValue()){
				batches.add(batch);
				batch = new ArrayList<String>(indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_SIZE).intValue());
			}
			batch.add(selection);
		}
		if(batch.size()>0){
			batches.add(batch);
		}
		
		int count = 0;
		long start = System.currentTimeMillis();

		// With batching off, the same chunks are still built but each row is deleted in its own
		// transaction.
		if(!indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_ENABLED).booleanValue()){
			for(ArrayList<String> curBatch:batches){
				deleteIndividualSelects(name, curBatch);
				count+=curBatch.size();
			} 
			long endTime = System.currentTimeMillis();
			logger.debug(MessageFormat.format("deleteIndividualSelects finished {0}  deletes in {1} ms", Integer.valueOf(count), Long.valueOf(endTime-start))); //$NON-NLS-1$
			return;
		}

		// Each chunk runs on its own connection and commits on its own. A failure in a later chunk
		// leaves earlier chunks committed and throws at once.
		for(ArrayList<String> curBatch:batches){
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = JDBCUtilities.getConnection(datasource);
				final String sql = sqlProvider.getDeleteSelectsSql();
				JDBCUtilities.logStart(sql, name, LOG_NAME);
				pstmt = conn.prepareStatement(sql);
				for (String graph : curBatch) {
					int index = 1;
					// Parameter order is selection hash then graph hash; it must match the
					// placeholders of getDeleteSelectsSql.
					pstmt.setString(index++, getUrlHash(name));
					pstmt.setString(index++, getUrlHash(graph));
					pstmt.addBatch();
					count++;
				}
				// The whole chunk goes in one round trip and one commit. The count has already
				// been bumped for every queued row, so it counts attempted deletes, not confirmed
				// ones.
				pstmt.executeBatch();
				conn.commit();
			} catch (final SQLException e) {
				if (conn != null && count>0) {
					try {
						conn.rollback();
					} catch (final SQLException se) {
						logger.error("", e); //$NON-NLS-1$
						logger.error("", se); //$NON-NLS-1$
					}
				}
				throw new RuntimeException(e);
			} finally {
				JDBCUtilities.logEnd(start);
				JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
			}
		}
		
		long endTime = System.currentTimeMillis();
		logger.debug(MessageFormat.format("deleteSelects finished {0} deletes  with executeBatchSQL in {1} ms", Integer.valueOf(count), Long.valueOf(endTime-start))); //$NON-NLS-1$
	}

	/**
	 * Deletes each pair through the single-row deleteSelects, so every row gets its own connection
	 * and commit.
	 */
	private void deleteIndividualSelects(String name, List<String> batch) {
		for (String selects : batch) {
			deleteSelects(name, selects);
		}
	}

	/**
	 * Removes every selects row for the selection in one statement, keyed only by the selection
	 * hash.
	 */
	private void deleteSelects(String name){
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);
			final String sql = sqlProvider.getDeleteAllSelectsSql();
			JDBCUtilities.logStart(sql, name, LOG_NAME);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, getUrlHash(name));
			count = pstmt.executeUpdate();
			conn.commit();
		} catch (final SQLException e) {
			if (conn != null && count>0) {
				try {
					conn.rollback();
				} catch (final SQLException se) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", se); //$NON-NLS-1$
				}
			}
			throw new RuntimeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
	}

	/**
	 * Writes the selection row: URI hash, plain URI, ETag, and TRS hash, in the order the insert
	 * SQL's placeholders expect.
	 */
	private void insertSelections(String name, String etag, String trs){
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);
			final String sql = sqlProvider.getInsertSelectionsSql();
			JDBCUtilities.logStart(sql, name, LOG_NAME);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, getUrlHash(name));
			pstmt.setString(index++, name);
			pstmt.setString(index++, etag);
			// The TRS URI is stored only as a hash, and getTrsSelections and _deleteTrsSelections
			// look up by that same hash; an absent TRS reaches here as the empty string and is
			// hashed too.
			pstmt.setString(index++, getUrlHash(trs));
			count+= pstmt.executeUpdate();
			conn.commit();
		} catch (final SQLException e) {
			if (conn != null && count>0) {
				try {
					conn.rollback();
				} catch (final SQLException se) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", se); //$NON-NLS-1$
				}
			}
			throw new RuntimeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
	}

	/**
	 * Inserts the selects rows linking a selection to each graph, batched per configuration. A
	 * chunk that fails on a constraint violation is retried one row at a time, so rows that
	 * already exist are skipped rather than failing the whole chunk.
	 */
	private void insertSelects(String selections, Set<String> selected){
		logger.trace(MessageFormat.format("Preparing to insert {0} selects for {1}", Integer.valueOf(selected.size()), selections)); //$NON-NLS-1$
		int insertions = 0;
		IIndexerConfig indexerConfig;

		try {
			indexerConfig = ConfigUtil.getIndexerConfig(_configReader);
		} catch (JSONException e) {
			logger.error("", e); //$NON-NLS-1$
			throw new RuntimeException(e);
		}
			
		// Same chunking as the batch delete: with batch size 500, 1200 graphs give chunks of 500,
		// 500 and 200.
		final ArrayList<ArrayList<String>> batches = new ArrayList<ArrayList<String>>((selected.size()/indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_SIZE).intValue())+1);
		ArrayList<String> batch = new ArrayList<String>(indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_SIZE).intValue());
		for(String selection:selected){
			if(batch.size()==indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_SIZE).intValue()){
				batches.add(batch);
				batch = new ArrayList<String>(indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_SIZE).intValue());
			}
			batch.add(selection);
		}
		if(batch.size()>0){
			batches.add(batch);
		}
		long startInserts = System.currentTimeMillis();
		// With batching off, every row is inserted alone, and a duplicate row is ignored there.
		if (!indexerConfig.get(IIndexerConfig.LQE_SELECTIONS_RDB_BATCH_ENABLED).booleanValue()) {
			for (ArrayList<String> curBatch : batches) {
				insertIndividualSelects(selections, curBatch);
				insertions += curBatch.size();
			}
			long endTime = System.currentTimeMillis();
			logger.debug(MessageFormat.format("insertIndividualSelects finished {0}  inserts in {1} ms", Integer.valueOf(insertions), Long.valueOf(endTime-startInserts))); //$NON-NLS-1$
			return;
		}
		// Each chunk gets its own connection and commit; constraintViolation is reset per chunk so
		// only the failing chunk is retried.
		for (ArrayList<String> curBatch : batches) {
			boolean constraintViolation = false;
			Connection conn = null;
			PreparedStatement pstmt = null;
			String sql = null;
			sql = sqlProvider.getInsertSelectsSql();
			long start = System.currentTimeMillis();
			try {
				conn = JDBCUtilities.getConnection(datasource);
				JDBCUtilities.logStart(sql, selections, LOG_NAME);
				pstmt = conn.prepareStatement(sql);
				for (String graph : curBatch) {
					int index = 1;			
					// Binds the selection hash, the graph hash, and the plain graph URI; the plain
					// URI is what getSelectsFromSelections later reads back.
					pstmt.setString(index++, getUrlHash(selections));
					pstmt.setString(index++, getUrlHash(graph));
					pstmt.setString(index++, graph);
					pstmt.addBatch();
					insertions++;
				}
				pstmt.executeBatch();
				conn.commit();
			} catch (SQLException e) {
				// Classifies the failure before rolling back; unlike the single-row paths,
				// rollback here is attempted whenever a connection exists.
				constraintViolation = SqlConstants.isConstraintViolation(e);
				if(conn != null){
					try {
						conn.rollback();
					} catch(SQLException se) {
						logger.error("", se); //$NON-NLS-1$
					}
				}
				// For a non-constraint batch failure, logs the chained cause and each entry whose
				// update count is EXECUTE_FAILED, by index into curBatch. An update-counts array
				// shorter than the chunk logs only the entries it covers. The exception is then
				// rethrown.
				if(e instanceof BatchUpdateException && !constraintViolation){
					BatchUpdateException be = (BatchUpdateException)e;
					SQLException se = be.getNextException();
					logger.error("", se); //$NON-NLS-1$
					int[] updateCounts = ((BatchUpdateException) e).getUpdateCounts();
					for(int i = 0; i < updateCounts.length; i++){
						if(updateCounts[i] == Statement.EXECUTE_FAILED){
							logger.error(MessageFormat.format(Messages.getServerString(NLS_ERROR_BATCH_UPDATE_FAILED), curBatch.get(i), selections));
						}
					}
					throw new RuntimeException(e);
				}else if(constraintViolation){
					//just let it go to the finally and  go to insertIndividualSelects
				}else{
					logger.error("", e); //$NON-NLS-1$
					throw new RuntimeException(e);
				}
			} finally {
				JDBCUtilities.logEnd(start);
				JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
			}
			// Runs after finally has closed the batch connection, so the row-by-row retry opens
			// its own connections; the insertion counter already includes this chunk and is not
			// bumped again.
			if(constraintViolation){
				insertIndividualSelects(selections, curBatch);
			}
		}
		long endTime = System.currentTimeMillis();
		logger.debug(MessageFormat.format("insertSelects finished {0} inserts  with executeBatchSQL in {1} ms", Integer.valueOf(insertions), Long.valueOf(endTime-startInserts))); //$NON-NLS-1$
	}

	/**
	 * Replaces only the stored ETag of an existing selection row; the ETag is bound before the URI
	 * hash to match the update SQL.
	 */
	private void setSelectionsETag(String name, String eTag){
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);
			final String sql = sqlProvider.getUpdateSelectionsETagSql();
			JDBCUtilities.logStart(sql, name, LOG_NAME);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, eTag);
			pstmt.setString(index++, getUrlHash(name));
			count += pstmt.executeUpdate();
			conn.commit();
		} catch (final SQLException e) {
			if (conn != null && count>0) {
				try {
					conn.rollback();
				} catch (final SQLException se) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", se); //$NON-NLS-1$
				}
			}
			throw new RuntimeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
	}

	/**
	 * A selection is any URI whose row returns a non-null ETAG; a missing row or a null ETAG
	 * column both give false.
	 */
	private boolean isSelection(String selections){
		if(getSelectionsETag(selections)!=null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Reads the ETAG column of the first row matching the selection hash, or null when there is
	 * none; max rows 1 stops after one row.
	 */
	private String getSelectionsETag(String selections){
		Connection conn = null;
		String etag = null;
		final String sql = sqlProvider.getSelectionsETagSql();
		JDBCUtilities.logStart(sql, selections, LOG_NAME);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, getUrlHash(selections));
			pstmt.setMaxRows(1);
			rs = pstmt.executeQuery();
			if(rs.next()){
				etag = rs.getString("ETAG"); //$NON-NLS-1$
			}
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return etag;
	}

	/**
	 * Single-row delete of one selection–graph link, used by the unbatched path.
	 */
	private void deleteSelects(String selections, String selects){
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);
			final String sql = sqlProvider.getDeleteSelectsSql();
			JDBCUtilities.logStart(sql, selects, LOG_NAME);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, getUrlHash(selections));
			pstmt.setString(index++, getUrlHash(selects));
			count = pstmt.executeUpdate();
			conn.commit();
		} catch (final SQLException e) {
			if (conn != null && count>0) {
				try {
					conn.rollback();
				} catch (final SQLException se) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", se); //$NON-NLS-1$
				}
			}
			throw new RuntimeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
	}

	/**
	 * Rebuilds the relational rows for a selection from a full model: reads its selects, ETag, and
	 * TRS, then deletes the old selection and selects rows and inserts fresh ones.
	 */
	@Override
	protected void handleSelectionsUpdated(final String name, final Model value) {
		DevDump.debug(new StringBuilder("RDBConfigDataProvider.handleSelectionsUpdated() ").append(name).toString()); //$NON-NLS-1$
		final Set<String> selected = new HashSet<String>();

		// Collects every object of selection-selects-object for this subject; a non-resource
		// object would make getResource fail here.
		final com.hp.hpl.jena.query.ResultSet rs = QueryExecutionFactory.create(String.format("SELECT ?selected WHERE { <%s> <%s> ?selected }", name, PRED_OSLC_CONFIG_SELECTS), value).execSelect(); //$NON-NLS-1$
		while (rs.hasNext()) {
			QuerySolution curSolution = rs.next();
			selected.add(curSolution.getResource("selected").getURI()); //$NON-NLS-1$
		}

		// Only the first ETag statement is used. A missing value or one that is not a literal
		// leaves the empty string, and that empty string is still stored.
		String etag = ""; //$NON-NLS-1$
		StmtIterator etagStatements = value.listStatements(value.createResource(name), DatasetConstants.TRS_ETAG_PROPERTY, (RDFNode)null);
		if(etagStatements.hasNext()){
			try {
				etag = etagStatements.next().getObject().asLiteral().getString();
			} catch (Exception e) {
				logger.warn(Messages.getServerString(NLS_ERROR_GETTING_ETAG_FROM_SELECTIONS), e);
			}
		}
		
		// The TRS must be a resource. A literal or blank node is logged and leaves the empty
		// string, which is then hashed as the TRS key.
		String trs = ""; //$NON-NLS-1$
		StmtIterator trsStatements = value.listStatements(value.createResource(name), DatasetConstants.TRS_PROVIDER_PROPERTY, (RDFNode)null);
		if(trsStatements.hasNext()){
			try {
				trs = trsStatements.next().getObject().asResource().getURI();
			} catch (Exception e) {
				logger.warn(Messages.getServerString(NLS_ERROR_GETTING_TRS_FROM_SELECTIONS), e);
			}
		}
		
		// Delete-then-insert runs as four separate commits, not one transaction. Deleting first
		// means duplicates from the old state cannot clash with the fresh inserts.
		deleteSelections(name);
		DevDump.debug(String.format("[RDB] Selection %s deleted.", name)); //$NON-NLS-1$
		deleteSelects(name);
		DevDump.debug(String.format("[RDB] Selects deleted for selection %s",name)); //$NON-NLS-1$
		insertSelections(name, etag, trs);
		DevDump.debug(String.format("[RDB] Selection inserted %s, with etag %s, for trs %s.", name, etag, trs)); //$NON-NLS-1$
		insertSelects(name, selected);
		DevDump.debug(String.format("[RDB] Selects inserted for %s.",name)); //$NON-NLS-1$
		// The parent is told only after all four database steps succeed; any of them throwing
		// skips it.
		super.handleSelectionsUpdated(name, value);
	}

	/**
	 * Configuration graphs go to the configuration handler. For other graphs the stored ETag
	 * decides the action: apply the patch, reject it as stale or already applied, or pass it on as
	 * not a known selection.
	 */
	@Override
	public void graphPatched(final NamedModelPatch patch) {
		final String graphUri = patch.getName();

		final Model configuration = getConfiguration(graphUri);
		if (configuration != null) {
			// The patched graph is a configuration, so treat it as a configuration update
			handleConfigurationUpdated(graphUri, configuration);
		} else {

			try{
				String curETag = getSelectionsETag(patch.getName());
				
				// Applies when the patch's before ETag equals the stored one. For example, with
				// before "A", after "B" and stored "A", the selects rows change and the stored
				// ETag becomes "B".
				if(patch.getBeforeEtag().equals(curETag)){
					Node expectedSubject = NodeFactory.createURI(patch.getName());
					Node selectsPredicate = NodeFactory.createURI(PRED_OSLC_CONFIG_SELECTS);
					
					HashSet<String> insertions = new HashSet<String>();
					HashSet<String> deletions = new HashSet<String>();
					
					// Parses the patch text into quads, using the selection URI as the expected
					// subject.
					List<PatchLine> patchLines = RDFPatchUtils.getPatchLineListFromPatchLine(expectedSubject,patch.getPatchString());
					for(PatchLine pl:patchLines){
						Quad q = pl.getQuad();
						// Only triples of the form selection-selects-object count. Added and
						// deleted URIs are gathered into sets, so repeats collapse, and the object
						// must be a URI.
						if(expectedSubject.equals(q.getSubject()) && selectsPredicate.equals(q.getPredicate())){
							String curSelected = q.getObject().getURI();
							QuadAction action = pl.getQuadAction();
							if(action == QuadAction.ADD){
								insertions.add(curSelected);
							}else if(action == QuadAction.DELETE){
								deletions.add(curSelected);
							}
						}
					}
					// Inserts run before deletes; a URI that the patch both adds and deletes ends
					// up with no row.
					if(insertions.size()>0){
						insertSelects(patch.getName(), insertions);
					}
					if(deletions.size()>0){ 
						deleteSelects(patch.getName(), deletions);
					}
					// The ETag is advanced only after the row changes succeed, so a failure
					// part-way leaves the old ETag and a resent patch still matches.
					setSelectionsETag(patch.getName(), patch.getAfterEtag());

					if (logger.isDebugEnabled()) {
						logger.debug(String.format("[Relational Store] For selection %s, currentETag %s was updated to the afterEtag %s. The beforeEtag was %s.", patch.getName(), curETag, patch.getAfterEtag(), patch.getBeforeEtag())); //$NON-NLS-1$
					}
					DevDump.debug(MessageFormat.format("RDBConfigDataProvider patched resource: {0} Etag updated from {1} to {2}", patch.getName(), curETag, patch.getAfterEtag())); //$NON-NLS-1$
					super.handleSelectionsPatched(patch);
				}else if(patch.getAfterEtag().equals(curETag)){
					DevDump.debug(MessageFormat.format("RDBConfigDataProvider mismatch. Ignored patch because up to date. Resource: {0} currentEtag: {1} beforeEtag: {2} afterEtag: {3}", patch.getName(), curETag, patch.getBeforeEtag(), patch.getAfterEtag())); //$NON-NLS-1$
					super.handleSelectionsPatchRejected(curETag, patch);
				}else if(curETag != null){
					DevDump.debug(MessageFormat.format("TdbDatasetProvider mismatch. Resource: {0} currentEtag: {1} beforeEtag: {2} afterEtag: {3}", patch.getName(), curETag, patch.getBeforeEtag(),patch.getAfterEtag())); //$NON-NLS-1$
					super.handleSelectionsPatchRejected(curETag,patch);
				}else{
					DevDump.debug(MessageFormat.format("RDBConfigDataProvider mismatch. ETag not found. Resource: {0} beforeEtag: {1} afterEtag: {2}", patch.getName(), patch.getBeforeEtag(),patch.getAfterEtag())); //$NON-NLS-1$
					handleOtherPatched(patch);
				}				
				
				
			}catch(final RDFPatchException e){
				throw new RuntimeException(e);
			}
			
		}
		
	}

	/**
	 * Tells callers that selection data lives in the relational tables, not in TDB.
	 */
	@Override
	public boolean selectionsInTdb() {
		return false;
	}
	
	/**
	 * Lowercase 32-character MD5 hex of the string; every key column written or queried by this
	 * class uses it.
	 */
	private String getUrlHash(String url){
		return DigestUtils.md5Hex(url);
	}

	/**
	 * Removes every selection tied to a TRS: first each selection's selects rows, then the
	 * selection rows by TRS hash. Doing it in the other order would lose the list of selections to
	 * clean up.
	 */
	@Override
	public void deleteTrsSelections(String trsUrl) {
		// The SELECTIONS values read back are hashed again by deleteSelects, so they must be the
		// plain URIs.
		Set<String> selections = getTrsSelections(trsUrl);
		for(String selection : selections){
			deleteSelects(selection);
		}
		_deleteTrsSelections(trsUrl);
		
	}
	
	/**
	 * Deletes all selection rows whose TRS column holds the hash of this TRS URI, in one statement
	 * and one commit.
	 */
	private void _deleteTrsSelections(String trsUrl){
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);
			final String sql = sqlProvider.getDeleteTrsSelectionsSql();
			JDBCUtilities.logStart(sql, trsUrl, LOG_NAME);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, getUrlHash(trsUrl));
			count = pstmt.executeUpdate();
			conn.commit();
		} catch (final SQLException e) {
			if (conn != null && count>0) {
				try {
					conn.rollback();
				} catch (final SQLException se) {
					logger.error("", e); //$NON-NLS-1$
					logger.error("", se); //$NON-NLS-1$
				}
			}
			throw new RuntimeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
	}

	/**
	 * Lists the SELECTIONS column of rows whose TRS hash matches; an unknown TRS gives an empty
	 * set.
	 */
	public Set<String> getTrsSelections(String trsUrl) {
		final Set<String> selected = new HashSet<String>();
		final String sql = sqlProvider.getTrsSelectionsSql();
		JDBCUtilities.logStart(sql, trsUrl, LOG_NAME);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			conn = JDBCUtilities.getConnection(datasource);

			pstmt = conn.prepareStatement(sql);
			// Uses a smaller fetch size of 100 than the selects lookups, but still has no row
			// limit.
			pstmt.setFetchSize(100);
			int index = 1;
			pstmt.setString(index++, getUrlHash(trsUrl));
			pstmt.setMaxRows(0); // No max rows; returns all rows

			rs = pstmt.executeQuery();

			while (rs.next()) {
				selected.add(rs.getString("SELECTIONS")); // $NON-NLS-1$
			}
			conn.commit();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
		}
		return selected;
	}

	/**
	 * Inserts each graph link in its own connection and transaction, so one bad row cannot undo
	 * the others.
	 */
	private void insertIndividualSelects(String selections, List<String> batch) {
		for (String graph : batch) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			String sql = null;
			sql = sqlProvider.getInsertSelectsSql();
			long start = System.currentTimeMillis();
			int count = 0;
			try {
				conn = JDBCUtilities.getConnection(datasource);
				JDBCUtilities.logStart(sql, selections, LOG_NAME);
				pstmt = conn.prepareStatement(sql);
				int index = 1;						
				pstmt.setString(index++, getUrlHash(selections));
				pstmt.setString(index++, getUrlHash(graph));
				pstmt.setString(index++, graph);
				count+= pstmt.executeUpdate();
				conn.commit();				
			} catch (SQLException e) {
				// A constraint violation, such as a row that already exists, is swallowed and the
				// loop moves on; any other SQL error is rethrown and stops the remaining graphs.
				boolean constraintViolation = SqlConstants.isConstraintViolation(e); 
				if (conn != null && count>0) {
					try {
						conn.rollback();
					} catch (final SQLException se) {
						logger.error("", e); //$NON-NLS-1$
						logger.error("", se); //$NON-NLS-1$
					}
				}
				if(constraintViolation){
					//just let it go
				}else{
					throw new RuntimeException(e);					
				}					 	
			}finally {
				JDBCUtilities.logEnd(start);
				JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
			}
		}
	}
}
