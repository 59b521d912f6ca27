/*
 * Declares a REST resource marker interface that adds no methods.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.IJazzRestResource;

public interface IServerModeRestService extends IJazzRestResource {

}
