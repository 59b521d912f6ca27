/*
 * Sets up and upgrades a data warehouse on DB2 for z/OS by running bundled DDL, init, grant and
 * migration scripts through inherited execution helpers. Each script is passed with the plugin id,
 * and preProcessSql turns schema placeholders and the hardcoded RIDW database name into the
 * configured names. The two migrate methods move a version string forward through a fixed chain of
 * scripts and return the version reached. executeStatement adds one special case: a query whose
 * first column holds a generated DSNUTILU utility CALL, which it runs as a callable statement and
 * whose messages it logs.
 */
package com.ibm.team.datawarehouse.service.db2z.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseDbProvider;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class DB2zDataWarehouseDbProvider extends AbstractDataWarehouseDbProvider {
    /**
     * Passed with every script path to the inherited executeSql helpers, so every DDL, init, grant
     * and migration script in this class is looked up under the same plugin id.
     */
    private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.db2z"; //$NON-NLS-1$ 
    public void setupDataWarehouseCoreSpace(Connection connection) throws TeamRepositoryException {
        // No extra work is required to setup the database for DB2z
    }

    public void setupDataWarehouseCALMSpace(Connection connection) throws TeamRepositoryException {
        // No extra work is required to setup the database for DB2z
    }
    
    /**
     * Runs all DDL scripts before any init script, so each init script finds its tables already
     * created. createSTARViews comes after createSTAR because the views are built over those
     * tables. If any call throws, the remaining scripts are not run and the exception reaches the
     * caller.
     */
    public void createDataWarehouseCoreTables(Connection connection) throws TeamRepositoryException {
        executeSql(connection,PLUGIN_ID,"/resources/ddl/createSTGCFG.ddl");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/ddl/createNF.ddl");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/ddl/createRIASSET.ddl");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/ddl/createRISCHK.ddl");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/ddl/createSTAR.ddl");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/ddl/createSTARViews.ddl");  //$NON-NLS-1$
        
        executeSql(connection,PLUGIN_ID,"/resources/scripts/initCONFIG.sql");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/scripts/initNF.sql");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/scripts/initRIASSET.sql");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/scripts/initRISCHK.sql");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/scripts/initSTAR.sql");  //$NON-NLS-1$
    }

    /**
     * Follows the same order as the core setup: CALM tables, then the views over them, then the
     * init script that loads data.
     */
    public void createDataWarehouseCALMTables(Connection connection) throws TeamRepositoryException {
        executeSql(connection,PLUGIN_ID,"/resources/ddl/createCALM.ddl");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/ddl/createCALMViews.ddl");  //$NON-NLS-1$
        executeSql(connection,PLUGIN_ID,"/resources/scripts/initCALM.sql");  //$NON-NLS-1$
    }
    
    /**
     * The same grant script runs in both branches. ignoreErrors only selects the lenient helper
     * instead of the one that fails on error.
     */
    public void grantDataWarehouseCoreReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
        if (ignoreErrors) {
            executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql");  //$NON-NLS-1$
        } else {
            executeSql(connection, PLUGIN_ID,"/resources/scripts/star_grants.sql");  //$NON-NLS-1$
        }
    }

    public void grantDataWarehouseCALMReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
        if (ignoreErrors) {
            executeSqlIgnoringErrors(connection, PLUGIN_ID,"/resources/scripts/calm_grants.sql");  //$NON-NLS-1$
        } else {
            executeSql(connection, PLUGIN_ID,"/resources/scripts/calm_grants.sql");  //$NON-NLS-1$
        }
    }
    
    /**
     * Each if tests the version set by the step before it, so one call runs every step from the
     * given version to the end of the chain. For example, "2.0.5 S1" runs the S1-to-S2, S2-to-RC1,
     * RC1-to-RC2 and 205-to-502 scripts and returns "5.0.2 S1". A version not in the chain runs
     * nothing and comes back unchanged, and a null version throws NullPointerException. New steps
     * must go at the end, in chain order, or later checks will never match.
     */
    public String migrateDataWarehouseCoreTables(Connection connection, String currentVersion) throws TeamRepositoryException {
        if (currentVersion.equals("1.0.1.1"))  //$NON-NLS-1$
        {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_1011_to_20.sql"); //$NON-NLS-1$
            currentVersion = "2.0"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0")) //$NON-NLS-1$
        {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20_to_20RC1.sql"); //$NON-NLS-1$
            currentVersion = "2.0 RC1"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0 RC1")) //$NON-NLS-1$
        {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20RC1_to_20RC2.sql"); //$NON-NLS-1$
            currentVersion = "2.0 RC2"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0 RC2")) //$NON-NLS-1$
        {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20RC2_to_20RC5.sql"); //$NON-NLS-1$
            currentVersion = "2.0 RC5"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0 RC5")) //$NON-NLS-1$
        {
            // The version string a step checks and the one it assigns do not always match the
            // script's file name. The chain follows the strings, so always trace it by them.
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_2000_to_2001.sql"); //$NON-NLS-1$
            currentVersion = "2.0.0.1 RC4"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0.0.1 RC4")) //$NON-NLS-1$
        {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_2001_to_201.sql"); //$NON-NLS-1$
            currentVersion = "2.0.1 RC1"; //$NON-NLS-1$
       }
        if (currentVersion.equals("2.0.1 RC1")) { //$NON-NLS-1$
        executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_201_to_201RC2.sql"); //$NON-NLS-1$
        currentVersion = "2.0.1 RC2"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0.1 RC2")) { //$NON-NLS-1$
        executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_201_to_203.sql"); //$NON-NLS-1$
        currentVersion = "2.0.3 RC2"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0.3 RC2")) { //$NON-NLS-1$
        executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203_to_203M3.sql"); //$NON-NLS-1$
        currentVersion = "2.0.3 M3"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0.3 M3")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203M3_to_203RC1.sql"); //$NON-NLS-1$
            currentVersion = "2.0.3 RC1"; //$NON-NLS-1$
            }

        // The step from "2.0.3 RC1" uses the script named 203_to_205S1. It only runs when
        // currentVersion has reached "2.0.3 RC1" through the steps above it, or when that was the
        // version passed in.
        if (currentVersion.equals("2.0.3 RC1")) { //$NON-NLS-1$
        	executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203_to_205S1.sql"); //$NON-NLS-1$
        	currentVersion = "2.0.5 S1"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0.5 S1")) { //$NON-NLS-1$
        	executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205S1_to_205S2.sql"); //$NON-NLS-1$
        	currentVersion = "2.0.5 S2"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0.5 S2")) { //$NON-NLS-1$
        	executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205S2_to_205RC1.sql"); //$NON-NLS-1$
        	currentVersion = "2.0.5 RC1"; //$NON-NLS-1$
        }
        if (currentVersion.equals("2.0.5 RC1")) { //$NON-NLS-1$
        	executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205RC1_to_205RC2.sql"); //$NON-NLS-1$
        	currentVersion = "2.0.5 RC2"; //$NON-NLS-1$
        }
        // Last core step. Its result, "5.0.2 S1", is returned as the current version because no
        // later check matches it.
        if (currentVersion.equals("2.0.5 RC2")) { //$NON-NLS-1$
        	executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205_to_502.sql"); //$NON-NLS-1$
        	currentVersion = "5.0.2 S1"; //$NON-NLS-1$
        }		
        return currentVersion;
    }

    /**
     * Works like the core chain, starting from "3.0.1". For example, "4.0.5 S2" runs
     * calm_406_to_50, calm_50_to_60, calm_60_to_601 and calm_601_to_601RC1, and returns "6.0.1
     * RC1". Unknown versions come back unchanged with no scripts run.
     */
    public String migrateDataWarehouseCALMTables(Connection connection, String currentVersion) throws TeamRepositoryException {
        if (currentVersion.equals("3.0.1")) {  //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_301_to_3011.sql"); //$NON-NLS-1$
            currentVersion = "3.0.1.1"; //$NON-NLS-1$
        }
        if (currentVersion.equals("3.0.1.1")) {  //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_3011_to_40.sql"); //$NON-NLS-1$
            currentVersion = "4.0"; //$NON-NLS-1$
        }
        if (currentVersion.equals("4.0")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40_to_40M7.sql"); //$NON-NLS-1$
            currentVersion = "4.0 M7"; //$NON-NLS-1$
        }
        if (currentVersion.equals("4.0 M7")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40M7_to_40RC1.sql"); //$NON-NLS-1$
            currentVersion = "4.0 RC1"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("4.0 RC1")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40RC1_to_40RC2.sql"); //$NON-NLS-1$
            currentVersion = "4.0 RC2"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("4.0 RC2")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40RC2_to_401.sql"); //$NON-NLS-1$
            currentVersion = "4.0.1 M1"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("4.0.1 M1")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_401_to_403.sql"); //$NON-NLS-1$
            currentVersion = "4.0.3 M1"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("4.0.3 M1")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403_to_403M3.sql"); //$NON-NLS-1$
            currentVersion = "4.0.3 M3"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("4.0.3 M3")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403M3_to_403M4.sql"); //$NON-NLS-1$
            currentVersion = "4.0.3 M4"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("4.0.3 M4")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403M4_to_403RC1.sql"); //$NON-NLS-1$
            currentVersion = "4.0.3 RC1"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("4.0.3 RC1")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403RC1_to_403RC2.sql"); //$NON-NLS-1$
            currentVersion = "4.0.3 RC2"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("4.0.3 RC2")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403_to_405S2.sql"); //$NON-NLS-1$
            currentVersion = "4.0.5 S2"; //$NON-NLS-1$ 
        }
        // This is the only step in either chain that uses the helper that also ignores creation
        // errors. All other steps use the grant-and-user variant.
        if (currentVersion.equals("4.0.5 S2")) { //$NON-NLS-1$
            executeSqlIgnoringGrantUserAndCreationErrors(connection, PLUGIN_ID, "/resources/migration/calm_406_to_50.sql"); //$NON-NLS-1$
            currentVersion = "5.0 S4"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("5.0 S4")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_50_to_60.sql"); //$NON-NLS-1$
            currentVersion = "6.0 S11"; //$NON-NLS-1$ 
        }
        if (currentVersion.equals("6.0 S11")) { //$NON-NLS-1$
        	executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_60_to_601.sql"); //$NON-NLS-1$
        	currentVersion = "6.0.1 S1"; //$NON-NLS-1$ 
        }
        // Final CALM step. "6.0.1 RC1" matches no later check and is returned.
        if (currentVersion.equals("6.0.1 S1")) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_601_to_601RC1.sql"); //$NON-NLS-1$
            currentVersion = "6.0.1 RC1"; //$NON-NLS-1$ 
        }
        return currentVersion;
    }

    /**
     * Intercepts only SQL that begins with the exact DSNUTILU SELECT prefix and comes with a
     * non-null statement. Everything else, including a null statement, goes to the superclass. For
     * an intercepted query, only the first row's first column is used as the CALL text. If the
     * query returns no rows, nothing further runs.
     */
    @Override
    protected void executeStatement(Statement statement, String sql) throws SQLException, TeamRepositoryException {
        if (statement != null && sql.startsWith("SELECT 'CALL SYSPROC.DSNUTILU")) { //$NON-NLS-1$
            // The format of this SQL returns the SQL that actually needs to be executed in the first column 
            ResultSet resultSet = statement.executeQuery(sql);
            ResultSet outResultSet = null;
            CallableStatement callStatement = null;
             try {
                 if (resultSet.next()) {
                     // The generated CALL text still names the default RIDW tablespace, so it is
                     // rewritten below before it is used.
                     String call = resultSet.getString(1);
                     
                     // replace the hardcoded "RIDW" in the DSN JCL with the substituted name
                     call = replace(call, "TABLESPACE RIDW", "TABLESPACE "+ getDatabaseName());
                     
                     // The CALL is prepared and run against the database only when writeSql(call)
                     // returns false.
                     if (!writeSql(call))
                     {
                         // Prepares the call on the same connection as the statement, so it runs
                         // within that connection's session.
                         callStatement = statement.getConnection().prepareCall(call);
                         // Parameter 1 is registered as an INTEGER output and read after execution
                         // as the utility's return code.
                         callStatement.registerOutParameter(1, Types.INTEGER);
                         // By JDBC rules, execute returns true only when the first result is a
                         // ResultSet. Only in that case are the messages read and the return code
                         // checked.
                         if (callStatement.execute())
                         {
                             outResultSet = callStatement.getResultSet();
                             StringBuffer buffer = new StringBuffer();
                             while (outResultSet.next())
                             {
                                 // Each message row becomes its integer first column, a space,
                                 // then its string second column. Every line is logged at info
                                 // level and also collected in the buffer for the error report.
                                 String message = outResultSet.getInt(1) + " " + outResultSet.getString(2); //$NON-NLS-1$
                                 buffer.append(message);
                                 buffer.append('\n');
                                 getLog().info(message);
                             }
                             // A non-zero return code is logged as an error showing the original
                             // SQL, the rewritten CALL, the code and all collected messages.
                             // Nothing is thrown, so the script carries on with its next
                             // statement.
                             if (callStatement.getInt(1) != 0)
                             {
                                 getLog().error(sql + "\n" + call + "\n" + callStatement.getInt(1) + "\n" + buffer.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                             }
                         }
                     }
                 }
             } finally  {
                // Close the statements explicitly
            	if (callStatement != null) {
            		// The callable statement and its result set are closed in the finally block
            		// whether execution succeeds or throws. The null checks cover failures that
            		// happen before they were created.
            		callStatement.close();
            	}
            	if (outResultSet != null) {
            		outResultSet.close();
            	}
                // The generating query's result set is closed last. It always exists here because
                // executeQuery either returned it or threw before the try block.
                resultSet.close();
            }            
        } else {
            super.executeStatement(statement, sql);
        }
    }
    
    /**
     * Builds the SQL to run from script text. Each schema placeholder is replaced with the schema
     * name that DataWarehouseFunctions derives from the schema prefix. $DBNAME and $REP_USER are
     * then replaced with the configured database name and report user.
     */
    protected String preProcessSql(String sql) throws TeamRepositoryException {
        sql = replace(sql, "$CONFIG_SCHEMA", DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()));
        sql = replace(sql, "$NF_SCHEMA", DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()));
        sql = replace(sql, "$RIASSET", DataWarehouseFunctions.getAssetSchema(getSchemaPrefix()));
        sql = replace(sql, "$RISCHK", DataWarehouseFunctions.getSchkSchema(getSchemaPrefix()));
        sql = replace(sql, "$STAR_SCHEMA", DataWarehouseFunctions.getDwSchema(getSchemaPrefix()));  
        sql = replace(sql, "$RIBA_SCHEMA", DataWarehouseFunctions.getBaSchema(getSchemaPrefix()));
        sql = replace(sql, "$CALM_SCHEMA", DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()));

        sql = replace(sql, "$DBNAME", getDatabaseName()); //$NON-NLS-1$
        sql = replace(sql, "$REP_USER", getReportUser()); //$NON-NLS-1$
        
        // Scripts also hardcode the database name RIDW in three literal forms: a DATABASE clause,
        // a quoted DBNAME comparison, and a TABLESPACE clause built by string concatenation inside
        // generated SQL. With database name DWDB, for example, "DBNAME='RIDW'" becomes
        // "DBNAME='DWDB'". Text that matches none of these three patterns exactly keeps RIDW.
        sql = replace(sql, "DATABASE RIDW", "DATABASE "+ getDatabaseName()); //$NON-NLS-1$
        sql = replace(sql, "DBNAME='RIDW'", "DBNAME='"+ getDatabaseName() +"'");        //$NON-NLS-1$
        // This form appears inside the DSNUTILU-generating queries. The CALL those queries return
        // is also rewritten from "TABLESPACE RIDW" in executeStatement.
        sql = replace(sql, "TABLESPACE ' || 'RIDW'", "TABLESPACE ' || '"+ getDatabaseName()+"'"); //$NON-NLS-1$
        
        return sql;
    }
}
