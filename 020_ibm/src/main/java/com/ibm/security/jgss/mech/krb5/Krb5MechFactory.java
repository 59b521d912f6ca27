package com.ibm.security.jgss.mech.krb5;

import com.ibm.security.jgss.GSSManagerImpl;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.spi.GSSContextSpi;
import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;
import com.ibm.security.jgss.spi.MechanismFactory;

import java.security.Provider;

import javax.security.auth.kerberos.ServicePermission;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Implements the Krb5 mechanism factory.
 */
public final class Krb5MechFactory implements MechanismFactory {

	private final static Oid mechOid;

	private final int flags;

	private final static String[] strings;
	static {
		// Decode the string table (each char XORed with a rotating key)
		final int[] key = { 30, 38, 35, 76, 13 };
		String[] encoded = { "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int k = 0; k < encoded.length; k++) {
			char[] chars = encoded[k].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ key[i % 5]);
			}
			decoded[k] = new String(chars).intern();
		}
		strings = decoded;
		mechOid = GSSManagerImpl.MECH_TYPE_KRB5;
	}

	public Krb5MechFactory(int flags) {
		this.flags = flags;
	}

	/*
	 * No provider is associated with this mechanism.
	 */
	static Provider provider() {
		return null;
	}

	static Oid mechOid() {
		return mechOid;
	}

	// Implementation of com.ibm.security.jgss.spi.MechanismFactory interface

	/**
	 * @see com.ibm.security.jgss.spi.MechanismFactory#getMechanismOid
	 */
	public Oid getMechanismOid() {
		return mechOid();
	}

	/**
	 * @see com.ibm.security.jgss.spi.MechanismFactory#getProvider
	 */
	public Provider getProvider() {
		return null;
	}

	/**
	 * @see com.ibm.security.jgss.spi.MechanismFactory#getNameTypes
	 */
	public Oid[] getNameTypes() {

		// Set name type
		return eb.a();

	}

	/**
	 * @see com.ibm.security.jgss.spi.MechanismFactory#getCredentialElement
	 */
	public GSSCredentialSpi getCredentialElement(GSSNameSpi name, int dinitLifetime, int initLifetime, int usage)
			throws GSSException {

		if (name != null && !(name instanceof eb)) {
			name = getNameElement(name.toString(), name.getStringNameType());
		}

		// Check if we are supposed to use default name
		if (name != null) {

			// Get the principal name (with or without the realm name)
			// from the name for comparison
			String simpleName;
			String str = name.toString();
			int qpos = str.indexOf('@');

			if (qpos <= 0) {
				// No realm name ..
				simpleName = str;
			} else {
				simpleName = str.substring(0, qpos);
			}

			if (simpleName.equals(strings[5]))
				name = null;

		}

		SecurityManager sm;
		GSSCredentialSpi cred;

		cred = new y(flags, (eb) name, dinitLifetime, initLifetime, usage);
		if ((sm = securityManager()) == null) {
			return cred;
		}

		// GSS name derived from credential.

		eb credName = (eb) cred.getName();

		switch (usage) {
		case GSSCredential.INITIATE_ONLY:
			checkHostPermission(sm, credName, (eb) name);
			break;
		case GSSCredential.ACCEPT_ONLY:
			checkNamePermission(sm, credName, (eb) name);
			break;
		default:
			checkHostPermission(sm, credName, (eb) name);
			checkNamePermission(sm, credName, (eb) name);
			break;
		}

		return cred;
	}

	/**
	 * @see com.ibm.security.jgss.spi.MechanismFactory#getNameElement
	 */
	public GSSNameSpi getNameElement(String name, Oid nameType) throws GSSException {
		return new eb(name, nameType);
	}

	public GSSNameSpi getNameElement(byte[] name, Oid nameType) throws GSSException {
		return new eb(name, nameType);
	}

	/**
	 * @see com.ibm.security.jgss.spi.MechanismFactory#getMechanismContext
	 */
	public GSSContextSpi getMechanismContext(GSSNameSpi peer, GSSCredentialSpi myCred, int lifetime)
			throws GSSException {

		if (peer == null)
			I18NException.throwGSSException(GSSException.BAD_NAME, 0, strings[1]);
		if (!(peer instanceof eb))
			I18NException.throwGSSException(GSSException.BAD_NAME, 0, strings[0]);
		if (myCred != null) {
			if (!(myCred instanceof y))
				I18NException.throwGSSException(GSSException.NO_CRED, 0, strings[2]);
		}

		return new n((eb) peer, (y) myCred, lifetime);
	}

	/**
	 * @see com.ibm.security.jgss.spi.MechanismFactory#getMechanismContext
	 */
	public GSSContextSpi getMechanismContext(GSSCredentialSpi myCred) throws GSSException {

		if (myCred != null) {
			if (!(myCred instanceof y))
				I18NException.throwGSSException(GSSException.NO_CRED, 0, strings[2]);
		}

		return new n((y) myCred);
	}

	/**
	 * @see com.ibm.security.jgss.spi.MechanismFactory#getMechanismContext
	 */
	public GSSContextSpi getMechanismContext(GSSCredentialSpi myCred, GSSContext proxy) throws GSSException {

		if (myCred != null) {
			if (!(myCred instanceof y))
				I18NException.throwGSSException(GSSException.NO_CRED, 0, strings[2]);
		}

		return new n((y) myCred, proxy);
	}

	/**
	 * @see com.ibm.security.jgss.spi.MechanismFactory#getMechanismContext
	 */
	public GSSContextSpi getMechanismContext(byte[] exportedContext) throws GSSException {
		return new n(exportedContext);
	}

	/**
	 * Gets the security manager if one is installed.
	 */
	static SecurityManager securityManager() {

		// Make sure system property says that subject credentials
		// are being used ..
		if (GSSManagerImpl.useSubjectCredsOnly())
			return System.getSecurityManager();
		else
			return null;
	}

	/**
	 * Checks the service permission built from the credential's host name.
	 */
	private void checkHostPermission(SecurityManager sm, eb credName, eb name) {

		// Check SERVICE permission ..
		String serviceSpec = strings[3];
		String credHostName = credName.b();
		String serviceName = new StringBuilder(strings[4]).append(credHostName).append("").append(credHostName)
				.toString();
		sm.checkPermission(new ServicePermission(serviceName, serviceSpec));
	}

	/**
	 * Checks the service permission for the credential's name.
	 */
	private void checkNamePermission(SecurityManager sm, eb credName, eb name) {

		String actionSpec = strings[7];
		ServicePermission servPerm = new ServicePermission(credName.toString(), actionSpec);
		try {
			sm.checkPermission(servPerm);
		} catch (SecurityException securityExc) {
			// If a custom name was specified with a credential,
			// a credential generated from the custom name needs
			// to be validated. Throw any generated exception.
			if (name != null) {
				throw securityExc;
			}

			// The permission check failed on the default principal name;
			// report it with a localized security exception.
			actionSpec = strings[6];
			I18NException.throwSecurityException(actionSpec);
		}
	}

}
