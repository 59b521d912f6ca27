/*
 * Fills the warehouse D_REQUIREMENT_TYPE dimension with each distinct requirement type found on
 * ODS REQUIREMENT rows that are not soft-deleted, adding only names that are not yet present.
 * execute streams the upper-cased types, converts each to camel case, drops blank ones and passes
 * the rest to loadRecordIntoDW. A lookup miss there leads to insertRecord, which draws a new id
 * and inserts the row. The statements, the schema name, the counters and the timers are instance
 * fields. execute sets dwSchemaName before prepareStatements builds the SQL, then refreshes table
 * statistics and closes everything in its finally block.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * 
 * 
 * Build task for the D_REQUIREMENT_TYPE table
 * 
 *         This is the place where the distinct requirement types are copied
 *         from the ODS REQUIREMENT table to the dimension table
 * 
 */
public class RequirementTypeDimension implements IStarETLBuild {

    /**
     * Prepared statements to be closed after use
     */
    private PreparedStatement recExistsStmt, insertRecordStmt, updateRecordStmt;

    /**
     * Set at the start of each execute call; every statement built in prepareStatements and the id
     * generation in insertRecord depend on it.
     */
    private String dwSchemaName;

    /*
     * QA counts
     */
    private long selected;

    /**
     * Counts types already present in D_REQUIREMENT_TYPE; no row is changed for them.
     */
    private long updated;

    private long inserted;

    /**
     * Counts rows whose camel-cased type is null or whitespace only, which are skipped before any
     * lookup.
     */
    private long ignored;

    private long timeInserting;

    private long timeUpdating;

    /**
     * Elapsed milliseconds spent in name lookups and in generating new ids; timings throughout use
     * System.currentTimeMillis.
     */
    private long timeLookingUp;

    private long fetchTime;

    private long totalTime;

    /**
     * Returns false when the query, a lookup or an insert throws an SQLException, or when closing
     * fails. Statistics are refreshed and the counts and timings are logged in each of these
     * cases. Counters accumulate across calls on the same instance because nothing resets them.
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        Statement s = null;
        ResultSet r = null;
        this.dwSchemaName = dwSchemaName;
        
        // A single holder object is refilled for each row rather than allocating one per type.
        RequirementType oRequirementType = new RequirementType();
        try {
            s = dataWarehouseConnection.createStatement();
            StringBuilder sb = new StringBuilder("SELECT\tDISTINCT  UPPER(REQUIREMENT_TYPE) AS REQUIREMENT_TYPE");
            sb.append(" FROM ");
            sb.append(odsSchemaName);
            sb.append(".REQUIREMENT  ");
            // Soft-deleted requirements are excluded, so a type used only by deleted rows is never
            // added; DISTINCT over UPPER merges case variants such as "story" and "Story" into one
            // value.
            sb.append(" WHERE REQUIREMENT_TYPE is not null AND ISSOFTDELETED = 0");

            long startFetch = System.currentTimeMillis();
            r = s.executeQuery(sb.toString());
            fetchTime += (System.currentTimeMillis() - startFetch);
            // The SQL for the statements embeds dwSchemaName, so they are prepared only after the
            // field is set above and after the main query has run.
            prepareStatements(dataWarehouseConnection);
            // The same holder goes to every generateId call during this run.
            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
            
            // Fetch time covers each r.next call as well as the initial query, because the loop
            // times the cursor advance on its own.
            while (true) {
                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                fetchTime += (System.currentTimeMillis() - startFetch);

                if (!notDone) {
                    break;
                }

                // Cleared first so that a null conversion result cannot leave the previous row's
                // type in place.
                oRequirementType.resetAll();
                oRequirementType.requirementType = ETLUtil.convertToCamelCase(r.getString("REQUIREMENT_TYPE"));

                selected++;

                // ignore if the type is empty
                if (oRequirementType.requirementType == null || "".equals(oRequirementType.requirementType.trim())) {
                    // For example, a type that converts to spaces only is counted here and skipped
                    // without touching the warehouse.
                    ignored++;
                    continue;
                }
                
                // Any SQLException from the lookup or insert ends the loop and is handled by the
                // outer catch, so the remaining types are not processed.
                loadRecordIntoDW(dataWarehouseConnection, oRequirementType, idHolder);

            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {
            try {
                // Runs even after a failed load; a repository error here is logged and does not
                // affect the returned result.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_REQUIREMENT_TYPE");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                if (r != null) {
                    r.close();
                }
                if (s != null) {
                    s.close();
                }
                closeStatements();
            } catch (SQLException e) {
                // A close failure overrides an otherwise successful run, and the inner finally
                // still logs the summary before false is returned.
                succeeded = false;
                return false;
            } finally {
                // The summary reports inserted, selected and updated together; ignored rows are
                // logged separately.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                totalTime = (System.currentTimeMillis() - startTime);
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }
        return succeeded;
    }
    
    /**
     * Prepare SQL statements
     * 
     * @param conn
     * @throws SQLException
     */
    private void prepareStatements(Connection conn) throws SQLException {
        // Exact match on NAME; only the presence of a row matters, so REQUIREMENT_TYPE_ID is not
        // read by the caller.
        StringBuilder recExistsSb = new StringBuilder("SELECT REQUIREMENT_TYPE_ID ");
        recExistsSb.append(" FROM ");
        recExistsSb.append(dwSchemaName);
        recExistsSb.append(".D_REQUIREMENT_TYPE WHERE NAME= ? ");

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ");
        insDWSb.append(dwSchemaName);
        insDWSb.append(".D_REQUIREMENT_TYPE (");
        insDWSb.append("REQUIREMENT_TYPE_ID, NAME ");
        insDWSb.append(") VALUES (?, ?)");
        
        StringBuilder updateDWSb = new StringBuilder("UPDATE ");
        updateDWSb.append(dwSchemaName);
        updateDWSb.append(".D_REQUIREMENT_TYPE ");
        updateDWSb.append("SET NAME = ? WHERE REQUIREMENT_TYPE_ID=? ");

        recExistsStmt = conn.prepareStatement(recExistsSb.toString());
        insertRecordStmt = conn.prepareStatement(insDWSb.toString());
        updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
    }

