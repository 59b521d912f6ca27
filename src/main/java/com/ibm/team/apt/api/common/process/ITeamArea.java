/*
 * A team area is a process area with no members of its own.
 */
package com.ibm.team.apt.api.common.process;

public interface ITeamArea extends IProcessArea
{
}
