package com.ibm.team.enterprise.build.common.buildreport;

import java.util.List;

/**
 * Interface for build report. A build report includes sub-reports of
 * succeeded, failed and unbuilt BuildFiles
 */
public interface IBuildReport {

	/**
	 * Returns a list of succeeded build files
	 */
	List<IReportBuildFile> getSuccessBuildFiles();

	/**
	 * Returns a list of failed build files
	 */
	List<IReportBuildFile> getFailedBuildFiles();

	/**
	 * Unbuilt build file sub-report
	 */
	List<IReportBuildFile> getUnbuiltFiles();
}
