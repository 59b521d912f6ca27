/*
 * Copies build execution date metric ids into their history total table, pairing each metric row
 * with the finished builds whose project, class, type and status match. BaseHistoryETL.execute
 * runs the select, inserts every pair with the insert built here, and refreshes statistics on the
 * returned table name. The select text differs between vendors only in how the build end time is
 * cast.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;

import java.sql.Connection;
import java.sql.SQLException;

public class BuildExecDateMetricsHistETL extends BaseHistoryETL {

    @Override
    protected String loadSelectQuery(Connection dataWarehouseConnection, final String odsSchemaName,
            final String calmSchemaName, final String dwSchemaName, final String dbVendor)
            throws SQLException {
        
        StringBuilder selectSQL = new StringBuilder("SELECT DISTINCT BM.BUILD_EXEC_METRIC_ID,B.BUILD_ID")
            .append(" FROM ").append(dwSchemaName).append(".F_BUILD_EXECUTION_DT_METRICS BM")
            .append(" JOIN ")
            .append(" ( SELECT B.BUILD_ID,");
        // Only SQLSERVER casts to DATETIME; every other vendor value falls to the default branch
        // and casts to DATE.
        switch (DBVendor.getDBEnum(dbVendor)) {
        case SQLSERVER:
            selectSQL.append(" CAST(B.END_TIME AS DATETIME) AS END_DATE, ");
            break;
        default:
            selectSQL.append(" CAST(B.END_TIME AS DATE) AS END_DATE, ");
            break;
        }
        // The COALESCE calls turn missing values into -1, so the inner join on metric keys still
        // matches. For example, a build whose type has no D_BUILD_TYPE row gets BUILD_TYPE_ID -1
        // and pairs with metric rows whose BUILD_TYPE_ID is -1. The subquery keeps only builds
        // with an id other than -1, a non-null END_TIME and no soft delete.
        selectSQL.append(" COALESCE(DBT.BUILD_TYPE_ID,-1) AS BUILD_TYPE_ID,")
            .append(" COALESCE(DS.STATUS_ID,-1) AS STATUS_ID,")
            .append(" B.STATUS,")
            .append(" COALESCE(B.BUILD_CLASS_ID,-1) AS BUILD_CLASS_ID,")
            .append(" COALESCE(B.PROJECT_ID,-1) AS PROJECT_ID")
            .append(" FROM ").append(odsSchemaName).append(".BUILD B")
            .append(" LEFT JOIN ").append(dwSchemaName).append(".D_BUILD_TYPE DBT ON DBT.NAME=B.BUILD_TYPE")
            .append(" LEFT JOIN ").append(dwSchemaName).append(".D_STATUS DS ON DS.NAME=B.STATUS")
            .append(" WHERE B.BUILD_ID<> -1 AND B.END_TIME is not null AND B.ISSOFTDELETED=0) B ON")
            .append(" BM.PROJECT_ID=B.PROJECT_ID AND")
            .append(" BM.BUILD_CLASS_ID=B.BUILD_CLASS_ID AND")
            .append(" BM.BUILD_TYPE_ID=B.BUILD_TYPE_ID AND")
            .append(" BM.STATUS_ID=B.STATUS_ID")
            .append(" LEFT JOIN ").append(dwSchemaName).append(".D_DATE D ON BM.END_DATE_ID=D.DATE_ID AND D.PERIOD_START_DATE=B.END_DATE");

        return selectSQL.toString();

    }


    @Override
    protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, String dbVendor) throws SQLException {
        
        // Placeholders are bound as metric id, then build id, matching the select column order.
        StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName)
                .append(".H_BUILD_EXEC_DT_METRICS_TOT")
                .append(" (BUILD_EXEC_METRIC_ID, BUILD_ID)")
                .append(" VALUES (?,?)");

        return insertSQL.toString();
    }


    @Override
    protected String getHistoryFactMetricsTableName() {
        // Same table as the insert, so the statistics refresh covers the rows just written.
        return "H_BUILD_EXEC_DT_METRICS_TOT";
    }
    
}
