/*
 * Copies each ODS project row, joined to its classification name, into the warehouse D_PROJECT
 * table, updating rows whose PROJECT_ID already exists there and inserting the rest. execute
 * prepares a lookup, an insert and an update statement into fields, runs one select over the ODS,
 * and hands each row to processRecord. processRecord probes D_PROJECT by project id and routes the
 * row to updateRecord or insertRecord. Those three methods rely on the statements execute has
 * open, and they add to counter and timer fields that execute logs at the end. Statistics refresh,
 * closing and logging run whether or not the loop fails.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class ProgramProjectDimension implements IStarETLBuild {
    private PreparedStatement insertStmt;
    private PreparedStatement updateStmt;
    private PreparedStatement processCountStmt;
    private PreparedStatement getMaxProcessIdStmt;

    /**
     * Counters and timers start at zero only when the object is constructed, so logged totals
     * cover every execute call made on the same instance.
     */
    private long numberSelected = 0;
    private long numberUpdated = 0;
    private long numberInserted = 0;
    
    private long timeInserting = 0;
    private long timeUpdating = 0;
    private long timeLookingUp = 0;
    private long timeInReadNext = 0;
    private long totalTime = 0;
    
    public ProgramProjectDimension() {
        super();
    }

    /**
     * This method queries data from the PROJECT and PROJECT_CLASSIFICATION tables of the ODS to fill in the D_PROJECT table in the data warehouse schema.
     * Swallows SQLException; returning false reports that the build failed.
     * @param connection is the JDBC Connection to the Data Warehouse
     * @param ODSSchemaName is the schema in the Database that the tables for ODS are stored.
     * @param DWSchemaName is the schema in the Database that the tables for the Data Warehouse are stored.
     * @param logger - output is sent to this logger instance
     * @return boolean status that indicates success or failure.
     */
    @Override 
    public boolean execute(Connection connection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long entryTime = System.currentTimeMillis();
        boolean result = false;
        // With a null connection the method returns false after logging only the start, since the
        // finish logging sits inside this block.
        if (connection != null) {
            result = true;
            Statement stmt = null;
            ResultSet odsResultSet = null;

            try {

                // Only whether this lookup returns a row is used, not the row's contents.
                String getProcessCountQuery = "SELECT PROJECT_ID FROM " +
                    DWSchemaName + ".D_PROJECT WHERE PROJECT_ID = ?";
                processCountStmt = connection.prepareStatement(getProcessCountQuery);

                String insertIntoQuery =  "INSERT INTO " + DWSchemaName + ".D_PROJECT" + " (" +
                                                    "PROJECT_ID, " + 
                                                    "NAME, " + 
                                                    "PROGRAM_ID, " + 
                                                    "TYPE_NAME, " + 
                                                    "ISSOFTDELETED " + 
                                                    ") VALUES (?, ?, ?, ?, ?)";

                insertStmt = connection.prepareStatement(insertIntoQuery);

                // Placeholders 1 to 4 are the new values and placeholder 5 is the PROJECT_ID in
                // the WHERE clause; updateRecord binds by these indexes.
                String updateQuery = "UPDATE "+ DWSchemaName +".D_PROJECT " + "SET " + "NAME = ?, " 
                                                + "PROGRAM_ID = ?, " 
                                                + "TYPE_NAME = ?, " 
                                                + "ISSOFTDELETED = ? " 
                                                + "WHERE PROJECT_ID = ?";

                updateStmt = connection.prepareStatement(updateQuery);

                stmt = connection.createStatement();



                // The inner join drops any project whose PROJECT_CLASS_ID has no matching
                // classification row. The WHERE clause drops project ids of -1 and below.
                String selectStmtFormat = "SELECT PJ.PROGRAM_ID AS PROGRAM_ID, PJ.PROJECT_ID, PJ.NAME, PC.NAME AS TYPE_NAME, PJ.ISSOFTDELETED" +
                        " FROM %s.PROJECT PJ" +
                        " JOIN %s.PROJECT_CLASSIFICATION PC ON PC.PROJECT_CLASS_ID=PJ.PROJECT_CLASS_ID" +
                        " WHERE PJ.PROJECT_ID>-1";

                // Both placeholders take the ODS schema, because PROJECT and
                // PROJECT_CLASSIFICATION live in the same schema.
                String selectStmt = String.format(selectStmtFormat, ODSSchemaName, ODSSchemaName);

                
                StringBuilder query = new StringBuilder();
                
                query.append(selectStmt);

                // timeInReadNext counts both the initial query execution and every later next()
                // call.
                long timeStart = System.currentTimeMillis();
                odsResultSet = stmt.executeQuery(query.toString());
                timeInReadNext += System.currentTimeMillis() - timeStart;
                
                while (true) {
                    timeStart = System.currentTimeMillis();
                    boolean hasNext = odsResultSet.next();
                    timeInReadNext += System.currentTimeMillis() - timeStart;
                    if (!hasNext) {
                        break;
                    }
                    numberSelected++;
                    // Column indexes follow the select list, so program id is column 1 and project
                    // id is column 2. By JDBC rules, a SQL NULL reads as 0 from getInt, null from
                    // getString and false from getBoolean.
                    int pProgramID = odsResultSet.getInt(1);
                    int pProjectID = odsResultSet.getInt(2);
                    String pProjectName = odsResultSet.getString(3);
                    String pTypeName = odsResultSet.getString(4);
                    boolean pIsSoftDeleted = odsResultSet.getBoolean(5);
                    
                    processRecord(pProgramID, pProjectID, pProjectName, pTypeName, pIsSoftDeleted);

                }
            } catch (SQLException e) {
                logger.error(e.getMessage(), e);
                result = false;
            } finally {
                try {
                    // Statistics refresh runs even after a failure, and its error is logged
                    // without changing result.
                    dwService.updateStatistics(connection, DWSchemaName, "D_PROJECT");
                } catch (TeamRepositoryException ex) {
                    logger.error(ex.getMessage(), ex);
                }
                try {
                    if (odsResultSet != null) {
                        odsResultSet.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (processCountStmt != null) {
                        processCountStmt.close();
                    }
                    if (getMaxProcessIdStmt != null) {
                        getMaxProcessIdStmt.close();
                    } 
                    if (updateStmt != null) {
                        updateStmt.close();
                    }
                    if (insertStmt != null) {
                        insertStmt.close();
                    }

                } catch (SQLException e3) {
                    result = false;
                    return false;
                } finally {
                    EtlLoggingUtil.logEtlRecords(logger, numberInserted, numberSelected, numberUpdated);
                    totalTime = System.currentTimeMillis() - entryTime;
                    EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, timeInReadNext, totalTime);
                    EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), result);
                }
            }
        }
        return result;
    }

    /**
     * Updates the D_PROJECT row of the project if it already exists, otherwise inserts a new one.
     */
    private void processRecord(int pProgramID, int pProjectID, String pName, String pTypeName, boolean pIsSoftDeleted) throws SQLException {
        ResultSet odsResultSet = null;               
        // Lookup time includes binding the parameter and executing the query, and is recorded
        // before the write so it excludes it.
        long timeStart = System.currentTimeMillis();
        try {
            processCountStmt.setInt(1, pProjectID);
            odsResultSet = processCountStmt.executeQuery();
            if (odsResultSet.next()) {
                timeLookingUp += System.currentTimeMillis() - timeStart;
                updateRecord(pProgramID, pProjectID, pName, pTypeName, pIsSoftDeleted);
            } else {
                timeLookingUp += System.currentTimeMillis() - timeStart;
                insertRecord(pProgramID, pProjectID, pName, pTypeName, pIsSoftDeleted);
            }
        } finally {
            if (odsResultSet != null) {
                odsResultSet.close();
            }
        }
    }

    /**
     * Parameter order follows the insert column list: project id first, program id third.
     */
    private void insertRecord(int pProgramID, int pProjectID, String pName, String pTypeName, boolean pIsSoftDeleted) throws SQLException{
        insertStmt.setInt(1, pProjectID);
        insertStmt.setString(2, pName);
        insertStmt.setInt(3, pProgramID);
        insertStmt.setString(4, pTypeName);
        insertStmt.setBoolean(5, pIsSoftDeleted);
        long timeStart = System.currentTimeMillis();
        insertStmt.execute();
        // The counter rises once per executed statement.
        numberInserted++;
        timeInserting += System.currentTimeMillis() - timeStart;
    }

    private void updateRecord(int pProgramID, int pProjectID, String pName, String pTypeName, boolean pIsSoftDeleted) throws SQLException{
        // Binding order does not matter, only the index. Project id goes to placeholder 5, the
        // WHERE clause.
        updateStmt.setInt(5, pProjectID);
        updateStmt.setString(1, pName);
        updateStmt.setInt(2, pProgramID);
        updateStmt.setString(3, pTypeName);
        updateStmt.setBoolean(4, pIsSoftDeleted);
        long timeStart = System.currentTimeMillis();
        updateStmt.execute();
        // Counted even when the update affects no row, since execute's return value is ignored.
        numberUpdated++;
        timeUpdating += System.currentTimeMillis() - timeStart;
    }
}
