package com.ibm.team.rtc.common.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * TeamService implementation of this interface should be able to
 * provide photo pictures of member contributors
 */
public interface IMemberPhotoService extends ITeamRestService {
}
