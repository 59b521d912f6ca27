/*
 * Copies id pairs from a star fact query into a history fact table, with subclasses supplying only
 * the select text, the insert text and the table name. execute runs the select once, prepares the
 * insert, then wraps each row in a HistoryMetrics and passes it through transformRecord,
 * loadRecordIntoDW and insertRecord. The instance counters and timers are shared by every step and
 * logged at the end. Whatever happens, execute refreshes the table statistics, closes its
 * statements and logs the results.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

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

/*
 * This is the base class for all History jobs.
 * 
 * It selects pairs of ids from the STAR fact tables and loads
 * them into the History facts with no transformation applied.
 */
public abstract class BaseHistoryETL implements IStarETLBuild {

    /**
     * Prepared once per execute by initPrepareStatements and reused for every row; closed by
     * closeStatements.
     */
    protected PreparedStatement insertRecordStmt;
    protected String dwSchemaName;

    /**
     * The counters and timers are never reset here, so they add up if execute runs more than once
     * on one instance.
     */
    protected long selected;
    protected long updated;
    protected long inserted;
    protected long timeInserting;
    protected long timeUpdating;
    /**
     * Time spent on lookups; incremented by the subclasses while they build the select query.
     */
    protected long timeLookingUp;
    protected long fetchTime;
    protected long totalTime;

    /**
     * Returns false when the select, an insert or a close throws SQLException; a failing
     * statistics refresh is only logged.
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, final String odsSchemaName,
            final String calmSchemaName, final String dwSchemaName, final Log logger,
            final String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());

        long startTime = System.currentTimeMillis();
        boolean succeeded = true;

        Statement s = null;
        ResultSet r = null;
        this.dwSchemaName = dwSchemaName;

        HistoryMetrics histMetrics = null;
        try {
            String selectSQL;
            long startFetch;
            // The select is built and run before the insert is prepared, so a failing select never
            // opens the insert statement.
            selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
            s = dataWarehouseConnection.createStatement();
            startFetch = System.currentTimeMillis();
            r = s.executeQuery(selectSQL);
            fetchTime =
                fetchTime + (System.currentTimeMillis() - startFetch);

            initPrepareStatements(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
            // The loop is written out by hand so that each r.next() call is added to fetchTime.
            // Each row is inserted before the next row is fetched.
            while (true) {
                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                fetchTime =
                    fetchTime + (System.currentTimeMillis() - startFetch);
                if (!notDone) {
                    break;
                }
                histMetrics = new HistoryMetrics();
                // The columns are read by position, so a subclass select must list exactly two
                // integer ids in insert placeholder order.
                histMetrics.firstFieldId = r.getInt(1);
                histMetrics.secondFieldId = r.getInt(2);
                selected++;
                transformRecord(dataWarehouseConnection, histMetrics);
            }

        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {

            try {
                // This runs in finally, so statistics are refreshed even after a failed load.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, getHistoryFactMetricsTableName());
            } catch (TeamRepositoryException e1) {
                logger.error(e1.getMessage(), e1);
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
                succeeded = false;
                if (logger.isErrorEnabled()) {
                    logger.error(e);
                }
            } finally {
                // The logging sits in an inner finally, so record counts and timings are reported
                // even when closing fails.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting,
                                                timeUpdating, timeLookingUp,
                                                fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger,
                                                   getClass().getSimpleName(),
                                                   succeeded);
            }
        }
        return succeeded;
    }

    /**
     * Should load the appropriate selection query
     */
    abstract protected String loadSelectQuery(final Connection dataWarehouseConnection,
                                    final String odsSchemaName, final String calmSchemaName,
                                    final String dwSchemaName, final String dbVendor) throws SQLException;
    

    /**
     * Should load the appropriate insert query
     */
    abstract protected String loadInsertQuery(final Connection dataWarehouseConnection,
                                    final String odsSchemaName, final String calmSchemaName,
                                    final String dwSchemaName, final String dbVendor) throws SQLException;


    /**
     * Builds the insert text from the subclass and prepares it on the same connection used for the
     * select.
     */
    private void initPrepareStatements(Connection conn, final String odsSchemaName, final String calmSchemaName,
                                            final String dwSchemaName, final String dbVendor) throws SQLException {
        String insertSQL = loadInsertQuery(conn, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
        insertRecordStmt = conn.prepareStatement(insertSQL);
    }


    /**
     * This hook runs on each row; the base version passes the record straight to loading with no
     * change.
     */
    protected void transformRecord(Connection dataWarehouseConnection, Object obj)
            throws SQLException {
        loadRecordIntoDW(dataWarehouseConnection, obj);
    }

    protected void loadRecordIntoDW(Connection dataWarehouseConnection, Object obj)
            throws SQLException {
        insertRecord(dataWarehouseConnection, insertRecordStmt, obj);
    }

    /**
     * obj must be a HistoryMetrics, or the cast throws ClassCastException. Only the execute call
     * is timed into timeInserting, not the parameter binding.
     */
    protected void insertRecord(Connection dataWarehouseConnection, PreparedStatement s, Object obj)
            throws SQLException {
        long startTime;

        HistoryMetrics histMetrics = (HistoryMetrics) obj;
        
        s.setInt(1, histMetrics.firstFieldId);
        s.setInt(2, histMetrics.secondFieldId);

        startTime = System.currentTimeMillis();
        s.execute();
        inserted++;
        timeInserting =
            timeInserting + (System.currentTimeMillis() - startTime);
    }

    protected void closeStatements() throws SQLException {
        ETLUtil.closeStatement(insertRecordStmt);
    }

    protected abstract String getHistoryFactMetricsTableName();

    /**
     * The -1 defaults never reach the table from execute, which sets both ids before inserting.
     */
    protected class HistoryMetrics {

        public int firstFieldId = -1;
        public int secondFieldId = -1;
    }
}
