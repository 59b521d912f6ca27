package com.ibm.team.build.internal.common.rest.dto;

import java.sql.Timestamp;
import java.util.List;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Engine Status Record data transfer object of the build's REST service.
 */
public interface BuildEngineStatusRecordDTO extends Virtual {
	List<InProgressBuildDTO> getInProgressBuilds();

	void unsetInProgressBuilds();

	boolean isSetInProgressBuilds();

	IBuildEngine getBuildEngine();

	void setBuildEngine(IBuildEngine value);

	void unsetBuildEngine();

	boolean isSetBuildEngine();

	boolean isMonitoringThresholdExceeded();

	void setMonitoringThresholdExceeded(boolean value);

	void unsetMonitoringThresholdExceeded();

	boolean isSetMonitoringThresholdExceeded();

	Timestamp getLastContactTime();

	void setLastContactTime(Timestamp value);

	void unsetLastContactTime();

	boolean isSetLastContactTime();
}
