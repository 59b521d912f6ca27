/*
 * Migrates error entries held under the state store in the config table into the errors table, in
 * three steps that each report one unit of monitor work. First, SQL that the errors-table provider
 * generates against the config-table provider runs for rows with the state store name and a
 * wildcard error-key pattern. Second, a rename statement relabels those rows in the errors table
 * from the state store name to the state-error store name. Last, a key-value store over the config
 * table deletes the matching keys. Each SQL step commits on its own connection, so the steps are
 * separate transactions.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.sql.ISqlProvider;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlProviderFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.MemberErrorKey;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * StateErrorStoreMoveHandler - Upgrade handler to migrate errors from the
 * StateStore to the ErrorStore.
 * 
 */
public class StateErrorStoreMoveHandler implements IUpgradeHandler {

	/**
	 * logger - placeholder for the Log
	 */
	static final Log logger = LogFactory.getLog(StateErrorStoreMoveHandler.class.getName());

	/* 
	 * (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#doUpgrade(java.util.Properties, com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor, com.ibm.team.integration.lqe.lib.utils.task.IMonitor)
	 */
	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
		// migrate error information to the error store
		monitor.setTitle(Messages.getServerString("StateErrorStoreMoveHandler.migrate")); //$NON-NLS-1$
		
		// copy errors
		monitor.setMessage(Messages.getServerString("StateErrorStoreMoveHandler.copy")); //$NON-NLS-1$
		DataSource dataSource = provider.getJDBCDataSource();
		TableNames names = provider.getTableNames();
		String storeName = StoreIdFactory.State.getName();
		// Every field of the key is the SQL wildcard "%", so its string form acts as a match
		// pattern for any member error key; it is bound in the first step and reused for the
		// cleanup delete.
		String keyLike = new MemberErrorKey("%", "%", "%", "%").toString();
	
		// move data in the config table
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;
		long start = System.currentTimeMillis();
		try {
			ISqlProvider oldProvider = SqlProviderFactory.createProvider(names.getConfigTable(), dataSource);
			ISqlProvider newProvider = SqlProviderFactory.createProvider(names.getErrorsTable(), dataSource);
			String sql = newProvider.generateMovePairsSql(oldProvider);
			JDBCUtilities.logStart(sql, new Object[] {storeName, keyLike});

			conn = JDBCUtilities.getConnection(dataSource);
			pstmt = conn.prepareStatement(sql);
			// Parameters bind in order, store name first and key pattern second, so the generated
			// SQL must place its placeholders in that order.
			int index = 1;
			pstmt.setString(index++, storeName);
			pstmt.setString(index++, keyLike);
			count = pstmt.executeUpdate();
			
			// The explicit commit makes the moved rows final before the rename step, which runs on
			// a fresh connection.
			conn.commit();
		} catch (SQLException e) {
			// count becomes positive only once executeUpdate has returned, so a failure before or
			// inside the update skips rollback and a rollback follows only a later failure such as
			// the commit.
			if (conn != null && count > 0) {
				try {
					// rollback the transaction
					conn.rollback();
				} catch (SQLException ex1) {
					// If the rollback also fails, both exceptions are logged, because the thrown
					// UpgradeException carries only the original one.
					logger.error("", e);
					logger.error("", ex1);
				}
			}
			throw new UpgradeException(e);
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			// Runs whether or not the step failed, releasing the connection and statement; pstmt
			// may still be null here if preparation failed.
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}

		monitor.worked();
		
		// update names in the errors table
		conn = null;
		pstmt = null;
		count = 0;
		start = System.currentTimeMillis();
		try {
			ISqlProvider newProvider = SqlProviderFactory.createProvider(names.getErrorsTable(), dataSource);
			String sql = newProvider.generateUpdateNameSql();
			JDBCUtilities.logStart(sql, new Object[] {StoreIdFactory.StateError.getName(), StoreIdFactory.State.getName()});

			conn = JDBCUtilities.getConnection(dataSource);
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			// The first parameter is the new store name and the second is the old name being
			// replaced.
			pstmt.setString(index++, StoreIdFactory.StateError.getName());
			pstmt.setString(index++, StoreIdFactory.State.getName());
			count = pstmt.executeUpdate();
			
			conn.commit();
		} catch (SQLException e) {
			if (conn != null && count > 0) {
				try {
					// rollback the transaction
					conn.rollback();
				} catch (SQLException ex1) {
					logger.error("", e);
					logger.error("", ex1);
				}
			}
			throw new UpgradeException(e);
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(e);
		} finally {
			JDBCUtilities.logEnd(start);
			JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
		}
		
		monitor.worked();

		// clean up
		monitor.setMessage(Messages.getServerString("StateErrorStoreMoveHandler.clean")); //$NON-NLS-1$
		IKeyValueStore<StateStoreId> store = new KeyValueStore<StateStoreId>(dataSource, names.getConfigTable(), StoreIdFactory.State);
		try {
			// Reached only if both SQL steps succeeded, since any failure above throws first; the
			// same wildcard pattern removes the error keys left in the config table.
			store.deleteAll(keyLike, 0);			
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(e);
		}
		monitor.worked();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#getTotalWorkUnits()
	 */
	@Override
	public int getTotalWorkUnits() {
		// Three units match the three monitor.worked() calls in doUpgrade.
		return 3;
	}

}
