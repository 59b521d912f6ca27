package com.ibm.team.repository.client;

import java.security.PublicKey;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Registers OAuth consumers with the repository and authorizes their request tokens.
 */
public interface IOAuthClientLibrary {

	/**
	 * Registers a consumer that signs with the secret; gives its consumer key.
	 */
	public String registerConsumer(String consumerSecret, String name) throws TeamRepositoryException;

	/**
	 * Registers a consumer that signs with the private key of the public key; gives its consumer
	 * key.
	 */
	public String registerConsumer(PublicKey publicKey, String name) throws TeamRepositoryException;

	/**
	 * Approves or denies the request token for the logged in user.
	 */
	public void authorizeRequestToken(String requestToken, boolean approve, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Approves or denies the request token for the logged in user; gives the verifier that goes
	 * with the approval.
	 */
	public String authorizeRequestTokenWithVerifier(String requestToken, boolean approve, IProgressMonitor monitor) throws TeamRepositoryException;
}
