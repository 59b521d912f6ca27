/*
 * Produces the two SQL texts used to fill H_REQUEST_TPLN_METRICS_TOTAL. The first is a query that
 * pairs each request-test-plan metrics fact row for the current ETL date with every live request
 * whose dimension values match it. The second is a two-placeholder INSERT whose columns follow the
 * query's output order. The query first works out each request's iteration and test plan from its
 * linked execution results, then compares eighteen dimension columns against the fact row. Derby
 * gets a derived-table form of that query, and other vendors get an equivalent form that names the
 * derivation in a WITH clause.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class RequestTestPlanMetricsTotalHistETL extends BaseHistoryETL 
{
	/**
	 * Builds both query variants on every call and returns the one chosen by dbVendor.
	 */
	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor)
		throws SQLException
	{
		// The date ID for the current ETL time is resolved once and the lookup time is added to
		// timeLookingUp. The same integer is spliced into both texts as a literal, so the selected
		// DATE_ID and the final filter always agree.
		long lookupStart = System.currentTimeMillis();
        int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
		
        // Derby form of the same query, with the iteration and test-plan derivation inlined as
        // nested derived tables instead of a WITH clause, so a change to one text needs the same
        // change in the other. The inner select keeps only requests whose ID is not -1 and that
        // are not soft-deleted. It fills an absent platform, iteration or test plan with -1,
        // because the outer join uses plain equality and NULL never matches. It also maps the
        // request owner onto the fact's RESOURCE_ID. DATE_ID is the literal dateId on both sides,
        // so only fact rows of the current ETL date are returned.
        StringBuilder selectSQLDerby = new StringBuilder(" SELECT RM.REQUEST_METRIC_ID, R.REQUEST_ID ")
        .append(" FROM ").append(dwSchemaName).append(".F_REQUEST_TPLN_METRICS RM ")
        .append("JOIN ( ")        
        .append(" SELECT\ta.REQUEST_ID, ")
        .append(" a.REQUEST_CLASS_ID, ")
        .append(" a.REQUEST_CATEGORY_ID, ")
        .append(" a.PROJECT_ID, ")
        .append(" a.COMPONENT_ID, ")
        .append(" a.TEAM_ID, ")
        .append(" a.REQUEST_PRIORITY_ID AS PRIORITY_ID, ")
        .append(" a.REQUEST_SEVERITY_ID AS SEVERITY_ID, ")
        .append(" a.REQUEST_STATUS_ID AS STATUS_ID, ")
        .append(" a.REQUEST_STATE_ID AS STATE_ID, ")
        .append(" a.REQUEST_TYPE_ID, ")
        .append(" COALESCE(DPL.PLATFORM_ID,-1) AS PLATFORM_ID, ")
        .append(" COALESCE(D.ITERATION_ID,-1) AS ITERATION_ID, ")
        .append(" a.RELEASE_ID, ")
        .append(" a.FIXEDINRELEASE_ID, ")
        .append(" a.IS_BLOCKING, ")
        .append(" a.OWNER_ID,")
        .append("a.CREATOR_ID, ")
        .append(dateId).append(" AS DATE_ID, ")
        .append(" COALESCE(D.TESTPLAN_ID, -1) AS TESTPLAN_ID ")
        .append(" FROM ").append(odsSchemaName).append(".REQUEST a ")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".COMPONENT C ON C.COMPONENT_ID=a.COMPONENT_ID " )
        .append(" LEFT JOIN ").append(dwSchemaName).append(".D_PLATFORM DPL ON DPL.NAME=a.PLATFORM ")
        .append(" LEFT JOIN ( ")
        .append(" select distinct REQUEST_ID, ITERATION_ID, TESTPLAN_ID from( ")
        .append("\tselect \tL.REQUEST_ID, ")
        .append("\tCASE WHEN ER.ITERATION_ID>-1 THEN ER.ITERATION_ID ")
       	.append("   ELSE COALESCE(I.ITERATION_ID,-1) END AS ITERATION_ID, ")
        .append("\tCASE WHEN RTL.TESTPLAN_ID>-1 THEN RTL.TESTPLAN_ID ")
        .append(" \tELSE COALESCE(EWI.TESTPLAN_ID,-1) END AS TESTPLAN_ID ")
        .append("   from ").append(odsSchemaName).append(".EXECRES_REQUEST_LOOKUP L ")
        .append("\tLEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON ER.EXECUTION_RESULT_ID=L.EXECUTION_RESULT_ID ")
        .append("\tLEFT JOIN ").append(odsSchemaName).append(".TESTCASE TC ON TC.TESTCASE_ID=ER.TESTCASE_ID ")
        .append("   LEFT JOIN ").append(odsSchemaName).append(".TESTPLAN_TESTCASE_LOOKUP TL ON TL.TESTCASE_ID=TC.TESTCASE_ID ")
        .append(" \tLEFT JOIN ").append(odsSchemaName).append(".EXECRES_EXECWKITEM_LOOKUP EWIL ON EWIL.EXECUTION_RESULT_ID=ER.EXECUTION_RESULT_ID ")
        .append(" \tLEFT JOIN ").append(odsSchemaName).append(".EXECWORKITEM_ITERATION_LOOKUP I ON I.EXECWORKITEM_ID=EWIL.EXECWORKITEM_ID ")
        .append(" \tLEFT JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM EWI ON EWI.EXECWORKITEM_ID=EWIL.EXECWORKITEM_ID ")
        .append(" \tLEFT JOIN ").append(odsSchemaName).append(".REQUEST R ON R.REQUEST_ID=L.REQUEST_ID ")
        .append(" \tLEFT JOIN ").append(odsSchemaName).append(".REQUEST_TESTPLAN_LOOKUP RTL ON RTL.REQUEST_ID=R.REQUEST_ID) C ")
        .append(" ) D on a.REQUEST_ID=D.REQUEST_ID ")
        .append(" WHERE a.REQUEST_ID<>-1 AND a.ISSOFTDELETED=0 ")
        .append(" ) R ON ")
        .append(" RM.REQUEST_CLASS_ID=R.REQUEST_CLASS_ID AND ")
        .append(" RM.PROJECT_ID=R.PROJECT_ID AND ")
        .append(" RM.COMPONENT_ID=R.COMPONENT_ID AND ")
        .append(" RM.RESOURCE_ID=R.OWNER_ID AND ")
        .append(" RM.CREATOR_ID=R.CREATOR_ID AND ")
        .append(" RM.TEAM_ID=R.TEAM_ID AND ")
        .append(" RM.ITERATION_ID=R.ITERATION_ID AND ")
        .append(" RM.RELEASE_ID=R.RELEASE_ID AND ")
        .append(" RM.FIXEDINRELEASE_ID=R.FIXEDINRELEASE_ID AND ")
        .append(" RM.TESTPLAN_ID=R.TESTPLAN_ID AND ")
        .append(" RM.DATE_ID=R.DATE_ID AND ")
        .append(" RM.STATE_ID=R.STATE_ID AND ")
        .append(" RM.PRIORITY_ID=R.PRIORITY_ID AND ")
        .append(" RM.SEVERITY_ID=R.SEVERITY_ID AND ")
        .append(" RM.STATUS_ID=R.STATUS_ID AND ")
        .append(" RM.PLATFORM_ID=R.PLATFORM_ID AND ")
        .append(" RM.REQUEST_TYPE_ID=R.REQUEST_TYPE_ID AND ")
        .append(" RM.REQUEST_CATEGORY_ID=R.REQUEST_CATEGORY_ID ")
        .append(" WHERE RM.DATE_ID= ").append(dateId);
        
        // Non-Derby form, where TMP_ITER derives an iteration and a test plan for each
        // request-to-execution-result link. The iteration is the execution result's own
        // ITERATION_ID when it is above -1, else the execution work item's iteration, else -1. For
        // example, ER.ITERATION_ID 5 gives 5, while -1 or NULL with a work-item iteration of 7
        // gives 7. The test plan is the request's REQUEST_TESTPLAN_LOOKUP value when it is above
        // -1, else the work item's TESTPLAN_ID, else -1. DISTINCT folds repeated links, but a
        // request with two different iterations keeps two rows and can match two fact rows.
        StringBuilder selectSQL = new StringBuilder("WITH TMP_ITER AS (select \tL.REQUEST_ID , ")
        .append(" CASE WHEN ER.ITERATION_ID>-1 THEN ER.ITERATION_ID ")
       	.append(" ELSE COALESCE(I.ITERATION_ID,-1) END AS ITERATION_ID, ")
        .append(" CASE WHEN RTL.TESTPLAN_ID>-1 THEN RTL.TESTPLAN_ID ")
        .append(" ELSE COALESCE(EWI.TESTPLAN_ID,-1) END AS TESTPLAN_ID from ").append(odsSchemaName).append(".EXECRES_REQUEST_LOOKUP L ")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON ER.EXECUTION_RESULT_ID=L.EXECUTION_RESULT_ID")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".TESTCASE TC ON TC.TESTCASE_ID=ER.TESTCASE_ID")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".TESTPLAN_TESTCASE_LOOKUP TL ON TL.TESTCASE_ID=TC.TESTCASE_ID ")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECRES_EXECWKITEM_LOOKUP EWIL ON EWIL.EXECUTION_RESULT_ID=ER.EXECUTION_RESULT_ID ")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECWORKITEM_ITERATION_LOOKUP I ON I.EXECWORKITEM_ID=EWIL.EXECWORKITEM_ID ")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM EWI ON EWI.EXECWORKITEM_ID=EWIL.EXECWORKITEM_ID ")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST R ON R.REQUEST_ID=L.REQUEST_ID ")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST_TESTPLAN_LOOKUP RTL ON RTL.REQUEST_ID=R.REQUEST_ID) ")
        .append(" SELECT RM.REQUEST_METRIC_ID, R.REQUEST_ID ")
        .append(" FROM ").append(dwSchemaName).append(".F_REQUEST_TPLN_METRICS RM ")
        .append(" JOIN ( ")     
        .append(" SELECT\ta.REQUEST_ID, ")
        .append(" a.REQUEST_CLASS_ID, ")
        .append(" a.REQUEST_CATEGORY_ID, ")
        .append(" a.PROJECT_ID, ")
        .append(" a.COMPONENT_ID, ")
        .append(" a.TEAM_ID, ")
        .append(" a.REQUEST_PRIORITY_ID AS PRIORITY_ID, ")
        .append(" a.REQUEST_SEVERITY_ID AS SEVERITY_ID, ")
        .append(" a.REQUEST_STATUS_ID AS STATUS_ID, ")
        .append(" a.REQUEST_STATE_ID AS STATE_ID, ")
        .append(" a.REQUEST_TYPE_ID, ")
        .append(" COALESCE(DPL.PLATFORM_ID,-1) AS PLATFORM_ID, ")
        .append(" COALESCE(D.ITERATION_ID,-1) AS ITERATION_ID, ")
        .append(" a.RELEASE_ID,")
        .append(" a.FIXEDINRELEASE_ID, ")
        .append(" a.IS_BLOCKING, ")
        .append(" a.OWNER_ID,")
        .append("a.CREATOR_ID, ")
        .append(dateId).append(" AS DATE_ID, ")
        .append(" COALESCE(D.TESTPLAN_ID, -1) AS TESTPLAN_ID ")
        .append(" FROM  ").append(odsSchemaName).append(".REQUEST a ")
        .append(" LEFT JOIN ").append(odsSchemaName).append(".COMPONENT C ON C.COMPONENT_ID=a.COMPONENT_ID " )
        .append(" LEFT JOIN ").append(dwSchemaName).append(".D_PLATFORM DPL ON DPL.NAME=a.PLATFORM ")
        .append(" LEFT JOIN")
        .append(" (")
        .append(" select distinct REQUEST_ID, ITERATION_ID, TESTPLAN_ID from  TMP_ITER C ")
        .append(" ) D on a.REQUEST_ID=D.REQUEST_ID")
        .append(" WHERE a.REQUEST_ID<>-1 AND a.ISSOFTDELETED=0 ")
        .append(" ) R ON ")
        .append(" RM.REQUEST_CLASS_ID=R.REQUEST_CLASS_ID AND ")
        .append(" RM.PROJECT_ID=R.PROJECT_ID AND ")
        .append(" RM.COMPONENT_ID=R.COMPONENT_ID AND ")
        .append(" RM.RESOURCE_ID=R.OWNER_ID AND ")
        .append(" RM.CREATOR_ID=R.CREATOR_ID AND ")
        .append(" RM.TEAM_ID=R.TEAM_ID AND ")
        .append(" RM.ITERATION_ID=R.ITERATION_ID AND ")
        .append(" RM.RELEASE_ID=R.RELEASE_ID AND ")
        .append(" RM.FIXEDINRELEASE_ID=R.FIXEDINRELEASE_ID AND ")
        .append(" RM.TESTPLAN_ID=R.TESTPLAN_ID AND ")
        .append(" RM.DATE_ID=R.DATE_ID AND ")
        .append(" RM.STATE_ID=R.STATE_ID AND ")
        .append(" RM.PRIORITY_ID=R.PRIORITY_ID AND ")
        .append(" RM.SEVERITY_ID=R.SEVERITY_ID AND ")
        .append(" RM.STATUS_ID=R.STATUS_ID AND ")
        .append(" RM.PLATFORM_ID=R.PLATFORM_ID AND ")
        .append(" RM.REQUEST_TYPE_ID=R.REQUEST_TYPE_ID AND ")
        .append(" RM.REQUEST_CATEGORY_ID=R.REQUEST_CATEGORY_ID ")
        .append(" WHERE RM.DATE_ID= ").append(dateId);
        // Only a vendor string that maps to DBVendor.DERBY gets the derived-table form; every
        // other vendor gets the WITH form.
        String dbmsType = dbVendor;
		if(DBVendor.getDBEnum(dbmsType) == DBVendor.DERBY) {
			return selectSQLDerby.toString();
		} else {
	        return selectSQL.toString();
		}
	}
	
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor)
		throws SQLException
	{
		// The two placeholders are in the order REQUEST_METRIC_ID, REQUEST_ID, the same order as
		// the select's columns, so each result row can be bound by position.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ")
        .append(dwSchemaName)
        .append(".H_REQUEST_TPLN_METRICS_TOTAL ")
        .append(" (REQUEST_METRIC_ID, REQUEST_ID)")
        .append(" VALUES (?,?)");
        // The text depends only on dwSchemaName; the connection and the other schema names play no
        // part here.
        return insertSQL.toString();
	}	
	
	@Override
	protected String getHistoryFactMetricsTableName() {
		// Must name the same table the insert statement targets, so the two strings have to change
		// together.
		return "H_REQUEST_TPLN_METRICS_TOTAL";
	}
	
}
