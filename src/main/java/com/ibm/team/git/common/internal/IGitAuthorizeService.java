/*
 * An empty REST service marker that adds nothing beyond ITeamRestService.
 */
package com.ibm.team.git.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IGitAuthorizeService extends ITeamRestService {

}
