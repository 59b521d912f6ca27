package com.ibm.team.enterprise.systemdefinition.ui.helper;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Gives UI helpers the repository, the project area and the UUID they need to act on one system
 * definition.
 */
public interface ISystemDefinitionContext {
    /** the repository service */
    public ITeamRepository getTeamRepository();
    /** the process project area */
    public IProjectAreaHandle getProjectArea();
    /** the UUID of the underlying system definition */
    public String getSystemDefinitionUUID();
}
