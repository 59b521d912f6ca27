package com.ibm.team.integration.reporting.db.jdbcdriver;

import com.ibm.team.integration.reporting.db.jdbcdriver.db2.DB2Driver;
import com.ibm.team.integration.reporting.db.jdbcdriver.db2i.DB2iDriver;
import com.ibm.team.integration.reporting.db.jdbcdriver.db2z.DB2zDriver;
import com.ibm.team.integration.reporting.db.jdbcdriver.oracle.OracleDriver;
import com.ibm.team.integration.reporting.db.jdbcdriver.sqlserver.SqlServerDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton. The database drivers the reports can read from, one for each vendor name.
 */
public class DbDriverRegistry {

	private static DbDriverRegistry instance = null;

	private final List<IDbDriver> drivers = new ArrayList<IDbDriver>();

	private DbDriverRegistry() {
		drivers.add(new DB2Driver());
		drivers.add(new DB2iDriver());
		drivers.add(new DB2zDriver());
		drivers.add(new OracleDriver());
		drivers.add(new SqlServerDriver());
	}

	public static synchronized DbDriverRegistry getInstance() {
		if (instance == null) {
			instance = new DbDriverRegistry();
		}
		return instance;
	}

	/**
	 * The driver whose vendor name ("db2", "db2i", "db2z", "oracle", "sqlserver") is given, or null
	 * for a name no driver has.
	 */
	public IDbDriver getDriverByVendorName(String vendorName) {
		for (IDbDriver driver : drivers) {
			if (driver.getVendorName().equals(vendorName)) {
				return driver;
			}
		}
		return null;
	}
}
