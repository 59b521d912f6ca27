/*
 * Declares an empty REST resource interface, annotated to allow anonymous access, adding no
 * methods.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.service.IJazzRestResource;

@AllowAnonymousAccess
public interface IDistributedMapRestService extends IJazzRestResource {
}
