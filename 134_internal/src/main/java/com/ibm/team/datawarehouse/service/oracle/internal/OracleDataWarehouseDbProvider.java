/*
 * Supplies the database-specific pieces that the data warehouse provider base class calls: date
 * literals, ordered batches of bundled DDL, init, grant and migration scripts, table statistics,
 * and rewriting and output of single SQL statements. Each script statement handed to preProcessSql
 * has its &&-placeholders replaced with schema, user, tablespace and folder names, and
 * postProcessSql then closes any trailing END; writeSql prints a statement and executeStatement
 * runs it. With the noAdmin write option, preProcessSql also works out which schema user each
 * statement must run as and queues CONNECT lines, and split GRANT blocks, in preExecuteSqlStmts,
 * which executeStatement drains ahead of the statement. lastConnect and currentSchema carry this
 * session state from one statement to the next, so the setup, create, grant and migrate methods
 * reset them after their scripts. setWriteOptions must run first to fill the password map those
 * CONNECT lines read.
 */
package com.ibm.team.datawarehouse.service.oracle.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseDbProvider;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.oracle.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

@SuppressWarnings("nls")
public class OracleDataWarehouseDbProvider extends AbstractDataWarehouseDbProvider {

    /**
     * Keys looked up in the write options map: NO_ADMIN_OPTION turns on the per-schema CONNECT
     * handling and the extra scripts below, and the others supply the ETL user name and the
     * passwords read by setWriteOptions.
     */
    private static final String NO_ADMIN_OPTION = "noAdmin";
    private static final String ETL_USER_OPTION = "etlDbUser";
    private static final String CFG_USER_PSSWD_OPTION = "cfgPsswd";
    private static final String CALM_USER_PSSWD_OPTION = "calmPsswd";
    private static final String DW_USER_PSSWD_OPTION = "dwPsswd";
    private static final String ODS_USER_PSSWD_OPTION = "odsPsswd";
    private static final String ASSET_USER_PSSWD_OPTION = "assetPsswd";
    private static final String SCHK_USER_PSSWD_OPTION = "schkPsswd";
    private static final String DEFAULT_PSSWD_OPTION = "defaultPsswd";

    /**
     * Bundle ID passed with every script path to the base class's script runners.
     */
    private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.oracle";

    /**
     * Statements to run just before the one preProcessSql last returned: CONNECT lines and, for
     * split GRANT blocks, all per-owner grants but the last. Rebuilt for each statement in noAdmin
     * mode and set back to null by executeStatement once run.
     */
    private List<String> preExecuteSqlStmts = null;

    /**
     * Password per schema user, keyed by the upper-cased user name so the upper-cased lookups in
     * preProcessSql match; filled only in noAdmin mode.
     */
    private Map<String, String> userPsswds = new HashMap<String, String>();

    /**
     * Schema named by the last ALTER SESSION SET CURRENT_SCHEMA statement; used as the target for
     * statements whose object name has no schema prefix.
     */
    private String currentSchema = null;
    /**
     * User of the last queued CONNECT. A CONNECT is queued only when the needed user differs, so
     * consecutive statements for one schema share one session.
     */
    private String lastConnect = null;

    /**
     * java.sql.Date prints as yyyy-mm-dd, which matches the format mask, so the literal converts
     * to the same day whatever the session date format is.
     */
    public String getDateLiteral(Date date) throws TeamRepositoryException {
        StringBuilder buf = new StringBuilder();
        buf.append("TO_DATE('").append(date).append("', 'YYYY-MM-DD')");
        return buf.toString();
    }

    public void setupDataWarehouseCoreSpace(Connection connection) throws TeamRepositoryException {
        // Tablespaces are created first through plain executeSql, then the user script; in noAdmin
        // mode the created users are then unlocked.
        executeSql(connection, PLUGIN_ID, "/resources/ddl/tbspace.sql");
        executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/ddl/createUsers.sql");

        if (safeIsOptionSpecified(NO_ADMIN_OPTION)) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/scripts/unlock_users.sql");
        }

