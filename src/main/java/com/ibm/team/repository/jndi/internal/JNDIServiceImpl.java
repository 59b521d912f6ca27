/*
 * Hands out JNDI contexts tied to one class loader. The plain and directory contexts are each
 * created on first request and then shared by later callers, while every LDAP request opens a new
 * LDAPDirContextImpl with its own credentials.
 */
package com.ibm.team.repository.jndi.internal;

import com.ibm.team.repository.jndi.IJNDIService;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;

public class JNDIServiceImpl implements IJNDIService {
	private final ClassLoader cl;
	private Context initialContext = null;	
	private DirContext initialDirContext = null;
	
	public JNDIServiceImpl(ClassLoader cl) {
		this.cl = cl;
	}

	/**
	 * Synchronized so that two first calls racing each other build only one ContextImpl.
	 */
	public synchronized Context getInitialContext() throws NamingException {
		if (initialContext == null)
			initialContext = new ContextImpl(cl);
		return initialContext;
	}
	
	public synchronized DirContext getInitialDirContext() throws NamingException {
		if (initialDirContext == null)
			initialDirContext = new DirContextImpl(cl);
		return initialDirContext;
	}

	public LdapContext getLDAPDirContext(String ldapRegistryLocation, String userName, String password) throws NamingException {
		// LDAP contexts are created one at a time
		synchronized(cl) {		
			// When Activator.initialContextConstructor is null, the LDAP context falls back to
			// constructing an InitialLdapContext directly.
			return new LDAPDirContextImpl(cl, Activator.initialContextConstructor, ldapRegistryLocation, userName, password);
		}
	}
	
}
