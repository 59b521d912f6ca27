/*
 * Maps a vendor name to a constant ignoring case; unknown or null names yield NOTSUPPORTED.
 */
package com.ibm.team.datawarehouse.service.rrc.util;

public enum DBVendor{
	DB2	,
	ORACLE	,
	SQLSERVER	,
	DERBY	,
	NOTSUPPORTED ;
	public static DBVendor getDBEnum(String vendorName){
		try{
			return DBVendor.valueOf(vendorName.toUpperCase());
		} catch (Exception e){
			return NOTSUPPORTED;
		}
	}
}
