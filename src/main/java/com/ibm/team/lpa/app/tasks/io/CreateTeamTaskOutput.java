/*
 * Holds the single result of a team creation task, the new team's UUID as a String, under a key
 * namespaced by this class's canonical name; clear removes it.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateTeamTaskOutput extends AbstractTaskIO {
    private static final String NS = CreateTeamTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String TEAM_UUID = NS + "TEAM_UUID"; //$NON-NLS-1$

    public CreateTeamTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(TEAM_UUID);
    }

    public String getTeamUuid() {
        return getStringAttribute(TEAM_UUID);
    }

    /**
     * The parameter is named projectUuid, but the value is stored under TEAM_UUID and read back by
     * getTeamUuid.
     */
    public void setTeamUuid(String projectUuid) {
        setAttribute(TEAM_UUID, projectUuid);
    }

}
