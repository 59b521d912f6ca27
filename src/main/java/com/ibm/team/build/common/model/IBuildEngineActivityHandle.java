package com.ibm.team.build.common.model;

/**
 * A handle to the record of what a build engine did last (when it last asked for requests).
 */
public interface IBuildEngineActivityHandle extends IBuildItemHandle {
}
