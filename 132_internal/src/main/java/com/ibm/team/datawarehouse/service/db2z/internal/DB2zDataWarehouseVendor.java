/*
 * Builds a DB2 for z/OS data warehouse by running SQL and DDL scripts that ship with this plugin,
 * through the inherited executeSql and executeSqlIgnoringErrors helpers. Setup, core tables, CALM
 * tables and the read grants are separate entry points, each taking the caller's JDBC connection.
 * preProcessSql turns the placeholder tokens in script text into concrete schema names, a
 * configured database name, a storage group and the report user.
 */
package com.ibm.team.datawarehouse.service.db2z.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseVendor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

public class DB2zDataWarehouseVendor extends AbstractDataWarehouseVendor {

    /**
     * Passed with every script path so the helpers know which plugin's resources to load.
     */
    private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.db2z"; //$NON-NLS-1$
    
    /**
     * Configuration key read by getDBName to supply the $DBNAME substitution.
     */
    private static final String CONFIG_PROPERTY_DB_DB2_DSN_DBNAME = "db.db2.dsn.dbname"; //$NON-NLS-1$

    public void setupDataWarehouse(Connection connection)
            throws TeamRepositoryException {
        // Failures in the tablespace script are tolerated here, whereas the table-creation methods
        // use executeSql.
        executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/createDB/tbspace.sql");
    }

    /**
     * Runs all DDL first and then the init scripts, so population runs only after every core table
     * and view exists. STAR views come after the STAR tables they reference. If a script throws,
     * the remaining scripts in the list are not run.
     */
    public void createDataWarehouseCoreTables(Connection connection)
            throws TeamRepositoryException {        
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTGCFG.ddl"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createNF.ddl"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createRIASSET.ddl"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createRISCHK.ddl"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTAR.ddl"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTARViews.ddl"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initCONFIG.sql"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initNF.sql"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initRIASSET.sql"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initRISCHK.sql"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initSTAR.sql"); //$NON-NLS-1$
    }

    /**
     * Follows the same tables, then views, then init order as the core tables, but covers only the
     * CALM scripts.
     */
    public void createDataWarehouseCALMTables(Connection connection)
            throws TeamRepositoryException {      
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALM.ddl"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALMViews.ddl"); //$NON-NLS-1$
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initCALM.sql"); //$NON-NLS-1$
    }
    
    @Override
    public void grantDataWarehouseCoreReadAccess(Connection connection,
            boolean ignoreErrors) throws TeamRepositoryException {
        // The flag only chooses the helper; the same grant script runs either way.
        if (ignoreErrors) {
            executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql"); //$NON-NLS-1$
        } else {
            executeSql(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql"); //$NON-NLS-1$
        }
    }
    
    @Override
    public void grantDataWarehouseCALMReadAccess(Connection connection,
            boolean ignoreErrors) throws TeamRepositoryException {
        if (ignoreErrors) {
            executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
        } else {
            executeSql(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
        }
    }

    /**
     * Each replace maps one placeholder, so a reference written as $STAR_SCHEMA ends up as RIDW
     * and $NF_SCHEMA as RIODS. The schema and storage group names are fixed here, while the
     * database name and report user are looked up on each call.
     */
    protected String preProcessSql(String sql) throws TeamRepositoryException {
        
        sql = replace(sql, "$NF_SCHEMA", "RIODS");         //$NON-NLS-1$ //$NON-NLS-2$
                                                           
        sql = replace(sql, "$RIASSET", "RIASSET");         //$NON-NLS-1$ //$NON-NLS-2$ 
        sql = replace(sql, "$RISCHK", "RISCHK");           //$NON-NLS-1$ //$NON-NLS-2$ 
                                                           
                                                           
        sql = replace(sql, "$STAR_SCHEMA", "RIDW");        //$NON-NLS-1$ //$NON-NLS-2$
        sql = replace(sql, "$RIBA_SCHEMA", "RIBA");        //$NON-NLS-1$ //$NON-NLS-2$
        sql = replace(sql, "$CALM_SCHEMA", "RICALM");      //$NON-NLS-1$ //$NON-NLS-2$ 

        sql = replace(sql, "$DBNAME", getDBName());        //$NON-NLS-1$ //$NON-NLS-2$
        
        sql = replace(sql, "$STOGROUP", "RCPR");         //$NON-NLS-1$ //$NON-NLS-2$
        sql = replace(sql, "$REP_USER", getReportUser());  //$NON-NLS-1$ //$NON-NLS-2$

        return sql;
    }

    /**
     * Returns whatever the db.db2.dsn.dbname property holds, with no default applied here.
     */
    private String getDBName() {
        return getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_DBNAME);
    }

}
