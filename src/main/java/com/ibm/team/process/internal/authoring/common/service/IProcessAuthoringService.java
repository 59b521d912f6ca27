/*
 * Declares a REST service interface that adds no members of its own and only extends
 * ITeamRestService.
 */
package com.ibm.team.process.internal.authoring.common.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IProcessAuthoringService extends ITeamRestService {

}
