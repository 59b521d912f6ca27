package com.ibm.team.repository.service.signature;

import com.ibm.team.repository.service.AbstractService;

/**
 * Base class of the signature verifiers that components contribute as extension services; the
 * signature verification service hands each verification to the verifier configured as the
 * active one.
 */
public abstract class AbstractSignatureVerifier extends AbstractService implements ISignatureVerifier {

	protected AbstractSignatureVerifier() {
		super();
	}
}
