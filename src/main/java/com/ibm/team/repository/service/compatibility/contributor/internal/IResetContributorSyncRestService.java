package com.ibm.team.repository.service.compatibility.contributor.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Service that handles GET requests asking for an initial user sync: it clears the contributor sync
 * timestamps so that the next sync run starts from scratch. It may not be invoked on the server that
 * provides the core integration services.
 */
public interface IResetContributorSyncRestService extends ITeamRestService {
}
