package com.ibm.team.datawarehouse.service.coverage;

import com.ibm.team.datawarehouse.service.build.IExtendedBuildSnapshotService;

/**
 * Column names below are shared by the snapshot service, which writes the rows, and by the table
 * descriptor factory, which defines the columns.
 */
public interface ICoverageSnapshotService extends IExtendedBuildSnapshotService {
	
	/*
	 * Coverage Snapshot Service ID (i.e. private key to this DB schema)
	 */
	String SNAPSHOT_NAME = "COVERAGE_SNAPSHOT"; // $NON-NLS-1$
	
	/*
	 * Fact table
	 */
	String COVERAGE_RESULTS_FACT = "CMP_RESULTS"; // $NON-NLS-1$
	
	/*
	 * Fields
	 */
	String BUILD_RESULT_ID_COLUMN = "BUILD_RESULT_ID"; // $NON-NLS-1$
	String COMPONENT_COLUMN = "COMPONENT"; // $NON-NLS-1$
	String COVERABLE_LINES_COUNT_COLUMN = "COVERABLE_LINES_COUNT"; // $NON-NLS-1$
	String COVERED_LINES_COUNT_COLUMN = "COVERED_LINES_COUNT"; // $NON-NLS-1$

}
