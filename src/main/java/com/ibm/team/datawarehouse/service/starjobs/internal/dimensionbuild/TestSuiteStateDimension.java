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
 * This {@link IStarETLBuild build} loads all testsuite state from the OperationalDataStore into the
 * D_TESTSUITE_STATE dimension table of the DataWarehouse.
 * 
 */
public class TestSuiteStateDimension implements IStarETLBuild {
    /**
     * Prepared statement to check if a testsuite state already exists in the dimension.
     */
    private PreparedStatement recExistsStmt;
    /**
     * Prepared statement to insert a testsuite state dimension record into the DW table D_TESTSUITE_STATE.
     */
    private PreparedStatement insertRecordStmt;
    /**
     * Prepared statement to update a testsuite state dimension record in the DW table D_TESTSUITE_STATE.
     */
    private PreparedStatement updateRecordStmt;
    /**
     * The name of the DataWarehouse schema on which the {@link #execute} method is currently being run.
     */
    private String dwSchemaName;
    /**
     * The name of the OperationalDataStore schema on which the {@link #execute} method is currently being
     * run.
     */
    private String odsSchemaName = null;
    /**
     * The number of records selected for processing by the ODS.
     */
    private long selected;
    /**
     * The total number of records updated in the DW.
     */
    private long updated;
    /**
     * The total number of records inserted into the DW.
     */
    private long inserted;
    /**
     * The total time spent updating records.
     */
    private long timeUpdating;
    /**
     * The total time spent inserting records.
     */
    private long timeInserting;
    /**
     * The total time spent looking up / executing prepared statements.
     */
    private long timeLookingUp;
    /**
     * The total fetch time from the data warehouse;
     */
    private long fetchTime;
    /**
     * The total execution time of this build. Mostly used for debug and logging purposes.
     */
    private long totalTime;
    
    
    /**
     * Constructor does nothing in particular.
     */
    public TestSuiteStateDimension() {
        super();
    }
    
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) 
    {
        // log entry/exit messages for the ETL build
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        Statement s = null;
        ResultSet r = null;
        // Stored in fields because prepareStatements and insertRecord read the schema names from
        // the instance. The counters and timers are never reset, so a second call on the same
        // instance adds to the first call's totals.
        this.odsSchemaName = odsSchemaName;
        this.dwSchemaName = dwSchemaName;

        // One holder is reused for every row, and resetAll clears it before each fill.
        TestSuiteState oTestSuiteState = new TestSuiteState();
        try {
            s = dataWarehouseConnection.createStatement();
            // selecting all the distinct states available
            String query = new StringBuilder()
                    .append("SELECT DISTINCT UPPER(TESTSUITE_STATE) AS TESTSUITE_STATE FROM ")
                    .append(this.odsSchemaName).append(".TESTSUITE ").append(
                            "WHERE TESTSUITE_STATE is not null ").toString();
            // record fetch time (exclude processing, only look at time
            // spent obtaining rows)
            long startFetch = System.currentTimeMillis();
            // The ODS table is read through the data warehouse connection, so the ODS schema must
            // be reachable from it. UPPER with DISTINCT folds case variants: "passed" and "Passed"
            // come back as one row.
            r = s.executeQuery(query);
            fetchTime += (System.currentTimeMillis() - startFetch);
  
            // Prepared once, after the source query has succeeded, and reused for every row of the
            // loop.
            prepareStatements(dataWarehouseConnection);
            // The same holder is passed to every ID generation of this run.
            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
           
            while (true) {
                // record fetch time (exclude processing, only look at time
                // spent obtaining rows)
                startFetch = System.currentTimeMillis();
                // Only the next() call is timed, so fetchTime leaves out lookup and insert work.
                boolean notDone = r.next();
                fetchTime += (System.currentTimeMillis() - startFetch);

                if (!notDone) {
                    break;
                }
                oTestSuiteState.resetAll();
                // The lookup and the insert both use this converted form, so NAME holds the
                // camel-case value, not the upper-case one from the query.
                oTestSuiteState.state = ETLUtil.convertToCamelCase(r
                        .getString("TESTSUITE_STATE"));//$NON-NLS-1$
                
                // Counts every distinct state read, including states already present in the
                // dimension.
                selected++;
                // get the id for the testsuite state, and insert it to the DW table
                loadRecordIntoDW(dataWarehouseConnection, oTestSuiteState, idHolder);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {
            try{
            // Runs whether or not the load failed. A failure here is only logged and does not
            // change the returned result.
            dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_TESTSUITE_STATE");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                                
                if (r != null)
                    r.close();
                            
                if (s != null)
                    s.close();
                
                closeStatements();
            } catch (SQLException e) {
                succeeded = false;
                // The inner finally runs before this return, so the summary is still logged, with
                // succeeded false.
                return false;
            } finally {
                // log entry/exit messages for the ETL build
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                // Measured after the statistics update and the closes, so totalTime includes that
                // cleanup.
                totalTime = System.currentTimeMillis() - startTime;
                // record time spent obtaining rows
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                // log entry/exit messages for the ETL build
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }
        return succeeded;
    }

    
    /**
     * Prepares the (lookup and insert) statements to be used in the data warehouse. The statements are
     * parameterized, so user input will not be an issue (well, it could be, but we use PreparedStatement
     * so that shouldn't be an issue).
     * 
     * @param conn
     *            The data warehouse connection.
     * @throws SQLException
     *             Indicates that there's been a problem talking to the database.
     */
    private void prepareStatements(Connection conn) throws SQLException {
        // Only whether a row comes back is used; the STATE_ID value is never read.
        StringBuilder recExistsSb = new StringBuilder(new StringBuilder().append("SELECT STATE_ID ")
                .append(" FROM ").append(dwSchemaName).append(".D_TESTSUITE_STATE").append(" WHERE NAME= ? ") //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ 
                .toString());

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(
                ".D_TESTSUITE_STATE (").append(" STATE_ID, NAME ") //$NON-NLS-1$ //$NON-NLS-2$
                .append(") VALUES (?, ? )"); //$NON-NLS-1$


        recExistsStmt = conn.prepareStatement(recExistsSb.toString());
        insertRecordStmt = conn.prepareStatement(insDWSb.toString());

    }

    /**
     * Closes all the prepared statements used in the data warehouse.
     * 
     * @throws SQLException
     *             Indicates that there's been a problem talking to the database.
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(recExistsStmt);
        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(updateRecordStmt);
    }
    /**
     * Looks in the dimension to see if the testsuiteState we're about to insert already exists. If it does not
     * exist, then it is inserted into the dimension.
     * 
     * @param conn
     *            The data warehouse connection.
     * @param record
     *            The testsuiteState in question to be inserted into the DataWarehouse.
     * @throws SQLException
     *             Indicates that there's been a problem talking to the database.
     */
    private void loadRecordIntoDW(
        Connection conn,
        TestSuiteState record,

        ETLUtil.IdHolder idHolder) throws SQLException {
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;

        long lookupStart = System.currentTimeMillis(); 
        try {

            s.setString(1, record.state);
           
            r = s.executeQuery();

            // testsuite STATE that exists
            if (r.next()) {
              // Lookup time is added before any insert in both branches, so insert work is never
              // counted as lookup.
              timeLookingUp += (System.currentTimeMillis() - lookupStart);
            }
            // the testsuite_state is not yet in the DW
            else {
                // record lookup time for this attempt to find the testsuite_state
                timeLookingUp += (System.currentTimeMillis() - lookupStart);
                // insert the testsuite STATE into the DW database
                insertRecord(conn, record, idHolder);
            }
        } finally {
            // Only the result set is closed per row. The prepared statement stays open for the
            // next row and is closed in closeStatements.
            if (r != null) {
                r.close();
            }
        }

    }

    /**
     * Inserts a testsuites state record into the dimension.
     * 
     * @param dw
     *            The data warehouse connection.
     * @param record
     *            The testsuite STATE record attempting to be inserted into the DW table.
     * @throws SQLException
     */
    private void insertRecord(Connection dw, TestSuiteState record, ETLUtil.IdHolder idHolder)
    throws SQLException {
        PreparedStatement s = insertRecordStmt;
        // record lookup time (ID generation is deemed a lookup event)
        long lookupStart = System.currentTimeMillis(); 


        // ID generation is counted as lookup time, not insert time.
        int testSuiteStateId = ETLUtil.generateId(dw, "STATE_ID", "D_TESTSUITE_STATE", dwSchemaName, //$NON-NLS-1$
                1, idHolder);
        
        // record new testsuite state lookup time
        timeLookingUp += (System.currentTimeMillis() - lookupStart);

        s.setInt(1, testSuiteStateId);
        s.setString(2, record.state);

        long insertStart = System.currentTimeMillis(); // record new testsuite
                                            // state insert time
        s.execute();

        // Incremented only after execute returns, so a failed insert is not counted. Its exception
        // ends the whole run through the catch in execute.
        inserted++;
        // record new testsuite state insert time
        timeInserting += (System.currentTimeMillis() - insertStart);

    }


    /**
     * Holds the value of one row; it uses nothing from the enclosing instance.
     */
    private class TestSuiteState {
        public TestSuiteState() {

        }

        public String state;

        public void resetAll() {
        	state = null;
        }
    }

}
