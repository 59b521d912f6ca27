package com.ibm.team.build.internal.common.model.dto;

/**
 * The builds before and after a build result of the same definition, with their status.
 */
public interface IBuildResultStatusTrend {

	IBuildResultStatusRecord[] getPreviousBuilds();

	IBuildResultStatusRecord[] getNextBuilds();

	int getType();
}
