/*
 * Implements the DB2 flavour of the data warehouse database provider by running script resources,
 * stored under fixed paths, against a caller-supplied JDBC connection. Each script call passes
 * PLUGIN_ID plus a resource path to an inherited executor: plain executeSql, or one of the
 * variants named for ignoring errors. Setup, table creation and grants are fixed script sequences.
 * The two migrate methods walk a stored version string forward one hop at a time. updateStatistics
 * issues a RUNSTATS command through SYSPROC.ADMIN_CMD, and preProcessSql rewrites placeholder
 * tokens and default space names in raw script text.
 */
package com.ibm.team.datawarehouse.service.db2.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseDbProvider;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Holds no per-instance state of its own; schema prefix, report user, base folder and space names
 * all come from inherited getters used in preProcessSql.
 */
public class DB2DataWarehouseDbProvider extends AbstractDataWarehouseDbProvider {

    /**
     * Passed with every resource path below, so each script is looked up under this one id.
     */
    private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.db2"; //$NON-NLS-1$
    
    /**
     * The bufferpool script runs first and through the ignoring variant, while the tablespace
     * script uses plain executeSql; swapping the order or the variant changes which failures reach
     * the caller.
     */
    @Override
    public void setupDataWarehouseCoreSpace(Connection conn) throws TeamRepositoryException {
        executeSqlIgnoringErrors(conn, PLUGIN_ID, "/resources/createDB/bufferpool.sql"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/createDB/tbspace.sql"); //$NON-NLS-1$
    }
    /**
     * Empty on DB2, so callers may invoke it in any setup order without effect.
     */
    @Override
    public void setupDataWarehouseCALMSpace(Connection conn) throws TeamRepositoryException {
        // nothing to do
    }
    /**
     * All DDL runs before any init script, and within DDL the views file follows the STAR tables
     * file; reordering could let a script run before the objects it names exist.
     */
    @Override
    public void createDataWarehouseCoreTables(Connection conn) throws TeamRepositoryException {
        executeSql(conn, PLUGIN_ID, "/resources/ddl/createSTGCFG.ddl"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/ddl/createNF.ddl"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/ddl/createRIASSET.ddl"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/ddl/createRISCHK.ddl"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/ddl/createSTAR.ddl"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/ddl/createSTARViews.ddl"); //$NON-NLS-1$
        // initialization statements
        executeSql(conn, PLUGIN_ID, "/resources/scripts/initCONFIG.sql"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/scripts/initNF.sql"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/scripts/initRIASSET.sql"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/scripts/initRISCHK.sql"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/scripts/initSTAR.sql"); //$NON-NLS-1$
    }
    /**
     * Same pattern as the core tables: table DDL, then views, then the init script.
     */
    @Override
    public void createDataWarehouseCALMTables(Connection conn) throws TeamRepositoryException {
        executeSql(conn, PLUGIN_ID, "/resources/ddl/createCALM.ddl"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/ddl/createCALMViews.ddl"); //$NON-NLS-1$
        executeSql(conn, PLUGIN_ID, "/resources/scripts/initCALM.sql"); //$NON-NLS-1$
    }
    /**
     * Both branches run the same grants script; the flag only picks the ignoring variant or plain
     * executeSql, which is where failures surface as TeamRepositoryException.
     */
    @Override
    public void grantDataWarehouseCoreReadAccess(Connection conn, boolean ignoreErrors) throws TeamRepositoryException {
        if(ignoreErrors) {
            executeSqlIgnoringErrors(conn, PLUGIN_ID, "/resources/scripts/star_grants.sql"); //$NON-NLS-1$
        } else {
            executeSql(conn, PLUGIN_ID, "/resources/scripts/star_grants.sql");       //$NON-NLS-1$
        }
    }

    @Override
    public void grantDataWarehouseCALMReadAccess(Connection conn, boolean ignoreErrors) throws TeamRepositoryException {
        if(ignoreErrors) {
            executeSqlIgnoringErrors(conn, PLUGIN_ID, "/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
        } else {
            executeSql(conn, PLUGIN_ID, "/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
        }
    }
    /**
     * Upgrades step by step from the version passed in and returns the version reached. Each if
     * tests the value possibly just reassigned by the previous step, so one call cascades through
     * every later hop. Example: "2.0.5 S1" runs the 205S1_to_205S2, 205S2_to_205RC1,
     * 205RC1_to_205RC2 and 205_to_502 scripts and returns "5.0.2 S1". A string matching no step,
     * including the final one, returns unchanged with nothing run. A null argument throws
     * NullPointerException at the first equals.
     */
    @Override
    public String migrateDataWarehouseCoreTables(Connection conn, String soleiVersion) throws TeamRepositoryException {
        // The order of these blocks must follow the chain, since each target string is the next
        // block's test; a new hop belongs after the last block and must test "5.0.2 S1".
        if (soleiVersion.equals("1.0.0.1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_1001_to_1002.sql"); //$NON-NLS-1$
            soleiVersion = "1.0.0.2"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("1.0.0.2") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_1002_to_1011.sql"); //$NON-NLS-1$
            soleiVersion = "1.0.1.1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("1.0.1.1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_1011_to_20.sql"); //$NON-NLS-1$
            soleiVersion = "2.0"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_20_to_20RC1.sql"); //$NON-NLS-1$
            soleiVersion = "2.0 RC1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0 RC1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_20RC1_to_20RC2.sql"); //$NON-NLS-1$
            soleiVersion = "2.0 RC2"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0 RC2") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_20RC2_to_20RC5.sql"); //$NON-NLS-1$
            soleiVersion = "2.0 RC5"; //$NON-NLS-1$
        }
        // The script name and the target string here do not share the same naming as the test, so
        // match steps by the exact strings in the if and the assignment, not by file names.
        if (soleiVersion.equals("2.0 RC5") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_2000_to_2001.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.0.1 RC4"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.0.1 RC4") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_2001_to_201.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.1 RC1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.1 RC1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_201_to_201RC2.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.1 RC2"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.1 RC2") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_201_to_203.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.3 RC2"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.3 RC2") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_203_to_203M3.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.3 M3"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.3 M3") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_203M3_to_203RC1.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.3 RC1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.3 RC1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_203_to_205S1.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.5 S1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.5 S1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_205S1_to_205S2.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.5 S2"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.5 S2") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_205S2_to_205RC1.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.5 RC1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.5 RC1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_205RC1_to_205RC2.sql"); //$NON-NLS-1$
            soleiVersion = "2.0.5 RC2"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("2.0.5 RC2") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/migration_205_to_502.sql"); //$NON-NLS-1$
            soleiVersion = "5.0.2 S1"; //$NON-NLS-1$
        }
        
        return soleiVersion;
    }

    /**
     * Same cascading pattern as the core migration, over its own chain from "3.0.1" to "6.0.1
     * RC1". Example: "6.0 S11" runs calm_60_to_601 and then calm_601_to_601RC1, and returns "6.0.1
     * RC1". Unknown strings come back unchanged with nothing run.
     */
    @Override
    public String migrateDataWarehouseCALMTables(Connection conn, String soleiVersion) throws TeamRepositoryException  {
        if (soleiVersion.equals("3.0.1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_301_to_3011.sql"); //$NON-NLS-1$
            soleiVersion = "3.0.1.1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("3.0.1.1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_3011_to_40.sql"); //$NON-NLS-1$
            soleiVersion = "4.0"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_40_to_40M7.sql"); //$NON-NLS-1$
            soleiVersion = "4.0 M7"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0 M7") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_40M7_to_40RC1.sql"); //$NON-NLS-1$
            soleiVersion = "4.0 RC1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0 RC1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_40RC1_to_40RC2.sql"); //$NON-NLS-1$
            soleiVersion = "4.0 RC2"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0 RC2") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_40RC2_to_401.sql"); //$NON-NLS-1$
            soleiVersion = "4.0.1 M1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0.1 M1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_401_to_403.sql"); //$NON-NLS-1$
            soleiVersion = "4.0.3 M1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0.3 M1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_403_to_403M3.sql"); //$NON-NLS-1$
            soleiVersion = "4.0.3 M3"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0.3 M3") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_403M3_to_403M4.sql"); //$NON-NLS-1$
            soleiVersion = "4.0.3 M4"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0.3 M4") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_403M4_to_403RC1.sql"); //$NON-NLS-1$
            soleiVersion = "4.0.3 RC1"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0.3 RC1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_403RC1_to_403RC2.sql"); //$NON-NLS-1$
            soleiVersion = "4.0.3 RC2"; //$NON-NLS-1$
        }
        if (soleiVersion.equals("4.0.3 RC2") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_403_to_405S2.sql"); //$NON-NLS-1$
            soleiVersion = "4.0.5 S2"; //$NON-NLS-1$
        }
        
        // Only this step uses the variant that also names creation errors in addition to grant and
        // user errors.
        if (soleiVersion.equals("4.0.5 S2") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantUserAndCreationErrors(conn, PLUGIN_ID, "/resources/migration/calm_406_to_50.sql"); //$NON-NLS-1$
            soleiVersion = "5.0 S4"; //$NON-NLS-1$
        }
        
        if (soleiVersion.equals("5.0 S4") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_50_to_60.sql"); //$NON-NLS-1$
            soleiVersion = "6.0 S11"; //$NON-NLS-1$
        }
        
        if (soleiVersion.equals("6.0 S11") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_60_to_601.sql"); //$NON-NLS-1$
            soleiVersion = "6.0.1 S1"; //$NON-NLS-1$
        }
        
        // Last hop; a new one must test "6.0.1 RC1" and go after this block.
        if (soleiVersion.equals("6.0.1 S1") ) { //$NON-NLS-1$
            executeSqlIgnoringGrantAndUserErrors(conn, PLUGIN_ID, "/resources/migration/calm_601_to_601RC1.sql"); //$NON-NLS-1$
            soleiVersion = "6.0.1 RC1"; //$NON-NLS-1$
        }
        return soleiVersion;
    }

    /**
     * Schema and table are formatted straight into the command text. Example: schema "DW" and
     * table "T1" give CALL SYSPROC.ADMIN_CMD ('RUNSTATS ON TABLE DW.T1 AND INDEXES ALL').
     */
    public void updateStatistics(Connection conn, String dbTableSchema, String tableName) throws TeamRepositoryException {
        String sql = String.format("CALL SYSPROC.ADMIN_CMD ('RUNSTATS ON TABLE %s.%s "  //$NON-NLS-1$
                        + "AND INDEXES ALL')",  //$NON-NLS-1$
                        dbTableSchema, tableName);
        Statement stmt;
        try {
            stmt = conn.createStatement();
            // The inner finally closes the statement whether or not execute throws. If both
            // execute and close fail, Java reports the exception from close.
            try {
                stmt.execute(sql);
            } finally {
                stmt.close();
            }
    
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }
    /**
     * Returns the text after a fixed series of whole-string substitutions. The schema tokens are
     * built from the inherited schema prefix through DataWarehouseFunctions, $REP_USER comes from
     * getReportUser, and $BASEDIR from getBaseFolder. Each later replace works on the output of
     * the earlier ones.
     */
    protected String preProcessSql(String rawContent) throws TeamRepositoryException {
        String content = rawContent;
        content = replace(content, "$CONFIG_SCHEMA", DataWarehouseFunctions.getConfigSchema(getSchemaPrefix())); //$NON-NLS-1$
        content = replace(content, "$NF_SCHEMA", DataWarehouseFunctions.getOdsSchema(getSchemaPrefix())); //$NON-NLS-1$
        content = replace(content, "$RIASSET", DataWarehouseFunctions.getAssetSchema(getSchemaPrefix())); //$NON-NLS-1$
        content = replace(content, "$RISCHK", DataWarehouseFunctions.getSchkSchema(getSchemaPrefix())); //$NON-NLS-1$
        content = replace(content, "$STAR_SCHEMA", DataWarehouseFunctions.getDwSchema(getSchemaPrefix())); //$NON-NLS-1$
        content = replace(content, "$RIBA_SCHEMA", DataWarehouseFunctions.getBaSchema(getSchemaPrefix())); //$NON-NLS-1$
        content = replace(content, "$CALM_SCHEMA", DataWarehouseFunctions.getCalmSchema(getSchemaPrefix())); //$NON-NLS-1$
        content = replace(content, "$REP_USER", getReportUser()); //$NON-NLS-1$
        
        String ddlDeploymentBaseFolder = getBaseFolder();
        // An empty base folder maps $BASEDIR to "", so paths stay relative; otherwise a slash is
        // appended, for example "ddl" becomes "ddl/" and "$BASEDIRx.del" becomes "ddl/x.del".
        content = replace(content, "$BASEDIR", ddlDeploymentBaseFolder.length() == 0 ? "" : ddlDeploymentBaseFolder + "/"); //$NON-NLS-1$ //$NON-NLS-2$ 
        
        // Each space-name block runs only when the configured name is non-empty; an empty name
        // leaves the default tokens in the script as written.
        String odsTableSpaceName = getOdsTableSpaceName();
        if (!odsTableSpaceName.isEmpty()) {
            // Upper and lower case defaults are replaced separately, each with the matching case
            // of the configured name. Example: "myTs" turns VNF_32K into MYTS and vnf_32k into
            // myts. Locale.ENGLISH keeps the case mapping independent of the server's default
            // locale.
            content = replace(content, "VNF_32K", odsTableSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
            content = replace(content, "vnf_32k", odsTableSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
        }
        
        // Index space for the NF (ODS) schema, following the same rule as the table space above.
        String odsIndexSpaceName = getOdsIndexSpaceName();
        if (!odsIndexSpaceName.isEmpty()) {
            content = replace(content, "VNF_IDX", odsIndexSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
            content = replace(content, "vnf_idx", odsIndexSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
        }

        // STAR table space, following the same pattern: both the VSTR_32K and vstr_32k forms are
        // replaced.
        String starTableSpaceName = getStarTableSpaceName();
        if (!starTableSpaceName.isEmpty()) {
            content = replace(content, "VSTR_32K", starTableSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
            content = replace(content, "vstr_32k", starTableSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
        }

        // STAR index space, replacing VSTR_IDX and vstr_idx.
        String starIndexSpaceName = getStarIndexSpaceName();
        if (!starIndexSpaceName.isEmpty()) {
            content = replace(content, "VSTR_IDX", starIndexSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
            content = replace(content, "vstr_idx", starIndexSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
        }

        // Temporary table space, replacing TEMPSPACE32K and tempspace32k when a name is
        // configured.
        String temporaryTableSpaceName = getTemporaryTableSpaceName();
        if (!temporaryTableSpaceName.isEmpty()) {
            content = replace(content, "TEMPSPACE32K", temporaryTableSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
            content = replace(content, "tempspace32k", temporaryTableSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
        }
        return content;
    }

}
