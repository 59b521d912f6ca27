package com.ibm.team.repository.common.transport.internal.registry;

/**
 * Is told by the activation manager owner of an extension service when the service has been
 * activated, is about to be deactivated, and has been deactivated.
 */
public interface IExtensionServiceActivationHandler {

	void handleServiceActivated();

	void handleServiceDeactivating();

	void handleServiceDeactivated();
}
