package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;

import java.sql.Connection;

import org.apache.commons.logging.Log;

/**
 * Interface for executable dimension builds
 */
public interface IDimensionBuild {

    /**
     * Execute the ETL dimension build against the specified database connections and for the specified CALM database schema.
     * @param dataWarehouseConnection Connection to the data warehouse which stores ODS data 
     * @param rds Connection to the CSA supplied RDS tables
     * @param ODSSchemaName the schema for the ODS tables
     * @param CALMSchemaName the Jazz schema for the CALM tables, which might be different to ODSSchemaName
     * @param DWSchemaName the schema for CSA DW tables; possibly the same schema as the ODS tables.
     * @param dataMartSchemaName the data mart schema for CSA DM tables
     * @param resourceGroupId resource group id for dimensions
     * @param modifiedSince the time of modifiedSince value for the ETL
     * @param logger the Jazz logger for the ETL
     * @param dbVendor the DB vendor ("DB2", "ORACLE")
     * @param dwService the IInternalDataWarehouseService
     * @return true if successful, false otherwise
     */
	public boolean execute(Connection dataWarehouseConnection,
			Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName, 
			String resourceGroupId, String modifiedSince, Log logger,
			String dbVendor, IInternalDataWarehouseService dwService);
	

}
