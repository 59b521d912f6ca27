/*
 * Groups build-file report entries into three lists, successful, failed and unbuilt, set once at
 * construction and returned through the getters.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import java.util.List;

public class BuildReport implements IBuildReport {

	private List<IReportBuildFile> success;
	private List<IReportBuildFile> failed;
	private List<IReportBuildFile> unbuilt;
	/**
	 * The lists are kept as passed, not copied, and nulls are not rejected.
	 */
	public BuildReport(List<IReportBuildFile> success, List<IReportBuildFile> failed, List<IReportBuildFile> unbuilt)
	{
		this.success = success;
		this.failed = failed;
		this.unbuilt = unbuilt;
	}
	public List<IReportBuildFile> getSuccessBuildFiles() {
		return success;
	}
	public List<IReportBuildFile> getFailedBuildFiles() {
		return failed;
	}
	public List<IReportBuildFile> getUnbuiltFiles() {
		return unbuilt;
	}
	

}
