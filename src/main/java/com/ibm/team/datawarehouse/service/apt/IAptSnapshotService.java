/*
 * Declares the names used by the APT snapshot service: its snapshot id, five fact table names and
 * the column names of those tables. All are compile-time String constants, so any class that reads
 * one gets the literal inlined and must be recompiled when a value here changes.
 */
package com.ibm.team.datawarehouse.service.apt;

import com.ibm.team.datawarehouse.service.ISnapshotService;

public interface IAptSnapshotService extends ISnapshotService {
	
	// Snapshot service id
	public static final String SNAPSHOT_NAME = "APT_SNAPSHOT";
	
	// tables
	public static final String CONTRIBUTOR_ABSENCE_FACT = "CONTRIBUTOR_ABSENCE";
	public static final String LIVE_CONTRIBUTOR_ASSIGNMENT_FACT = "LIVE_CONTRIBUTOR_ASSIGNMENT";
	public static final String LIVE_CONTRIBUTOR_WORKING_TIME_FACT = "LIVE_CONTRIBUTOR_WORKING_TIME";
	/**
	 * Holds the same string as IAptRemoteSnapshotService.TEAM_CAPACITY_FACT; changing one without
	 * the other makes the two services name different tables.
	 */
	public static final String TEAM_CAPACITY_FACT = "TEAM_CAPACITY";
	public static final String LIVE_TEAM_CAPACITY_FACT = "LIVE_TEAM_CAPACITY";

	// columns
    public static final String PROJECT_AREA_ID_COLUMN = "PROJECT_AREA_ID";
    public static final String TIMESTAMP_COLUMN = "TIMESTAMP";
    public static final String PROJECT_AREA_ITEMID_COLUMN = "PROJECT_AREA_ITEMID";
    public static final String TEAM_AREA_ID_COLUMN = "TEAM_AREA_ID";
    public static final String TEAM_AREA_ITEMID_COLUMN = "TEAM_AREA_ITEMID";
    public static final String CONTRIBUTOR_ID_COLUMN = "CONTRIBUTOR_ID";
    public static final String CONTRIBUTOR_ITEMID_COLUMN = "CONTRIBUTOR_ITEMID";
    public static final String CONTRIBUTOR_USERID_COLUMN = "CONTRIBUTOR_USERID";
    public static final String CONTRIBUTOR_NAME_COLUMN = "CONTRIBUTOR_NAME";
    public static final String CONTRIBUTOR_ARCHIVED_COLUMN = "CONTRIBUTOR_ARCHIVED";
    public static final String PROCESS_AREA_ITEMID_COLUMN = "PROCESS_AREA_ITEMID";
    /**
     * Absence periods, like assignment periods below, are given as a STARTDATE and ENDDATE pair of
     * column names.
     */
    public static final String ABSENCE_STARTDATE_COLUMN = "ABSENCE_STARTDATE";
    public static final String ABSENCE_ENDDATE_COLUMN = "ABSENCE_ENDDATE";
    public static final String DEV_LINE_ID_COLUMN = "DEV_LINE_ID";
    public static final String DEV_LINE_ITEMID_COLUMN = "DEV_LINE_ITEMID";
    public static final String ASSIGNMENT_COLUMN = "ASSIGNMENT";
    public static final String DAY_COLUMN = "DAY";
    public static final String TIME_COLUMN = "TIME";
    public static final String CAPACITY_COLUMN = "CAPACITY";
    public static final String ASSIGNMENT_STARTDATE_COLUMN = "ASSIGNMENT_STARTDATE";
    public static final String ASSIGNMENT_ENDDATE_COLUMN = "ASSIGNMENT_ENDDATE";
                       
}
