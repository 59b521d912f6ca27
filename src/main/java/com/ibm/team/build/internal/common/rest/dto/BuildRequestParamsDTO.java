package com.ibm.team.build.internal.common.rest.dto;

import java.util.List;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Request Params data transfer object of the build's REST service.
 */
public interface BuildRequestParamsDTO extends Virtual {
	String getDefinition();

	void setDefinition(String value);

	void unsetDefinition();

	boolean isSetDefinition();

	String getDefinitionUUID();

	void setDefinitionUUID(String value);

	void unsetDefinitionUUID();

	boolean isSetDefinitionUUID();

	List<BuildPropertyDTO> getNewOrModifiedProperties();

	void unsetNewOrModifiedProperties();

	boolean isSetNewOrModifiedProperties();

	List<BuildPropertyDTO> getDeletedProperties();

	void unsetDeletedProperties();

	boolean isSetDeletedProperties();

	boolean isAllowDuplicateRequests();

	void setAllowDuplicateRequests(boolean value);

	void unsetAllowDuplicateRequests();

	boolean isSetAllowDuplicateRequests();

	boolean isPersonalBuild();

	void setPersonalBuild(boolean value);

	void unsetPersonalBuild();

	boolean isSetPersonalBuild();

	String getRequestItemId();

	void setRequestItemId(String value);

	void unsetRequestItemId();

	boolean isSetRequestItemId();
}
