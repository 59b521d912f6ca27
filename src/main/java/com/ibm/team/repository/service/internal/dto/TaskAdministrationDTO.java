package com.ibm.team.repository.service.internal.dto;

import java.util.List;

/**
 * The state of the server's background tasks: the scheduled tasks and the tasks run after the
 * outermost transaction.
 */
public interface TaskAdministrationDTO {

    List getScheduledTaskDTOs();

    List getPostOutermostTransactionTaskDTOs();

}
