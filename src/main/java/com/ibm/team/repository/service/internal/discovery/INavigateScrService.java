/*
 * REST service interface with no methods of its own, annotated AllowAnonymousAccess.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface INavigateScrService extends ITeamRestService {

}
