/*
 * Rebuilds F_TIMESHEET_TIMECODE_METRICS the way TimesheetFactETL rebuilds its table, with the
 * timecode as one extra dimension. execute deletes all rows and runs one query that splits weekly
 * timesheets into daily rows. The query joins each timesheet to its TIMESHEET_TIMECODE_LOOKUP
 * entries and sums hours per date, state, resource, project, charge code, pool, city, organization
 * and timecode. Rows with a resolved date are batched with ids from 0 and inserted in one
 * executeBatch after reading. Statistics are refreshed and counts and timings logged on every exit
 * past the connection check.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Implements the conforming of data from the ODS to the Timesheet Timecode fact table.
 */
public final class TimesheetTimecodeFactETL implements IStarETLBuild
{

    /**
     * Clears the whole table with no date filter, so rows on or before the truncation date are not
     * restored by the select that follows.
     */
    private static String sql_deleteTimesheetRecords =
        "DELETE FROM \"" + ETLUtil.dwSchemaNameStub + "\".\"F_TIMESHEET_TIMECODE_METRICS\""; //$NON-NLS-1$

    /**
     * Each day branch also carries TIMESHEET_ID so the outer query can join the lookup table on
     * it, and TC.TIMECODE_ID is added to the grouping. A timesheet linked to several timecodes
     * counts its hours under each one: 8 Monday hours on a timesheet with two lookup rows give two
     * result rows of 8, one per timecode. A timesheet with no lookup row keeps its hours, grouped
     * under a NULL timecode. Pool, city and organization fall back to -1 when no resource matches.
     */
    public static String sql_selectTimesheetRecord =
        "SELECT D.DATE_ID,SUM(TS.ACTUAL_TIME) AS ACTUAL_TIME,DTS.STATE_ID," + //$NON-NLS-1$
            "        R.RESOURCE_ID,T.PROJECT_ID,A.CHARGECODE_ID," + //$NON-NLS-1$
            "        COALESCE(R.POOL_ID,-1) AS POOL_ID," + //$NON-NLS-1$
            "        COALESCE(R.CITY_ID,-1) AS CITY_ID," + //$NON-NLS-1$
            "        COALESCE(R.ORGANIZATION_ID,-1) AS ORGANIZATION_ID, " + //$NON-NLS-1$
            "TC.TIMECODE_ID FROM ( SELECT MONDAY_DATE AS ACTUAL_DATE, " + //$NON-NLS-1$
            "(COALESCE(MONDAY_REGULAR_TIME,0)+" + //$NON-NLS-1$
            "COALESCE(MONDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID,TS.TIMESHEET_STATE, TS.TIMESHEET_ID " + //$NON-NLS-1$
            "FROM \"" + ETLUtil.odsSchemaNameStub + "\".\"TIMESHEET\" TS" //$NON-NLS-1$ //$NON-NLS-2$
            
            + " UNION SELECT TUESDAY_DATE AS ACTUAL_DATE, (COALESCE(TUESDAY_REGULAR_TIME,0)+COALESCE(TUESDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID,TS.TIMESHEET_STATE, TS.TIMESHEET_ID FROM \"" //$NON-NLS-1$
            + ETLUtil.odsSchemaNameStub + "\".\"TIMESHEET\" TS" //$NON-NLS-1$
            
            + " UNION SELECT WEDNESDAY_DATE AS ACTUAL_DATE, (COALESCE(WEDNESDAY_REGULAR_TIME,0)+COALESCE(WEDNESDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID,TS.TIMESHEET_STATE, TS.TIMESHEET_ID FROM \"" //$NON-NLS-1$
            + ETLUtil.odsSchemaNameStub + "\".\"TIMESHEET\" TS" //$NON-NLS-1$
            
            + " UNION SELECT THURSDAY_DATE AS ACTUAL_DATE, (COALESCE(THURSDAY_REGULAR_TIME,0)+COALESCE(THURSDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID,TS.TIMESHEET_STATE, TS.TIMESHEET_ID FROM \"" //$NON-NLS-1$
            + ETLUtil.odsSchemaNameStub + "\".\"TIMESHEET\" TS" //$NON-NLS-1$
            
            + " UNION SELECT FRIDAY_DATE AS ACTUAL_DATE, (COALESCE(FRIDAY_REGULAR_TIME,0)+COALESCE(FRIDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID,TS.TIMESHEET_STATE, TS.TIMESHEET_ID FROM \"" //$NON-NLS-1$
            + ETLUtil.odsSchemaNameStub + "\".\"TIMESHEET\" TS" //$NON-NLS-1$
            
            + " UNION SELECT SATURDAY_DATE AS ACTUAL_DATE, (COALESCE(SATURDAY_REGULAR_TIME,0)+COALESCE(SATURDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID,TS.TIMESHEET_STATE, TS.TIMESHEET_ID FROM \"" //$NON-NLS-1$
            +
            ETLUtil.odsSchemaNameStub + "\".\"TIMESHEET\" TS" //$NON-NLS-1$
        
