/*
 * Marker interface: it adds no members to the Jazz REST resource it extends.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.service.IJazzRestResource;

public interface IServerRenameRestService extends IJazzRestResource {

}
