/*
 * Lets a navigator category report whether it stands for team areas.
 */
package com.ibm.team.process.rcp.ui.teamnavigator;

public interface IProcessAreaCategory
{
    public boolean isTeamAreaCategory();
}
