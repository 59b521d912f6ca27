/*
 * Copies build request execution date metric ids into their history total table. It pairs each
 * metric row with the finished builds whose project, component, release, iteration, class, type,
 * status and end date all match. BaseHistoryETL.execute runs this select once and inserts each
 * pair through the prepared insert. It then refreshes statistics on the returned table name.
 * Dimension ids absent on the build side become -1, so they match metric rows keyed with -1.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;

import java.sql.Connection;
import java.sql.SQLException;

public class BuildRequExecDateMetricsHistETL extends BaseHistoryETL {

    @Override
    protected String loadSelectQuery(final Connection dataWarehouseConnection, final String odsSchemaName,
            final String calmSchemaName, final String dwSchemaName, final String dbVendor)
            throws SQLException {
        
        /*
         *  Select build metrics from the warehouse matched to finished builds by their dimension lookups
         */
        StringBuilder selectSQL = new StringBuilder(" SELECT DISTINCT BM.BUILD_EXEC_METRIC_ID,B.BUILD_ID")
            .append(" FROM ").append(dwSchemaName).append(".F_BUILD_REQU_EXEC_DT_METRICS BM")
            .append(" JOIN ")
            .append(" ( SELECT B.BUILD_ID,")
            .append(" COALESCE(DBT.BUILD_TYPE_ID,-1) AS BUILD_TYPE_ID,")
            .append(" COALESCE(DS.STATUS_ID,-1) AS STATUS_ID,")
            .append(" COALESCE(D.DATE_ID,-1) AS END_DATE_ID,")
            .append(" COALESCE(B.PROJECT_ID,-1) AS PROJECT_ID,")
            .append("COALESCE(R.FIXEDINRELEASE_ID,-1) AS RELEASE_ID,B.BUILD_CLASS_ID,")
            .append(" COALESCE(R.ITERATION_ID,-1) AS ITERATION_ID,COALESCE(R.COMPONENT_ID,-1) AS COMPONENT_ID ")
            .append(" FROM ").append(odsSchemaName).append(".BUILD B")
            .append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST R ON R.BUILD_ID=B.BUILD_ID")
            .append(" LEFT JOIN ").append(dwSchemaName).append(".D_BUILD_TYPE DBT ON DBT.NAME=B.BUILD_TYPE")
            .append(" LEFT JOIN ").append(dwSchemaName).append(".D_STATUS DS ON DS.NAME=B.STATUS")
            .append(" LEFT JOIN ").append(dwSchemaName);

        // Each branch reduces END_TIME to a value comparable with D_DATE.PERIOD_START_DATE. Oracle
        // converts through a YYYY-MM-DD string and back, SQL Server casts to DATETIME, and all
        // other vendors cast to DATE. A build with no matching date row gets END_DATE_ID -1 from
        // the COALESCE above.
        switch (DBVendor.getDBEnum(dbVendor)) {
        case ORACLE:
            selectSQL.append(".D_DATE D ON D.PERIOD_START_DATE=TO_DATE(TO_CHAR(CAST(B.END_TIME AS DATE),'YYYY-MM-DD'),'YYYY-MM-DD')");
            break;
        case SQLSERVER:
            selectSQL.append(".D_DATE D ON D.PERIOD_START_DATE=CAST(B.END_TIME AS DATETIME) ");
            break;
        default:
            selectSQL.append(".D_DATE D ON D.PERIOD_START_DATE=CAST(B.END_TIME AS DATE)");
            break;
        }

        // REQUEST is left joined, so a build with no request gets RELEASE_ID, ITERATION_ID and
        // COMPONENT_ID of -1. A build with several requests yields several rows, and DISTINCT
        // collapses identical pairs. BUILD_CLASS_ID is the only key without COALESCE, so a null
        // class matches no metric row.
        selectSQL.append(" WHERE B.BUILD_ID<> -1 AND B.END_TIME is not null AND B.ISSOFTDELETED=0) B ON")
            .append(" BM.PROJECT_ID=B.PROJECT_ID AND")
            .append(" BM.COMPONENT_ID=B.COMPONENT_ID AND")
            .append(" BM.RELEASE_ID=B.RELEASE_ID AND")
            .append(" BM.ITERATION_ID=B.ITERATION_ID AND")
            .append(" BM.BUILD_CLASS_ID=B.BUILD_CLASS_ID AND")
            .append(" BM.BUILD_TYPE_ID=B.BUILD_TYPE_ID AND")
            .append(" BM.STATUS_ID=B.STATUS_ID AND")
            .append(" BM.END_DATE_ID=B.END_DATE_ID");

        return selectSQL.toString();

    }


    @Override
    protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, String dbVendor) throws SQLException {
        
        // Binding order is metric id, then build id, as selected.
        StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName)
                .append(".H_BUILD_REQU_EXEC_DT_MET_TOT")
                .append(" (BUILD_EXEC_METRIC_ID,BUILD_ID)")
                .append(" VALUES (?,?)");

        return insertSQL.toString();
    }


    @Override
    protected String getHistoryFactMetricsTableName() {
        // Must stay equal to the insert target for the statistics refresh in execute.
        return "H_BUILD_REQU_EXEC_DT_MET_TOT";
    }
    
}
