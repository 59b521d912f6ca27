package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.OAuthConsumerRegistrationHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The OAuthConsumerRegistrationHandle of the repository metamodel, with its features kept in fields.
 */
public class OAuthConsumerRegistrationHandleImpl extends SimpleItemHandleImpl implements OAuthConsumerRegistrationHandle {
	protected OAuthConsumerRegistrationHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.OAUTH_CONSUMER_REGISTRATION_HANDLE;
	}

}
