package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Auditable;

/**
 * The contributions of a build result as stored.
 */
public interface BuildResultContributions extends Auditable, BuildResultContributionsHandle, IBuildResultContributions {
	void setBuildResult(IBuildResultHandle value);

	void unsetBuildResult();

	boolean isSetBuildResult();

	void unsetContributions();

	boolean isSetContributions();

	void unsetDeleted();

	boolean isSetDeleted();
}