        // Clearing the cached session state makes the first schema-bound statement of the next
        // script queue a fresh CONNECT instead of relying on a session from this batch; this
        // matters only in noAdmin mode.
        lastConnect = null;
        currentSchema = null;
    }

    /**
     * Same pattern as the core setup, for the CALM users: create them, unlock them in noAdmin
     * mode, then clear the cached session state.
     */
    public void setupDataWarehouseCALMSpace(Connection connection) throws TeamRepositoryException {
        executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/ddl/createCALMUsers.sql");

        if (safeIsOptionSpecified(NO_ADMIN_OPTION)) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/scripts/unlock_calm_users.sql");
        }

        lastConnect = null;
        currentSchema = null;
    }

    public void createDataWarehouseCoreTables(Connection connection) throws TeamRepositoryException {
        // All DDL runs before any init script, and within each group the CONFIG, NF, RIASSET,
        // RISCHK and STAR files keep the same order, with views after the tables.
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTGCFG.ddl");
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createNF.ddl");
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createRIASSET.ddl");
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createRISCHK.ddl");
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTAR.ddl");
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTARViews.ddl");
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initCONFIG.sql");
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initNF.sql");
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initRIASSET.sql");
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initRISCHK.sql");
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initSTAR.sql");

        lastConnect = null;
        currentSchema = null;
    }

    /**
     * Creates the CALM tables, then their views, then runs the CALM init script, and clears the
     * cached session state like the other batches.
     */
    public void createDataWarehouseCALMTables(Connection connection) throws TeamRepositoryException {
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALM.ddl");
        executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALMViews.ddl");
        executeSql(connection, PLUGIN_ID, "/resources/scripts/initCALM.sql");

        lastConnect = null;
        currentSchema = null;
    }

    /**
     * ignoreErrors only picks the runner for star_grants.sql; the ETL user grants added in noAdmin
     * mode always go through executeSql.
     */
    public void grantDataWarehouseCoreReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
        if (ignoreErrors) {
            executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql");
        } else {
            executeSql(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql");
        }

        if (safeIsOptionSpecified(NO_ADMIN_OPTION)) {
            executeSql(connection, PLUGIN_ID, "/resources/scripts/etlUser_core_grants.sql");
        }

        lastConnect = null;
        currentSchema = null;
    }

    /**
     * Here ignoreErrors governs both the CALM grants and the ETL user grants added in noAdmin
     * mode.
     */
    public void grantDataWarehouseCALMReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
        if (ignoreErrors) {
            executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql");
        } else {
            executeSql(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql");
        }

        if (safeIsOptionSpecified(NO_ADMIN_OPTION)) {
            if (ignoreErrors) {
                executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/etlUser_calm_grants.sql");
            } else {
                executeSql(connection, PLUGIN_ID, "/resources/scripts/etlUser_calm_grants.sql");
            }
        }

        lastConnect = null;
        currentSchema = null;
    }

    /**
     * Walks a chain of upgrade scripts starting at currentVersion. The checks are separate ifs,
     * not else-ifs, so each step rewrites currentVersion and falls into the next check: "2.0.5 S1"
     * runs four scripts and returns "5.0.2 S1", while an unrecognised version runs nothing and is
     * returned unchanged. currentVersion must not be null, or the first equals call throws.
     */
    public String migrateDataWarehouseCoreTables(Connection connection, String currentVersion) throws TeamRepositoryException {
        if (currentVersion.equals("1.0.0.1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_1001_to_1002.sql");
            currentVersion = "1.0.0.2";
        }
        if (currentVersion.equals("1.0.0.2")) {
            if (safeIsOptionSpecified(NO_ADMIN_OPTION)) {
                throw new TeamRepositoryException(Messages.getString("OracleDataWarehouseDbProvider_0"));
            }
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_1002_to_1011.sql");
            currentVersion = "1.0.1.1";
        }
        if (currentVersion.equals("1.0.1.1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_1011_to_20.sql");
            currentVersion = "2.0";
        }
        if (currentVersion.equals("2.0")) {
            // In noAdmin mode the extra script runs before the main 2.0 step and through
            // executeSql, so its errors are not ignored.
            if (safeIsOptionSpecified(NO_ADMIN_OPTION)) {
                executeSql(connection, PLUGIN_ID, "/resources/migration/migration_20_to_20RC1_additional.sql");
            }
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20_to_20RC1.sql");
            currentVersion = "2.0 RC1";
        }
        if (currentVersion.equals("2.0 RC1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20RC1_to_20RC2.sql");
            currentVersion = "2.0 RC2";
        }
        if (currentVersion.equals("2.0 RC2")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20RC2_to_20RC5.sql");
            currentVersion = "2.0 RC5";
        }
        if (currentVersion.equals("2.0 RC5")) {
            // Script names need not match the version strings; only the strings compared and
            // assigned drive the chain, so a new step must test the exact string the step before
            // it assigns.
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_2000_to_2001.sql");
            currentVersion = "2.0.0.1 RC4";
        }
        if (currentVersion.equals("2.0.0.1 RC4")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_2001_to_201.sql");
            currentVersion = "2.0.1 RC1";
        }
        if (currentVersion.equals("2.0.1 RC1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_201_to_201RC2.sql");
            currentVersion = "2.0.1 RC2";
        }
        if (currentVersion.equals("2.0.1 RC2")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_201_to_203.sql");
            currentVersion = "2.0.3 RC2";
        }
        if (currentVersion.equals("2.0.3 RC2")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203_to_203M3.sql");
            currentVersion = "2.0.3 M3";
        }
        if (currentVersion.equals("2.0.3 M3")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203M3_to_203RC1.sql");
            currentVersion = "2.0.3 RC1";
        }
        if (currentVersion.equals("2.0.3 RC1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203_to_205S1.sql");
            currentVersion = "2.0.5 S1";
        }
        if (currentVersion.equals("2.0.5 S1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205S1_to_205S2.sql");
            currentVersion = "2.0.5 S2";
        }
        if (currentVersion.equals("2.0.5 S2")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205S2_to_205RC1.sql");
            currentVersion = "2.0.5 RC1";
        }
        if (currentVersion.equals("2.0.5 RC1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205RC1_to_205RC2.sql");
            currentVersion = "2.0.5 RC2";
        }		
		if (currentVersion.equals("2.0.5 RC2")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205_to_502.sql");
            currentVersion = "5.0.2 S1";            
        }

        // Reset once after the whole chain, so session state cached while running the migration
        // scripts does not carry into later batches.
        currentSchema = null;
        lastConnect = null;

        return currentVersion;
    }

    /**
     * Same chained-if walk for the CALM schema: "4.0.3 RC2" runs two scripts and returns "5.0 S4",
     * and an unknown version comes back unchanged.
     */
    public String migrateDataWarehouseCALMTables(Connection connection, String currentVersion) throws TeamRepositoryException {
        if (currentVersion.equals("3.0.1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_301_to_3011.sql");
            currentVersion = "3.0.1.1";
        }
        if (currentVersion.equals("3.0.1.1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_3011_to_40.sql");
            currentVersion = "4.0";
        }
        if (currentVersion.equals("4.0")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40_to_40M7.sql");
            currentVersion = "4.0 M7";
        }
        if (currentVersion.equals("4.0 M7")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40M7_to_40RC1.sql");
            currentVersion = "4.0 RC1";
        }
        if (currentVersion.equals("4.0 RC1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40RC1_to_40RC2.sql");
            currentVersion = "4.0 RC2";
        }
        if (currentVersion.equals("4.0 RC2")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40RC2_to_401.sql");
            currentVersion = "4.0.1 M1";
        }
        if (currentVersion.equals("4.0.1 M1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_401_to_403.sql");
            currentVersion = "4.0.3 M1";
        }
        if (currentVersion.equals("4.0.3 M1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403_to_403M3.sql");
            currentVersion = "4.0.3 M3";
        }
        if (currentVersion.equals("4.0.3 M3")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403M3_to_403M4.sql");
            currentVersion = "4.0.3 M4";
        }
        if (currentVersion.equals("4.0.3 M4")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403M4_to_403RC1.sql");
            currentVersion = "4.0.3 RC1";
        }
        if (currentVersion.equals("4.0.3 RC1")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403RC1_to_403RC2.sql");
            currentVersion = "4.0.3 RC2";
        }
        if (currentVersion.equals("4.0.3 RC2")) {
            executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403_to_405S2.sql");
            currentVersion = "4.0.5 S2";
        }
		// This last step uses the runner that also ignores creation errors, unlike every earlier
		// step in either chain.
		if (currentVersion.equals("4.0.5 S2")) {
            executeSqlIgnoringGrantUserAndCreationErrors(connection, PLUGIN_ID, "/resources/migration/calm_406_to_50.sql");
            currentVersion = "5.0 S4";
        }
        currentSchema = null;
        lastConnect = null;

        return currentVersion;
    }

    /**
     * Creates the ETL user only in noAdmin mode; unlike the batches above, it leaves lastConnect
     * and currentSchema as they are.
     */
    public void performAdditionalCreationSteps(Connection connection) throws TeamRepositoryException {
        if (safeIsOptionSpecified(NO_ADMIN_OPTION)) {
            executeSql(connection, PLUGIN_ID, "/resources/scripts/createEtlUser.sql");
        }
    }

    /**
     * In noAdmin mode reruns both unlock scripts after migration, this time through executeSql.
     */
    public void performAdditionalMigrateSteps(Connection connection) throws TeamRepositoryException {
        if (safeIsOptionSpecified(NO_ADMIN_OPTION)) {
            executeSql(connection, PLUGIN_ID, "/resources/scripts/unlock_users.sql");
            executeSql(connection, PLUGIN_ID, "/resources/scripts/unlock_calm_users.sql");
        }
    }

    public void updateStatistics(Connection connection, String schema, String table) throws TeamRepositoryException {
        // Schema and table are wrapped in double quotes, so they are matched case-sensitively and
        // must be passed in their stored case; schema X and table Y give ANALYZE TABLE "X"."Y"
        // followed by the statistics clauses.
        String stmt = String.format("ANALYZE TABLE \"%s\".\"%s\" COMPUTE STATISTICS FOR TABLE FOR ALL INDEXES FOR ALL INDEXED COLUMNS", schema, table);
        try {
            Statement statement = connection.createStatement();
            try {
                statement.execute(stmt);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Rewrites one script statement before use. Statements creating the DBA or report user, or
     * granting DBA, yield null instead of text; every other statement has its placeholders
     * substituted, and in noAdmin mode it is also tied to the schema user it must run as.
     */
    protected String preProcessSql(String sql) throws TeamRepositoryException {
        // These prefix checks run on the raw text, before &&REP_USER is replaced below, so they
        // still see the placeholder.
        if (sql.toUpperCase(Locale.ENGLISH).startsWith("CREATE USER &&DBA_USER")) {
            return null;
        }
        if (sql.toUpperCase(Locale.ENGLISH).startsWith("GRANT DBA TO &&DBA_USER")) {
            return null;
        }
        if (sql.toUpperCase(Locale.ENGLISH).startsWith("CREATE USER &&REP_USER")) {
            return null;
        }

        // The double-dot forms are replaced first. In '&&STAR_SCHEMA..T' the first dot ends the
        // variable and the second is the qualifier, so the result is '<dw schema>.T'; replacing
        // the bare name first would leave '<dw schema>..T'.
        sql = replace(sql, "&&CONFIG_SCHEMA..", DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()) + ".");
        sql = replace(sql, "&&NF_SCHEMA..", DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()) + ".");
        sql = replace(sql, "&&RIASSET..", DataWarehouseFunctions.getAssetSchema(getSchemaPrefix()) + ".");
        sql = replace(sql, "&&RISCHK..", DataWarehouseFunctions.getSchkSchema(getSchemaPrefix()) + ".");
        sql = replace(sql, "&&STAR_SCHEMA..", DataWarehouseFunctions.getDwSchema(getSchemaPrefix()) + ".");
        sql = replace(sql, "&&RIBA_SCHEMA..", DataWarehouseFunctions.getBaSchema(getSchemaPrefix()) + ".");
        sql = replace(sql, "&&CALM_SCHEMA..", DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()) + ".");
        sql = replace(sql, "&&CONFIG_SCHEMA", DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()));
        sql = replace(sql, "&&NF_SCHEMA", DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()));
        sql = replace(sql, "&&RIASSET", DataWarehouseFunctions.getAssetSchema(getSchemaPrefix()));
        sql = replace(sql, "&&RISCHK", DataWarehouseFunctions.getSchkSchema(getSchemaPrefix()));
        sql = replace(sql, "&&STAR_SCHEMA", DataWarehouseFunctions.getDwSchema(getSchemaPrefix()));
        sql = replace(sql, "&&RIBA_SCHEMA", DataWarehouseFunctions.getBaSchema(getSchemaPrefix()));
        sql = replace(sql, "&&CALM_SCHEMA", DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()));

        // The data-home path placeholder is replaced as one unit by the base folder, so the whole
        // directory part of a data file path changes together.
        sql = replace(sql, "&&REP_USER", getReportUser());
        sql = replace(sql, "&&DATA_HOME/oradata/&&ORACLE_SID", getBaseFolder());

        // Each default tablespace name is swapped in upper and lower case only when a custom name
        // is set; an empty name keeps the default. An ODS table space named ods_data turns VNF_32K
        // into ODS_DATA and vnf_32k into ods_data, while mixed-case spellings stay untouched.
        String name = getOdsTableSpaceName();
        if (!name.isEmpty()) {
            sql = replace(sql, "VNF_32K", name.toUpperCase(Locale.ENGLISH));
            sql = replace(sql, "vnf_32k", name.toLowerCase(Locale.ENGLISH));
        }

        name = getOdsIndexSpaceName();
        if (!name.isEmpty()) {
            sql = replace(sql, "VNF_IDX", name.toUpperCase(Locale.ENGLISH));
            sql = replace(sql, "vnf_idx", name.toLowerCase(Locale.ENGLISH));
        }

        name = getStarTableSpaceName();
        if (!name.isEmpty()) {
            sql = replace(sql, "VSTR_32K", name.toUpperCase(Locale.ENGLISH));
            sql = replace(sql, "vstr_32k", name.toLowerCase(Locale.ENGLISH));
        }

        name = getStarIndexSpaceName();
        if (!name.isEmpty()) {
            sql = replace(sql, "VSTR_IDX", name.toUpperCase(Locale.ENGLISH));
            sql = replace(sql, "vstr_idx", name.toLowerCase(Locale.ENGLISH));
        }

        name = getTemporaryTableSpaceName();
        if (!name.isEmpty()) {
            sql = replace(sql, "RIS_TEMP", name.toUpperCase(Locale.ENGLISH));
            sql = replace(sql, "ris_temp", name.toLowerCase(Locale.ENGLISH));
        }

        // From here on only in noAdmin mode: decide which schema user the statement must run as
        // and queue any CONNECT it needs.
        if (safeIsOptionSpecified(NO_ADMIN_OPTION)) {
            sql = replace(sql, "&&ETL_USER", safeGetWriteOption(ETL_USER_OPTION));

            // A fresh list for each statement, so lines queued for an earlier statement that never
            // reached executeStatement are dropped.
            preExecuteSqlStmts = new ArrayList<String>();

            String schema = null;
            // User-creation statements get their passwords substituted; no schema is chosen for
            // them, so no CONNECT is queued.
            if (sql.toUpperCase(Locale.ENGLISH).contains("IDENTIFIED BY")) {
                sql = replace(sql, "&&CONFIG_PSSWD", userPsswds.get(DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()).toUpperCase(Locale.ENGLISH)));
                sql = replace(sql, "&&CALM_PSSWD", userPsswds.get(DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()).toUpperCase(Locale.ENGLISH)));
                sql = replace(sql, "&&NF_PSSWD", userPsswds.get(DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()).toUpperCase(Locale.ENGLISH)));
                sql = replace(sql, "&&ASSET_PSSWD", userPsswds.get(DataWarehouseFunctions.getAssetSchema(getSchemaPrefix()).toUpperCase(Locale.ENGLISH)));
                sql = replace(sql, "&&SCHK_PSSWD", userPsswds.get(DataWarehouseFunctions.getSchkSchema(getSchemaPrefix()).toUpperCase(Locale.ENGLISH)));
                sql = replace(sql, "&&STAR_PSSWD", userPsswds.get(DataWarehouseFunctions.getDwSchema(getSchemaPrefix()).toUpperCase(Locale.ENGLISH)));
            } else if (sql.toUpperCase(Locale.ENGLISH).startsWith("ALTER SESSION SET CURRENT_SCHEMA")) {
                // Everything after '=' is trimmed and kept, so 'ALTER SESSION SET CURRENT_SCHEMA =
                // X' sets currentSchema to X; the statement is still returned and no CONNECT is
                // queued.
                currentSchema = sql.substring(sql.indexOf("=") + 1).trim();
            } else if (sql.toUpperCase(Locale.ENGLISH).startsWith("BEGIN") && sql.toUpperCase(Locale.ENGLISH).contains("EXECUTE IMMEDIATE 'GRANT")) {
                // A grant block over several owners is split into one block per owner, each run as
                // that owner. The 16 added to startIndex is the length of 'WHERE OWNER IN (', so
                // owners holds the quoted list, such as 'A','B'.
                int startIndex = sql.toUpperCase(Locale.ENGLISH).indexOf("WHERE OWNER IN (");
                if (startIndex != -1) {
                    int endIndex = sql.toUpperCase(Locale.ENGLISH).indexOf(")", startIndex);
                    if (endIndex != -1) {
                        String owners = sql.substring(startIndex + 16, endIndex);
                        String[] ownerArray = owners.split(",");
                        if (ownerArray.length > 1) {
                            String first = sql.substring(0, startIndex + 16);
                            String last = sql.substring(endIndex);
                            // The grantee is the word after the first 'TO ', read up to the next
                            // space; owners equal to the grantee get no grant and no CONNECT.
                            startIndex = sql.toUpperCase(Locale.ENGLISH).indexOf("TO");
                            endIndex = sql.toUpperCase(Locale.ENGLISH).indexOf(" ", startIndex + 3);
                            String grantee = sql.substring(startIndex + 3, endIndex);
                            for (String owner : ownerArray) {
                                // Strips the surrounding quotes from each owner, so list entries
                                // must be quoted with no spaces around them.
                                owner = owner.substring(1, owner.length() - 1);
                                if (!owner.equals(grantee)) {
                                    if (!owner.equals(lastConnect)) {
                                        String psswd = userPsswds.get(owner.toUpperCase(Locale.ENGLISH));
                                        preExecuteSqlStmts.add("CONNECT " + owner + '/' + psswd);
                                        lastConnect = owner;
                                    }
                                    // Rebuilds the block with only this owner in the IN list, plus
                                    // a trailing semicolon.
                                    String stmt = first + '\'' + owner + '\'' + last + ';';
                                    preExecuteSqlStmts.add(stmt);
                                }
                            }
                            // The last queued per-owner grant becomes the returned statement, and
                            // the lines before it stay queued. For owners 'A','B' with lastConnect
                            // null the queue is CONNECT A, grant A, CONNECT B, grant B; grant B is
                            // returned and the other three run ahead of it.
                            sql = preExecuteSqlStmts.remove(preExecuteSqlStmts.size() - 1);
                        } else {
                            // A single owner keeps the block unchanged; only a CONNECT is queued,
                            // when the session is not already that owner.
                            String owner = ownerArray[0].substring(1, ownerArray[0].length() - 1);
                            if (!owner.equals(lastConnect)) {
                                String psswd = userPsswds.get(owner.toUpperCase(Locale.ENGLISH));
                                preExecuteSqlStmts.add("CONNECT " + owner + '/' + psswd);
                                lastConnect = owner;
                            }
                        }
                    }
                }
            } else {
                // Any other statement takes its schema from the qualifier of its target object, so
                // 'INSERT INTO S.T(' gives S. It falls back to currentSchema when the object is
                // unqualified or not recognised.
                String stmtTarget = extractTargetObject(sql);
                if ((stmtTarget != null) && (stmtTarget.indexOf('.') > 0)) {
                    schema = stmtTarget.substring(0, stmtTarget.indexOf('.'));
                } else {
                    schema = currentSchema;
                }
            }

            // A CONNECT is queued only when the schema changes. A schema with no known password
            // gets an error log entry and no CONNECT, and lastConnect stays as it was.
            if (schema != null && schema.length() > 0 && !schema.equals(lastConnect)) {
                String psswd = userPsswds.get(schema.toUpperCase(Locale.ENGLISH));
                if (psswd != null) {
                    preExecuteSqlStmts.add("CONNECT " + schema + '/' + psswd);
                    lastConnect = schema;
                } else {
                    getLog().error("Error processing statement " + sql + " - unknown target schema " + schema);
                }
            }
        }

        return sql;
    }

    /**
     * Keyword graph for extractTargetObject: each key maps to the tokens allowed next. Reaching a
     * token that is not a key, or a key mapped to null, means the following token is the target
     * object.
     */
    private static HashMap<String, String[]> supportedStatements = new HashMap<String, String[]>();
    static {
        supportedStatements.put("UPDATE", null);
        supportedStatements.put("INSERT", new String[] { "INTO" });
        supportedStatements.put("CREATE", new String[] { "TABLE", "INDEX", "VIEW", "TRIGGER" });
        supportedStatements.put("ALTER", new String[] { "TABLE" });
        supportedStatements.put("MERGE", new String[] { "INTO" });
        supportedStatements.put("DROP", new String[] { "VIEW", "INDEX", "TABLE", "TRIGGER", "SEQUENCE" });
        supportedStatements.put("GRANT", new String[] { "SELECT", "REFERENCES" });
        supportedStatements.put("SELECT", new String[] { "ON" });
        supportedStatements.put("REFERENCES", new String[] { "ON" });
    }

    /**
     * Returns the upper-cased token after the recognised keyword path, splitting on spaces and
     * '('. 'GRANT SELECT ON S.T TO U' walks GRANT, SELECT and ON and returns S.T; 'UPDATE S.T SET'
     * returns S.T at once, since UPDATE maps to null; 'CREATE UNIQUE INDEX' returns null because
     * UNIQUE is not allowed after CREATE. An empty statement or an unknown first word also gives
     * null.
     */
    private static String extractTargetObject(String sqlStatement) {
        StringTokenizer st = new StringTokenizer(sqlStatement.toUpperCase(Locale.ENGLISH), " (");

        // Check if the statement token is supported
        String token = st.hasMoreTokens() ? st.nextToken() : null;
        if (token != null && supportedStatements.containsKey(token)) {
            // Find type of statement
            String[] allowedTokens = supportedStatements.get(token);

            while (allowedTokens != null) {
                String nextToken = st.hasMoreTokens() ? st.nextToken() : null;
                boolean valid = false;
                for (int i = 0; i < allowedTokens.length; i++) {
                    if (allowedTokens[i].equals(nextToken)) {
                        valid = true;
                        break;
                    }
                }
                if (!valid) {
                    return null;
                }
                allowedTokens = supportedStatements.get(nextToken);
            }

            // Get first token after, this needs to be an object
            token = st.hasMoreTokens() ? st.nextToken() : null;
            return token;
        }
        return null;
    }

    /**
     * Appends the semicolon a block ending in END needs, so 'BEGIN ... END' becomes 'BEGIN ...
     * END;'; text already ending in 'END;' is left alone.
     */
    protected String postProcessSql(String sql) throws TeamRepositoryException {
        if (sql.endsWith(";END") || sql.endsWith(" END")) {
            sql = sql + ";";
        }
        return sql;
    }

    /**
     * Returns false without writing when no writer is set. A statement containing BEGIN anywhere
     * is treated as a block and followed by a line holding '/', the usual terminator for a
     * procedural block in a script; other statements get the configured separator, and a blank
     * line follows either way.
     */
    protected boolean writeSql(String sql) throws TeamRepositoryException {
        PrintWriter writer = getWriter();
        if (writer == null)
            return false;
        writer.print(sql);
        if (sql.contains("BEGIN")) {
            writer.println();
            writer.println('/');
        } else {
            writer.println(getSeparator());
        }
        writer.println();
        return true;
    }

    /**
     * Runs the queued statements in order on the same Statement before sql itself, then nulls the
     * list so they run only once. If one of them throws, sql is not run and the list is left as it
     * was.
     */
    @Override
    protected void executeStatement(Statement statement, String sql) throws SQLException, TeamRepositoryException {
        if (preExecuteSqlStmts != null && !preExecuteSqlStmts.isEmpty()) {
            for (String stmt : preExecuteSqlStmts) {
                super.executeStatement(statement, stmt);
            }
        }
        preExecuteSqlStmts = null;

        super.executeStatement(statement, sql);
    }

    /**
     * Reads the write options. In noAdmin mode an ETL user name is required, and each of the six
     * schema users needs a password, from one shared defaultPsswd or from one option per user; a
     * missing value throws TeamRepositoryException.
     */
    @Override
    public void setWriteOptions(Map<String, String> options) throws TeamRepositoryException {
        super.setWriteOptions(options);

        // Cleared on every call, so with noAdmin off the map ends up empty and no earlier
        // passwords remain.
        userPsswds.clear();

        if (options != null && options.containsKey(NO_ADMIN_OPTION)) {
            String etlUser = options.get(ETL_USER_OPTION);
            if (etlUser == null || etlUser.length() == 0) {
                throw new TeamRepositoryException(Messages.getString("OracleDataWarehouseDbProvider_1"));
            }

            String defaultPsswd = options.get(DEFAULT_PSSWD_OPTION);
            if (defaultPsswd != null && defaultPsswd.length() > 0) {
                // A non-empty defaultPsswd gives all six users the same password, and the per-user
                // options are then not read.
                for (String user : new String[] { DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()), DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()),
                        DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()), DataWarehouseFunctions.getAssetSchema(getSchemaPrefix()),
                        DataWarehouseFunctions.getSchkSchema(getSchemaPrefix()), DataWarehouseFunctions.getDwSchema(getSchemaPrefix()) }) {
                    userPsswds.put(user.toUpperCase(Locale.ENGLISH), defaultPsswd);
                }
            } else {
                Map<String, String> optionToUserName = new HashMap<String, String>();
                optionToUserName.put(CFG_USER_PSSWD_OPTION, DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()));
                optionToUserName.put(CALM_USER_PSSWD_OPTION, DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()));
                optionToUserName.put(ODS_USER_PSSWD_OPTION, DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()));
                optionToUserName.put(DW_USER_PSSWD_OPTION, DataWarehouseFunctions.getDwSchema(getSchemaPrefix()));
                optionToUserName.put(ASSET_USER_PSSWD_OPTION, DataWarehouseFunctions.getAssetSchema(getSchemaPrefix()));
                optionToUserName.put(SCHK_USER_PSSWD_OPTION, DataWarehouseFunctions.getSchkSchema(getSchemaPrefix()));

                // The map is walked in hash order, so when a password is missing some users may
                // already be in userPsswds when the exception, which names the missing option key,
                // is thrown.
                for (Map.Entry<String, String> entry : optionToUserName.entrySet()) {
                    String psswd = options.get(entry.getKey());
                    if (psswd == null || psswd.length() == 0)
                        throw new TeamRepositoryException(NLS.bind(Messages.getString("OracleDataWarehouseDbProvider_2"), entry.getKey()));

                    // Upper-cased keys let preProcessSql find a schema whatever case it appears in
                    // within the script.
                    userPsswds.put(entry.getValue().toUpperCase(Locale.ENGLISH), psswd);
                }
            }
        }
    }
}
