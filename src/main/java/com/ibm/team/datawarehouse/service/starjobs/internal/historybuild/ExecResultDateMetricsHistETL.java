/*
 * Builds the SQL that links date-level execution result metric rows to the execution results they
 * came from, plus the insert that records those links in H_EXECRESULT_DATE_METRICS. The select
 * rebuilds the fact table's dimension key for every non-deleted execution result and
 * equality-joins it against F_EXECRESULT_DATE_METRICS. It returns (metric id, result id) pairs in
 * the same order as the insert's two placeholders. There is no date filter, so pairs for every day
 * in the fact table come back.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;

import java.sql.Connection;
import java.sql.SQLException;

public class ExecResultDateMetricsHistETL extends BaseHistoryETL {

	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {
		
		// COALESCE turns missing component and date lookups into -1, so they still equal the -1
		// keys stored in fact rows; a NULL would never match in the equality join. The test plan
		// comes from TESTCASE when its id is above -1 (42 stays 42). Otherwise it falls back to
		// TESTPLAN_TESTCASE_LOOKUP, and a NULL TC.TESTPLAN_ID also falls back because the
		// comparison is unknown.
		StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT ERM.EXECRESDT_METRICS_ID,ER.EXECUTION_RESULT_ID ")
		.append(" FROM ").append(dwSchemaName).append(".F_EXECRESULT_DATE_METRICS ERM ")
		.append(" JOIN ")
		.append(" ( SELECT ER.EXECUTION_RESULT_ID, ER.EXECRES_CLASS_ID, ER.TESTCASE_ID, ER.PROJECT_ID, ")
		.append(" COALESCE(TC.COMPONENT_ID,-1) AS COMPONENT_ID, ")
		.append(" COALESCE(D.DATE_ID,-1) AS DATE_ID, ")
		.append(" CASE WHEN TC.TESTPLAN_ID>-1 THEN TC.TESTPLAN_ID ELSE COALESCE(TTL.TESTPLAN_ID,-1) END AS TESTPLAN_ID, ")
		.append(" ER.POINTS_BLOCKED, ER.POINTS_INCONCLUSIVE, ER.POINTS_ATTEMPTED, ")
		.append(" ER.POINTS_FAILED, ER.POINTS_PASSED, ER.POINTS_PERMFAILED ")
		.append(" FROM ").append(odsSchemaName).append(".EXECUTION_RESULT ER ")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTPLAN_TESTCASE_LOOKUP TTL ON ER.TESTCASE_ID=TTL.TESTCASE_ID ")
		.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTCASE TC ON TTL.TESTCASE_ID=TC.TESTCASE_ID ")
		.append(" LEFT JOIN ").append(dwSchemaName);
		// Only the D_DATE join condition differs by vendor. Oracle reduces START_DATE to its day
		// through TO_CHAR and TO_DATE, SQL Server casts to DATETIME, and DB2 and any unrecognised
		// vendor share the CAST to DATE branch.
		switch (DBVendor.getDBEnum(dbVendor)) {
		case ORACLE:
			selectSQL.append(".D_DATE D ON D.PERIOD_START_DATE=TO_DATE(TO_CHAR(ER.START_DATE,'YYYY-MM-DD'),'YYYY-MM-DD') ");
			break;
		case SQLSERVER:
			selectSQL.append(".D_DATE D ON D.PERIOD_START_DATE=CAST(ER.START_DATE AS DATETIME) ");
			break;
		case DB2:
		default:
			selectSQL.append(".D_DATE D ON D.PERIOD_START_DATE=CAST(ER.START_DATE AS DATE) ");
		}
		// The fact table's DAY_OF_ID is matched against the derived DATE_ID, which is -1 when no
		// D_DATE row exists for the start date.
		selectSQL.append(" WHERE ER.EXECUTION_RESULT_ID<>-1 AND ER.ISSOFTDELETED=0) ER ON ").append(" ERM.EXECRES_CLASS_ID=ER.EXECRES_CLASS_ID AND ")
		.append(" ERM.TESTCASE_ID=ER.TESTCASE_ID AND ").append(" ERM.COMPONENT_ID=ER.COMPONENT_ID AND ")
		.append(" ERM.TESTPLAN_ID=ER.TESTPLAN_ID AND ")
		.append(" ERM.PROJECT_ID=ER.PROJECT_ID AND ")
		.append(" ERM.DAY_OF_ID=ER.DATE_ID ");
		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".H_EXECRESULT_DATE_METRICS")
		.append(" (EXECRESDT_METRICS_ID, EXECUTION_RESULT_ID)")
		.append(" VALUES (?,?)");
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		// Returns the bare table name, without the schema prefix that the insert adds.
		return "H_EXECRESULT_DATE_METRICS";
	}

}
