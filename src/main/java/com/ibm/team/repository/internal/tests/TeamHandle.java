package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.tests.common.ITeamHandle;

/**
 * Represents a party that can be added to interested parties for logproblem or can be owner of a comment in log.
 */
public interface TeamHandle extends PartyHandle, ITeamHandle {
}
