/*
 * Marker contract extending ITeamRestService that declares no methods of its own.
 */
package com.ibm.team.jfs.storage.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IHistoryService extends ITeamRestService {
}
