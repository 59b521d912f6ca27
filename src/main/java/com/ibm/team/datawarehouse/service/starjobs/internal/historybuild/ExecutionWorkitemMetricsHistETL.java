/*
 * Pairs each execution work item metrics fact row recorded for the current ETL date with the
 * non-deleted execution work items whose dimension values match it, then writes those pairs into
 * the history table. The select runs against the data warehouse. Its two columns, metric id then
 * work item id, line up in order with the two placeholders of the insert statement. The returned
 * table name names the same history table the insert targets.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Class for managing the population of the facts' metrics history table for the EXECUTION_WORKITEM.
 */
public class ExecutionWorkitemMetricsHistETL extends BaseHistoryETL{

    @Override
    protected String loadSelectQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
        long lookupStart = System.currentTimeMillis();    	
    	
        // Resolves the current time to a date id in the warehouse date dimension. The value is
        // spliced into the SQL as a literal, so only fact rows for that date can match.
        int dateId = ETLUtil.getETLDateId(
			 ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
        	
        // Adds the lookup's elapsed milliseconds to the inherited timeLookingUp counter.
        timeLookingUp += System.currentTimeMillis() - lookupStart;   
        
        StringBuilder selectSQL = new StringBuilder();
        // The subquery rebuilds each work item's keys. The test plan is the work item's own when
        // greater than -1, else its test case's, else -1: own -1 and test case plan 7 gives 7. A
        // missing result or verdict name gives verdict -1. The inner join to TESTCASE drops work
        // items without a matching test case.
        selectSQL.append(" SELECT DISTINCT EWM.EXECWORKITEM_METRIC_ID,EW.EXECWORKITEM_ID ")
            .append(" FROM ").append(dwSchemaName).append(".F_EXECUTION_WORKITEM_METRICS EWM").append(" JOIN ") 
            .append(" ( SELECT ").append(dateId).append(" AS DATE_ID, C.EXECWORKIT_CLASS_ID, C.EXECWORKITEM_ID, C.PROJECT_ID, ")  
            .append(" CASE WHEN C.TESTPLAN_ID>-1 THEN C.TESTPLAN_ID ELSE COALESCE(TC.TESTPLAN_ID,-1) END AS TESTPLAN_ID, ")
            .append(" COALESCE(C.CONFIGURATION_ID,-1) AS CONFIGURATION_ID,")
            .append(" COALESCE(DV.VERDICT_ID,-1) AS VERDICT_ID,")
            .append(" COALESCE(C.WEIGHT,0) AS WEIGHT ") 
            .append(" FROM ").append(odsSchemaName).append(".EXECUTION_WORKITEM C" )
            .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON C.CURRENT_RESULT_ID=ER.EXECUTION_RESULT_ID ") 
            .append(" JOIN ").append(odsSchemaName).append(".TESTCASE TC ON TC.TESTCASE_ID=C.TESTCASE_ID ") 
            .append(" LEFT JOIN ").append(dwSchemaName).append(".D_VERDICT DV ON DV.NAME=ER.VERDICT ") 
            .append(" WHERE C.EXECWORKITEM_ID <> -1 AND C.ISSOFTDELETED=0) EW ON ")
            .append(" EWM.EXECWORKIT_CLASS_ID=EW.EXECWORKIT_CLASS_ID AND ")
            .append(" EWM.DATE_ID=EW.DATE_ID AND ") 
            .append(" EWM.PROJECT_ID=EW.PROJECT_ID AND ")
            .append(" EWM.TESTPLAN_ID=EW.TESTPLAN_ID AND ") 
            .append(" EWM.CONFIGURATION_ID=EW.CONFIGURATION_ID AND ")
            .append(" EWM.VERDICT_ID=EW.VERDICT_ID ");
        return selectSQL.toString();
    }

    @Override
    protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
        
    	StringBuilder insertSQL = new StringBuilder();
        insertSQL.append(" INSERT INTO ").append(dwSchemaName).append(".H_EXECUTION_WORKITEM_METRICS")
        	.append(" (EXECWORKITEM_METRIC_ID,EXECWORKITEM_ID)")
        	.append(" VALUES (?,?)");

        return insertSQL.toString();
    }

    /**
     * {@inheritDoc}
     */
	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_EXECUTION_WORKITEM_METRICS";
	}
}
