package com.ibm.team.build.internal.common.model.dto;

import java.util.List;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Helper;

/**
 * The status trend around a build result as the build's data transfer model carries it.
 */
public interface BuildResultStatusTrend extends Helper, IBuildResultStatusTrend {
	IBuildResultHandle getCurrentBuildResult();

	void setCurrentBuildResult(IBuildResultHandle value);

	void unsetCurrentBuildResult();

	boolean isSetCurrentBuildResult();

	List<IBuildResultStatusRecord> getInternalPreviousBuilds();

	void unsetInternalPreviousBuilds();

	boolean isSetInternalPreviousBuilds();

	List<IBuildResultStatusRecord> getInternalNextBuilds();

	void unsetInternalNextBuilds();

	boolean isSetInternalNextBuilds();

	int getType();

	void setType(int value);

	void unsetType();

	boolean isSetType();
}
