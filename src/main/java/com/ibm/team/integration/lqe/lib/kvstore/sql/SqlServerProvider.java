/*
 * Adapts the standard provider for SQL Server by substituting a vendor-specific column type for
 * stored values.
 */
package com.ibm.team.integration.lqe.lib.kvstore.sql;

/**
 * SQL Server-specific overrides.
 */
class SqlServerProvider extends StandardSqlProvider {

	SqlServerProvider(String table) {
		super(null, null, table);
	}

	@Override
	protected String getValueColumnType() {
		return SqlConstants.VALUE_COL_TYPE_BLOB_SQLSERVER;
	}

}
