/*
 * Copies iteration baselines from a staging table into the ITERATION_BASELINE table of the ODS
 * schema, updating rows that already exist and inserting the rest. execute reads the joined
 * staging rows, prepares the check, insert and update statements once, then for each row asks
 * doesRecordExist and routes the values to updateRecord or insertRecord. Those helpers share the
 * prepared statements held in fields, so prepareStatements must run before any of them is called.
 * Selected, inserted and updated counts are kept for a summary log line, which the finally block
 * writes before closing the prepared statements, whether or not an SQLException occurred.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class IterationBaseline implements IODSETLBuild {

    /**
     * The joins turn staging keys into warehouse ids: a staging row matches when its PARENT_ID
     * equals an iteration's EXTERNAL_KEY2 and its BASELINE_ID equals a project baseline's
     * EXTERNAL_KEY2, and the ids returned are T.ITERATION_ID and PB.BASELINE_ID. Staging rows with
     * no match in either table are dropped by the inner joins. The single %1$s placeholder appears
     * three times, so one format argument fills every schema reference.
     */
    private final String getIterationBaselines = "SELECT\tPB.BASELINE_ID,TB.NAME, TB.BASELINE_DATE,T.ITERATION_ID, TB.PLANNED_START, TB.PLANNED_FINISH, TB.PLANNED_WORK, TB.PLANNED_DURATION, TB.DATASOURCE_ID FROM \"%1$s\".\"TEMP_BASELINE\" TB JOIN \"%1$s\".\"ITERATION\" T ON TB.PARENT_ID=T.EXTERNAL_KEY2 JOIN \"%1$s\".\"PROJECT_BASELINE\" PB ON TB.BASELINE_ID=PB.EXTERNAL_KEY2";
    /**
     * Twelve placeholders in the listed column order; insertRecord binds them by these positions.
     */
    private final String insertIterationBaseline = "INSERT INTO \"%1$s\".\"ITERATION_BASELINE\"(BASELINE_ID, ITERATION_ID, BASELINE_DATE, PLANNED_START, PLANNED_FINISH, PLANNED_WORK, PLANNED_COST, PLANNED_DURATION, EXTERNAL_KEY2, SOURCE_ID, REC_DATETIME , NAME ) VALUES (? ,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * The ten SET values take positions 1 to 10 and the key pair takes 11 and 12, so updateRecord
     * binds the keys last.
     */
    private final String updateIterationBaseline = "UPDATE \"%1$s\".\"ITERATION_BASELINE\" SET  BASELINE_DATE=?, PLANNED_START=?, PLANNED_FINISH=?, PLANNED_WORK=?, PLANNED_COST=?, PLANNED_DURATION=?, EXTERNAL_KEY2=?, SOURCE_ID=?, REC_DATETIME=? , NAME = ? WHERE BASELINE_ID=? AND ITERATION_ID=?";
    /**
     * Parameter order here is iteration first, then baseline, the reverse of the argument order of
     * doesRecordExist.
     */
    private final String checkIterationBaselineRecordExists = "SELECT * FROM \"%1$s\".\"ITERATION_BASELINE\" WHERE ITERATION_ID=? AND BASELINE_ID=?";

    private Statement iterationBaselineStatement;
    private PreparedStatement insertIterationBaselineStatement;
    private PreparedStatement updateIterationBaselineStatement;
    private PreparedStatement checkRecordExistsStatement;

    private long selectedRecordsCount = 0;
    private long insertedRecordsCount = 0;
    private long updatedRecordsCount = 0;
    private long failedRecordsCount = 0;

    public IterationBaseline() {
    }

    /**
     * Returns true once every selected row has been written, or false on the first SQLException,
     * which also stops the loop. The method itself neither commits nor rolls back, so rows written
     * before a failure are left to the connection's transaction settings.
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection,
            Connection rds, String ODSSchemaName, String CALMSchemaName,
            String DWSchemaName, String resourceGroupName,
            String resourceGroupId, String modifiedSince, Log logger,
            String dbVendor) {
        logger.info(NLS.bind(
                "CRRTC8020I: Java ETL (ODS): Started Executing => {0}",
                getClass().getSimpleName()));
        ResultSet resultSet = null;
        try {
            iterationBaselineStatement = dataWarehouseConnection.createStatement();
            resultSet = iterationBaselineStatement
                    .executeQuery(String.format(getIterationBaselines,
                            ODSSchemaName));
            // The statements are prepared before the loop starts, because every row needs the
            // check statement and then either the insert or the update.
            prepareStatements(dataWarehouseConnection, ODSSchemaName,
                    CALMSchemaName, DWSchemaName);
            while (resultSet.next()) {
                selectedRecordsCount++;
                long baselineID = resultSet.getLong("BASELINE_ID");
                long iterationID = resultSet.getLong("ITERATION_ID");
                // One lookup per staging row decides the path; for example baseline 7 and
                // iteration 12 already present in ITERATION_BASELINE gives an update, otherwise an
                // insert.
                if (doesRecordExist(baselineID, iterationID)) {
                    updateRecord(baselineID, iterationID,
                            resultSet.getDate("BASELINE_DATE"),
                            resultSet.getString("NAME"),
                            resultSet.getDate("PLANNED_START"),
                            resultSet.getDate("PLANNED_FINISH"),
                            resultSet.getLong("PLANNED_WORK"),
                            resultSet.getLong("PLANNED_DURATION"),
                            resultSet.getString("DATASOURCE_ID"));
                    updatedRecordsCount++;
                } else {
                    insertRecord(baselineID, iterationID,
                            resultSet.getDate("BASELINE_DATE"),
                            resultSet.getString("NAME"),
                            resultSet.getDate("PLANNED_START"),
                            resultSet.getDate("PLANNED_FINISH"),
                            resultSet.getLong("PLANNED_WORK"),
                            resultSet.getLong("PLANNED_DURATION"),
                            resultSet.getString("DATASOURCE_ID"));
                    insertedRecordsCount++;
                }
            }
            // The finally block still runs after this return, so the summary is logged on success
            // too.
            return true;
        } catch (SQLException e) {
            logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", getClass().getSimpleName()), e);
            return false;
        } finally {
            // Errors while closing the result set are ignored so the log lines and the statement
            // cleanup below still run.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
            }
            logger.info(NLS.bind(
                    "CRRTC8022I: Java ETL (ODS): Finished Executing => {0}",
                    getClass().getSimpleName()));
            // The resource argument is passed as an empty string, so that slot of the message is
            // blank.
            logger.info(NLS.bind(
                    "CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}",
                    getClass().getSimpleName(), "", selectedRecordsCount,
                    insertedRecordsCount, updatedRecordsCount,
                    failedRecordsCount));
            closeAllStatements();
        }
    }

    // This closes only the prepared statements, not the baseline select statement
    private void closeAllStatements() {
        try {
            if (insertIterationBaselineStatement != null) {
                insertIterationBaselineStatement.close();
            }
            if (updateIterationBaselineStatement != null) {
                updateIterationBaselineStatement.close();
            }
            if (checkRecordExistsStatement != null) {
                checkRecordExistsStatement.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Each statement is formatted with the ODS schema name only; the other two schema arguments
     * are not used in building them.
     */
    private void prepareStatements(Connection dataWarehouseConnection,
            String ODSSchemaName, String CALMSchemaName, String DWSchemaName)
            throws SQLException {

        checkRecordExistsStatement = dataWarehouseConnection
                .prepareStatement(String.format(
                        checkIterationBaselineRecordExists, ODSSchemaName));

        insertIterationBaselineStatement = dataWarehouseConnection
                .prepareStatement(String.format(insertIterationBaseline,
                        ODSSchemaName));
        updateIterationBaselineStatement = dataWarehouseConnection
                .prepareStatement(String.format(updateIterationBaseline,
                        ODSSchemaName));
    }

    /**
     * PLANNED_COST is always written as 0 and REC_DATETIME as the current time. EXTERNAL_KEY2
     * joins both ids with a dollar sign, so baseline 7 and iteration 12 give "7$12".
     */
    private void insertRecord(long baselineID, long iterationID, Date baselineDate, String name, Date plannedStart, Date plannedFinish, long plannedWork, long plannedDuration, String datasourceID) throws SQLException {
        insertIterationBaselineStatement.setLong(1, baselineID);
        insertIterationBaselineStatement.setLong(2, iterationID);
        insertIterationBaselineStatement.setDate(3, baselineDate);
        insertIterationBaselineStatement.setDate(4, plannedStart);
        insertIterationBaselineStatement.setDate(5, plannedFinish);
        insertIterationBaselineStatement.setLong(6, plannedWork);
        insertIterationBaselineStatement.setLong(7, 0);
        insertIterationBaselineStatement.setLong(8, plannedDuration);
        insertIterationBaselineStatement.setString(9, baselineID + "$" + iterationID);
        insertIterationBaselineStatement.setString(10, datasourceID);
        insertIterationBaselineStatement.setTimestamp(11, new Timestamp(new java.util.Date().getTime()));
        insertIterationBaselineStatement.setString(12, name);
        insertIterationBaselineStatement.execute();
    }

    /**
     * Writes the same derived values as insertRecord, including the zero cost, the
     * "baseline$iteration" key and a fresh timestamp, while the baseline and iteration ids only
     * select the row and are not changed.
     */
    private void updateRecord(long baselineID, long iterationID, Date baselineDate, String name, Date plannedStart, Date plannedFinish,
            long plannedWork, long plannedDuration, String datasourceID) throws SQLException {

        updateIterationBaselineStatement.setDate(1, baselineDate);
        updateIterationBaselineStatement.setDate(2, plannedStart);
        updateIterationBaselineStatement.setDate(3, plannedFinish);
        updateIterationBaselineStatement.setLong(4, plannedWork);
        updateIterationBaselineStatement.setLong(5, 0);
        updateIterationBaselineStatement.setLong(6, plannedDuration);
        updateIterationBaselineStatement.setString(7, baselineID + "$" + iterationID);
        updateIterationBaselineStatement.setString(8, datasourceID);
        updateIterationBaselineStatement.setTimestamp(9, new Timestamp(new java.util.Date().getTime()));
        updateIterationBaselineStatement.setString(10, name);
        updateIterationBaselineStatement.setLong(11, baselineID);
        updateIterationBaselineStatement.setLong(12, iterationID);
        updateIterationBaselineStatement.execute();
    }

    /**
     * Returns true when at least one matching row exists; only the first row of the result is
     * read.
     */
    private boolean doesRecordExist(long baselineID, long iterationID) throws SQLException {
        checkRecordExistsStatement.setLong(1, iterationID);
        checkRecordExistsStatement.setLong(2, baselineID);
        ResultSet results = checkRecordExistsStatement.executeQuery();
        if (results.next()) {
            return true;
        } else {
            return false;
        }

    }

}
