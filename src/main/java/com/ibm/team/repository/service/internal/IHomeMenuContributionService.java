/*
 * REST interface for the home menu contribution, callable without authentication.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface IHomeMenuContributionService extends ITeamRestService {

}
