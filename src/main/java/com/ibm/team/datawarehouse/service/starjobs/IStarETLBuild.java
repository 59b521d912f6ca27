/*
 * Declares a single execute operation that takes an open JDBC Connection, connection settings, a
 * Log and the internal data warehouse service, and returns a boolean.
 */
package com.ibm.team.datawarehouse.service.starjobs;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;

import java.sql.Connection;

import org.apache.commons.logging.Log;

public interface IStarETLBuild {
    public boolean execute (Connection connection, String driverName, String url, String userName, Log log, String password, IInternalDataWarehouseService internalDataWarehouseService);
}
