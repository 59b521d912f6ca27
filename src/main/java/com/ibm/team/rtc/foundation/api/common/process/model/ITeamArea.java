/*
 * Declares a team area as a process area that adds no members.
 */
package com.ibm.team.rtc.foundation.api.common.process.model;

public interface ITeamArea extends IProcessArea {

}
