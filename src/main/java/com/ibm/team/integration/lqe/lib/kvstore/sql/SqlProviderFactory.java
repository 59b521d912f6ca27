package com.ibm.team.integration.lqe.lib.kvstore.sql;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;

import java.sql.SQLException;

import javax.sql.DataSource;

public class SqlProviderFactory {

	enum SupportedVendor {
		Unknown, Derby, DB2, Oracle, SQLServer, MySQL, PostgreSQL;

		/**
		 * Returns the first constant, in declaration order, whose lowercase name occurs in the
		 * product name. A name containing two vendor names gets the earlier one.
		 */
		static SupportedVendor fromName(String productName) {
			String driverName = productName.toLowerCase();
			for (SupportedVendor v : values()) {
				if (driverName.contains(v.name().toLowerCase())) {
					return v;
				}
			}
			return Unknown;
		}
	}

	/**
	 * Create a provider instance.
	 * 
	 * @param tableName
	 *            the table name for the provider
	 * @param productName
	 *            the vendor name
	 * @return provider instance
	 * @throws KeyValueStoreException
	 */
	public static ISqlProvider createProvider(String tableName, String productName) throws KeyValueStoreException {
		if (tableName == null || tableName.isEmpty())
			throw new IllegalArgumentException("tableName must not be null or empty");

		SupportedVendor vendor = getVendor(productName);
		// Unknown and Derby share the standard SQL.
		if (vendor == null || vendor.equals(SupportedVendor.Unknown) || vendor.equals(SupportedVendor.Derby)) {
			return new StandardSqlProvider(null, null, tableName);
		} else if (vendor.equals(SupportedVendor.DB2)) {
			return new Db2Provider(null, null, tableName);
		} else if (vendor.equals(SupportedVendor.SQLServer)) {
			return new SqlServerProvider(tableName);
		} else if (vendor.equals(SupportedVendor.MySQL)) {
			return new MySqlProvider(null, null, tableName);
		} else if (vendor.equals(SupportedVendor.PostgreSQL)) {
			return new PostgreSQLProvider(tableName);
		} else if (vendor.equals(SupportedVendor.Oracle)) {
			return new OracleProvider(null, null, tableName);
		} else {
			// Reached only if a constant is added to SupportedVendor without a branch here.
			throw new UnsupportedOperationException("Unsupported DBMS Vendor");
		}
	}

	/**
	 * Create a provider instance for the database behind the data source, whose vendor is read
	 * from the JDBC driver's product name.
	 * 
	 * @param tableName
	 *            the table name for the provider
	 * @param dataSource
	 *            the data source of the table
	 * @return provider instance
	 * @throws KeyValueStoreException
	 *             if the product name could not be read
	 */
	public static ISqlProvider createProvider(String tableName, DataSource dataSource) throws KeyValueStoreException {
		try {
			return createProvider(tableName, JDBCUtilities.getVendor(dataSource));
		} catch (SQLException e) {
			throw new KeyValueStoreException(e);
		}
	}

	/**
	 * Null or empty product names map to Unknown, which yields the standard provider.
	 */
	private static SupportedVendor getVendor(String productName) throws KeyValueStoreException {
		if (productName == null || productName.isEmpty())
			return SupportedVendor.Unknown;

		// Drop anything after a '/' (e.g. a version suffix)
		int idx = productName.indexOf("/");
		if (idx != -1)
			productName = productName.substring(0, idx);

		// Whitespace is removed so "Microsoft SQL Server" becomes "MicrosoftSQLServer" and matches
		// SQLServer.
		return SupportedVendor.fromName(productName.replaceAll("\\s", ""));
	}
}
