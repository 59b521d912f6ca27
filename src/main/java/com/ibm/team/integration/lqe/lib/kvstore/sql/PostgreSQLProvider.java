/*
 * Adapts the standard provider for PostgreSQL: a vendor-specific value column type and a
 * lowercased table name.
 */
package com.ibm.team.integration.lqe.lib.kvstore.sql;

/**
 * PostgreSQL-specific overrides.
 */
class PostgreSQLProvider extends StandardSqlProvider {

	PostgreSQLProvider(String table) {
		super(null, null, table);
	}

	@Override
	protected String getValueColumnType() {
		return SqlConstants.VALUE_COL_TYPE_BLOB_POSTGRESQL;
	}

	@Override
	public String getTableName() {
		// Table existence checks look up this lowercased name in the database metadata.
		return super.getTableName().toLowerCase();
	}

}
