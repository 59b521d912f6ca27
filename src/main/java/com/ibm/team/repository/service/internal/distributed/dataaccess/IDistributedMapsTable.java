/*
 * Logical names of the distributed maps schema, its single table and its three columns, shared by
 * the schema builder and the persistence service.
 */
package com.ibm.team.repository.service.internal.distributed.dataaccess;

public interface IDistributedMapsTable {
	String SCHEMA_NAME = "DISTRIBUTEDMAPS";
	String TABLE_NAME = "DISTRIBUTED_MAP_ENTRIES";
	
	String FULLY_QUALIFIED_TABLE_NAME = SCHEMA_NAME + "." + TABLE_NAME;
	
	String COLUMN_MAP_ID = "MAP_ID";
	String COLUMN_KEY = "KEY_COL";
	String COLUMN_VALUE = "VALUE";
}
