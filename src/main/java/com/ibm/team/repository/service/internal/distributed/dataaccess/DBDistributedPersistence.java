/*
 * Stores distributed map key/value pairs as database rows, each row holding a map id, a key and a
 * byte-array value. A static initializer takes the table and column names from the
 * DistributedMapsSchemaProvider found through a SchemaProviderRegistry, falling back to fixed
 * names, and builds every SQL statement once. Each public operation runs inside a runInTransaction
 * call on the internal primitive transaction service. It takes the JDBC connection from the
 * transaction mediator, binds parameters through prepareStatement, wraps any SQLException into a
 * TeamRepositoryException and closes its statements in finally. importMaps clears the table with
 * deleteAllMaps and then batch-inserts all entries, each step in its own runInTransaction call.
 */
package com.ibm.team.repository.service.internal.distributed.dataaccess;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.distributed.IDistributedPersistenceLayer;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.SchemaProviderRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides persistence for distributed map operations 
 * that is stored using a database.
 */

@ServiceName("DB-based Distributed Persistence Service")
@ServiceDescription("This service stores distributed map key/value pairs in the database")
@ArchitecturalComment("The methods are not synchronized because they are only expected to be called in succession by the DistributedMapRestService (which is syncrhonized).  It " + 
					  "is not expected that this service would be invoked directly by other services.")
@ServiceMotivation("Need a place to store distributed objects in case the JTS goes offline and clustered nodes expect certain data to be in a distributed map " + 
				   "when the JTS comes back online.")
@Visibility("private")
public class DBDistributedPersistence extends AbstractService implements IDistributedPersistenceLayer, IDistributedMapsTable {

	private static JazzLog log = JazzLog.getLog(DBDistributedPersistence.class);
	/**
	 * The SQL text for each operation is built once in the static block below. The placeholder
	 * order in each statement must match the argument order passed to prepareStatement by the
	 * method that uses it.
	 */
	private static final String insertMapEntrySQL;
	private static final String updateMapEntrySQL;
	private static final String selectMapEntrySQL;
	private static final String selectMapSQL;
	private static final String selectSQL;
	private static final String deleteMapEntrySQL;
	private static final String deleteMapSQL;
	private static final String deleteSQL;
	
