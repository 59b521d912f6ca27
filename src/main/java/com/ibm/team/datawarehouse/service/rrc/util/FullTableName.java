/*
 * Holds an optional schema and a table name; toString gives schema.table, or the bare table name
 * when schema is null.
 */
package com.ibm.team.datawarehouse.service.rrc.util;

public class FullTableName {
	private String schema;
	private String tableName;
	public String getSchema() {
		return schema;
	}
	public String getTableName() {
		return tableName;
	}
	public FullTableName(String schema, String tableName) {
		this.schema = schema;
		this.tableName = tableName;
	}
	public String toString() {
		if (schema == null)
			return tableName;
		return schema + "." + tableName;
	}
}
