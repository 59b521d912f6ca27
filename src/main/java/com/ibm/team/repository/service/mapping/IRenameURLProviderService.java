package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The API for the rename URL provider service.
 */
public interface IRenameURLProviderService extends ITeamRestService {
}
