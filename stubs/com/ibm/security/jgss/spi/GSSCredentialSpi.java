// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.jgss.spi;

import org.ietf.jgss.GSSException;

/**
 * A credential as one GSS mechanism holds it.
 */
public interface GSSCredentialSpi {

	GSSNameSpi getName() throws GSSException;

	/** Seconds left for starting contexts. */
	int getInitLifetime() throws GSSException;

	/** Seconds left for accepting contexts. */
	int getAcceptLifetime() throws GSSException;

	boolean isInitiatorCredential() throws GSSException;
}
