/*
 * Oracle dialect that maps the integer kinds to NUMBER with fixed precision and scale 0, for
 * example INTEGER to NUMBER(10, 0). Text uses VARCHAR2, and huge integers use RAW(24).
 */
package com.ibm.team.vvc.server.core.rdb.providers;

public class OracleProvider extends DefaultProvider {

	@Override
	public String getIntegerDataType() {
		return "NUMBER(10, 0)";
	}

	@Override
	public String getBigIntegerDataType() {
		return "NUMBER(22, 0)";
	}

	/**
	 * Booleans use NUMBER(1, 0), a single-digit number.
	 */
	@Override
	public String getBooleanDataType() {
		return "NUMBER(1, 0)";
	}

	@Override
	public String getSettingJsonDataType() {
		return "CLOB";
	}

	@Override
	public String getTitleDataType() {
		return "VARCHAR2(255)";
	}

	@Override
	public String getDescriptionDataType() {
		return "VARCHAR2(4000)";
	}
	
	@Override
	public String getHugeIntegerDataType(){
		return "RAW(24)";
	}

}
