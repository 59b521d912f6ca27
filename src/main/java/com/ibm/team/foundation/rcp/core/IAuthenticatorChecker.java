package com.ibm.team.foundation.rcp.core;

/**
 * Adapted from URLs (through the platform adapter manager) to make sure that the
 * authenticator which answers the server's login requests is registered before the URL
 * is opened.
 */
public interface IAuthenticatorChecker {

	public void ensureAuthenticatorRegistered();
}
