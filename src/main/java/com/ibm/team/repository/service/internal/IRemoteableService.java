package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.IJazzRestResource;

/**
 * Marker interface for service interfaces that may be remoted.
 */
public interface IRemoteableService extends IJazzRestResource {
}