            + " UNION SELECT SUNDAY_DATE AS ACTUAL_DATE, (COALESCE(SUNDAY_REGULAR_TIME,0)+COALESCE(SUNDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID,TS.TIMESHEET_STATE, TS.TIMESHEET_ID FROM \"" //$NON-NLS-1$
            + ETLUtil.odsSchemaNameStub + "\".\"TIMESHEET\" TS" //$NON-NLS-1$
            
            + " ) TS LEFT JOIN \"" //$NON-NLS-1$
            + ETLUtil.odsSchemaNameStub + "\".\"ACTIVITY\" A ON TS.ACTIVITY_ID=A.ACTIVITY_ID" //$NON-NLS-1$
            
            + " LEFT JOIN \"" //$NON-NLS-1$
            + ETLUtil.odsSchemaNameStub + "\".\"TASK\" T ON T.TASK_ID=A.TASK_ID" //$NON-NLS-1$
            
            + " LEFT JOIN \"" //$NON-NLS-1$
            + ETLUtil.odsSchemaNameStub + "\".\"RESOURCE\" R ON A.OWNER_ID=R.RESOURCE_ID" //$NON-NLS-1$
            
            + " LEFT JOIN \"" + ETLUtil.odsSchemaNameStub + "\".\"TIMESHEET_TIMECODE_LOOKUP\" TC ON TC.TIMESHEET_ID=TS.TIMESHEET_ID" + //$NON-NLS-1$ //$NON-NLS-2$
            
            " LEFT JOIN \"" + //$NON-NLS-1$
            ETLUtil.dwSchemaNameStub + "\".\"D_TIMESHEET_STATE\" DTS ON TS.TIMESHEET_STATE=DTS.NAME" + //$NON-NLS-1$
            
            " LEFT JOIN \"" + //$NON-NLS-1$
            ETLUtil.dwSchemaNameStub + "\".\"D_DATE\" D ON TS.ACTUAL_DATE=D.PERIOD_START_DATE" + //$NON-NLS-1$
            
            //? is the truncationDate
            " WHERE TS.ACTUAL_DATE > ? GROUP BY DATE_ID, STATE_ID, RESOURCE_ID, T.PROJECT_ID, CHARGECODE_ID, POOL_ID, CITY_ID, ORGANIZATION_ID, TC.TIMECODE_ID"; //$NON-NLS-1$

    // SQL to create new timesheet record
    public static String sql_insertTimesheetRecord =
        "INSERT INTO \"" +
        ETLUtil.dwSchemaNameStub +
        "\".\"F_TIMESHEET_TIMECODE_METRICS\" (TIMESHEET_METRICS_ID, DATE_ID," + //$NON-NLS-1$
            " TOTAL_WORK, STATE_ID, RESOURCE_ID, PROJECT_ID, CHARGECODE_ID," + //$NON-NLS-1$
            " POOL_ID, CITY_ID, ORGANIZATION_ID, TIMECODE_ID)" + //$NON-NLS-1$
            " VALUES(?,?,?,?,?,?,?,?,?,?,?)"; //$NON-NLS-1$

    /**
     * Counters kept on the instance and read only by the final log calls. Reusing one instance for
     * another execute carries the previous counts over.
     */
    private long selected;
    private long updated;
    private long inserted;
    private long ignored;

