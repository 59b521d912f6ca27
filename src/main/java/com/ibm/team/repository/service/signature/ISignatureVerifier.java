package com.ibm.team.repository.service.signature;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * One way of verifying signatures, contributed through an extension under a
 * label; the signature verification service hands each verification to the
 * verifier whose label is configured as the active one.
 */
public interface ISignatureVerifier {

	/**
	 * @param content the signed content
	 * @param signature the signature that comes with it
	 * @return whether the signature is valid for the content
	 */
	public boolean verifySignature(String content, String signature) throws TeamRepositoryException;
}
