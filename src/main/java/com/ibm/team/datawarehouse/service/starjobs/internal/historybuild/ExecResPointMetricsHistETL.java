/*
 * Builds the SQL that copies execution-result metric pairs, with no iteration breakdown, from the
 * fact table into its history table for the current run's date. The select and insert queries
 * share a column order, metric id then execution result id, so the selected rows can be bound
 * straight into the insert. The date-key lookup time is added to the inherited timeLookingUp
 * counter.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ExecResPointMetricsHistETL extends BaseHistoryETL {

    @Override
    protected String loadSelectQuery(final Connection dataWarehouseConnection, final String odsSchemaName,
            final String calmSchemaName, final String dwSchemaName, final String dbVendor)
            throws SQLException {


        long startTime = System.currentTimeMillis();
        Timestamp currTime = ETLUtil.getCurrentTime();   /* Date to aggregate all data */
        // Fact rows are limited to the date key for the current time, so earlier days are not
        // copied again.
        int dateId = ETLUtil.getETLDateId(currTime, dwSchemaName, dataWarehouseConnection, dbVendor);
        // The elapsed milliseconds of the date lookup are added to the running total.
        timeLookingUp = timeLookingUp + (System.currentTimeMillis() - startTime);

        // DISTINCT keeps one row per metric and result pair even when several work items match.
        // Requiring ER.ISSOFTDELETED=0 drops fact rows whose work item has no current result,
        // since that column is null for them.
        StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT F.EXECRES_METRIC_ID,ER.EXECUTION_RESULT_ID")
            .append(" FROM ").append(dwSchemaName).append(".F_EXECRESPOINTS_METRICS F ")
            .append(" JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM EX ON EX.TESTCASE_ID =F.TESTCASE_ID AND ")
            .append(" EX.TESTPLAN_ID =F.TESTPLAN_ID AND EX.PROJECT_ID =F.PROJECT_ID ")
            .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON ER.EXECUTION_RESULT_ID=EX.CURRENT_RESULT_ID ")
            .append(" LEFT JOIN ").append(dwSchemaName).append(".D_VERDICT DV ON F.VERDICT_ID=DV.VERDICT_ID AND DV.NAME=ER.VERDICT ")
            .append(" WHERE F.DATE_ID=").append(Integer.toString(dateId))
            .append(" AND ER.ISSOFTDELETED=0 ");
        return selectSQL.toString();

    }


    @Override
    protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, String dbVendor) throws SQLException {
        
        // The parameter order matches the select: metric id first, then execution result id.
        StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName)
                .append(".H_EXECRESPOINTS_METRICS")
                .append(" (EXECRES_METRIC_ID,EXECUTION_RESULT_ID)")
                .append(" VALUES (?,?)");

        return insertSQL.toString();
    }


    @Override
    protected String getHistoryFactMetricsTableName() {
        // This returns the unqualified table name, without the schema used in the insert.
        return "H_EXECRESPOINTS_METRICS";
    }
    
}
