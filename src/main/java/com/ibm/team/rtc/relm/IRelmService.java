/*
 * Extends the team REST service contract without adding any members.
 */
package com.ibm.team.rtc.relm;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IRelmService extends ITeamRestService {
  //Marker only
}
