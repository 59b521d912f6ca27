package com.ibm.team.build.common.model;

/**
 * A handle to a build result: the record of one build.
 */
public interface IBuildResultHandle extends IBuildItemHandle {
}
