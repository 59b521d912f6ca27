package com.ibm.team.build.common.model;

/**
 * A handle to a build engine: a process that runs builds.
 */
public interface IBuildEngineHandle extends IBuildItemHandle {
}
