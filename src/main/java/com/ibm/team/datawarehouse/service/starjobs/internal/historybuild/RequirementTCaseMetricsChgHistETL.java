/*
 * Selects the distinct (REQ_METRIC_ID, REQUIREMENT_ID) pairs that link the current date's
 * F_REQUI_TCASE_METRICS fact rows to the live requirements whose dimension keys they match. It
 * also supplies the insert that stores such pairs in H_REQUI_TCASE_METRICS_CHANGES. Both queries
 * are returned as text through BaseHistoryETL overrides, and the select's two columns come in the
 * same order as the insert's placeholders.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class RequirementTCaseMetricsChgHistETL extends BaseHistoryETL {

	/**
	 * Besides building text, this method looks up the current date id and adds the milliseconds
	 * spent on that lookup to the inherited timeLookingUp total.
	 */
	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor) throws SQLException{
		long t1 = System.currentTimeMillis();

		// Fetched once and embedded as a literal both as the derived DATE_ID and in the outer
		// filter, so the join pairs requirements only with fact rows of this one date.
		final int dateId = ETLUtil.getETLDateId( ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor );
		timeLookingUp += (System.currentTimeMillis() - t1);

		StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT RM.REQ_METRIC_ID,R.REQUIREMENT_ID ");
		selectSQL.append(" FROM ").append(dwSchemaName).append(".F_REQUI_TCASE_METRICS RM ");
		selectSQL.append(" JOIN ");
		selectSQL.append(" ( SELECT DISTINCT ").append(dateId).append(" AS DATE_ID, R.REQUIREMENT_CLASS_ID, ");
		selectSQL.append(" R.PLANNED_ITERATION_ID AS ITERATION_ID, R.REQUIREMENT_ID, ");
		selectSQL.append(" R.COMPONENT_ID,	R.OWNER_ID,	R.PROJECT_ID, R.PLANNED_ITERATION_ID, R.RELEASE_ID, ");
		// Missing dimension matches become -1 instead of NULL, because NULL never equals anything
		// in the join below; e.g. a requirement whose STATUS has no D_STATUS row gets STATUS_ID -1
		// and can still pair with a fact row stored with STATUS_ID -1.
		selectSQL.append(" COALESCE(DS.STATUS_ID,-1) AS STATUS_ID, ");
		selectSQL.append(" COALESCE(DSTY.STABILITY_ID,-1) AS STABILITY_ID, ");
		selectSQL.append(" COALESCE(DD.DIFFICULTY_ID,-1) AS DIFFICULTY_ID, ");
		selectSQL.append(" COALESCE(DRS.STATE_ID,-1) AS STATE_ID, ");
		selectSQL.append(" COALESCE(DP.PRIORITY_ID,-1) AS PRIORITY_ID, ");
		selectSQL.append(" COALESCE(DRT.REQUIREMENT_TYPE_ID,-1) AS REQUIREMENT_TYPE_ID, ");
		selectSQL.append(" COALESCE(TC.TESTCASE_ID,-1) AS TESTCASE_ID ");
		selectSQL.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT R ");
		// A requirement linked to three test cases yields three derived rows, one per TESTCASE_ID;
		// with none it yields one row with TESTCASE_ID -1.
		selectSQL.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP TC ON TC.REQUIREMENT_ID=R.REQUIREMENT_ID ");
		selectSQL.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_REVISION_HISTORY RR ON R.REQUIREMENT_ID=RR.REQUIREMENT_ID ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_STATUS DS ON DS.NAME=R.STATUS ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_STABILITY DSTY ON DSTY.NAME=R.STABILITY ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_DIFFICULTY DD ON DD.NAME=R.DIFFICULTY ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_STATE DRS ON DRS.NAME=R.REQUIREMENT_STATE ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_PRIORITY DP ON DP.NAME=R.PRIORITY ");
		selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE DRT ON DRT.NAME=R.REQUIREMENT_TYPE ");
		// Requirement id -1 and soft-deleted requirements yield no pairs.
		selectSQL.append(" WHERE R.REQUIREMENT_ID <> -1 AND R.ISSOFTDELETED=0) R ON ");
		// A fact row pairs only when every listed key equals the requirement's current value, and
		// the fact's RESOURCE_ID is compared against the requirement owner.
		selectSQL.append(" RM.DATE_ID=R.DATE_ID AND ");
		selectSQL.append(" RM.REQUIREMENT_CLASS_ID=R.REQUIREMENT_CLASS_ID AND ");
		selectSQL.append(" RM.PROJECT_ID=R.PROJECT_ID AND ");
		selectSQL.append(" RM.COMPONENT_ID=R.COMPONENT_ID AND ");
		selectSQL.append(" RM.RELEASE_ID=R.RELEASE_ID AND ");
		selectSQL.append(" RM.TESTCASE_ID=R.TESTCASE_ID AND ");
		selectSQL.append(" RM.RESOURCE_ID=R.OWNER_ID AND ");
		selectSQL.append(" RM.STATUS_ID=R.STATUS_ID AND ");
		selectSQL.append(" RM.STABILITY_ID=R.STABILITY_ID AND ");
		selectSQL.append(" RM.DIFFICULTY_ID=R.DIFFICULTY_ID AND ");
		selectSQL.append(" RM.STATE_ID=R.STATE_ID AND ");
		selectSQL.append(" RM.PRIORITY_ID=R.PRIORITY_ID AND ");
		selectSQL.append(" RM.REQUIREMENT_TYPE_ID=R.REQUIREMENT_TYPE_ID AND ");
		selectSQL.append(" RM.ITERATION_ID=R.ITERATION_ID ");
		selectSQL.append(" WHERE RM.DATE_ID=").append(dateId);

		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor) throws SQLException{
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".H_REQUI_TCASE_METRICS_CHANGES");
		insertSQL.append(" (REQ_METRIC_ID, REQUIREMENT_ID)");
		insertSQL.append(" VALUES (?,?)");
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_REQUI_TCASE_METRICS_CHANGES";
	}

}
