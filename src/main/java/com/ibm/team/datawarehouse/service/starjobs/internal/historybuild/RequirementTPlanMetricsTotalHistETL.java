/*
 * Builds the select that matches the current date's F_REQUIREMENT_TPLN_METRICS fact rows to live
 * requirements by all their dimension keys, and the insert that saves each (REQ_METRIC_ID,
 * REQUIREMENT_ID) pair into H_REQUI_TPLN_METRICS_TOTAL. BaseHistoryETL obtains both as strings
 * through these overrides, and the select yields columns in the insert's placeholder order.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class RequirementTPlanMetricsTotalHistETL extends BaseHistoryETL {

	/**
	 * Apart from the date id lookup, whose time is added to the inherited timeLookingUp total,
	 * this method only assembles SQL text.
	 */
	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor) throws SQLException{
		long t1 = System.currentTimeMillis();

		// Looked up once, then written as a literal into both the derived table and the outer
		// WHERE, tying every pair to this single date.
		final int dateId = ETLUtil.getETLDateId( ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor );
		timeLookingUp += (System.currentTimeMillis() - t1);

		StringBuilder selectSQL = new StringBuilder("SELECT DISTINCT RM.REQ_METRIC_ID,R.REQUIREMENT_ID ");
		selectSQL.append(" FROM ").append(dwSchemaName).append(".F_REQUIREMENT_TPLN_METRICS RM ");
		selectSQL.append(" JOIN ( ");
		selectSQL.append(" SELECT ");
		// Each derived row carries the constant dateId as DATE_ID, so the outer join on DATE_ID
		// matches only fact rows of that date.
		selectSQL.append(" DISTINCT ").append(dateId).append(" AS DATE_ID, ");
		selectSQL.append(" R.REQUIREMENT_CLASS_ID,R.PLANNED_ITERATION_ID AS ITERATION_ID,");
		selectSQL.append(" R.REQUIREMENT_ID, ");
		selectSQL.append(" R.COMPONENT_ID, ");
		selectSQL.append(" R.OWNER_ID, ");
		selectSQL.append(" R.PROJECT_ID, ");
		selectSQL.append(" R.PLANNED_ITERATION_ID, ");
		selectSQL.append(" R.RELEASE_ID, ");
		// Missing dimension rows map to -1 because a NULL key never equals anything in the join;
		// e.g. a requirement with no matching D_DIFFICULTY name gets DIFFICULTY_ID -1 and pairs
		// only with fact rows holding -1 there.
		selectSQL.append(" COALESCE(DS.STATUS_ID,-1) AS STATUS_ID, ");
		selectSQL.append(" COALESCE(DSTY.STABILITY_ID,-1) AS STABILITY_ID, ");
		selectSQL.append(" COALESCE(DD.DIFFICULTY_ID,-1) AS DIFFICULTY_ID, ");
		selectSQL.append(" COALESCE(DRS.STATE_ID,-1) AS STATE_ID, ");
		selectSQL.append(" COALESCE(DP.PRIORITY_ID,-1) AS PRIORITY_ID, ");
		selectSQL.append(" COALESCE(DRT.REQUIREMENT_TYPE_ID,-1) AS REQUIREMENT_TYPE_ID, ");
		selectSQL.append(" COALESCE(TP.TESTPLAN_ID,-1) AS TESTPLAN_ID ");
		selectSQL.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT R ");
		// One derived row per linked test plan, or one row with TESTPLAN_ID -1 when there is none;
		// identical rows collapse through DISTINCT.
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".VW_REQUIREMENT_TESTPLAN_LOOKUP TP ON TP.REQUIREMENT_ID=R.REQUIREMENT_ID ");
		selectSQL.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_REVISION_HISTORY RR ON R.REQUIREMENT_ID=RR.REQUIREMENT_ID ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_STATUS DS ON DS.NAME=R.STATUS ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_STABILITY DSTY ON DSTY.NAME=R.STABILITY ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_DIFFICULTY DD ON DD.NAME=R.DIFFICULTY ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_STATE DRS ON DRS.NAME=R.REQUIREMENT_STATE ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_PRIORITY DP ON DP.NAME=R.PRIORITY ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE DRT ON DRT.NAME=R.REQUIREMENT_TYPE ");
		// Soft-deleted requirements and requirement id -1 are excluded.
		selectSQL.append(" WHERE R.REQUIREMENT_ID <> -1 AND R.ISSOFTDELETED=0 ").append(" ) R ON ");
		// A fact row pairs only if all keys match, including RESOURCE_ID against the owner, so one
		// changed dimension pairs the requirement with a different fact row.
		selectSQL.append(" RM.DATE_ID=R.DATE_ID AND ");
		selectSQL.append(" RM.REQUIREMENT_CLASS_ID=R.REQUIREMENT_CLASS_ID AND ");
		selectSQL.append(" RM.PROJECT_ID=R.PROJECT_ID AND ");
		selectSQL.append(" RM.COMPONENT_ID=R.COMPONENT_ID AND ");
		selectSQL.append(" RM.RELEASE_ID=R.RELEASE_ID AND ");
		selectSQL.append(" RM.TESTPLAN_ID=R.TESTPLAN_ID AND ");
		selectSQL.append(" RM.RESOURCE_ID=R.OWNER_ID AND ");
		selectSQL.append(" RM.STATUS_ID=R.STATUS_ID AND ");
		selectSQL.append(" RM.STABILITY_ID=R.STABILITY_ID AND ");
		selectSQL.append(" RM.DIFFICULTY_ID=R.DIFFICULTY_ID AND ");
		selectSQL.append(" RM.STATE_ID=R.STATE_ID AND ");
		selectSQL.append(" RM.PRIORITY_ID=R.PRIORITY_ID AND ");
		selectSQL.append(" RM.REQUIREMENT_TYPE_ID=R.REQUIREMENT_TYPE_ID AND ");
		selectSQL.append(" RM.ITERATION_ID=R.ITERATION_ID ");
		selectSQL.append(" WHERE RM.DATE_ID= ").append(dateId);

		return selectSQL.toString();
	}

	/**
	 * Placeholders take REQ_METRIC_ID then REQUIREMENT_ID, the order the select returns them; the
	 * bare table name from getHistoryFactMetricsTableName must match this target.
	 */
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor) throws SQLException{
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".H_REQUI_TPLN_METRICS_TOTAL");
		insertSQL.append(" (REQ_METRIC_ID, REQUIREMENT_ID)");
		insertSQL.append(" VALUES (?,?)");
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_REQUI_TPLN_METRICS_TOTAL";
	}

}
