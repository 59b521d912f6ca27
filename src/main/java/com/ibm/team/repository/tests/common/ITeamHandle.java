package com.ibm.team.repository.tests.common;

/**
 * A handle referencing a <code>ITeam</code>.
 */
public interface ITeamHandle extends IPartyHandle {
}
