/*
 * Fills H_RQRMNT_COVERAGE_LOWER in one server-side INSERT ... SELECT. It pairs each
 * requirement-coverage fact row with every requirement on the predecessor side of a
 * REQUIREMENT_HIERARCHY link whose project, requirement type and link type match it. execute runs
 * the statement directly and counts inserted rows from the update count. It then refreshes the
 * table's statistics and logs counts and timings even after a failure.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class RequirementCoverageByLinkTypeCoveredLowerHistETL extends BaseHistoryETL 
{
	
	/**
	 * Counters reported by execute. No date lookup happens in this class, so timeLookingUp is
	 * logged as zero, like selected and updated.
	 */
	private long selected = 0;
	private long updated = 0;
	private long inserted = 0;
	private long timeUpdating = 0;
	private long timeInserting = 0;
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
	        // loadSelectQuery only assembles text, so any SQLException caught below comes from
	        // creating or running the statement.
	        selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
	        s = dataWarehouseConnection.createStatement();
	        long insertStart = System.currentTimeMillis();
        	s.execute(selectSQL);
        	// For this INSERT, the update count is the number of rows written.
        	inserted = s.getUpdateCount();
        	timeInserting += System.currentTimeMillis() - insertStart;
        }
        catch(SQLException e) 
        {
        	logger.error(e.getMessage(), e);
        	succeeded = false;
        	return false;
        }
        finally
        {
        	try {
				// Runs on success and failure alike; a repository error here is logged without
				// changing the result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, getHistoryFactMetricsTableName());
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try
            {
            	// If closing the statement fails, the method returns false.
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
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor)
		throws SQLException
	{
		// The lower requirement is the PRED_REQUIREMENT_ID side of a hierarchy link. Its type is
		// matched to D_REQUIREMENT_TYPE by name regardless of case through an inner join, so a
		// requirement whose type has no dimension row is skipped rather than mapped to -1. There
		// is no date condition, so every matching fact row is paired whatever its DATE_ID, and
		// DISTINCT drops pairs repeated by several links.
		StringBuilder selectSQL = new StringBuilder("INSERT INTO ")
				.append(dwSchemaName)
				.append(".H_RQRMNT_COVERAGE_LOWER (REQ_METRIC_ID, LOWER_REQUIREMENT_ID) ")
				.append(" SELECT DISTINCT F.REQ_METRIC_ID, L.LOWER_REQUIREMENT_ID FROM ")
				.append(dwSchemaName).append(".F_C_RQRMNT_COVERAGE_BYCOLL F JOIN (")
				.append("SELECT LOW.PROJECT_ID, T.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID,")
				.append(" LOW.REQUIREMENT_ID AS LOWER_REQUIREMENT_ID FROM ").append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H JOIN ")
				.append(odsSchemaName).append(".REQUIREMENT LOW ON LOW.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID JOIN ")
				.append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(LOW.REQUIREMENT_TYPE)) L ")
				.append(" ON F.REQUIREMENT_TYPE_ID = L.REQUIREMENT_TYPE_ID")
				.append(" AND F.LINK_TYPE_ID = L.LINK_TYPE_ID")
				.append(" AND F.PROJECT_ID = L.PROJECT_ID");

		return selectSQL.toString();
	}
	
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor)
		throws SQLException
	{
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ")
        .append(dwSchemaName)
        .append(".H_RQRMNT_COVERAGE_LOWER")
        .append(" (REQ_METRIC_ID, LOWER_REQUIREMENT_ID)")
        .append(" VALUES (?,?)");
        return insertSQL.toString();
	}
	
	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_RQRMNT_COVERAGE_LOWER";
	}
	
}
