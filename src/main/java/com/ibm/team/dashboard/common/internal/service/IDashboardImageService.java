/*
 * Declares a REST service type with no methods, annotated to allow anonymous access.
 */
package com.ibm.team.dashboard.common.internal.service;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface IDashboardImageService extends ITeamRestService {

}
