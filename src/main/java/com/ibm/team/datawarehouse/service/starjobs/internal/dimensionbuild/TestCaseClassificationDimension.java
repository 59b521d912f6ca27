/*
 * Copies every row of the ODS TESTCASE_CLASSIFICATION table into the warehouse table
 * D_TESTCASE_CLASSIFICATION. A row whose TESTCASE_CLASS_ID already exists there gets its NAME
 * updated; any other row is inserted. execute runs the source query, then prepareStatements builds
 * three reusable statements held in fields, which loadRecordIntoDW, insertRecord and updateRecord
 * share for every row. For this reason prepareStatements must run before the row loop and
 * closeStatements after it. Row counts and elapsed-millisecond totals collect in instance fields
 * and are logged when the run ends. An SQLException stops the loop and makes execute return false.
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

public class TestCaseClassificationDimension implements IStarETLBuild {

    /**
     * Created by prepareStatements once per execute and reused for every source row, so the SQL is
     * parsed once rather than per row; null until execute reaches that call.
     */
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    private PreparedStatement updateRecordStmt;
    private String dwSchemaName;
    /**
     * Running counts of source rows read, rows updated and rows inserted; execute never resets
     * them, so a second execute on the same instance adds to the first run's totals.
     */
    private long selected;
    private long updated;
    private long inserted;

    /**
     * Milliseconds spent in each phase, summed over all rows; like the counters, these are never
     * reset between runs.
     */
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;

    private long totalTime;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor,
            IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        Statement s = null;
        ResultSet r = null;

        // Stored before prepareStatements runs, because that method reads this field to qualify
        // the warehouse table name.
        this.dwSchemaName = dwSchemaName;
        // Capture the iteration values in this structure to simplify code
        TestCaseClassification obj = new TestCaseClassification();
        // The single holder instance is reused for every row, and resetAll clears it before each
        // row is read.
        try {
            s = dataWarehouseConnection.createStatement();
            StringBuilder testCaseClassSB = new StringBuilder("SELECT ");
            testCaseClassSB.append("TESTCASE_CLASS_ID, ");
            testCaseClassSB.append("NAME ");
            testCaseClassSB.append("FROM ").append(odsSchemaName).append(".TESTCASE_CLASSIFICATION" );
            String query = testCaseClassSB.toString();
            long startFetch = System.currentTimeMillis();
            r = s.executeQuery(query);
            // fetchTime covers both running the query and each later r.next call, but not the
            // per-row load work.
            fetchTime += (System.currentTimeMillis()  - startFetch);

            // Prepare statements for querying records and updating/inserting
            // records.
            prepareStatements(dataWarehouseConnection);

            // Each next call is timed on its own, so time spent writing to the warehouse is not
            // counted as fetch time.
            while (true){
                startFetch = System.currentTimeMillis();
                boolean hasNext = r.next();
                fetchTime += (System.currentTimeMillis()  - startFetch);
                if (!hasNext) 
                    break;
                obj.resetAll();

                // getInt gives 0 when the column is SQL NULL, so a NULL id would be looked up and
                // stored as 0 rather than -1.
                obj.testCaseClassId = r.getInt("TESTCASE_CLASS_ID");
                obj.name = r.getString("NAME");

                selected++;
                loadRecordIntoDW(dataWarehouseConnection, obj);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {

            try {
                // Statistics are refreshed even after a failed load; a failure here is only logged
                // and does not change the returned result.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_TESTCASE_CLASSIFICATION");
            } catch (TeamRepositoryException e1) {
                logger.error(e1.getMessage(), e1);
            }
            try {
                // A failure while closing marks the run as failed, even if every row loaded.
                if (r != null)
                    r.close();
                if (s != null)
                    s.close();
                closeStatements();
            } catch (SQLException e) {
                succeeded = false;
            } finally {
                // Runs whether or not closing succeeded, so counts and times are logged on every
                // path through execute.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);

            }
        }
        return succeeded;
    }

    /**
     * Prepares statements to look up existing records, update records, and
     * insert records.
     */
    private void prepareStatements(Connection conn) throws SQLException {
        StringBuilder recExistsSb = new StringBuilder();
        // The lookup only tests whether a matching row exists; the selected column is never read.
        recExistsSb.append("SELECT ").append("TESTCASE_CLASS_ID")
        .append(" ");
        recExistsSb.append(" FROM ").append(this.dwSchemaName).append(".")
        .append("D_TESTCASE_CLASSIFICATION")
        .append(" WHERE ").append("TESTCASE_CLASS_ID").append("= ? ");
        StringBuilder insDWSb = new StringBuilder();
        insDWSb.append("INSERT INTO ").append(this.dwSchemaName).append(".")
        .append("D_TESTCASE_CLASSIFICATION").append(" (").append(
                "TESTCASE_CLASS_ID").append(", ").append(
                "NAME ");
        // Placeholder order is id then name, which is the order insertRecord binds them.
        insDWSb.append(") VALUES (?, ?)");

        StringBuilder updateDWSb = new StringBuilder();
        updateDWSb.append("UPDATE ").append(this.dwSchemaName).append(".")
        .append("D_TESTCASE_CLASSIFICATION").append(" ").append("SET ")
                .append("NAME").append(" = ? ");
        // In this UPDATE the name is parameter 1 and the id parameter 2, matching the order
        // updateRecord binds them.
        updateDWSb.append("WHERE ").append("TESTCASE_CLASS_ID").append("=? ");

        this.recExistsStmt = conn.prepareStatement(recExistsSb.toString());
        this.insertRecordStmt = conn.prepareStatement(insDWSb.toString());
        this.updateRecordStmt = conn.prepareStatement(updateDWSb.toString());

    }

    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(this.recExistsStmt);
        ETLUtil.closeStatement(this.insertRecordStmt);
        ETLUtil.closeStatement(this.updateRecordStmt);
    }

    /**
     * Looks for an existing row that has the record's ID and updates it, or
     * inserts the record if no such row exists. The data warehouse connection
     * is passed in to avoid the overhead of looking up the connection again
     *  
     * @param conn
     *            the data warehouse connection to use
     * @param record
     *            the struct containing the fields to look up
     * @throws SQLException
     */
    private void loadRecordIntoDW(Connection conn, TestCaseClassification record) throws SQLException {
        // Rebinding parameter 1 on the shared statement replaces the previous row's id before the
        // query runs.
        PreparedStatement s = this.recExistsStmt;
        ResultSet r = null;
        long lookingUpstartTime = System.currentTimeMillis();
        try {

            s.setInt(1, record.testCaseClassId);
            r = s.executeQuery();

            // if it exists update.
            if (r.next()) {
                // Lookup time is recorded in both branches before the write, so insert or update
                // time is never counted as lookup time; for example, a 3 ms lookup followed by a 5
                // ms update adds 3 to timeLookingUp and 5 to timeUpdating.
                timeLookingUp += (System.currentTimeMillis() - lookingUpstartTime);
                updateRecord(conn, record);
            } else {
                timeLookingUp += (System.currentTimeMillis() - lookingUpstartTime);
                insertRecord(conn, record);
            }
        } finally {
            // Only the result set is closed per row; the prepared statement stays open for the
            // next row.
            if (r != null)
                r.close();
        }
    }

    private void insertRecord(Connection dw, TestCaseClassification record) throws SQLException {
        PreparedStatement s = this.insertRecordStmt;
        s.setInt(1, record.testCaseClassId);
        s.setString(2, record.name);
        // Timing starts after the parameters are bound, so only the statement's execution is
        // measured.
        long inserstarttime = System.currentTimeMillis();
        s.execute();
        inserted++;
        timeInserting += (System.currentTimeMillis() - inserstarttime);
    }

    private void updateRecord(Connection dw, TestCaseClassification record) throws SQLException {
        PreparedStatement s = this.updateRecordStmt;
        s.setString(1, record.name);

        s.setInt(2, record.testCaseClassId);

        long updatestartTime = System.currentTimeMillis();
        s.execute();
        updated++;
        timeUpdating += (System.currentTimeMillis() - updatestartTime);

    }

    /**
     * Mutable holder for one source row; -1 marks an id that has not been read yet.
     */
    private class TestCaseClassification {
        public int testCaseClassId = -1;
        public String name;
        

        public void resetAll() {
            testCaseClassId = -1;
            name = null;
        }
    }


}
