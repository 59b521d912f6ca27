/*
 * Adapts StandardProvider for DB2. When a database name is set, CREATE TABLE ends with IN DATABASE
 * name, and when a schema is set, generated SQL refers to tables as schema.table.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

public class Db2Provider extends StandardProvider implements ISqlProvider {

	public Db2Provider(String selectionsTableName, String selectsTableName, String db, String schema) {
		super(selectionsTableName, selectsTableName, db, schema);
	}
	
	@Override
	protected String getCreateOptions() {
		String db = getDbName();
		if (db != null && !db.isEmpty()) {
			return String.format("IN DATABASE %s", db);
		}
		return super.getCreateOptions();
	}

	/**
	 * Example: schema LQE with table SELECTIONS gives LQE.SELECTIONS. A null or empty schema falls
	 * back to the bare upper-cased name.
	 */
	@Override
	public String getSelectionsTableSelector() {
		String schema = getSchemaName();
		if (schema != null && !schema.isEmpty()) {
			return schema + "." + getSelectionsTableName();
		}
		return super.getSelectionsTableSelector();
	}

	@Override
	public String getSelectsTableSelector() {
		String schema = getSchemaName();
		if (schema != null && !schema.isEmpty()) {
			return schema + "." + getSelectsTableName();
		}
		return super.getSelectsTableSelector();
	}

}
