package com.ibm.team.repository.debug.onlineverify;

import com.ibm.team.repository.service.IJazzRestResource;

/**
 * Main interface for the online verify service.
 */
public interface IOnlineVerifierService extends IJazzRestResource {

}
