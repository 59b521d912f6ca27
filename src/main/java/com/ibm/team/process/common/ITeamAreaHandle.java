package com.ibm.team.process.common;

/**
 * A handle to a team area.
 */
public interface ITeamAreaHandle extends IProcessAreaHandle {
}
