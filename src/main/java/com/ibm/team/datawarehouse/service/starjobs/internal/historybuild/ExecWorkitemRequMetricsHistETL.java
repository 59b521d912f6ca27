/*
 * Generates the SQL that links today's requirement-level execution work item metric rows to their
 * work items, together with the insert that records the links in H_EXEC_WORKITEM_REQU_METRICS. An
 * inner derived table first lists distinct (work item, requirement, test plan) combinations. The
 * outer derived table adds class, project, release, configuration and verdict, plus a date id
 * resolved once through ETLUtil and inlined as a literal. The result is equality-joined to
 * F_EXEC_WORKITEM_REQU_METRICS.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ExecWorkitemRequMetricsHistETL extends BaseHistoryETL {

	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {
		// The date-id lookup's duration in milliseconds is accumulated into the inherited
		// timeLookingUp field.
		long longStart = System.currentTimeMillis();
		Timestamp todayAt12pm = ETLUtil.getCurrentTime();
		int dateId = ETLUtil.getETLDateId(todayAt12pm, dwSchemaName, dataWarehouseConnection, dbVendor);
		timeLookingUp += System.currentTimeMillis() - longStart;
		
		StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT EWM.EXECWORKITEM_METRIC_ID,EW.EXECWORKITEM_ID")
		.append(" FROM ").append(dwSchemaName).append(".F_EXEC_WORKITEM_REQU_METRICS EWM")
		.append(" JOIN ")
		.append(" ( SELECT ").append(dateId).append(" AS DATE_ID,")
		.append(" C.EXECWORKIT_CLASS_ID, A.EXECWORKITEM_ID,C.PROJECT_ID, ")
		.append(" COALESCE(R.RELEASE_ID,-1) AS RELEASE_ID, A.REQUIREMENT_ID, A.TESTPLAN_ID,")
		.append(" COALESCE(C.CONFIGURATION_ID,-1) AS CONFIGURATION_ID,")
		.append("COALESCE(DV.VERDICT_ID,-1) AS VERDICT_ID,")
		.append(" COALESCE(C.WEIGHT,0) AS WEIGHT")
		.append(" FROM ( ")
		.append(" SELECT  DISTINCT C.EXECWORKITEM_ID, ")
		.append(" CASE WHEN RT.REQUIREMENT_ID>-1 THEN RT.REQUIREMENT_ID ELSE COALESCE(RC.REQUIREMENT_ID,-1) END AS REQUIREMENT_ID, ")
		.append(" CASE WHEN C.TESTPLAN_ID>-1 THEN  C.TESTPLAN_ID ELSE COALESCE(TC.TESTPLAN_ID,-1) END AS TESTPLAN_ID ")
		.append(" FROM ").append(odsSchemaName).append(".EXECUTION_WORKITEM C ")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ON RT.TESTCASE_ID=C.TESTCASE_ID")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTCASE TC ON TC.TESTCASE_ID=C.TESTCASE_ID")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_EXECWRKITEM_LOOKUP RC ON RC.EXECWORKITEM_ID=C.EXECWORKITEM_ID")
		.append(" ) A")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM C ON A.EXECWORKITEM_ID=C.EXECWORKITEM_ID")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON C.CURRENT_RESULT_ID=ER.EXECUTION_RESULT_ID")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTCASE TC ON TC.TESTCASE_ID=C.TESTCASE_ID")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT R ON R.REQUIREMENT_ID=A.REQUIREMENT_ID")
		.append(" LEFT JOIN ").append(dwSchemaName).append(".D_VERDICT DV ON DV.NAME=UPPER(ER.VERDICT)")
		.append(" WHERE C.EXECWORKITEM_ID <> -1 AND C.ISSOFTDELETED=0")
		.append(" ) EW ON")
		.append(" EWM.EXECWORKIT_CLASS_ID=EW.EXECWORKIT_CLASS_ID AND")
		.append(" EWM.DATE_ID=EW.DATE_ID AND")
		.append(" EWM.PROJECT_ID=EW.PROJECT_ID AND")
		.append(" EWM.RELEASE_ID=EW.RELEASE_ID AND")
		.append(" EWM.REQUIREMENT_ID=EW.REQUIREMENT_ID AND")
		.append(" EWM.TESTPLAN_ID=EW.TESTPLAN_ID AND")
		.append(" EWM.CONFIGURATION_ID=EW.CONFIGURATION_ID AND")
		.append(" EWM.VERDICT_ID=EW.VERDICT_ID");

		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".H_EXEC_WORKITEM_REQU_METRICS")
		.append(" (EXECWORKITEM_METRIC_ID,EXECWORKITEM_ID)")
		.append(" VALUES (?,?)");
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		// Returns the bare table name, without the schema prefix that the insert adds.
		return "H_EXEC_WORKITEM_REQU_METRICS";
	}

}
