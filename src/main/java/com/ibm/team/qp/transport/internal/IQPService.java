/*
 * Service interface with no members of its own, implemented by QPService.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IQPService extends ITeamRestService {
	
}
