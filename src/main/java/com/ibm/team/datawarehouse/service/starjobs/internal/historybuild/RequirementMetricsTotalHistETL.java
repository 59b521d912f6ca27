/*
 * Builds the SQL that pairs each requirement metric fact of the current ETL date with the
 * requirements whose dimension values match it, and the parameterized insert that stores those
 * pairs in H_REQUIREMENT_METRICS_TOTAL. loadSelectQuery looks up the date id first and adds the
 * time of that lookup to the inherited timeLookingUp counter. The select's two result columns
 * match the order of the insert's two placeholders. getHistoryFactMetricsTableName returns the
 * table that the insert fills.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class RequirementMetricsTotalHistETL extends BaseHistoryETL {
	
	/**
	 * Selects the requirement metric rows of the current ETL date together with
	 * the requirements whose dimension values match them.
	 */
	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {
		// Only the date lookup falls inside this timing window.
		long beginTime = System.currentTimeMillis();		
		// The one date id is written into both the subquery's DATE_ID and the outer filter, so
		// facts and requirements are compared for the same day.
		int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName,
				dataWarehouseConnection, dbVendor);
		
		// The counter adds up across calls and is not reset here.
		timeLookingUp += System.currentTimeMillis() - beginTime;				
		// The inner SELECT DISTINCT collapses the repeats caused by the revision-history join
		// before the main join, and the outer DISTINCT removes any duplicate pairs that remain.
		// Requirements with id -1 and soft-deleted ones are excluded. Each unmatched dimension
		// becomes -1, so for example a PRIORITY name that is missing from D_PRIORITY pairs only
		// with facts whose PRIORITY_ID is -1. OWNER_ID is compared with RM.RESOURCE_ID, and the
		// planned iteration is compared with RM.ITERATION_ID.
		StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT RM.REQ_METRIC_ID,R.REQUIREMENT_ID ")
				.append(" FROM ").append(dwSchemaName).append(".F_REQUIREMENT_METRICS RM ") 
				.append(" JOIN ") 
				.append(" ( SELECT DISTINCT ").append(dateId).append(" AS DATE_ID, R.REQUIREMENT_CLASS_ID, ") 
				.append(" R.PLANNED_ITERATION_ID AS ITERATION_ID, R.REQUIREMENT_ID,")
				.append(" R.COMPONENT_ID, R.OWNER_ID,\tR.PROJECT_ID, R.PLANNED_ITERATION_ID, R.RELEASE_ID, ")
				.append(" COALESCE(DS.STATUS_ID,-1) AS STATUS_ID, ") 
				.append(" COALESCE(DSTY.STABILITY_ID,-1) AS STABILITY_ID, ") 
				.append(" COALESCE(DD.DIFFICULTY_ID,-1) AS DIFFICULTY_ID, ") 
				.append(" COALESCE(DRS.STATE_ID,-1) AS STATE_ID, ") 
				.append(" COALESCE(DP.PRIORITY_ID,-1) AS PRIORITY_ID, ") 
				.append(" COALESCE(DRT.REQUIREMENT_TYPE_ID,-1) AS REQUIREMENT_TYPE_ID ") 
				.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT R ") 
				.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_REVISION_HISTORY RR ON R.REQUIREMENT_ID=RR.REQUIREMENT_ID ") 
				.append(" LEFT JOIN ").append(dwSchemaName).append(".D_STATUS DS ON DS.NAME=R.STATUS ") 
				.append(" LEFT JOIN ").append(dwSchemaName).append(".D_STABILITY DSTY ON DSTY.NAME=R.STABILITY ") 
				.append(" LEFT JOIN ").append(dwSchemaName).append(".D_DIFFICULTY DD ON DD.NAME=R.DIFFICULTY ") 
				.append(" LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_STATE DRS ON DRS.NAME=R.REQUIREMENT_STATE ") 
				.append(" LEFT JOIN ").append(dwSchemaName).append(".D_PRIORITY DP ON DP.NAME=R.PRIORITY ") 
				.append(" LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE DRT ON DRT.NAME=R.REQUIREMENT_TYPE ") 
				.append(" WHERE R.REQUIREMENT_ID <> -1 AND R.ISSOFTDELETED=0) R ON ")
				.append(" RM.DATE_ID=R.DATE_ID AND ") 
				.append(" RM.REQUIREMENT_CLASS_ID=R.REQUIREMENT_CLASS_ID AND ") 
				.append(" RM.PROJECT_ID=R.PROJECT_ID AND ") 
				.append(" RM.COMPONENT_ID=R.COMPONENT_ID AND ") 
				.append(" RM.RELEASE_ID=R.RELEASE_ID AND ") 
				.append(" RM.RESOURCE_ID=R.OWNER_ID AND ") 
				.append(" RM.STATUS_ID=R.STATUS_ID AND ") 
				.append(" RM.STABILITY_ID=R.STABILITY_ID AND ") 
				.append(" RM.DIFFICULTY_ID=R.DIFFICULTY_ID AND ") 
				.append(" RM.STATE_ID=R.STATE_ID AND ") 
				.append(" RM.PRIORITY_ID=R.PRIORITY_ID AND ")
				.append(" RM.REQUIREMENT_TYPE_ID=R.REQUIREMENT_TYPE_ID AND ") 
				.append(" RM.ITERATION_ID=R.ITERATION_ID ")
				.append(" WHERE") 
				.append(" RM.DATE_ID=").append(dateId);
		return selectSQL.toString();
	}
	

	/**
	 * <pre>
	 * INSERT INTO DWADMIN.H_REQUIREMENT_METRICS_TOTAL
	 *        (REQ_METRIC_ID, REQUIREMENT_ID)
	 * VALUES (?,?)
	 * </pre>
	 */
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {
		// The two placeholders are bound as REQ_METRIC_ID first and REQUIREMENT_ID second.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".H_REQUIREMENT_METRICS_TOTAL") 
				.append(" (REQ_METRIC_ID, REQUIREMENT_ID)") 
				.append(" VALUES (?,?)");
		return insertSQL.toString();
	}
	
	
	@Override
	protected String getHistoryFactMetricsTableName() {
		// Must stay the same as the table named in loadInsertQuery.
		return "H_REQUIREMENT_METRICS_TOTAL";
	}
	
}
