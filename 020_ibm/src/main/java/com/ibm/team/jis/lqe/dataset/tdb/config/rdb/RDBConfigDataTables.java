/*
 * Checks through JDBC metadata whether the two configuration tables exist and creates whichever is
 * missing, using DDL from an ISqlProvider. createIfMissing builds the provider with
 * RDBConfigDataProvider.createProvider, then checks and creates the selections table before the
 * selects table. Each existence check and each create statement gets its own connection, so there
 * is no transaction spanning both tables. Any SQLException is wrapped in a plain Exception.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RDBConfigDataTables {

    private static final Log logger = LogFactory.getLog(RDBConfigDataTables.class.getName());

    /**
     * Asks DatabaseMetaData.getTables for the upper-cased name, limited to ordinary tables in the
     * provider's schema. A null catalog, or a null schema, leaves that part unfiltered. JDBC
     * treats '_' and '%' in the name as wildcards, so any matching row counts as found.
     */
    public static boolean exists(String table, DataSource dataSource, ISqlProvider provider) throws Exception {

        if (dataSource == null) {
            throw new IllegalArgumentException("Argument dataSource must not be null");
        }
        boolean exists = false;

        Connection con = null;

        logger.trace("Looking up table metadata");
        long start = System.currentTimeMillis();
        try {
            con = JDBCUtilities.getConnection(dataSource);
            DatabaseMetaData dmd = con.getMetaData();

            ResultSet rs = dmd.getTables(null, provider.getSchemaName(),
                    table.toUpperCase(), new String[] { "TABLE" });
            if (rs.next()) {
                logger.debug(table.toUpperCase() + " table has already been created");
                exists = true;
            }
            // Ends the metadata transaction on success, matching the rollback on the failure path.
            con.commit();

        } catch (SQLException e) {
            // A rollback failure is only traced, so the caller receives the original SQLException.
            if (con != null) {
                try {
                    con.rollback();
                } catch (SQLException e2) {
                    logger.trace("An SQLException occurred when attempting to cleanup the connection.");
                }
            }
            throw new Exception(e);
        } finally {
            // Runs on success and on failure: logs the elapsed time from start and releases the
            // connection.
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(con, null, null);
        }
        return exists;
    }

    /**
     * A failure creating the selections table throws before the selects table is checked. A table
     * created before a later failure stays in place.
     */
    public static void createIfMissing(String selectionsTable, String selectsTable, DataSource dataSource) throws Exception {

        if (dataSource == null) {
            throw new IllegalArgumentException("Argument dataSource must not be null");
        }

        ISqlProvider provider = RDBConfigDataProvider.createProvider(selectionsTable, selectsTable, dataSource);
    
        if (!exists(selectionsTable.toUpperCase(), dataSource, provider)) {
            try {
                String sql = provider.generateCreateSelectionsTableSql();
                logger.trace(sql);
                JDBCUtilities.executeStatement(dataSource, sql);
            } catch (SQLException e) {

                throw new Exception(e);
            }

        }

        if (!exists(selectsTable.toUpperCase(), dataSource, provider)) {
            try {
                String sql = provider.generateCreateSelectsTableSql();
                logger.trace(sql);
                JDBCUtilities.executeStatement(dataSource, sql);
            } catch (SQLException e) {

                throw new Exception(e);
            }

        }
    
    }

}
