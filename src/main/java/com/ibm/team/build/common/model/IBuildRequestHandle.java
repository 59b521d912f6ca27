package com.ibm.team.build.common.model;

/**
 * A handle to a build request: asks an engine to run a build of a definition.
 */
public interface IBuildRequestHandle extends IBuildItemHandle {
}
