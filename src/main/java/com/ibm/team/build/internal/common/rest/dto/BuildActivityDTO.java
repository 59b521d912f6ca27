package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Activity data transfer object of the build's REST service.
 */
public interface BuildActivityDTO extends Virtual {
	String getParentId();

	void setParentId(String value);

	void unsetParentId();

	boolean isSetParentId();

	String getLabel();

	void setLabel(String value);

	void unsetLabel();

	boolean isSetLabel();

	boolean isAutoComplete();

	void setAutoComplete(boolean value);

	void unsetAutoComplete();

	boolean isSetAutoComplete();

	String getId();

	void setId(String value);

	void unsetId();

	boolean isSetId();

	String getBuildResultItemId();

	void setBuildResultItemId(String value);

	void unsetBuildResultItemId();

	boolean isSetBuildResultItemId();

	boolean isComplete();

	void setComplete(boolean value);

	void unsetComplete();

	boolean isSetComplete();

	long getStartTime();

	void setStartTime(long value);

	void unsetStartTime();

	boolean isSetStartTime();

	long getTimeTaken();

	void setTimeTaken(long value);

	void unsetTimeTaken();

	boolean isSetTimeTaken();
}
