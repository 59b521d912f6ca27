/*
 * Supplies the base column types that every dialect inherits; subclasses override only the types
 * that differ. Booleans are stored as SMALLINT, so code that reads them sees a numeric value.
 */
package com.ibm.team.vvc.server.core.rdb.providers;

public abstract class DefaultProvider implements IRdbProvider{

	@Override
	public String getIntegerDataType() {
		return "INTEGER";
	}

	@Override
	public String getBigIntegerDataType() {
		return "BIGINT";
	}
	
	@Override
	public String getHugeIntegerDataType(){
		// Huge integers are stored as binary strings of up to 24 bytes, not as a numeric column.
		return "VARCHAR(24) FOR BIT DATA";
	}

	@Override
	public String getBooleanDataType() {
		return "SMALLINT";
	}

	@Override
	public String getSmallIntegerDataType() {
		return "SMALLINT";
	}

	@Override
	public String getBlobDataType() {
		return "BLOB";
	}

	@Override
	public String getSettingJsonDataType() {
		return "CLOB(1G)";
	}

	@Override
	public String getTitleDataType() {
		return "VARCHAR(255)";
	}

	@Override
	public String getDescriptionDataType() {
		return "VARCHAR(4000)";
	}

	@Override
	public String getExternalUriDataType() {
		return "VARCHAR(1000)";
	}

	@Override
	public String getTimestampDataType() {
		return "TIMESTAMP";
	}
}
