package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;

/**
 * The scheduled and post-outermost-transaction tasks known on the local node, with their states,
 * for the administration UI.
 */
public interface ITaskAdministrationService extends ITeamModelledRestService {

    /**
     * A new DTO on each call: the scheduled tasks and the post-outermost-transaction tasks, each
     * in their own list.
     */
    public TaskAdministrationDTO getTaskAdministrationDTO() throws TeamRepositoryException;
}
