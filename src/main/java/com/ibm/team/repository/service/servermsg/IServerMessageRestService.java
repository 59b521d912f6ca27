/*
 * Marker type for the server message REST resource; it declares no methods.
 */
package com.ibm.team.repository.service.servermsg;

import com.ibm.team.repository.service.IJazzRestResource;

public interface IServerMessageRestService extends IJazzRestResource {

}
