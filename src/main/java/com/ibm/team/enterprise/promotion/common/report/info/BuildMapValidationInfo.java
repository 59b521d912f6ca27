package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * One build map validation failure for one buildable file. The constructor order is map, file,
 * error, work item, which differs from the field order, so check the argument order at call sites.
 * The work item may be null.
 */
public class BuildMapValidationInfo {
	
	// Error information
	private IErrorInfo errorInfo;

	// WorkItem
	private IWorkItem workItem;
	
	// The buildable file
	private IVersionable buildableFile;
	
	// The build map
	private IBuildMap buildMap;

	/**
	 * Constructor
	 */
	public BuildMapValidationInfo(IBuildMap buildMap, IVersionable buildableFile, IErrorInfo errorInfo, IWorkItem workItem) {
		this.buildableFile = buildableFile;
		this.buildMap = buildMap;
		this.errorInfo = errorInfo;
		this.workItem = workItem;
	}

	/**
	 * @return the buildableFile
	 */
	public IVersionable getBuildableFile() {
		return buildableFile;
	}

	/**
	 * @return the buildMap
	 */
	public IBuildMap getBuildMap() {
		return buildMap;
	}

	/**
	 * @return the errorInfo
	 */
	public IErrorInfo getErrorInfo() {
		return errorInfo;
	}
	
	/**
	 * @return the workItem
	 */
	public IWorkItem getWorkItem() {
		return workItem;
	}
}
