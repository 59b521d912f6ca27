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
 * This {@link IStarETLBuild build} loads all verdict from the OperationalDataStore into the
 * D_VERDICT dimension table of the DataWarehouse.
 *
 */
public class VerdictDimension implements IStarETLBuild {
    /**
     * Prepared statement to check if a verdict already exists in the dimension.
     */
    private PreparedStatement recExistsStmt;
    /**
     * Prepared statement to insert a verdict dimension record into the DW table D_VERDICT.
     */
    private PreparedStatement insertRecordStmt;
    /**
     * The name of the DataWarehouse schema on which the {@link #execute} method is currently being run.
     */
    private String dwSchemaName;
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
     * The number of records ignored because they were null or blank entries.
     */
    private long ignored;
    /**
     * The total time spent inserting records.
     */
    private long timeInserting;
    /**
     * The total time spent updating records.
     */
    private long timeUpdating;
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
    public VerdictDimension() {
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
        // Stored in a field because prepareStatements and insertRecord read it from the instance.
        // The counters are never reset, so repeated calls on one instance accumulate.
        this.dwSchemaName = dwSchemaName;
        // One holder is reused for every row, and resetAll clears it before each fill.
        Verdict obj = new Verdict();
        try {
            s = dataWarehouseConnection.createStatement();
            // selecting all the distinct verdicts available
            String query = new StringBuilder()
                    .append("SELECT DISTINCT UPPER(VERDICT) AS VERDICT FROM ")
                    .append(odsSchemaName).append(".EXECUTION_RESULT ")
                    .append("WHERE VERDICT IS NOT NULL").toString();

            // record fetch time (exclude processing, only look at time
            // spent obtaining rows)
            long startFetch = System.currentTimeMillis();
            // The ODS table is read through the data warehouse connection. UPPER with DISTINCT
            // folds case variants of one verdict into a single row.
            r = s.executeQuery(query);
            fetchTime += (System.currentTimeMillis() - startFetch);
            // Prepared once, after the source query has succeeded, and reused for every row.
            prepareStatements(dataWarehouseConnection);
            // The same holder is passed to every ID generation of this run.
            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

            while (true) {
                // record fetch time (exclude processing, only look at time
                // spent obtaining rows)
                startFetch = System.currentTimeMillis();
                // Only next() is timed, so fetchTime leaves out lookup and insert work.
                boolean notDone = r.next();
                fetchTime += (System.currentTimeMillis() - startFetch);

                if (!notDone) {
                    break;
                }
                obj.resetAll();
                // The lookup and the insert both use this converted form, not the upper-case value
                // from the query.
                obj.verdict = ETLUtil.convertToCamelCase(r
                        .getString("VERDICT"));//$NON-NLS-1$

                // Counts every distinct value read, including ignored ones and ones already in the
                // dimension.
                selected++;
                // The query already drops nulls, but blank strings still arrive and are counted as
                // ignored instead of loaded.
                if(obj.verdict!=null && obj.verdict.trim().length() > 0) {
                    // get the id for the verdict, and insert it to the DW table
                    loadRecordIntoDW(dataWarehouseConnection, obj, idHolder);
                }else {
                    ignored++;
                }
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {
            try{
                // Runs whether or not the load failed. A failure here is only logged and leaves
                // the result unchanged.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_VERDICT");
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
                // Covers only null or blank values. Short values skipped in loadRecordIntoDW are
                // counted in neither ignored nor inserted.
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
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
     * Prepares the statements to be used in the data warehouse. The statements are
     * parameterized, so user input will not be an issue (well, it could be, but we use PreparedStatement
     * so that shouldn't be an issue).
     *
     * @param conn
     *            The data warehouse connection.
     * @throws SQLException
     *             Indicates that there's been a problem talking to the database.
     */
    private void prepareStatements(Connection conn) throws SQLException {
        // Only whether a row comes back is used; VERDICT_ID is never read.
        StringBuilder recExistsSb = new StringBuilder(new StringBuilder().append("SELECT VERDICT_ID ")
                .append(" FROM ").append(dwSchemaName).append(".D_VERDICT").append(" WHERE NAME= ? ") //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
                .toString());

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(
                ".D_VERDICT (").append(" VERDICT_ID, NAME ") //$NON-NLS-1$ //$NON-NLS-2$
                .append(") VALUES (?, ?)"); //$NON-NLS-1$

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
    }
    /**
     * Looks in the dimension to see if the verdict we're about to insert already exists. If it does not
     * exist, then it is inserted into the dimension.
     *
     * @param conn
     *            The data warehouse connection.
     * @param record
     *            The verdict in question to be inserted into the DataWarehouse.
     * @throws SQLException
     *             Indicates that there's been a problem talking to the database.
     */
    private void loadRecordIntoDW(
        Connection conn,
        Verdict record,
        ETLUtil.IdHolder idHolder) throws SQLException {
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        // Values of one or two characters skip both the lookup and the insert. The length is taken
        // before trimming, so " a " (three characters) passes.
        try {
            // if the name is two chars or fewer then it could contain junk data
            // exclude it.
            if(record.verdict.length() > 2) {
                s.setString(1, record.verdict);
                r = s.executeQuery();

                // verdict that exists
                if (r.next()) {
                  // Lookup time is added before any insert in both branches, so insert work is
                  // never counted as lookup.
                  timeLookingUp += (System.currentTimeMillis() - lookupStart);
                }
                // the verdict is not yet in the DW
                else {
                    // record lookup time for this attempt to find the verdict
                    timeLookingUp += (System.currentTimeMillis() - lookupStart);
                    // insert the verdict into the DW database
                    insertRecord(conn, record, idHolder);
                }
            }
        } finally {
            // r stays null when the length check skips the query. The prepared statement itself
            // stays open for the next row.
            if (r != null) {
                r.close();
            }
        }

    }

    /**
     * Inserts a verdict record into the dimension.
     *
     * @param dw
     *            The data warehouse connection.
     * @param record
     *            The verdict record attempting to be inserted into the DW table.
     * @throws SQLException
     */
    private void insertRecord(Connection dw, Verdict record, ETLUtil.IdHolder idHolder)
    throws SQLException {
        PreparedStatement s = insertRecordStmt;

        long lookupStart = System.currentTimeMillis(); // record lookup time (ID generation is deemed a lookup event)

        // ID generation is counted as lookup time, not insert time.
        int verdictId = ETLUtil.generateId(dw, "VERDICT_ID", "D_VERDICT", dwSchemaName, //$NON-NLS-1$
                1, idHolder);

        timeLookingUp += (System.currentTimeMillis() - lookupStart); // record new verdict lookup time

        s.setInt(1, verdictId);
        s.setString(2, record.verdict);

        long insertStart = System.currentTimeMillis(); // record new verdict
                                            // insert time
        s.execute();

        // Incremented only after execute returns. A failed insert throws, and the catch in execute
        // ends the whole run.
        inserted++;
        timeInserting += (System.currentTimeMillis() - insertStart); // record new verdict insert time

    }


    /**
     * Holds the value of one row; it uses nothing from the enclosing instance.
     */
    private class Verdict {
        public Verdict() {

        }

        public String verdict;

        public void resetAll() {
            verdict = null;
        }
    }
}
