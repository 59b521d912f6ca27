/*
 * Declares a team REST service type that adds no methods of its own.
 */
package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IFilesystemContentService extends ITeamRestService {
}
