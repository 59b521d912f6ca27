/*
 * Names the request parameter and the values used with the setup completion REST service.
 * Interface fields are implicitly public static final.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface ISetupCompletionService extends ITeamRestService {

    String PARAM_OPERATION = "operation";
    String OPERATION_USER_SYNC = "userSync";
    String COMPLETION_NEEDED = "completionNeeded";
    String USER_ID = "userId";
}
