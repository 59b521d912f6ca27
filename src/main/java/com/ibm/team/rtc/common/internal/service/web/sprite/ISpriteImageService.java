/*
 * Marker REST service interface for sprite images; it declares no methods.
 */
package com.ibm.team.rtc.common.internal.service.web.sprite;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface ISpriteImageService extends ITeamRestService {

}
