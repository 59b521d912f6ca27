/*
 * Builds the warehouse table D_TESTCASE from the ODS TESTCASE table joined to
 * TESTCASE_CLASSIFICATION. Each test case carries its own NAME, its classification's name as
 * TYPE_NAME, and its ISSOFTDELETED flag. execute streams the joined rows, and for each one
 * loadRecordIntoDW looks up the TESTCASE_ID with a shared prepared statement. It then calls
 * updateRecord when the id is present and insertRecord when it is not. The three statements are
 * created by prepareStatements before the loop and closed by closeStatements in the finally block.
 * Counters and elapsed times accumulate in fields and are logged when the run ends, whether it
 * succeeded or not.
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

public class TestCaseDimension implements IStarETLBuild {

    /**
     * Shared by the per-row methods and valid only between prepareStatements and closeStatements
     * within one execute.
     */
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    private PreparedStatement updateRecordStmt;
    private String dwSchemaName;
    /**
     * Counters and the timing fields below are never reset by execute, so repeated runs on one
     * instance keep adding to them.
     */
    private long selected;
    private long updated;
    private long inserted;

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

        // Must be set before prepareStatements, which builds the warehouse table name from this
        // field.
        this.dwSchemaName = dwSchemaName;
        // Capture the iteration values in this structure to simplify code
        TestCase obj = new TestCase();
        try {
            s = dataWarehouseConnection.createStatement();
            StringBuilder testCaseSB = new StringBuilder("SELECT ");
            testCaseSB.append("T.TESTCASE_ID").append(",");
            testCaseSB.append("T.").append("NAME");
            // The alias is needed because both tables have a NAME column; the loop reads the
            // classification name by the label TYPE_NAME and the test case name by the label NAME.
            testCaseSB.append(",TC.").append("NAME").append(" AS TYPE_NAME, ");
            testCaseSB.append("T.").append("ISSOFTDELETED").append(" ");
            testCaseSB.append("FROM ").append(odsSchemaName).append(".").append("TESTCASE").append(" T JOIN ");
            testCaseSB.append(odsSchemaName).append(".").append("TESTCASE_CLASSIFICATION");
            // This is an inner join, so a test case whose TESTCASE_CLASS_ID has no matching
            // classification row is not loaded. If the join yields two rows for one TESTCASE_ID,
            // the second finds the row the first inserted, takes the update path, and its values
            // win.
            testCaseSB.append(" TC ON T.").append("TESTCASE_CLASS_ID").append("=TC.").append("TESTCASE_CLASS_ID").append(" ");
            String query = testCaseSB.toString();
            long startFetch = System.currentTimeMillis();
            r = s.executeQuery(query);
            // This measures only the query's execution; reading the rows is timed separately
            // inside the loop.
            fetchTime += (System.currentTimeMillis()  - startFetch);

            // Prepare statements for querying records and updating/inserting
            // records.
            prepareStatements(dataWarehouseConnection);

           // Each next call is timed separately, so warehouse writes do not count toward fetch
           // time.
           while (true){
            	startFetch = System.currentTimeMillis();
            	boolean hasNext = r.next();
            	fetchTime += (System.currentTimeMillis()  - startFetch);
            	if (!hasNext) 
                    break;
                obj.resetAll();

                obj.testCaseId = r.getInt("TESTCASE_ID");
                obj.name = r.getString("NAME");
                obj.typeName = r.getString("TYPE_NAME");
                // getInt returns 0 for SQL NULL, which matches the holder's reset value for this
                // field.
                obj.isSoftDeleted = r.getInt("ISSOFTDELETED");

                selected++;
                loadRecordIntoDW(dataWarehouseConnection, obj);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {

            try {
                // Runs on success and failure alike; an error here is only logged and does not
                // affect the returned value.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_TESTCASE");
            } catch (TeamRepositoryException e1) {
                logger.error(e1.getMessage(), e1);
            }
            try {
                // Any close failure makes execute return false, even when every row was written.
                if (r != null)
                    r.close();
                if (s != null)
                    s.close();
                closeStatements();
            } catch (SQLException e) {
                succeeded = false;
            } finally {
                // Logging sits in this inner finally so it happens even when closing throws.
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
        // Only whether a row comes back matters; the selected value is not read.
        recExistsSb.append("SELECT ").append("TESTCASE_ID")
        .append(" ");
        recExistsSb.append(" FROM ").append(this.dwSchemaName).append(".")
        .append("D_TESTCASE")
        .append(" WHERE ").append("TESTCASE_ID").append("= ? ");
        StringBuilder insDWSb = new StringBuilder();
        insDWSb.append("INSERT INTO ").append(this.dwSchemaName).append(".")
        .append("D_TESTCASE").append(" (").append(
                "TESTCASE_ID").append(", ").append(
                "NAME").append(", ").append(
                    "TYPE_NAME").append(", ").append(
                        "ISSOFTDELETED ");

        // The four placeholders follow the column list: id, name, type name, soft-delete flag,
        // which is how insertRecord binds them.
        insDWSb.append(") VALUES (?, ?, ?, ?)");

        StringBuilder updateDWSb = new StringBuilder();
        updateDWSb.append("UPDATE ").append(this.dwSchemaName).append(".")
        .append("D_TESTCASE").append(" ").append("SET ")
                .append("NAME").append(" = ?, ");
        updateDWSb.append("TYPE_NAME").append("= ?, ")
            .append("ISSOFTDELETED").append("=? ");
        // The id comes last as parameter 4, after the three SET values; updateRecord binds in this
        // order.
        updateDWSb.append("WHERE ").append("TESTCASE_ID").append("=? ");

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
    private void loadRecordIntoDW(Connection conn, TestCase record) throws SQLException {
        PreparedStatement s = this.recExistsStmt;
        ResultSet r = null;
        long lookingUpstartTime = System.currentTimeMillis();
        try {

            // Binding parameter 1 replaces the previous row's id on the reused statement.
            s.setInt(1, record.testCaseId);
            r = s.executeQuery();

            // if it exists update.
            if (r.next()) {
                // Elapsed lookup time is added before the write in either branch, so write time is
                // measured separately by insertRecord or updateRecord.
                timeLookingUp += (System.currentTimeMillis() - lookingUpstartTime);
                updateRecord(conn, record);
            } else {
                timeLookingUp += (System.currentTimeMillis() - lookingUpstartTime);
                insertRecord(conn, record);
            }
        } finally {
            // Closing the result set per row frees it while leaving the prepared statement open
            // for reuse.
            if (r != null)
                r.close();
        }
    }

    private void insertRecord(Connection dw, TestCase record) throws SQLException {
        PreparedStatement s = this.insertRecordStmt;
        s.setInt(1, record.testCaseId);
        s.setString(2, record.name);
        s.setString(3, record.typeName);
        s.setInt(4, record.isSoftDeleted);
        // The timer starts after binding, so only execute is counted in timeInserting.
        long inserstarttime = System.currentTimeMillis();
        s.execute();
        inserted++;
        timeInserting += (System.currentTimeMillis() - inserstarttime);
    }

    private void updateRecord(Connection dw, TestCase record) throws SQLException {
        PreparedStatement s = this.updateRecordStmt;
        s.setString(1, record.name);
        s.setString(2, record.typeName);
        s.setInt(3, record.isSoftDeleted);

        s.setInt(4, record.testCaseId);

        // Only the execution of the update is timed; parameter binding is excluded.
        long updatestartTime = System.currentTimeMillis();
        s.execute();
        updated++;
        timeUpdating += (System.currentTimeMillis() - updatestartTime);

    }

    /**
     * Mutable per-row holder; resetAll restores the defaults -1 for the id, null for the strings
     * and 0 for the flag, so no value carries over from the previous row.
     */
    private class TestCase {
        public int testCaseId = -1;
        public String name;
        public String typeName;
        public int isSoftDeleted = 0;

        public void resetAll() {
            testCaseId = -1;
            name = null;
            typeName = null;
            isSoftDeleted = 0;
        }
    }

	

}
