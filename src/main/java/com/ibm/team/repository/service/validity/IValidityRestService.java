/*
 * Fixes the /validity path constant for the validity REST resource.
 */
package com.ibm.team.repository.service.validity;

import com.ibm.team.repository.service.IJazzRestResource;

public interface IValidityRestService extends IJazzRestResource {
    String SERVICE_PATH = "/validity"; //$NON-NLS-1$

}
