/*
 * Auditable contribution with an int priority, an owning team handle and a children list.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.tests.common.ITeamHandle;

import java.util.List;

public interface LogExContribution extends Auditable, LogExContributionHandle
{

    /**
     * Priority is a primitive int, so the getter cannot signal absence; isSetPriority is the
     * declared way to tell unset from a set value.
     */
    public int getPriority();

    public void setPriority(int priority);

    public void unsetPriority();

    public boolean isSetPriority();

    public ITeamHandle getOwningTeam();

    public void setOwningTeam(ITeamHandle owningTeam);

    public void unsetOwningTeam();

    public boolean isSetOwningTeam();

    public List getChildren();

    public void unsetChildren();

    public boolean isSetChildren();

}
