/*
 * SQL Server dialect. Title and description use NVARCHAR for Unicode text, binary values use
 * VARBINARY, and the JSON settings column uses VARCHAR(MAX).
 */
package com.ibm.team.vvc.server.core.rdb.providers;

public class MsSqlProvider extends DefaultProvider {

	@Override
	public String getBlobDataType() {
		return "VARBINARY(MAX)";
	}

	@Override
	public String getSettingJsonDataType() {
		return "VARCHAR(MAX)";
	}

	@Override
	public String getTitleDataType() {
		return "NVARCHAR(255)";
	}

	@Override
	public String getDescriptionDataType() {
		return "NVARCHAR(4000)";
	}

	/**
	 * Timestamps use DATETIME instead of the default TIMESTAMP type.
	 */
	@Override
	public String getTimestampDataType() {
		return "DATETIME";
	}
	
	@Override
	public String getHugeIntegerDataType(){
		return "VARBINARY(24)";
	}
}
