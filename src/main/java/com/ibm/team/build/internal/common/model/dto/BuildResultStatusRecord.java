package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Helper;

/**
 * The status record of a build result as the build's data transfer model carries it.
 */
public interface BuildResultStatusRecord extends Helper, IBuildResultStatusRecord {
	String getLabel();

	void setLabel(String value);

	void unsetLabel();

	boolean isSetLabel();

	String getInternalStatus();

	void setInternalStatus(String value);

	void unsetInternalStatus();

	boolean isSetInternalStatus();

	long getStartTime();

	void setStartTime(long value);

	void unsetStartTime();

	boolean isSetStartTime();

	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle value);

	void unsetBuildResult();

	boolean isSetBuildResult();

	String getInternalState();

	void setInternalState(String value);

	void unsetInternalState();

	boolean isSetInternalState();

	boolean isPersonalBuild();

	void setPersonalBuild(boolean value);

	void unsetPersonalBuild();

	boolean isSetPersonalBuild();
}
