package com.ibm.team.build.common.model;

/**
 * A handle to a contribution to a build result: a log, a download, a link or the like.
 */
public interface IBuildResultContributionHandle extends IBuildItemHandle {
}
