/*
 * Lets callers ask whether the server's setup has been completed.
 */
package com.ibm.team.repository.service.setup.internal;

public interface IServerSetupCompleteListenerService {
	boolean isSetupComplete();
}
