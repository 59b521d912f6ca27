package com.ibm.team.build.internal.common.model.dto;

import java.sql.Timestamp;
import java.util.List;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.repository.common.model.Helper;

/**
 * The status record of a build engine as the build's data transfer model carries it.
 */
public interface BuildEngineStatusRecord extends Helper, IBuildEngineStatusRecord {
	List<IInProgressBuild> getInternalInProgressBuilds();

	void unsetInternalInProgressBuilds();

	boolean isSetInternalInProgressBuilds();

	IBuildEngine getInternalBuildEngine();

	void setInternalBuildEngine(IBuildEngine value);

	void unsetInternalBuildEngine();

	boolean isSetInternalBuildEngine();

	boolean isMonitoringThresholdExceeded();

	void setMonitoringThresholdExceeded(boolean value);

	void unsetMonitoringThresholdExceeded();

	boolean isSetMonitoringThresholdExceeded();

	Timestamp getLastContactTime();

	void setLastContactTime(Timestamp value);

	void unsetLastContactTime();

	boolean isSetLastContactTime();
}
