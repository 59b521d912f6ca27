package com.ibm.team.jrs.service;

/**
 * This service defines an interface for a tools servlet that inspects special resources.
 *
 */
public interface IJRSInspectSpecialService extends IToolsService {

}
