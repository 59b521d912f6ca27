/*
 * Contract for one ODS load step: execute receives connections, schema names, filters and a
 * logger, and returns whether it succeeded.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import java.sql.Connection;

import org.apache.commons.logging.Log;

public interface IODSETLBuild {
	boolean execute(Connection dataWarehouseConnection, Connection rds, 
			String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String resourceGroupName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor);
}
