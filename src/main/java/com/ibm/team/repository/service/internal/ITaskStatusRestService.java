/*
 * Declares a method-less REST service that allows anonymous access, with fetchContributor
 * disabled.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess(fetchContributor=false)
public interface ITaskStatusRestService extends ITeamRestService {

}
