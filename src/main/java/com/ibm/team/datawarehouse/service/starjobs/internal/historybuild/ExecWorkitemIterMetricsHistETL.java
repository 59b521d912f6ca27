/*
 * Builds the queries that pair today's iteration-level execution work item metric rows with the
 * work items they summarise, and the insert that writes those pairs to
 * H_EXEC_WORKITEM_ITER_METRICS. A date id for the current time is resolved through ETLUtil and
 * embedded as a literal in the derived table. The derived table rebuilds the fact key from the
 * work item, its current result's verdict, its iteration lookup and its test case. That key is
 * then equality-joined to F_EXEC_WORKITEM_ITER_METRICS.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ExecWorkitemIterMetricsHistETL extends BaseHistoryETL {

	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {
		// The time spent resolving the date id is added to the inherited timeLookingUp total.
		long longStart = System.currentTimeMillis();
		Timestamp todayAt12pm = ETLUtil.getCurrentTime();
		int dateId = ETLUtil.getETLDateId(todayAt12pm, dwSchemaName, dataWarehouseConnection, dbVendor);
		timeLookingUp += System.currentTimeMillis() - longStart;
		
		StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT EWM.EXECWORKITEM_METRIC_ID, EW.EXECWORKITEM_ID")
		.append(" FROM ").append(dwSchemaName).append(".F_EXEC_WORKITEM_ITER_METRICS EWM")
		.append(" JOIN ")
		.append(" ( SELECT ").append(dateId).append(" AS DATE_ID,")
		.append(" C.EXECWORKIT_CLASS_ID, C.EXECWORKITEM_ID, C.PROJECT_ID, ")
		.append(" COALESCE(I.ITERATION_ID,-1) AS ITERATION_ID,")
		.append(" CASE WHEN C.TESTPLAN_ID>-1 THEN  C.TESTPLAN_ID ELSE COALESCE(TC.TESTPLAN_ID,-1) END AS TESTPLAN_ID,")
		.append(" COALESCE(C.CONFIGURATION_ID,-1) AS CONFIGURATION_ID,")
		.append(" COALESCE(DV.VERDICT_ID,-1) AS VERDICT_ID,")
		.append(" COALESCE(C.WEIGHT,0) AS WEIGHT")
		.append(" FROM ").append(odsSchemaName).append(".EXECUTION_WORKITEM C")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON C.CURRENT_RESULT_ID=ER.EXECUTION_RESULT_ID")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECWORKITEM_ITERATION_LOOKUP I ON I.EXECWORKITEM_ID=C.EXECWORKITEM_ID")
		.append(" LEFT JOIN ").append(dwSchemaName).append(".D_VERDICT DV ON DV.NAME=ER.VERDICT")
		.append(" JOIN ").append(odsSchemaName).append(".TESTCASE TC ON TC.TESTCASE_ID=C.TESTCASE_ID")
		.append(" WHERE C.EXECWORKITEM_ID <> -1  AND C.ISSOFTDELETED=0) EW ON")
		.append(" EWM.EXECWORKIT_CLASS_ID=EW.EXECWORKIT_CLASS_ID AND")
		.append(" EWM.DATE_ID=EW.DATE_ID AND")
		.append(" EWM.PROJECT_ID=EW.PROJECT_ID AND")
		.append(" EWM.ITERATION_ID=EW.ITERATION_ID AND")
		.append(" EWM.TESTPLAN_ID=EW.TESTPLAN_ID AND")
		.append(" EWM.CONFIGURATION_ID=EW.CONFIGURATION_ID AND")
		.append(" EWM.VERDICT_ID=EW.VERDICT_ID");

		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".H_EXEC_WORKITEM_ITER_METRICS")
		.append(" (EXECWORKITEM_METRIC_ID,EXECWORKITEM_ID)")
		.append(" VALUES (?,?)");
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		// Returns the bare table name, without the schema prefix that the insert adds.
		return "H_EXEC_WORKITEM_ITER_METRICS";
	}

}
