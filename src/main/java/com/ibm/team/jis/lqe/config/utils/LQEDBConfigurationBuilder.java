/*
 * Builds the two database-backed configuration stores, one for binary values and one for strings,
 * over a shared DataSource, each bound to its own table and the same column names, and logs each
 * creation at debug level.
 */
package com.ibm.team.jis.lqe.config.utils;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LQEDBConfigurationBuilder {
	// Logging
	private static final Log logger = LogFactory
			.getLog(LQEDBConfigurationBuilder.class.getName());

	public static ILQEDatabaseConfiguration initBlobConfig(DataSource dataSource, String type) {
		// The binary store uses its own table but the same column names as the string store, so
		// the two kinds of value never share rows.
		ILQEDatabaseConfiguration storage = new LQEDatabaseConfigurationBlob(
				dataSource, "LQE_BLOB_CONFIG", "aname", // configuration name
				"akey", // key
				"avalue", // value (BLOB in DB)
				"changetimestamp", // timestamp
				type);

		logger.debug("Database Configuration for binary objects created: " //$NON-NLS-1$
				+ type);
		return storage;
	}
	
	public static ILQEDatabaseConfiguration initStringConfig(DataSource dataSource, String type) {
		// type becomes the configuration name, so every query also filters on the name column;
		// stores built with different types over one table see separate rows.
		ILQEDatabaseConfiguration storage = new LQEDatabaseConfigurationString(
				dataSource, "LQE_STRING_CONFIG", "aname", // configuration name
				"akey", // key
				"avalue", // value
				"changetimestamp", // timestamp
				type);

		logger.debug("Database Configuration for strings created: " //$NON-NLS-1$
				+ type);
		return storage;
	}
}
