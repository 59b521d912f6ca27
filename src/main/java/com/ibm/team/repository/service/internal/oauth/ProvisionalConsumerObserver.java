/*
 * Mirrors provisional OAuth consumer registrations into the consumer registration services.
 * Registered and updated notifications both go through one add-or-update path, and a deletion
 * removes the consumer by its key. The add-or-update path asks the internal service whether the
 * key is already known. A new key is registered with its secret through the public service, and
 * its attributes are then set through the internal service. An existing key has its attributes and
 * secret overwritten in place.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.oauth.IOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.oauth.IProvisionalOAuthConsumerRegistrationService.ProvisionalOAuthConsumerRegistration;

public class ProvisionalConsumerObserver extends AbstractService implements
		IProvisionalConsumerObserver {

	@Override
	public void notifyConsumerDeleted(ProvisionalOAuthConsumerRegistration reg)
			throws TeamRepositoryException {
		// Only the key is used here; the other fields of the registration play no part in
		// deletion.
		internalRegistrationService().deleteConsumer(reg.key);
	}

	@Override
	public void notifyConsumerRegistered(ProvisionalOAuthConsumerRegistration reg)
			throws TeamRepositoryException {
		handleAddOrUpdate(reg);
	}

	private void handleAddOrUpdate(ProvisionalOAuthConsumerRegistration reg)
			throws TeamRepositoryException {
		String key = reg.key;
		// An unknown key is registered before anything else, because every setter that follows
		// addresses the consumer by that key.
		if (!internalRegistrationService().isRegisteredConsumer(key)) {
			registerConsumer(reg);
		} else {
			updateConsumer(reg);
		}
	}

	private void registerConsumer(ProvisionalOAuthConsumerRegistration reg) throws TeamRepositoryException {
		String key = reg.key;
		// The secret and its type go in with the registration itself, so unlike the update path no
		// separate setConsumerSecret call is made.
		registrationService().registerConsumer(key, reg.getSecretType(), reg.secret);
		internalRegistrationService().setComponentId(key, reg.componentId);
		internalRegistrationService().setConsumerName(key, reg.name);
		internalRegistrationService().setConsumerPreAuthorizationId(key, reg.preAuthorizedUser);
		internalRegistrationService().setConsumerTrust(key, reg.trusted);
	}

	private void updateConsumer(ProvisionalOAuthConsumerRegistration reg) throws TeamRepositoryException {
		String key = reg.key;
		internalRegistrationService().setComponentId(key, reg.componentId);
		internalRegistrationService().setConsumerName(key, reg.name);
		internalRegistrationService().setConsumerPreAuthorizationId(key, reg.preAuthorizedUser);
		// The secret is rewritten on every update, even when only another field such as the name
		// changed.
		internalRegistrationService().setConsumerSecret(key, reg.getSecretType(), reg.secret);
		internalRegistrationService().setConsumerTrust(key, reg.trusted);
	}

	@Override
	public void notifyConsumerUpdated(ProvisionalOAuthConsumerRegistration reg)
			throws TeamRepositoryException {
		handleAddOrUpdate(reg);
	}

	/**
	 * The service is looked up through getService on each call rather than kept in a field.
	 */
	private IInternalOAuthConsumerRegistrationService internalRegistrationService() {
		return (IInternalOAuthConsumerRegistrationService) getService(IInternalOAuthConsumerRegistrationService.class);
	}

	private IOAuthConsumerRegistrationService registrationService() {
		return (IOAuthConsumerRegistrationService) getService(IOAuthConsumerRegistrationService.class);
	}
}
