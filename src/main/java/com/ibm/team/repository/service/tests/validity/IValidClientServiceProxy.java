/*
 * Ties the validity client service contract to the REST path it is served under.
 */
package com.ibm.team.repository.service.tests.validity;

import com.ibm.team.repository.service.validity.IValidityClientService;

public interface IValidClientServiceProxy extends IValidityClientService {

    static final String SERVICE_PATH = "/validityCheck"; //$NON-NLS-1$
}
