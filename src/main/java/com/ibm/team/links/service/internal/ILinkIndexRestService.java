package com.ibm.team.links.service.internal;

import com.ibm.team.repository.service.IJazzRestResource;

/**
 * Marker interface implemented by {@link LinkIndexRestService}.
 */
public interface ILinkIndexRestService extends IJazzRestResource {
}
