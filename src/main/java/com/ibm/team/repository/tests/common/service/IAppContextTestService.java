/*
 * Marks a REST service type that declares no methods of its own.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * All operations come from ITeamRestService.
 */
public interface IAppContextTestService extends ITeamRestService
{
}