    /**
     * Per-phase elapsed milliseconds, added to with +=, so they also accumulate across calls.
     * totalTime is the exception: it is overwritten at the end of each run.
     */
    private long timeInserting;
    private long timeUpdating;
    private long timeDeleting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    @Override
    public boolean execute( Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName,
        String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService )
    {

        EtlLoggingUtil.logEtlBuildStarted( logger, getClass().getSimpleName() );

        long startTime = System.currentTimeMillis();

        boolean succeeded = true;
        if( dataWarehouseConnection == null )
        {
            // Returning here skips the statistics update and the finished log, since the try block
            // has not been entered.
            return false;
        }

        // The pre-increment below makes 0 the first id. Restarting from 0 each run works only
        // because the delete above has already emptied the table.
        long id = -1;

        PreparedStatement insertPreparedStatement = null;
        Statement statement = null;
        PreparedStatement selectStatement = null;
        ResultSet resultSet = null;

        try
        {
            statement = dataWarehouseConnection.createStatement();

            long deleteStart = System.currentTimeMillis();
            statement.execute( ETLUtil.formatSQL( sql_deleteTimesheetRecords, ODSSchemaName, DWSchemaName,
                CALMSchemaName, null ) );

            timeDeleting += ( System.currentTimeMillis() - deleteStart );

            // Closed as soon as the delete is done. The second close in finally is a no-op under
            // JDBC for an already closed Statement.
            statement.close();

            insertPreparedStatement =
                dataWarehouseConnection.prepareStatement( ETLUtil.formatSQL( sql_insertTimesheetRecord, ODSSchemaName,
                    DWSchemaName, CALMSchemaName, null ) );

            String query = ETLUtil.formatSQL( sql_selectTimesheetRecord, ODSSchemaName, DWSchemaName, CALMSchemaName,
                null );

            selectStatement = dataWarehouseConnection.prepareStatement( query );

            // get the truncation date
            long lookupStart = System.currentTimeMillis();
            // Bound as the only query parameter. Daily rows with a NULL date fail the greater-than
            // test and are dropped along with those on or before this date.
            Timestamp truncationDate = DataWarehouseFunctions.getTruncationDate( dataWarehouseConnection, dwService.getConfigSchema() );
            timeLookingUp += ( System.currentTimeMillis() - lookupStart );
            selectStatement.setObject( 1, truncationDate );

            // Get the data from the ODS
            long startFetch = System.currentTimeMillis();
            resultSet = selectStatement.executeQuery();
            this.fetchTime += ( System.currentTimeMillis() - startFetch );

            while( true )
            {
                startFetch = System.currentTimeMillis();
                // Each next() call is timed into fetchTime, because drivers may fetch rows lazily
                // while the result set is walked.
                boolean notDone = resultSet.next();
                this.fetchTime += ( System.currentTimeMillis() - startFetch );

                if( notDone == false )
                {
                    break;
                }

                selected++;
                // A date that found no D_DATE row comes back NULL, which getLong reads as 0. Such
                // aggregates are counted in selected but never queued for insert.
                if( resultSet.getLong( "DATE_ID" ) == 0 ) //$NON-NLS-1$
                {
                    continue;
                }

                // Give the timesheet timecode record a sequential id
                insertPreparedStatement.setLong( 1, ++id );
                insertPreparedStatement.setLong( 2, resultSet.getLong( "DATE_ID" ) ); //$NON-NLS-1$
                insertPreparedStatement.setLong( 3, resultSet.getLong( "ACTUAL_TIME" ) ); //$NON-NLS-1$
                insertPreparedStatement.setLong( 4, resultSet.getLong( "STATE_ID" ) ); //$NON-NLS-1$
                insertPreparedStatement.setLong( 5, resultSet.getLong( "RESOURCE_ID" ) ); //$NON-NLS-1$
                insertPreparedStatement.setLong( 6, resultSet.getLong( "PROJECT_ID" ) ); //$NON-NLS-1$
                insertPreparedStatement.setLong( 7, resultSet.getLong( "CHARGECODE_ID" ) ); //$NON-NLS-1$
                insertPreparedStatement.setLong( 8, resultSet.getLong( "POOL_ID" ) ); //$NON-NLS-1$
                insertPreparedStatement.setLong( 9, resultSet.getLong( "CITY_ID" ) ); //$NON-NLS-1$
                insertPreparedStatement.setLong( 10, resultSet.getLong( "ORGANIZATION_ID" ) ); //$NON-NLS-1$
                // Read with getLong like the other ids, so a row whose timesheet had no lookup
                // match is inserted with timecode 0 rather than NULL.
                insertPreparedStatement.setLong( 11, resultSet.getLong("TIMECODE_ID"));
                // Queued only; all rows are sent together by the single executeBatch after the
                // loop.
                insertPreparedStatement.addBatch();
                inserted++;
            }

            long insertStart = System.currentTimeMillis();
            // Runs once for the whole result. With no qualifying rows the batch is empty and the
            // table stays empty after the delete.
            insertPreparedStatement.executeBatch();
            this.timeInserting += ( System.currentTimeMillis() - insertStart );

            insertPreparedStatement.close();

        }
        catch( TeamRepositoryException e )
        {
            // Logged, and the run reports failure, but the finally block still refreshes
            // statistics and writes the log summary.
            logger.error( e.getMessage(), e );
            succeeded = false;
        }
        catch( SQLException e )
        {
            logger.error( e.getMessage(), e );
            succeeded = false;
        }
        finally
        {
            try
            {
                // Refreshed on both success and failure. Its own errors are logged without
                // affecting the returned value.
                dwService.updateStatistics( dataWarehouseConnection, DWSchemaName, "F_TIMESHEET_TIMECODE_METRICS" ); //$NON-NLS-1$
            }
            catch( TeamRepositoryException e2 )
            {
                logger.error( e2.getMessage(), e2 );
            }

            try
            {
                // Any SQLException while closing these statements makes the run report failure,
                // and the exception is not logged.
                if( statement != null )
                {
                    statement.close();
                }
                if( insertPreparedStatement != null )
                {
                    insertPreparedStatement.close();
                }
                if( selectStatement != null )
                {
                    selectStatement.close();
                }
            }
            catch( SQLException e1 )
            {
                succeeded = false;
            }
            finally
            {
                // Inside the inner finally so the counts, phase times and finished message are
                // always written once the try block has been entered.
                EtlLoggingUtil.logEtlRecords( logger, inserted, selected, updated );
                EtlLoggingUtil.logEtlRecordsIgnored( logger, ignored );

                this.totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTotalDelete( logger, timeDeleting );
                EtlLoggingUtil.logEtlBuildTimes( logger, timeInserting, timeUpdating, timeLookingUp, fetchTime,
                    totalTime );
                EtlLoggingUtil.logEtlBuildFinished( logger, getClass().getSimpleName(), succeeded );
            }

        }
        // False after a caught SQL or repository failure in the main block or a close failure;
        // otherwise true.
        return succeeded;
    }

}
