/*
 * Declares the name constants of the remote APT snapshot service: its snapshot id, two capacity
 * keys, one table name and column names.
 */
package com.ibm.team.datawarehouse.service.apt;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;

public interface IAptRemoteSnapshotService extends IRemoteSnapshotService {
	
	// Snapshot service id
	public static final String SNAPSHOT_NAME = "APT_REMOTE_SNAPSHOT";
	public static final String PROJECT_AREA_CAPACITY="ProjectAreaCapacity";
	public static final String TEAM_AREA_CAPACITY="TeamAreaCapacity";
	
	// tables
	public static final String TEAM_CAPACITY_FACT = "TEAM_CAPACITY";
	
	// columns
	public static final String TEAM_CAPACITY_ID="TEAM_CAPACITY_ID";
	public static final String TEAM_ID = "TEAM_ID";
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final String TIMELINE_ID = "TIMELINE_ID";
	public static final String CAPACITY_COLUMN = "CAPACITY";
	public static final String REC_DATETIME = "REC_DATETIME";
	public static final String SOURCE_ID = "SOURCE_ID";
	public static final String ISSOFTDELETED="ISSOFTDELETED";
}
