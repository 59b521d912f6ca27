/*
 * Holds the names shared by the snapshot writer and the table factory: the snapshot name, the fact
 * table name and its column names. Changing one of them changes both the declared schema and the
 * rows that are written.
 */
package com.ibm.team.datawarehouse.service.analysis;

import com.ibm.team.datawarehouse.service.build.IExtendedBuildSnapshotService;

public interface IAnalysisSnapshotService extends IExtendedBuildSnapshotService {

    public static final String SNAPSHOT_NAME = "ANALYSIS_SNAPSHOT";

    public static final String ANALYSIS_RESULTS_FACT = "CMP_RESULTS";
    public static final String BUILD_RESULT_ID_COLUMN = "BUILD_RESULT_ID";
    public static final String COMPONENT_COLUMN = "COMPONENT";
    public static final String ANALYSIS_ERROR_COUNT_COLUMN = "ANALYSIS_ERROR_COUNT";
    public static final String ANALYSIS_WARNING_COUNT_COLUMN = "ANALYSIS_WARNING_COUNT";
    public static final String ANALYSIS_INFO_COUNT_COLUMN = "ANALYSIS_INFO_COUNT";
}
