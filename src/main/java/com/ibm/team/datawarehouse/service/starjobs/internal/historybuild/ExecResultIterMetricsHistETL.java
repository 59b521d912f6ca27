/*
 * Produces the queries that link today's iteration-level execution result metric rows to their
 * source execution results, and the insert that stores those pairs in
 * H_EXECUTION_RES_ITER_METRICS. Before the SQL is built, a date id for the current time is looked
 * up once through ETLUtil. That id is written into the query as a literal, so the resulting string
 * is only valid for the day it was built. The select's two columns line up with the insert's two
 * placeholders.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ExecResultIterMetricsHistETL extends BaseHistoryETL {

	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {
		// The elapsed milliseconds of the date-id lookup are added to the inherited timeLookingUp
		// counter, which separates that cost from the query work.
		long longStart = System.currentTimeMillis();
		Timestamp todayAt12pm = ETLUtil.getCurrentTime();
		int dateId = ETLUtil.getETLDateId(todayAt12pm, dwSchemaName, dataWarehouseConnection, dbVendor);
		timeLookingUp += System.currentTimeMillis() - longStart;
		
		StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT ERM.EXERES_METRICS_ID,ER.EXECUTION_RESULT_ID ")
		.append(" FROM ").append(dwSchemaName).append(".F_EXECUTION_RES_ITER_METRICS ERM ")
		.append(" JOIN ")
		.append(" ( SELECT ")
		.append(dateId).append(" AS DATE_ID,")
		.append(" ER.EXECUTION_RESULT_ID, ER.EXECRES_CLASS_ID, ER.TESTCASE_ID, ER.PROJECT_ID, ")
		.append(" CASE WHEN ER.ITERATION_ID>1 THEN ER.ITERATION_ID ")
		.append(" ELSE COALESCE(I.ITERATION_ID,-1) END AS ITERATION_ID, ")
		.append(" COALESCE(DV.VERDICT_ID,-1) AS VERDICT_ID, ")
		.append(" COALESCE(TP.ASSETREGISTRY_ID,-1) AS ASSETREGISTRY_ID, ")
		.append(" CASE WHEN TC.TESTPLAN_ID>-1 THEN TC.TESTPLAN_ID ELSE COALESCE(EWI.TESTPLAN_ID,-1) END AS TESTPLAN_ID ")
		.append(" FROM ").append(odsSchemaName).append(".EXECUTION_RESULT ER")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTCASE TC ON ER.TESTCASE_ID=TC.TESTCASE_ID ")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTPLAN TP ON TC.TESTPLAN_ID=TP.TESTPLAN_ID ")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECRES_EXECWKITEM_LOOKUP L ON ER.EXECUTION_RESULT_ID=L.EXECUTION_RESULT_ID ")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECWORKITEM_ITERATION_LOOKUP I ON I.EXECWORKITEM_ID=L.EXECWORKITEM_ID ")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM EWI ON EWI.EXECWORKITEM_ID=L.EXECWORKITEM_ID ")
		.append(" LEFT JOIN ").append(dwSchemaName).append(".D_VERDICT DV ON DV.NAME=ER.VERDICT ")
		.append(" WHERE ER.EXECUTION_RESULT_ID>-1 AND ER.ISSOFTDELETED=0) ER ON ").append(" ERM.EXECRES_CLASS_ID=ER.EXECRES_CLASS_ID AND ")
		.append(" ERM.DATE_ID=ER.DATE_ID AND ")
		.append(" ERM.ITERATION_ID=ER.ITERATION_ID AND ")
		.append(" ERM.ASSETREGISTRY_ID=ER.ASSETREGISTRY_ID AND ")
		.append(" ERM.TESTCASE_ID=ER.TESTCASE_ID AND ")
		.append(" ERM.TESTPLAN_ID=ER.TESTPLAN_ID AND ")
		.append(" ERM.PROJECT_ID=ER.PROJECT_ID AND ")
		.append(" ERM.VERDICT_ID=ER.VERDICT_ID ")
		.append(" WHERE ERM.DATE_ID=").append(dateId);
		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".H_EXECUTION_RES_ITER_METRICS")
		.append(" (EXERES_METRICS_ID, EXECUTION_RESULT_ID)")
		.append(" VALUES (?,?)");
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		// Returns the bare table name, without the schema prefix that the insert adds.
		return "H_EXECUTION_RES_ITER_METRICS";
	}

}
