/*
 * Builds the SQL that pairs closed-request test plan date fact rows with the requests they count,
 * plus an insert that records each pair in H_REQUE_CLOSE_TPLN_DT_METRICS. The select returns the
 * metric id and then the request id, and the insert's two placeholders take those columns in the
 * same order. The returned table name is the insert's target without its schema prefix.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;

import java.sql.Connection;
import java.sql.SQLException;

public class RequestCloseTestPlanDateHistETL extends BaseHistoryETL{

	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection,String odsSchemaName,String calmSchemaName,
			String dwSchemaName,String dbVendor) throws SQLException {
		// The nested select R keeps only state history entries whose status is named Closed, so
		// DATE_ID is the day of that change and a request closed twice gives two rows. DISTINCT
		// removes repeats that come from the one-to-many lookup joins. Iteration takes the
		// execution result's value when it is above -1, else the work item's, else -1: ER -1 with
		// I 7 gives 7. With no execution result, ER is NULL, NULL>-1 is not true, and the value
		// falls through the same way. Test plan prefers REQUEST_TESTPLAN_LOOKUP in the same
		// manner.
		StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT RM.REQCDT_METRIC_ID,R.REQUEST_ID ")
		.append(" FROM ").append(dwSchemaName).append(".F_REQUE_CLOSE_TPLN_DT_METRICS RM ") //$NON-NLS-1$ //$NON-NLS-2$ 
		.append(" JOIN ( ") //$NON-NLS-1$
		.append(" SELECT R.REQUEST_ID, ") // $NON-NLS-1$
		.append(" REQUEST_CLASS_ID, ") //$NON-NLS-1$
		.append(" R.RELEASE_ID, ") //$NON-NLS-1$
		.append(" R.PROJECT_ID, ") // $NON-NLS-1$
		.append(" R.COMPONENT_ID,R.CREATOR_ID, ") // $NON-NLS-1$
		
		.append(" COALESCE(D.DATE_ID,-1) AS DATE_ID, ") // $NON-NLS-1$
		.append(" COALESCE(DCP.CUSTOMER_PRIORITY_ID,-1) AS CUSTOMER_PRIORITY_ID , ") //$NON-NLS-1$
		
		.append(" R.REQUEST_SEVERITY_ID AS SEVERITY_ID, ") // $NON-NLS-1$
		
		.append(" R.REQUEST_STATUS_ID AS STATUS_ID, ") // $NON-NLS-1$
		
		.append(" R.REQUEST_TYPE_ID, ") // $NON-NLS-1$
		.append(" CASE WHEN ER.ITERATION_ID>-1 THEN ER.ITERATION_ID ") //$NON-NLS-1$
		.append(" ELSE COALESCE(I.ITERATION_ID,-1) END AS ITERATION_ID, ") //$NON-NLS-1$
		
		.append(" CASE WHEN RTL.TESTPLAN_ID>-1 THEN RTL.TESTPLAN_ID ") //$NON-NLS-1$
		.append(" ELSE COALESCE(EW.TESTPLAN_ID,-1) END AS TESTPLAN_ID ") //$NON-NLS-1$
		
		.append(" FROM ").append(odsSchemaName).append(".REQUEST R ") // $NON-NLS-1$ // $NON-NLS-2$
		.append(" JOIN ").append(odsSchemaName).append(".REQUEST_STATE_HISTORY RH ON R.REQUEST_ID=RH.REQUEST_ID ") // $NON-NLS-1$ // $NON-NLS-2$
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECRES_REQUEST_LOOKUP L ON L.REQUEST_ID=R.REQUEST_ID ") // $NON-NLS-1$ // $NON-NLS-2$
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON ER.EXECUTION_RESULT_ID=L.EXECUTION_RESULT_ID ") // $NON-NLS-1$ // $NON-NLS-2$
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECRES_EXECWKITEM_LOOKUP EWIL ON EWIL.EXECUTION_RESULT_ID=ER.EXECUTION_RESULT_ID ") // $NON-NLS-1$ // $NON-NLS-2$
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM EW ON EWIL.EXECWORKITEM_ID=EW.EXECWORKITEM_ID ") // $NON-NLS-1$ // $NON-NLS-2$
		.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECWORKITEM_ITERATION_LOOKUP I ON I.EXECWORKITEM_ID=EWIL.EXECWORKITEM_ID ") // $NON-NLS-1$ // $NON-NLS-2$
		.append(" LEFT JOIN ").append(dwSchemaName).append(".D_CUSTOMER_PRIORITY DCP ON DCP.NAME=R.CUSTOMER_PRIORITY "); // $NON-NLS-1$

		// SQL Server needs DATETIME for the date match, the other vendors use DATE
		switch (DBVendor.getDBEnum(dbVendor)) {
			case SQLSERVER:
				// A LEFT JOIN, so a change date with no D_DATE row keeps the request, with DATE_ID
				// set to -1.
				selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_DATE D ON D.PERIOD_START_DATE=CAST(RH.CHANGE_DATE AS DATETIME) "); //$NON-NLS-1$ //$NON-NLS-2$
			break;
			default:
				// Any vendor value other than SQLSERVER lands here. Casting to DATE drops the time
				// of day, so a change at any hour equals a PERIOD_START_DATE holding only that
				// day.
				selectSQL.append(" LEFT JOIN ").append(dwSchemaName).append(".D_DATE D ON D.PERIOD_START_DATE=CAST(RH.CHANGE_DATE AS DATE) "); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		}

		//take testplan from request_testplanlookup, 
		//if empty take from testplan associated to the execution work item
		selectSQL.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST_STATUS ST ON RH.REQUEST_STATUS_ID=ST.REQUEST_STATUS_ID ") //$NON-NLS-1$ //$NON-NLS-2$ 
		.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST_TESTPLAN_LOOKUP RTL ON RTL.REQUEST_ID=R.REQUEST_ID ") //$NON-NLS-1$ //$NON-NLS-2$ 
		.append(" WHERE R.REQUEST_ID>-1 AND ST.NAME='Closed' AND R.ISSOFTDELETED=0) R ON ") //$NON-NLS-1$ 
		
		.append(" RM.REQUEST_CLASS_ID=R.REQUEST_CLASS_ID AND ") //$NON-NLS-1$  
		.append(" RM.RELEASE_ID=R.RELEASE_ID AND ") //$NON-NLS-1$
		.append(" RM.PROJECT_ID=R.PROJECT_ID AND ") //$NON-NLS-1$ 
		.append(" RM.COMPONENT_ID=R.COMPONENT_ID AND ") //$NON-NLS-1$
		.append(" RM.CREATOR_ID=R.CREATOR_ID AND ") //$NON-NLS-1$
		.append(" RM.TESTPLAN_ID=R.TESTPLAN_ID AND ") //$NON-NLS-1$
		.append(" RM.CUSTOMER_PRIORITY_ID=R.CUSTOMER_PRIORITY_ID AND ") //$NON-NLS-1$
		.append(" RM.STATUS_ID=R.STATUS_ID AND ") //$NON-NLS-1$
		.append(" RM.SEVERITY_ID=R.SEVERITY_ID AND ") //$NON-NLS-1$
		.append(" RM.CLOSED_DATE_ID=R.DATE_ID AND ") //$NON-NLS-1$
		.append(" RM.REQUEST_TYPE_ID=R.REQUEST_TYPE_ID AND ") //$NON-NLS-1$
		.append(" RM.ITERATION_ID=R.ITERATION_ID ") //$NON-NLS-1$
		;

		// A fact row pairs with a request only when all twelve dimensions are equal, including
		// CLOSED_DATE_ID against the close day. Equality never holds on NULL, so the -1 defaults
		// let requests lacking a date, priority, iteration or test plan still match fact rows that
		// hold -1.
		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,String odsSchemaName,String calmSchemaName,
			String dwSchemaName,String dbVendor) throws SQLException {
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ") // $NON-NLS-1$
		.append(dwSchemaName).append(".H_REQUE_CLOSE_TPLN_DT_METRICS") // $NON-NLS-1$
		.append(" (REQCDT_METRIC_ID, REQUEST_ID)") // $NON-NLS-1$
		.append(" VALUES (?,?)");//$NON-NLS-1$
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_REQUE_CLOSE_TPLN_DT_METRICS"; //$NON-NLS-1$
	}
}