	static {
		// These fixed names remain in use when no DistributedMapsSchemaProvider is registered or
		// when loading the schema providers fails.
		String tableName = "DISTRIBUTEDMAPS.DISTRIBUTED_MAP_ENTRIES";
		String mapId = "MAP_ID";
		String key = "KEY_COL";
		String value = "VALUE";
		
 		// The registry is started only to read the schema providers and is stopped again once the
 		// names are resolved.
 		SchemaProviderRegistry	schemaProviderRegistry = new SchemaProviderRegistry();
 		schemaProviderRegistry.start();
 		try {
 			List<AbstractSchemaProvider> providers = schemaProviderRegistry.getSchemaProviders();
 			for (AbstractSchemaProvider provider : providers) {
 				if (provider instanceof DistributedMapsSchemaProvider) {
 					// Takes the first schema from the provider's collection;
 					// DistributedMapsSchemaProvider.getSchemas returns a single-element list.
 					Schema schema = (Schema) provider.getSchemas().toArray()[0];
 					Table table = schema.getTable(TABLE_NAME);
 					tableName = table.getQualifiedName();
 					mapId     = table.getColumnName(COLUMN_MAP_ID);
 					key       = table.getColumnName(COLUMN_KEY);
 					value     = table.getColumnName(COLUMN_VALUE);
 					// Only the first matching provider is used.
 					break;
 				}
 			}
 		}
 		catch (TeamRepositoryException e) {
 			// Only logged, so the class still loads and the statements are built with the fixed
 			// default names.
 			log.error("Could not load schema providers, distributed persistence may not be able to correctly read/write to the database", e);
 		}
 		
 		schemaProviderRegistry.stop();
 					
		StringBuffer sb = new StringBuffer();
		sb.append("Insert Into ");
		sb.append(tableName);
		sb.append(" ");
		// With the default names this yields "(MAP_ID, KEY_COL, VALUE)", which gives an insert
		// whose three placeholders take map id, key and value in that order.
		sb.append(buildColumnString(true, mapId, key, value));
		sb.append(" VALUES (?, ?, ?)");
		insertMapEntrySQL = sb.toString();
		
		sb = new StringBuffer();		
		sb.append("Update ");
		sb.append(tableName);
		sb.append(" set ");
		sb.append(value);
		// The placeholders run value, map id, key, which is why updateMapValue passes its
		// arguments in that order.
		sb.append(" = ? where ");
		sb.append(mapId);
		sb.append(" = ? and ");
		sb.append(key);
		sb.append(" = ?");
		updateMapEntrySQL = sb.toString();
		
		sb = new StringBuffer();
		sb.append("Select ");
		// Selects only key and value, so restoreMap reads the key from column 1 and the value from
		// column 2.
		sb.append(buildColumnString(false, key, value));
		sb.append(" from ");
		sb.append(tableName);
		sb.append(" where ");
		sb.append(mapId);
		sb.append(" = ? and " );
		sb.append(key);
		sb.append(" = ?");
		selectMapEntrySQL = sb.toString();
		
		sb = new StringBuffer();
		sb.append("Select ");
		sb.append(buildColumnString(false, key, value));
		sb.append(" from ");
		sb.append(tableName);
		sb.append(" where ");
		sb.append(mapId);
		sb.append(" = ?");
		selectMapSQL = sb.toString();	
		
		sb = new StringBuffer();
		// exportMaps reads this result by position as map id, key and value (columns 1, 2 and 3),
		// so it depends on the table's column order.
		sb.append("Select * from ");
		sb.append(tableName);
		selectSQL = sb.toString();
		
		sb = new StringBuffer();
		sb.append("Delete from ");
		sb.append(tableName);
		sb.append(" where ");
		sb.append(mapId);
		sb.append(" = ? and ");
		sb.append(key);
		sb.append(" = ?");
		deleteMapEntrySQL = sb.toString();
		
		sb = new StringBuffer();
		sb.append("Delete from ");
		sb.append(tableName);
		sb.append(" where ");
		sb.append(mapId);
		sb.append(" = ?");
		deleteMapSQL = sb.toString();
		
		sb = new StringBuffer();
		sb.append("Delete from ");
		sb.append(tableName);
		// Deletes every row of every map.
		deleteSQL = sb.toString();
					
	}
	
	/**
	 * Joins the names with ", " and wraps the result in parentheses when parens is true. For
	 * example, buildColumnString(false, "KEY_COL", "VALUE") returns "KEY_COL, VALUE", and with no
	 * names and parens set it returns "()".
	 */
	public static String buildColumnString(boolean parens, String ... columnNames) {
		StringBuffer sb = new StringBuffer();
		
		if (parens)
			sb.append("(");
		
		for (int i = 0; i < columnNames.length; i++) {
			sb.append(columnNames[i]);
			if (i < columnNames.length - 1) {
				sb.append(", ");
			}
		}
		
		if (parens)
			sb.append(")");
		
		return sb.toString();
	}
	
	/**
	 * Nothing to set up, because all SQL is built statically and the transaction service is looked
	 * up on each call.
	 */
	@Override
	public void activate() {}
	
