/*
 * Fills H_COLLECTION_METRICS in one server-side INSERT ... SELECT. It links each
 * collection-metrics fact row for the current ETL date to the live requirement collections that
 * share its project and collection type. execute runs that statement directly and takes the
 * inserted row count from the update count. It then refreshes the table's statistics and logs
 * counts and timings whether or not the insert succeeded.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class RequirementCollectionMetricsHistETL extends BaseHistoryETL 
{

	/**
	 * Row and time counters reported by execute. Only inserted and the timers are assigned in this
	 * class, so selected and updated are logged as zero.
	 */
	private long selected = 0;
	private long updated = 0;
	private long inserted = 0;
	private long timeUpdating = 0;
	private long timeInserting = 0;
	/**
	 * This field belongs to this class, so the date-lookup time that loadSelectQuery adds is the
	 * value execute logs. The timers use +=, so they grow across repeated runs of the same object.
	 */
	private long timeLookingUp = 0;
	private long fetchTime = 0;
	private long totalTime = 0;
	
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService)
    {
    	EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
    	
    	long startTime = System.currentTimeMillis();
    	
    	String selectSQL = null;
    	
    	Statement s = null;
    	
    	boolean succeeded = true;
        
        try
        {
        	selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
        	s = dataWarehouseConnection.createStatement();
        	long insertStart = System.currentTimeMillis();
        	// The statement text is an INSERT, so execute yields no result set and getUpdateCount
        	// gives the number of rows written.
        	s.execute(selectSQL);
        	inserted = s.getUpdateCount();
        	timeInserting += System.currentTimeMillis() - insertStart;
        }
        catch(SQLException e) {
        	// On failure the method returns false, but the finally block still refreshes
        	// statistics, closes the statement and logs the run as failed.
        	logger.error(e.getMessage(), e);
        	succeeded = false;
        	return false;
        }
        finally
        {
        	try {
				// Statistics are refreshed after success and failure alike; an error here is only
				// logged and leaves succeeded unchanged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, getHistoryFactMetricsTableName());
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try
            {
            	if(s != null)
            		s.close();
            }
            catch (SQLException e)
            {
            	succeeded = false;
            	return false;
            }
            finally
            {
			    EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			    totalTime = System.currentTimeMillis() - startTime;
			    EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			    EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }
        return succeeded;
    }
	@Override
	@SuppressWarnings("boxing")
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor)
		throws SQLException
	{
		long lookupStart = System.currentTimeMillis();
		int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
		
		
		// Fact rows and collection rows are matched on date, project and collection type, with the
		// type name compared regardless of case. A collection whose type has no D_COLLECTION_TYPE
		// row gets -1, so it can still match fact rows stored with type -1. Collections with ID -1
		// and soft-deleted ones are left out, and DISTINCT drops repeated pairs.
		StringBuilder selectSQL = new StringBuilder("INSERT INTO ")
				.append(dwSchemaName)
				.append(".H_COLLECTION_METRICS (REQ_METRIC_ID, COLLECTION_ID) ")
				.append(" SELECT DISTINCT CM.REQ_METRIC_ID, R.REQUIREMENT_COLLECTION_ID ")
				.append(" FROM ").append(dwSchemaName).append(".F_C_COLLECTION_METRICS CM JOIN ")
				.append(" ( SELECT ")
				.append(dateId).append(" AS DATE_ID, ")
				.append("RC.PROJECT_ID, ")
				.append(" COALESCE(CT.COLLECTION_TYPE_ID, -1) AS COLLECTION_TYPE_ID, RC.REQUIREMENT_COLLECTION_ID ")
				.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT_COLLECTION RC ")
				.append(" LEFT JOIN ").append(dwSchemaName).append(".D_COLLECTION_TYPE CT ON UPPER(RC.COLLECTION_TYPE) = UPPER(CT.NAME) ")
				.append(" WHERE RC.REQUIREMENT_COLLECTION_ID > -1 AND RC.ISSOFTDELETED = 0) R ")
				.append(" ON CM.DATE_ID = R.DATE_ID AND CM.PROJECT_ID = R.PROJECT_ID AND CM.COLLECTION_TYPE_ID = R.COLLECTION_TYPE_ID");

		return selectSQL.toString();
	}
	
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor)
		throws SQLException
	{
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ")
        .append(dwSchemaName)
        .append(".H_COLLECTION_METRICS")
        .append(" (REQ_METRIC_ID, COLLECTION_ID)")
        .append(" VALUES (?,?)");
        return insertSQL.toString();
	}
	
	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_COLLECTION_METRICS";
	}
	
}
