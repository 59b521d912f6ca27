/*
 * Implements the JAAS LoginModule contract with login, commit, abort and logout each returning
 * true and initialize keeping none of its arguments. Within a login configuration this module
 * therefore always reports success without adding principals or credentials to the subject.
 */
package com.ibm.team.lpa.was.security;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class TaasLoginModule implements LoginModule
{
	private static Logger log = null;

	private static final String default_realm = "<default>";
	private static final String realm_delimiter = "/";
	private static final String user_prefix = "user:";
	private static final String TAAS_ADMINS_PROPERTY = "taas_admins";

	private static final String WSCREDENTIAL_REALM = "com.ibm.wsspi.security.cred.realm";
	private static final String WSCREDENTIAL_UNIQUEID = "com.ibm.wsspi.security.cred.uniqueId";
	private static final String WSCREDENTIAL_SECURITYNAME = "com.ibm.wsspi.security.cred.securityName";
	private static final String WSCREDENTIAL_LONGSECURITYNAME = "com.ibm.wsspi.security.cred.longSecurityName";
	private static final String WSCREDENTIAL_GROUPS = "com.ibm.wsspi.security.cred.groups";
	private static final String WSCREDENTIAL_PROPERTIES_KEY = "com.ibm.wsspi.security.cred.propertiesObject";
	private static final String WSCREDENTIAL_CACHE_KEY = "com.ibm.wsspi.security.cred.cacheKey";

	private Subject subject;
	private TaasPrincipal principal;
	private Map<String, ?> sharedState;
	private CallbackHandler callbackHandler;
	private String realm;
	private List<String> taasAdmins;

	public TaasLoginModule()
	{
	}

	/**
	 * Returning true reports that the abort step succeeded; there is no state to clear because
	 * initialize stores nothing.
	 */
	public boolean abort() throws LoginException
	{
		return true;
	}

	public boolean commit() throws LoginException
	{
		return true;
	}

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
			Map<String, ?> options)
	{
	}

	/**
	 * Returning true tells the LoginContext this module succeeded and should count rather than be
	 * ignored.
	 */
	public boolean login() throws LoginException
	{
		return true;
	}

	public boolean logout() throws LoginException
	{
		return true;
	}

	/**
	 * Returns null on every call; synchronized on the module instance.
	 */
	private synchronized String getDefaultWASRealm()
	{
		return null;
	}
}
