/*
 * Opens an LDAP connection context and forwards the LdapContext operations to it, using the same
 * class-loader switch that its superclass uses for directory calls. The constructor builds the
 * JNDI environment from a provider URL, a 30-second connect timeout, a factory class name read
 * from a system property, and credentials for a non-blank user. It then creates the delegate
 * through a supplied constructor or directly. The LDAP methods cast that delegate to
 * InitialLdapContext, and because that class extends InitialDirContext, the inherited directory
 * methods work on it too.
 */
package com.ibm.team.repository.jndi.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LDAPDirContextImpl extends DirContextImpl implements LdapContext {
	
	private static final Log LOGGER = LogFactory.getLog(LDAPDirContextImpl.class);	
	
    public static final String BUNDLE_CONTEXT = "osgi.service.jndi.bundleContext"; //$NON-NLS-1$

	/**
	 * A NamingException from the connection attempt reaches the caller. Reflection failures are
	 * logged and rethrown as a NamingException that carries only the original message.
	 */
	public LDAPDirContextImpl(ClassLoader cl, Constructor<InitialLdapContext> initialContextConstructor, String location, String userName, String password) throws NamingException {
		super(); // don't set initialContext
		contextClassLoader = cl;
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		// The capacity of 7 is only an initial size; at most five keys are put in the table.
		Hashtable<String,Object> env = new Hashtable<String,Object>(7);
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
	        // The factory class name can be overridden with the system property
	        // com.ibm.team.ldap.contextFactory and otherwise defaults to the JDK's LDAP factory.
	        // It is resolved while cl is the context loader.
	        String contextFactory = System.getProperty("com.ibm.team.ldap.contextFactory", "com.sun.jndi.ldap.LdapCtxFactory");
	        LOGGER.debug("Context Factory used = "+contextFactory);
	        // With a null location, PROVIDER_URL is left out of env entirely.
	        if (location != null) {
		        env.put(Context.PROVIDER_URL, location);
	        }
	        
	        // The JDK LDAP provider reads this value in milliseconds, so the connection attempt
	        // gives up after 30 seconds.
	        env.put("com.sun.jndi.ldap.connect.timeout", "30000");  
	        env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
	        // A null, empty or all-blank user name such as "  " puts neither principal nor
	        // credentials into env, and password is then ignored.
	        if ((userName != null) && (userName.trim().length()!=0)){
	        	env.put(Context.SECURITY_PRINCIPAL, userName);
	        	env.put(Context.SECURITY_CREDENTIALS, password);
	        }
	        // Both paths pass env and null connect controls, and the delegate opens the connection
	        // as it is constructed.
	        if (initialContextConstructor != null)
				initialContext = initialContextConstructor.newInstance(env, null);
			else
				initialContext = new InitialLdapContext(env, null);
		} catch (IllegalArgumentException e) {
			LOGGER.error("Error creating a initial context", e);
			throw new NamingException(e.getMessage());
		} catch (InstantiationException e) {
			LOGGER.error("Error creating a initial context", e);
			throw new NamingException(e.getMessage());
		} catch (IllegalAccessException e) {
			LOGGER.error("Error creating a initial context", e);
			throw new NamingException(e.getMessage());
		} catch (InvocationTargetException e) {
			// The target constructor's own exception is the cause, so the cause is what gets
			// logged. When that cause is a NamingException, it is rethrown unchanged so callers
			// see the real LDAP error.
			LOGGER.error("Error creating a initial context", e.getCause());
			if(e.getCause() instanceof NamingException){
				throw ((NamingException)e.getCause());
			}
		} finally {
			// Runs on success and on every exception path, so the caller's loader comes back even
			// if the connection fails.
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}
	
	/**
	 * The cast holds because the constructor only assigns InitialLdapContext instances to the
	 * delegate.
	 */
	public ExtendedResponse extendedOperation(ExtendedRequest request) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialLdapContext)initialContext).extendedOperation(request);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public Control[] getConnectControls() throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialLdapContext)initialContext).getConnectControls();
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public Control[] getRequestControls() throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialLdapContext)initialContext).getRequestControls();
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	public Control[] getResponseControls() throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialLdapContext)initialContext).getResponseControls();
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	/**
	 * The new context comes from the delegate with its own request controls and is not wrapped, so
	 * its calls skip the loader switch.
	 */
	public LdapContext newInstance(Control[] requestControls) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			return ((InitialLdapContext)initialContext).newInstance(requestControls);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	/**
	 * The delegate reconnects using connCtls as its new connect controls, which getConnectControls
	 * then returns.
	 */
	public void reconnect(Control[] connCtls) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			((InitialLdapContext)initialContext).reconnect(connCtls);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}

	/**
	 * Controls set here apply to later requests on the delegate and are read back through
	 * getRequestControls.
	 */
	public void setRequestControls(Control[] requestControls) throws NamingException {
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			((InitialLdapContext)initialContext).setRequestControls(requestControls);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
	}
}
