package com.ibm.team.build.common.model;

/**
 * A handle to a build folder: a named folder that groups build definitions of a process area.
 */
public interface IBuildFolderHandle extends IBuildItemHandle {
}
