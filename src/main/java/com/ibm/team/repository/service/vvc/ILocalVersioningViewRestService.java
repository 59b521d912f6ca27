package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.service.IJazzRestResource;

/**
 * Marker interface for local versioning view services.
 */
public interface ILocalVersioningViewRestService extends IJazzRestResource {
}
