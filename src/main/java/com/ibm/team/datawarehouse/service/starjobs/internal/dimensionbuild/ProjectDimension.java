/*
 * Loads ODS project rows into the warehouse D_PROJECT table, updating existing PROJECT_IDs and
 * inserting new ones. It does not join classifications and writes no TYPE_NAME. SQL templates are
 * public constants carrying ETLUtil schema stubs, which ETLUtil.formatSQL replaces with real
 * schema names. execute calls prepareSqlStatements, runs the select, passes each row to
 * loadRecord, and then refreshes statistics, closes everything and logs counts and times.
 * loadRecord is public but uses the prepared-statement fields, so a caller outside execute must
 * call prepareSqlStatements before it and closePrepareSqlStatements after.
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
 * Processes Project Dimensions
 * 
 */
public class ProjectDimension implements IStarETLBuild {

    // Get Project Dimensions
    public final static String PROJECT_DIMENSIONS_SELECT_STMT = "SELECT PROJECT_ID, NAME, ISSOFTDELETED , PROGRAM_ID FROM " + ETLUtil.odsSchemaNameStub + ".PROJECT";

    /**
     * Column order is project id, name, program id, soft-delete flag; insertRecord binds indexes 1
     * to 4 in that order.
     */
    public final static String PROJECT_DIMENSION_INSERT_STMT = "INSERT INTO " + ETLUtil.dwSchemaNameStub + ".D_PROJECT (PROJECT_ID, NAME , PROGRAM_ID ,ISSOFTDELETED ) VALUES (? ,? , ? ,?)";
    /**
     * Placeholders are 1 name, 2 soft-delete flag, 3 program id and 4 project id in the WHERE
     * clause.
     */
    public final static String PROJECT_DIMENSION_UPDATE_STMT = "UPDATE " + ETLUtil.dwSchemaNameStub + ".D_PROJECT SET NAME = ? , ISSOFTDELETED  = ? , PROGRAM_ID = ? " + "WHERE PROJECT_ID = ?";
    public final static String PROJECT_DIMENSION_SELECT_STMT = "SELECT PROJECT_ID FROM  " + ETLUtil.dwSchemaNameStub + ".D_PROJECT WHERE PROJECT_ID = ?";

    public PreparedStatement ProjectDimensionSelectStmt;
    public PreparedStatement ProjectDimensionInsertStmt;
    public PreparedStatement ProjectDimensionUpdateStmt;

    /**
     * This method takes DWSchemaName before CALMSchemaName, the reverse of execute's parameter
     * order.
     */
    public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String DWSchemaName, String CALMSchemaName) throws SQLException {
        ProjectDimensionSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(PROJECT_DIMENSION_SELECT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null));
        ProjectDimensionInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(PROJECT_DIMENSION_INSERT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null));
        ProjectDimensionUpdateStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(PROJECT_DIMENSION_UPDATE_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null));
    }

    /**
     * The null checks allow closing after prepareSqlStatements failed partway.
     */
    public void closePrepareSqlStatements() throws SQLException {

        if (ProjectDimensionSelectStmt != null) {
            ProjectDimensionSelectStmt.close();
        }
        if (ProjectDimensionInsertStmt != null) {
            ProjectDimensionInsertStmt.close();
        }
        if (ProjectDimensionUpdateStmt != null) {
            ProjectDimensionUpdateStmt.close();
        }
    }

    // the ETL variables
    private long selected = 0;
    /**
     * Like selected, these start at zero only at construction, so repeated execute calls on one
     * instance add to them.
     */
    private long updated = 0;
    private long inserted = 0;
    private long timeUpdating = 0;
    private long timeInserting = 0;
    private long timeLookingUp = 0;
    private long fetchTime = 0;
    private long totalTime = 0;

    @Override
    public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long entryTime = System.currentTimeMillis();
        // A null connection returns false with only the start logged.
        if (dataWarehouseConnection == null) {
            return false;
        }
        boolean result = true;
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            // If preparing throws, the catch sets result false, and closing in the finally skips
            // whichever statements remain null.
            prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
            stmt = dataWarehouseConnection.createStatement();
            String query = ETLUtil.formatSQL(PROJECT_DIMENSIONS_SELECT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null);
            long timeStart = System.currentTimeMillis();
            resultSet = stmt.executeQuery(query.toString());
            fetchTime += System.currentTimeMillis() - timeStart;
            while (true) {
                timeStart = System.currentTimeMillis();
                boolean hasNext = resultSet.next();
                fetchTime += System.currentTimeMillis() - timeStart;
                if (!hasNext) {
                    break;
                }
                selected++;
                long projectId = resultSet.getLong(1);
                String name = resultSet.getString(2);
                // ISSOFTDELETED is read and written as an int here; a SQL NULL reads as 0.
                int isSoftDeleted = resultSet.getInt(3);
                long programId = resultSet.getLong(4);
                loadRecord(projectId, name, isSoftDeleted, programId);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            result = false;
        } finally {
            try {
                // Runs even after a failed load; its error is logged but leaves result unchanged.
                dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_PROJECT");
            } catch (TeamRepositoryException ex) {
                logger.error(ex.getMessage(), ex);
            }
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                closePrepareSqlStatements();
            } catch (SQLException e1) {
                result = false;
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - entryTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, this.timeInserting, this.timeUpdating, this.timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), result);
            }
        }
        return result;
    }

    /**
     * Inserts the record into the D_PROJECT table, or updates it if it already exists
     */
    public void loadRecord(long projectId, String name, int isSoftDeleted, long programId) throws SQLException {
        ResultSet resultSet = null;
        long timeStart = System.currentTimeMillis();
        try {
            ProjectDimensionSelectStmt.setLong(1, projectId);
            resultSet = ProjectDimensionSelectStmt.executeQuery();
            boolean hasNext = false;
            if (resultSet.next()) {
                hasNext = true;
            }
            // Lookup time is taken before branching, so it excludes the insert or update.
            timeLookingUp += System.currentTimeMillis() - timeStart;
            if (!hasNext) {
                insertRecord(projectId, name, isSoftDeleted, programId);
            } else {
                updateRecord(projectId, name, isSoftDeleted, programId);
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    private void insertRecord(long projectId, String name, int isSoftDeleted, long programId) throws SQLException {
        this.ProjectDimensionInsertStmt.setLong(1, projectId);
        this.ProjectDimensionInsertStmt.setString(2, name);
        this.ProjectDimensionInsertStmt.setLong(3, programId);
        this.ProjectDimensionInsertStmt.setInt(4, isSoftDeleted);

        long timeStart = System.currentTimeMillis();
        ProjectDimensionInsertStmt.execute();
        // Counted once per executed insert.
        inserted++;
        timeInserting += System.currentTimeMillis() - timeStart;
    }

    private void updateRecord(long projectId, String name, int isSoftDeleted, long programId) throws SQLException {
        this.ProjectDimensionUpdateStmt.setString(1, name);
        this.ProjectDimensionUpdateStmt.setInt(2, isSoftDeleted);
        this.ProjectDimensionUpdateStmt.setLong(3, programId);
        this.ProjectDimensionUpdateStmt.setLong(4, projectId);

        long timeStart = System.currentTimeMillis();
        ProjectDimensionUpdateStmt.execute();
        // Counted even if no row matched, since execute's return value is not checked.
        updated++;
        timeUpdating += System.currentTimeMillis() - timeStart;
    }

}
