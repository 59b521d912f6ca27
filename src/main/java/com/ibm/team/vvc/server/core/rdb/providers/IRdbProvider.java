/*
 * Package-private contract that returns a SQL column type string for each logical kind used by the
 * schema placeholders.
 */
package com.ibm.team.vvc.server.core.rdb.providers;

interface IRdbProvider {

	String getIntegerDataType();

	String getBigIntegerDataType();

	String getSmallIntegerDataType();
	
	String getHugeIntegerDataType();

	String getBooleanDataType();

	String getBlobDataType();

	String getSettingJsonDataType();

	String getTitleDataType();

	String getDescriptionDataType();

	String getExternalUriDataType();
	
	String getTimestampDataType();
}
