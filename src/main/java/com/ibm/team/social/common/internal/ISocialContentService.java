package com.ibm.team.social.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The social content service.
 */
public interface ISocialContentService extends ITeamRestService {

}
