// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.jgss.spi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Makes the names, credentials and contexts of one GSS mechanism.
 */
public interface MechanismFactory {

	GSSNameSpi getNameElement(String nameStr, Oid nameType) throws GSSException;

	GSSNameSpi getNameElement(byte[] name, Oid nameType) throws GSSException;

	GSSCredentialSpi getCredentialElement(GSSNameSpi name, int initLifetime, int acceptLifetime, int usage) throws GSSException;

	/** A context to start with the peer. */
	GSSContextSpi getMechanismContext(GSSNameSpi peer, GSSCredentialSpi myInitiatorCred, int lifetime) throws GSSException;

	/** A context to accept a peer's. */
	GSSContextSpi getMechanismContext(GSSCredentialSpi myAcceptorCred) throws GSSException;

	/** A context to accept a peer's, within the given outer context. */
	GSSContextSpi getMechanismContext(GSSCredentialSpi myAcceptorCred, GSSContext outer) throws GSSException;

	/** A context imported from its exported form. */
	GSSContextSpi getMechanismContext(byte[] exportedContext) throws GSSException;
}
