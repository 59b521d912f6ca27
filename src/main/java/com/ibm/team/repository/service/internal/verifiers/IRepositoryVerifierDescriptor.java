package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

/**
 * Describes a repository verifier contributed to the repository verifiers extension point: the
 * extension service that implements it.
 */
public interface IRepositoryVerifierDescriptor {

	/**
	 * @return the descriptor of the extension service that implements the verifier
	 */
	IExtensionServiceElementDescriptor<IRepositoryVerifier> getExtensionServiceElementDescriptor();
}