	@Override
	public void deleteAllMaps() throws TeamRepositoryException {
		// Removes all rows. The update count returned from the runnable is discarded by this
		// method.
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable() { 

			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				Connection c = rrdm.getTxConnection();
				
				PreparedStatement ps = null;
				
				try {
					ps = prepareStatement(c, deleteSQL, rrdm.getProvider().usesSetBytesForBlobTypes());
					return ps.executeUpdate();
				}
				catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);					
				}
				finally {
					close(ps);
				}
			}
		});
	
	}

	/**
	 * Removes every entry of one map. A map id with no rows simply deletes nothing.
	 */
	@Override
	public void deleteMap(final String mapId) throws TeamRepositoryException {
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable() { 

			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				Connection c = rrdm.getTxConnection();
				
				PreparedStatement ps = null;
				
				try {
					ps = prepareStatement(c, deleteMapSQL, rrdm.getProvider().usesSetBytesForBlobTypes(), mapId);
					return ps.executeUpdate();
				}
				catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);					
				}
				finally {
					close(ps);
				}
			}
		});
	
	}

	/**
	 * Removes a single entry identified by map id and key. If no row matches, nothing happens.
	 */
	@Override
	public void deleteMapKey(final String mapId, final String key)
			throws TeamRepositoryException {
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable() { 

			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				Connection c = rrdm.getTxConnection();
				
				PreparedStatement ps = null;
				
				try {
					ps = prepareStatement(c, deleteMapEntrySQL, rrdm.getProvider().usesSetBytesForBlobTypes(), mapId, key);
					return ps.executeUpdate();
				}
				catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);					
				}
				finally {
					close(ps);
				}
			}
		});
	
	}

	/**
	 * Performs an upsert by first selecting the entry and then either inserting or updating it,
	 * all on the same transaction connection.
	 */
	@Override
	public void updateMapValue(final String mapId, final String key, final byte[] value)
			throws TeamRepositoryException {
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable() { 

			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				Connection c = rrdm.getTxConnection();
				
				PreparedStatement ps = null;
				
				try {
					boolean insert = true;
					
					ps = prepareStatement(c, selectMapEntrySQL, rrdm.getProvider().usesSetBytesForBlobTypes(), mapId, key);
					ResultSet results = ps.executeQuery();
					
					// Any existing row switches the operation to an update. The primary key on map
					// id and key allows at most one row.
					if (results.next()) {
						insert = false;
					}
					
					// The select statement is closed here before the second statement is prepared,
					// so only one statement is open at a time.
					close(results);
					close(ps);
					// Clearing the reference keeps the finally block from closing the select
					// statement a second time if preparing the next statement throws.
					ps = null;
					
					if (insert) {
						ps = prepareStatement(c, insertMapEntrySQL, rrdm.getProvider().usesSetBytesForBlobTypes(), mapId, key, value);
						return ps.executeUpdate();
					}
					else {
						// Arguments are ordered value, map id, key to match the update statement's
						// "set VALUE = ? where MAP_ID = ? and KEY_COL = ?".
						ps = prepareStatement(c, updateMapEntrySQL, rrdm.getProvider().usesSetBytesForBlobTypes(), value, mapId, key);
						return ps.executeUpdate();
					}
				}
				catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);					
				}
				finally {
					close(ps);
				}
			}
		});
	}

	/**
	 * Rebuilds one map as key to bytes from its rows and returns null rather than an empty map
	 * when the map id has no rows.
	 */
	@Override
	public ConcurrentHashMap restoreMap(final String mapId) throws TeamRepositoryException {
		return (ConcurrentHashMap) getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable() { 

			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				Connection c = rrdm.getTxConnection();
				ConcurrentHashMap<String, byte[]> map = new ConcurrentHashMap<String, byte[]>();
				
				PreparedStatement ps = null;
				ResultSet results = null;
				
				try {
					ps = prepareStatement(c, selectMapSQL, rrdm.getProvider().usesSetBytesForBlobTypes(), mapId);
					results = ps.executeQuery();
					
					while(results.next()) {
						// Column 1 is the key and column 2 the value, matching the select list of
						// selectMapSQL.
						map.put(results.getString(1), results.getBytes(2));
					}
				}
				catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);								
				}
				finally {
					close(results);
					close(ps);
				}
				
				return map.isEmpty() ? null : map;
			}
		});		
	}

	/**
	 * Reads the whole table and groups the rows by map id into nested maps. An empty table yields
	 * an empty outer map, never null.
	 */
	@Override
	public ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>> exportMaps()
			throws TeamRepositoryException {
		return (ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>>) getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable() { 

			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				Connection c = rrdm.getTxConnection();
				ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>> allMaps = new ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>>();
				
				PreparedStatement ps = null;
				ResultSet results = null;
				
				try {
					ps = prepareStatement(c, selectSQL, rrdm.getProvider().usesSetBytesForBlobTypes());
					results = ps.executeQuery();
					
					while(results.next()) {
						String mapId = results.getString(1);
						ConcurrentHashMap<String, byte[]> map = allMaps.get(mapId);
						
						// create the inner map the first time a map id is seen
						if (map == null) {
							ConcurrentHashMap<String, byte[]> newMap = new ConcurrentHashMap<String, byte[]>();
							// allMaps is local to this run, so putIfAbsent finds no competing
							// entry here and newMap becomes the inner map.
							map = allMaps.putIfAbsent(mapId, newMap);
							if (map == null) {
								map = newMap;
							}
						}

						map.put(results.getString(2), results.getBytes(3));
					}
				}
				catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);								
				}
				finally {
					close(results);
					close(ps);
				}
				
				return allMaps;
			}
		});
	}

	/**
	 * Replaces the entire table contents with the given maps. The earlier rows are deleted in a
	 * separate runInTransaction call before the inserts run.
	 */
	@Override
	public void importMaps(final ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>> maps)
			throws TeamRepositoryException {
		deleteAllMaps();
				
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable() { 

			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				Connection c = rrdm.getTxConnection();
				
				PreparedStatement ps = null;
				
				try {
					Iterator<Map.Entry<String, ConcurrentHashMap<String, byte[]>>> mapsIterator = maps.entrySet().iterator();

					// The statement is prepared directly instead of through prepareStatement
					// because its parameters are rebound for each entry and added to one batch.
					ps = c.prepareStatement(insertMapEntrySQL);
					
					while (mapsIterator.hasNext()) {
						Map.Entry<String, ConcurrentHashMap<String, byte[]>> mapsEntry = mapsIterator.next();
						String mapId = mapsEntry.getKey();
						ConcurrentHashMap<String, byte[]> map = mapsEntry.getValue();
							
						Iterator<Map.Entry<String, byte[]>> i = map.entrySet().iterator();
							
						while (i.hasNext()) {
							Map.Entry<String, byte[]> e = i.next();
							ps.setString(1, mapId);
							ps.setString(2, e.getKey());
							// Uses the same choice between setObject with BLOB and setBytes that
							// prepareStatement makes for byte-array values.
							if (!rrdm.getProvider().usesSetBytesForBlobTypes()) {
								ps.setObject(3, e.getValue(), Types.BLOB);
							}
							else {
								ps.setBytes(3, e.getValue());
							}
							
							ps.addBatch();
						}
					}
			
					// All inserts execute together. If the input holds no entries, nothing was
					// added to the batch.
					int[] val = ps.executeBatch();
					
					return val;
				}
				catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);								
				}
				finally {
					close(ps);
				}
			}
		});
	}
	
	private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
		return getService(IInternalPrimitiveTransactionService.class);
	}
	
	/**
	 * Swallows close failures so that cleanup in a finally block does not replace the method's
	 * result or its original exception.
	 */
	private void close(PreparedStatement ps) {
		try {
			if (ps != null) {
				ps.close();
			}
		}
		catch (SQLException e) {
			// ignore
		}
	}
	
	/**
	 * Same behaviour as the statement variant: null is ignored and close errors are swallowed.
	 */
	private void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		}
		catch (SQLException e) {
			// ignore
		}
	}
	
	/**
	 * Binds args to placeholders 1, 2, and so on. Strings use setString, and any other argument is
	 * treated as a byte-array value bound with setObject as BLOB, or with setBytes when the
	 * provider asks for it. For example, (value, mapId, key) binds index 1 as the value and
	 * indexes 2 and 3 as strings.
	 */
	private PreparedStatement prepareStatement(Connection c, String sql, boolean usesSetByteForBlob, Object ... args) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		
		try {
			for (int a = 0; a < args.length; a++) {
				if (args[a] instanceof String) {
					ps.setString(a + 1, (String) args[a]);
				}
				else if (!usesSetByteForBlob) {
					ps.setObject(a + 1, args[a], Types.BLOB);
				}
				else {
					ps.setBytes(a + 1, (byte[]) args[a]);
				}
			}
			
			return ps;
		}
		catch (SQLException e) {
			// Closes the statement when binding fails, since the caller never receives it and
			// could not close it otherwise.
			close(ps);
			throw e;
		}
	}
}
