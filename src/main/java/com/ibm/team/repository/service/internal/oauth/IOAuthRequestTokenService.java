/*
 * Empty REST service interface, annotated so it may be called without authentication.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface IOAuthRequestTokenService extends ITeamRestService {
}
