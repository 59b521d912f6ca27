/*
 * Pairs job execution date metrics fact rows with the non-deleted job results that match them on
 * owner, job, lab resource, date, verdict, state and project, then inserts each pair into the
 * history table. No ETL date lookup is made, so fact rows of any date can match, and the date is
 * tied to the result through its start time. The select's two columns feed the insert's two
 * placeholders in order.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Class for managing the population of the facts' metrics history table for the F_JOB_EXECUTION_DT_METRICS.
 */
public class JobExecutionDateMetricsHistETL extends BaseHistoryETL{

    @Override
    protected String loadSelectQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
        
        StringBuilder selectSQL = new StringBuilder();
      
        // The chain stops right after the schema name so the vendor switch below can finish the
        // D_DATE join clause.
        selectSQL.append(" SELECT DISTINCT F_JOBRES_METRIC_ID,JOB_RESULT_ID ")
            .append(" FROM ").append(dwSchemaName).append(".F_JOB_EXECUTION_DT_METRICS JRM ") 
            .append(" JOIN ").append(odsSchemaName).append(".JOB_RESULT JR ON ")
            	.append(" JRM.OWNER_ID=JR.OWNER_ID AND ") 
            	.append(" JRM.JOB_ID=JR.JOB_ID AND ") 
            	.append(" JRM.LAB_RESOURCE_ID=JR.LAB_RESOURCE_ID ") 
           	.append(" JOIN ").append(dwSchemaName);
        	   
        // SQL Server compares the dates as DATETIME, the other vendors as DATE
        switch(DBVendor.getDBEnum(dbVendor)){
        case SQLSERVER:
       		selectSQL.append(".D_DATE D ON D.DATE_ID=JRM.DATE_ID AND CAST(D.PERIOD_START_DATE AS DATETIME)=CAST(JR.START_TIME AS DATETIME) ");
       		break;
        // Every vendor other than SQL Server falls here and compares on the day only.
        default:
           	selectSQL.append(".D_DATE D ON D.DATE_ID=JRM.DATE_ID AND CAST(D.PERIOD_START_DATE AS DATE)=CAST(JR.START_TIME AS DATE) ");
      		break;
        }
        // Verdict and state must agree both with the fact's id and with the result's name in the
        // dimension table, and the project is checked through the result's job.
        selectSQL.append(" JOIN ").append(dwSchemaName).append(".D_VERDICT V ON V.VERDICT_ID=JRM.VERDICT_ID AND V.NAME=JR.VERDICT ")
           	.append(" JOIN ").append(dwSchemaName).append(".D_JOB_RESULT_STATE S ON S.STATE_ID=JRM.STATE_ID AND S.NAME=JR.STATE ")
           	.append(" JOIN ").append(odsSchemaName).append(".JOB J ON J.JOB_ID=JR.JOB_ID AND J.PROJECT_ID=JRM.PROJECT_ID ")
           	.append(" WHERE J.ISSOFTDELETED=0 AND JR.ISSOFTDELETED=0 ");
        return selectSQL.toString();
    }

    @Override
    protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
        
    	StringBuilder insertSQL = new StringBuilder();
        insertSQL.append(" INSERT INTO ").append(dwSchemaName).append(".H_JOB_EXECUTION_DT_METRICS")
        	.append(" (F_JOBRES_METRIC_ID, JOB_RESULT_ID)")
        	.append(" VALUES (?,?)");

        return insertSQL.toString();
    }

    /**
     * {@inheritDoc}
     */
	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_JOB_EXECUTION_DT_METRICS";
	}
}
