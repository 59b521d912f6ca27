/*
 * Marks the storage REST service; adds nothing to ITeamRestService.
 */
package com.ibm.team.jfs.storage.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IStorageService  extends ITeamRestService {
}
