package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This REST service maps project areas to a REST API, enabling both GET of the
 * list of project areas as well as POST on the collection of project areas to
 * add a new resource.
 *
 */
public interface IJRSProjectsService extends ITeamRestService {

    String PROCESS_DEFINITION_ID = "http://galbenia.net/xmlns/project/v0.6#process-definition"; //$NON-NLS-1$
}
