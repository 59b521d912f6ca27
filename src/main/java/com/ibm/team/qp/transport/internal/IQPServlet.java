/*
 * Adds no members to ITeamRestService; QPServlet implements it.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IQPServlet extends ITeamRestService {

}
