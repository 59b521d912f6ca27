package com.ibm.team.qp.transport;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Raw servlet for handling QP requests.
 */
public interface IQPServlet extends ITeamRestService {

}
