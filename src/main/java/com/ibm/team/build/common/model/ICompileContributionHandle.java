package com.ibm.team.build.common.model;

/**
 * A handle to the compile results a build contributes: counts of classes, errors and warnings, by package.
 */
public interface ICompileContributionHandle extends IBuildItemHandle {
}
