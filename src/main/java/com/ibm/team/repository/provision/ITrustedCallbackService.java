package com.ibm.team.repository.provision;

/**
 * Tells whether a callback URL may be redirected to.
 */
public interface ITrustedCallbackService {
}
