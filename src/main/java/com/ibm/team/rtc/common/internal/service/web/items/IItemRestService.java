/*
 * Marker interface that adds no methods to ITeamRestService and gives the item REST service its
 * own type.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IItemRestService extends ITeamRestService {
}
