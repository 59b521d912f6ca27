/*
 * Declares a REST service type that adds no members to ITeamRestService.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IProcessAuthoringService extends ITeamRestService {

}
