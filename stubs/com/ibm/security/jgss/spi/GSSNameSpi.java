// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.jgss.spi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * A name as one GSS mechanism holds it.
 */
public interface GSSNameSpi {

	Oid getMechanism();

	Oid getStringNameType();

	byte[] export() throws GSSException;

	boolean isAnonymousName();
}
