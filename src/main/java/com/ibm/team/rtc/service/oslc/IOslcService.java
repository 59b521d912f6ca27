/*
 * Marks an OSLC service as a team REST service that sits under a fixed URI alias.
 */
package com.ibm.team.rtc.service.oslc;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * An OSLC service
 */
public interface IOslcService extends ITeamRestService {

    public static final String URI_ALIAS = "rtcoslc/"; //$NON-NLS-1$

}
