package com.ibm.team.rtc.web.internal;

import com.ibm.team.repository.common.AuthenticatingProxyService;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Dispatches raw GET requests to the /WEB-INF
 */
@AuthenticatingProxyService
public interface IRTCWebAppDispatchService  extends ITeamRestService {

}
