/*
 * Pairs lab resource utilization metrics fact rows with the lab resources whose reservation keys
 * match, and inserts each pair of utilization id and resource id into the history table. The
 * subquery derives resource group, project, OS type and reservation date for each reservation of a
 * resource. A fact row matches when all four agree. The vendor switch only changes how the
 * reservation start is compared with the date dimension.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Class for managing the population of the facts' metrics history table for the F_LAB_RESUTILIZATION_METRICS.
 */
public class LabResourceUtillizationMetricsHistETL extends BaseHistoryETL{

    @Override
    protected String loadSelectQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
        
        StringBuilder selectSQL = new StringBuilder();
        // A resource with several reservations yields several subquery rows; DISTINCT keeps one
        // row per metric and resource pair.
        selectSQL.append(" SELECT DISTINCT LRM.LAB_RESUTIL_ID,LR.LAB_RESOURCE_ID ")
            .append(" FROM ").append(dwSchemaName).append(".F_LAB_RESUTILIZATION_METRICS LRM ") 
            .append(" JOIN ")
            	.append(" ( SELECT COALESCE(DOT.OS_TYPE_ID,-1) AS OS_TYPE_ID, LR.LAB_RESOURCE_ID, ")
            	.append(" LR.PROJECT_ID, LR.OS_TYPE, LR.RESOURCE_GROUP_ID, ")
            	.append(" COALESCE(R.RESERVATION_ID,-1) AS RESERVATION_ID, ")
            	.append(" COALESCE(D.DATE_ID,-1) AS DATE_ID ")
          	.append(" FROM ").append(odsSchemaName).append(".LAB_RESOURCE LR ")
            .append(" LEFT JOIN ").append(odsSchemaName).append(".RESERVATION R ON R.LAB_RESOURCE_ID=LR.LAB_RESOURCE_ID ")
            .append(" LEFT JOIN ").append(dwSchemaName).append(".D_OS_TYPE DOT ON DOT.NAME=LR.OS_TYPE ")
            .append(" LEFT JOIN ").append(dwSchemaName);
                            	
        // SQL Server compares the dates as DATETIME, the other vendors as DATE
        switch(DBVendor.getDBEnum(dbVendor)){
        case SQLSERVER:
        	selectSQL.append(".D_DATE D ON CAST(D.PERIOD_START_DATE AS DATETIME)=CAST(R.RESERVE_FROM AS DATETIME) ");
        	break;
        default:
            selectSQL.append(".D_DATE D ON CAST(D.PERIOD_START_DATE AS DATE)=CAST(R.RESERVE_FROM AS DATE) ");
           	break;
        }
       // Requiring a non-null reservation start filters out the rows the left join to RESERVATION
       // kept for unreserved resources, so only reserved resources can match. An OS type or start
       // date with no dimension row becomes -1 and can then match only facts keyed -1.
       selectSQL.append(" WHERE R.RESERVE_FROM is not null AND R.ISSOFTDELETED=0) LR ON ")
            .append(" LRM.RESOURCE_GROUP_ID=LR.RESOURCE_GROUP_ID AND ")
            .append(" LRM.PROJECT_ID=LR.PROJECT_ID AND ")
            .append(" LRM.OS_TYPE_ID=LR.OS_TYPE_ID AND ")
            .append(" LRM.RESERVATION_DATE_ID=LR.DATE_ID ");
        return selectSQL.toString();
    }

    @Override
    protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String dbVendor) throws SQLException {
        
    	StringBuilder insertSQL = new StringBuilder();
        insertSQL.append(" INSERT INTO ").append(dwSchemaName).append(".H_LAB_RESUTILIZATION_METRICS")
        	.append(" (LAB_RESUTIL_ID, LAB_RESOURCE_ID)")
        	.append(" VALUES (?,?)");

        return insertSQL.toString();
    }

    /**
     * {@inheritDoc}
     */
	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_LAB_RESUTILIZATION_METRICS";
	}
}
