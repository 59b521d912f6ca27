/*
 * Builds the SQL that pairs one day's request fact rows with the requests they count, and an
 * insert that stores each pair in H_REQUEST_METRICS_TOTAL. The select looks up a single date id
 * for ETLUtil's current time. It uses that id both as every request's DATE_ID and as a filter on
 * the fact table. The insert's two placeholders take the select's metric id and request id, in
 * that order.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class RequestMetricsTotalHistETL extends BaseHistoryETL{

	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection,String odsSchemaName,String calmSchemaName,
			String dwSchemaName,String dbVendor) throws SQLException {

		// Only the date id lookup is timed, and its duration is added to the inherited
		// timeLookingUp total.
		long lookupStart = System.currentTimeMillis();
		// The id goes into the SQL text twice as an int literal, so the returned statement only
		// matches the day it was built for.
		int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
		timeLookingUp+=System.currentTimeMillis()-lookupStart;

		// The nested select gives one row per request, leaving out REQUEST_ID -1 and soft-deleted
		// requests. Platform is found by name in D_PLATFORM and becomes -1 when no name matches,
		// so the equality join can still pair it with a fact row holding -1. The fact table's
		// RESOURCE_ID is compared with the request's owner.
		StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT RM.REQUEST_METRIC_ID, R.REQUEST_ID ")
		.append(" FROM ").append(dwSchemaName).append(".F_REQUEST_METRICS RM ") //$NON-NLS-1$ //$NON-NLS-2$ 
		.append(" JOIN ( ") //$NON-NLS-1$
		.append(" SELECT ")
		.append(" DISTINCT ").append(dateId).append(" AS DATE_ID ,")//$NON-NLS-1$//$NON-NLS-2$ 
		.append(" a.REQUEST_ID, ")
		.append(" a.REQUEST_CLASS_ID, ") //$NON-NLS-1$
		.append(" a.REQUEST_CATEGORY_ID, ") //$NON-NLS-1$
		.append(" a.PROJECT_ID, ")
		.append(" a.COMPONENT_ID, ")
		.append(" a.TEAM_ID, ") //$NON-NLS-1$
		.append(" a.REQUEST_PRIORITY_ID AS PRIORITY_ID, ")
		.append(" a.REQUEST_SEVERITY_ID AS SEVERITY_ID, ")
		.append(" a.REQUEST_STATUS_ID AS STATUS_ID, ")
		.append(" a.REQUEST_STATE_ID AS STATE_ID, ")
		.append(" a.REQUEST_TYPE_ID, ")

		.append(" COALESCE(DPL.PLATFORM_ID,-1) AS PLATFORM_ID, ") //$NON-NLS-1$
		.append(" a.ITERATION_ID, ")
		.append(" a.RELEASE_ID, ") //$NON-NLS-1$
		.append(" a.FIXEDINRELEASE_ID, ") //$NON-NLS-1$

		.append(" a.IS_BLOCKING, ") //$NON-NLS-1$ 
		
		.append(" a.OWNER_ID,a.CREATOR_ID ") //$NON-NLS-1$
		
		.append(" FROM  ").append(odsSchemaName).append(".REQUEST a ")
		.append(" LEFT JOIN ").append(odsSchemaName).append(" .COMPONENT C ON C.COMPONENT_ID=a.COMPONENT_ID ") //$NON-NLS-1$ //$NON-NLS-2$ 
		.append(" LEFT JOIN ").append(dwSchemaName).append(".D_PLATFORM DPL ON DPL.NAME=a.PLATFORM ") //$NON-NLS-1$ //$NON-NLS-2$ 
		.append(" WHERE a.REQUEST_ID<>-1 AND a.ISSOFTDELETED=0) R ON ") //$NON-NLS-1$ 
		.append(" RM.REQUEST_CLASS_ID=R.REQUEST_CLASS_ID AND ") //$NON-NLS-1$ 
		.append(" RM.PROJECT_ID=R.PROJECT_ID AND ")
		.append(" RM.COMPONENT_ID=R.COMPONENT_ID AND ")
		
		.append(" RM.RESOURCE_ID=R.OWNER_ID AND ") //$NON-NLS-1$

		.append(" RM.CREATOR_ID=R.CREATOR_ID AND ")
		.append(" RM.TEAM_ID=R.TEAM_ID AND ") //$NON-NLS-1$
		.append(" RM.ITERATION_ID=R.ITERATION_ID AND ")
		.append(" RM.RELEASE_ID=R.RELEASE_ID AND ") //$NON-NLS-1$
		.append(" RM.FIXEDINRELEASE_ID=R.FIXEDINRELEASE_ID AND ") //$NON-NLS-1$
		
		.append(" RM.DATE_ID=R.DATE_ID AND ")
		.append(" RM.STATE_ID=R.STATE_ID AND ")
		.append(" RM.PRIORITY_ID=R.PRIORITY_ID AND ")
		.append(" RM.SEVERITY_ID=R.SEVERITY_ID AND ")
		.append(" RM.STATUS_ID=R.STATUS_ID AND ")
		.append(" RM.PLATFORM_ID=R.PLATFORM_ID AND ") //$NON-NLS-1$
		.append(" RM.REQUEST_TYPE_ID=R.REQUEST_TYPE_ID AND ")
		.append(" RM.REQUEST_CATEGORY_ID=R.REQUEST_CATEGORY_ID ") //$NON-NLS-1$
		.append(" WHERE RM.DATE_ID= ").append(dateId); //$NON-NLS-1$


		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,String odsSchemaName,String calmSchemaName,
			String dwSchemaName,String dbVendor) throws SQLException {
		// Column order matches the select's output: metric id first, then request id.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ")
		.append(dwSchemaName).append(".H_REQUEST_METRICS_TOTAL") //$NON-NLS-1$
		.append(" (REQUEST_METRIC_ID, REQUEST_ID)") //$NON-NLS-1$
		.append(" VALUES (?,?)");
		
		return insertSQL.toString();
	}
	
	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_REQUEST_METRICS_TOTAL";//$NON-NLS-1$
	}

}
