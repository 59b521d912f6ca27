package com.ibm.team.build.internal.common.rest.dto;

import java.util.List;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Engine Status Records data transfer object of the build's REST service.
 */
public interface BuildEngineStatusRecordsDTO extends Virtual {
	List<BuildEngineStatusRecordDTO> getEngineStatusRecords();

	void unsetEngineStatusRecords();

	boolean isSetEngineStatusRecords();
}