    /**
     * Close SQL statements
     * 
     * @throws SQLException
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(recExistsStmt);
        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(updateRecordStmt);
    }

    /**
     * Executes the prepared statements
     * 
     * @param conn
     * @param record
     * @throws SQLException
     */
    private void loadRecordIntoDW(Connection conn, RequirementType record, ETLUtil.IdHolder idHolder)
            throws SQLException {
        // Rebinds the shared lookup statement for each type, and the finally block closes the
        // result set even if insertRecord throws.
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            s.setString(1, record.requirementType);
            // The bound value is the camel-cased name, so matches depend on the same conversion
            // having been applied when existing rows were stored.
            r = s.executeQuery();

            boolean foundRecord = r.next();

            if (foundRecord == true) {
                timeLookingUp += System.currentTimeMillis() - lookupStart;
                // existing type: counted as updated, nothing is written
                updated++;
            } else {
                timeLookingUp += System.currentTimeMillis() - lookupStart;
                // The lookup time is recorded before this call, so id generation and insert time
                // are measured inside insertRecord.
                insertRecord(conn, record, idHolder);
            }

        } finally {
            if (r != null) {
                r.close();
            }
        }

    }

    /**
     * Executes the prepared statements
     * 
     * @param d
     * @param record
     * @throws SQLException
     */
    private void insertRecord(Connection d, RequirementType record, ETLUtil.IdHolder idHolder) throws SQLException {
        PreparedStatement s = insertRecordStmt;

        long lookupStart = System.currentTimeMillis();
        // generateId receives the shared holder along with the column, the table and the schema,
        // and its duration is charged to timeLookingUp.
        int requirementTypeId = ETLUtil.generateId(d, "REQUIREMENT_TYPE_ID",
                "D_REQUIREMENT_TYPE", dwSchemaName, 1, idHolder);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
        s.setInt(1, requirementTypeId);
        s.setString(2, record.requirementType);
        
        long insertStart = System.currentTimeMillis();
        s.execute();
        // Raised only after execute returns, so a failed insert is not counted.
        inserted ++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }

    /**
     * Data type to hold the Requirement Type
     * 
     */
    private class RequirementType {

        /**
         * Requirement type name
         */
        public String requirementType;

        /**
         * Reset fields
         */
        public void resetAll() {
            // Lets execute's blank check see only the current row's value.
            requirementType = null;
        }
    }
}
