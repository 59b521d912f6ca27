/*
 * Pairs project test case metrics fact rows recorded for the current ETL date with the non-deleted
 * test cases that match them on class, project and state, then inserts each pair of metric id and
 * test case id into the history table. The select's two columns feed the insert's two placeholders
 * in order.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Class for managing the population of the facts' metrics history table for the F_PROJ_TESTCASE_METRICS.
 */
public class ProjTestCaseMetricsHistETL extends BaseHistoryETL{

    @Override
    protected String loadSelectQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
        long lookupStart = System.currentTimeMillis();    	
    	
        // Today's date id is written into the subquery as a literal, so fact rows from earlier
        // dates never match. The lookup's duration is added to timeLookingUp.
        int dateId = ETLUtil.getETLDateId(
			 ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
        	
        timeLookingUp += System.currentTimeMillis() - lookupStart;   
        
        StringBuilder selectSQL = new StringBuilder();
        // The state key comes from the test case's own TESTCASE_STATE_ID column, not from the
        // D_TESTCASE_STATE join, and test case id -1 is excluded.
        selectSQL.append(" SELECT DISTINCT TM.TSTCASE_METRIC_ID,T.TESTCASE_ID ")
            .append(" FROM ").append(dwSchemaName).append(".F_PROJ_TESTCASE_METRICS TM ") 
            .append(" JOIN ")
            	.append(" ( SELECT ").append(dateId).append(" AS DATE_ID, TC.TESTCASE_ID, TC.PROJECT_ID, ") 
            	.append(" TC.TESTCASE_CLASS_ID, ")
            	.append(" TC.TESTCASE_STATE_ID AS STATE_ID ")
          	.append(" FROM ").append(odsSchemaName).append(".TESTCASE TC ")
            .append(" LEFT JOIN ").append(dwSchemaName).append(".D_TESTCASE_STATE DS ON DS.NAME=TC.TESTCASE_STATE ")
            .append(" WHERE TC.TESTCASE_ID<>-1 AND TC.ISSOFTDELETED=0) T ON ")
        	.append(" TM.TESTCASE_CLASS_ID=T.TESTCASE_CLASS_ID AND ")
        	.append(" TM.DATE_ID=T.DATE_ID AND ") 
        	.append(" TM.PROJECT_ID=T.PROJECT_ID AND ")
        	.append(" TM.STATE_ID=T.STATE_ID ");
        return selectSQL.toString();
    }

    @Override
    protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
        
    	StringBuilder insertSQL = new StringBuilder();
        insertSQL.append(" INSERT INTO ").append(dwSchemaName).append(".H_PROJ_TESTCASE_METRICS")
        	.append(" (TSTCASE_METRIC_ID, TESTCASE_ID)")
        	.append(" VALUES (?,?)");

        return insertSQL.toString();
    }

    /**
     * {@inheritDoc}
     */
	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_PROJ_TESTCASE_METRICS";
	}
}
