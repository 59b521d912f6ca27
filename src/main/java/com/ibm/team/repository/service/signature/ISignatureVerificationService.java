package com.ibm.team.repository.service.signature;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface ISignatureVerificationService {
	/**
	 * Config property key under which the label of the active verifier is kept.
	 */
	String CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL = "active.verifier.label";
	
	/**
	 * Verifies the specified signature for specified content using
	 * the currently active verifier.
	 * @param content the content to verify
	 * @param signature the acompanying signature
	 * @return true if signature is valid and matches content, false if signature is invalid for specified content
	 * @throws TeamRepositoryException
	 */
	public boolean verifySignature(String content, String signature) throws TeamRepositoryException;
}
