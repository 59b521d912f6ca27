/*
 * Marks a process area that is also a team-area handle.
 */
package com.ibm.team.lpa.events.process;

public interface ITeamArea extends IProcessArea, ITeamAreaHandle {

}
