/*
 * Implements a JAAS login module that obtains Kerberos credentials for a Subject: a
 * ticket-granting ticket (from a credential cache or a password), service keys (from a keytab or
 * derived from a password), or both. initialize records the subject, handler, shared-state map and
 * options. login parses and checks the options, gathers credentials through tryLogin and its
 * acquire helpers, and can reuse or store a name and password in the shared state. commit hands
 * the result to a privileged action, while abort and logout destroy it. The instance fields carry
 * the parsed options, open cache and keytab streams, and the resulting principal, ticket and keys
 * between these calls, so the order initialize, login, then commit or abort must be kept.
 */
package com.ibm.security.auth.module;

import com.ibm.security.auth.callback.CcacheFileTextInputCallback;
import com.ibm.security.auth.callback.DefaultCcacheTextInputCallback;
import com.ibm.security.auth.callback.DefaultKeytabTextInputCallback;
import com.ibm.security.jgss.Debug;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.krb5.Credentials;
import com.ibm.security.krb5.EncryptedData;
import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.HostAddresses;
import com.ibm.security.krb5.KDCOptions;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.Config;
import com.ibm.security.krb5.internal.RealmException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Holds one login cycle's state. Fields filled by login are read by commit and its accessors, and
 * are cleared by abort, logout or the next initialize.
 */
public class Krb5LoginModule implements LoginModule{
	private Subject subject;
	private CallbackHandler callbackHandler;
	/**
	 * Read for a name and password when useFirstPass or storePass is set, and written when
	 * storeState or storePass is set. It keeps its earlier value when initialize receives null.
	 */
	private Map<String, Object> sharedState;
	private Map options;
	/**
	 * Rebuilt on every parseOptions call. Only the password and service-key ticket requests pass
	 * it on, so its bits never affect tickets read from a cache or keytab-only logins.
	 */
	private KDCOptions kdcOptions;
	private String username;
	/**
	 * Client name for the password and key-derivation paths. promptCredentials rebuilds it from
	 * username with an explicit name type whenever it gets past its early return, replacing any
	 * value set in login.
	 */
	private PrincipalName principal;
	/**
	 * Holds the password only while login runs; clearPassword zeroes the array before dropping the
	 * reference.
	 */
	private char password[] = null;
	private String ticketCacheUrl;
	/**
	 * Opened by checkOptionConflicts from ticketCacheUrl and read by acquireTgtFromCache;
	 * clearState drops the reference.
	 */
	private InputStream ticketCacheStream;
	private String keytabUrl;
	
	/**
	 * Opened by checkOptionConflicts from keytabUrl and read by acquireKeytabCreds.
	 */
	private InputStream keytabStream;
	
	/**
	 * Single-slot array reused by the four prompt helpers, so each prompt overwrites slot 0;
	 * clearState nulls it.
	 */
	private Callback callbacks[];
	private KerberosKey kerberosKeys[];
	private KerberosTicket kerberosTicket;
	private KerberosPrincipal kerberosPrincipal;	
	private boolean succeeded = false;
	private boolean committed = false;
	/**
	 * Recomputed at the end of parseOptions from hasNoCredentialSource. When true, prompting and
	 * the password-based fallbacks in tryLogin are enabled; when false, promptCredentials returns
	 * at once.
	 */
	private boolean allowKeyFallback = true;
	private boolean useTicketCache = false;
	private boolean useKeytab = false;
	private boolean storeState = false;
	private boolean forwardable = false;
	private boolean proxiable = false;
	private boolean renewable = false;
	private boolean noAddresses = false;
	/**
	 * Picks what tryLogin gathers: 1 is a ticket (cache, then password), 2 is service keys
	 * (keytab, then password-derived) and 0 is both. clearState resets it to 1, which is also the
	 * value when the mode option is absent.
	 */
	private int credentialSource = 1;
	private Debug debug = new Debug();
	private boolean refreshConfig = false;
	private boolean renewIfExpired = false;
	/**
	 * These package-private flags are set only by parseOptions or login and are not reset by
	 * clearState. hasPassword becomes true once a password is taken from the shared state.
	 */
	boolean storePass;
	boolean useFirstPass;
	boolean showInfoMessage;
	boolean hasPassword;
	/**
	 * The five shared-state keys stay unassigned until the end of the static initializer.
	 */
	private static final String KERBEROS_PRINCIPAL_KEY;	
	private static final String KERBEROS_KEYS_KEY;	
	private static final String KERBEROS_TICKET_KEY;
	private static final String PRINCIPAL_KEY;	
	private static final String PASSWORD_KEY;	
	/**
	 * Used as a set of accepted option names; every value put is null and only containsKey is
	 * consulted.
	 */
	private static HashMap<String, Object> VALID_OPTIONS;
	
	/**
	 * Resets this instance, then keeps the callback handler, maps and subject for login and
	 * commit. Three flags are read here because login needs refreshConfig before it parses
	 * anything.
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
	{
		// Clearing first keeps keys, a ticket, URLs or a mode from an earlier cycle on the same
		// instance out of this one.
		clearState();
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		if(sharedState != null)
			this.sharedState = sharedState;
		this.options = options;
		// A flag is on only when its option equals STRINGS[4], ignoring case. Absence or any other
		// value leaves it off without an error, unlike the strict on/off parsing in parseOptions.
		refreshConfig = STRINGS[4].equalsIgnoreCase((String)options.get(STRINGS[3]));
		renewIfExpired = STRINGS[4].equalsIgnoreCase((String)options.get(STRINGS[5]));
		storeState = STRINGS[4].equalsIgnoreCase((String)options.get(STRINGS[2]));
	}
	
	/**
	 * Parses options, optionally refreshes the Kerberos configuration, and pulls a name and
	 * password from the shared state. It then runs tryLogin, retrying once with prompting when a
	 * shared password fails, and stores the name and password back when asked. It returns false
	 * rather than throwing when no credentials were found.
	 */
	public boolean login()
	throws LoginException
	{
		// Parsing comes first; it can prompt through the handler and opens cache or keytab
		// streams, and any bad option aborts the login here.
		parseOptions(options);
		if(refreshConfig)
			try
			{
				if(debug.on(5))
					debug.out(5, STRINGS[114]);
				// The configuration is reloaded before parsing credentials so that realm and
				// encryption-type lookups below see the new settings.
				Config.refresh();
			}
			catch(KrbException e)
			{
				throw new LoginException(e.getMessage());
			}
		if(useFirstPass || storePass)
		{
			// The shared name is used only when no name option was given. A blank shared name is
			// skipped, and a RealmException while parsing it is ignored, leaving principal
			// unchanged.
			if(username == null || "".equals(username))
			{
				username = (String)sharedState.get(PRINCIPAL_KEY);
				if(username != null && !"".equals(username.trim()))
					try
					{
						principal = new PrincipalName(username);
					}
					catch(RealmException _ex) { }
			}
			// A char[] is cloned so that zeroing this module's copy does not wipe the shared one.
			// Other types are only logged, and hasPassword stays false.
			Object pass = sharedState.get(PASSWORD_KEY);
			if(pass != null)
			{
				if(pass instanceof char[])
				{
					password = ((char[])pass).clone();
					hasPassword = true;
				} else
				if(pass instanceof String)
				{
					password = ((String)pass).toCharArray();
					hasPassword = true;
				} else
				if(debug.on(5))
					debug.out(5, STRINGS[113]);
			} else
			if(debug.on(5))
				debug.out(5, STRINGS[119]);
		}
		// The first attempt may use the shared password; its outcome decides below whether a
		// prompted retry happens.
		try
		{
			succeeded = tryLogin();
		}
		catch(LoginException le)
		{
			// With storePass and a shared password, a failure is not final: succeeded becomes
			// false and control falls through to the retry. In every other case the password is
			// wiped and the exception rethrown.
			if(storePass && hasPassword)
				succeeded = false;
			else
			{
				clearPassword();
				throw le;
			}
		}
		catch(Exception e)
		{
			clearPassword();
			throw new LoginException(e.toString());
		}
		// Example: storePass is on and the shared state holds a stale password. The first tryLogin
		// throws, the password is cleared, and the second tryLogin reaches promptCredentials with
		// password null, so the handler asks for a new one.
		if(!succeeded && storePass && hasPassword)
		{
			clearPassword();
			if(debug.on(5))
				debug.out(5, STRINGS[118]);
			try
			{
				succeeded = tryLogin();
			}
			catch(LoginException le)
			{
				succeeded = false;
				clearPassword();
				throw le;
			}
		}
		if(!succeeded)
		{
			clearPassword();
			return false;
		}
		if(debug.on(5))
			debug.out(5, STRINGS[117]);
		// Entries are added only when the key is absent, so a value stored by an earlier module
		// wins. username here is the canonical name that tryLogin copied from the credentials, and
		// the password is stored as a clone because clearPassword zeroes this copy.
		if(storePass)
			try
			{
				if(username != null && !sharedState.containsKey(PRINCIPAL_KEY))
				{
					sharedState.put(PRINCIPAL_KEY, username);
					if(debug.on(5))
						debug.out(5, (new StringBuilder(STRINGS[116])).append(username).append(STRINGS[115]).toString());
				}
				if(password != null && !sharedState.containsKey(PASSWORD_KEY))
				{
					sharedState.put(PASSWORD_KEY, password.clone());
					if(debug.on(5))
						debug.out(5, STRINGS[112]);
				}
			}
			catch(Exception e)
			{
				// A failure while storing is only logged; the login still succeeds.
				if(debug.on(5))
					debug.out(5, (new StringBuilder(STRINGS[111])).append(e).toString());
			}
		// The password is also wiped on success; nothing after login needs it.
		clearPassword();
		return succeeded;
	}
	
	/**
	 * Zeroes the password array before releasing it, so the characters do not stay in memory until
	 * garbage collection. Returns at once when no password is held.
	 */
	private void clearPassword()
	{
		if(password == null)
			return;
		try
		{
			Arrays.fill(password, '\0');
			password = null;
		}
		catch(Exception _ex)
		{
			if(debug.on(5))
				debug.out(5, STRINGS[20]);
		}
	}
	
	/**
	 * Gathers credentials for the chosen mode, then converts them into the JAAS KerberosPrincipal,
	 * KerberosTicket and KerberosKey objects that commit places in the subject. Returns false when
	 * nothing was found. Failures from the acquire helpers arrive as LoginException or
	 * FailedLoginException.
	 */
	private boolean tryLogin()
	throws LoginException
	{
		Credentials credentials = null;
		switch(credentialSource)
		{
		case 1: // '\001'
			// The password path runs only when no cache was configured and the lookup returned
			// nothing; with a configured cache a miss is final.
			credentials = acquireTgtFromCache();
			if(allowKeyFallback && credentials == null)
				credentials = acquireTgtFromPassword();
			break;

		case 2: // '\002'
			// Falls back to keys derived from the password only when no keytab was configured for
			// this mode.
			credentials = acquireKeytabCreds();
			if(allowKeyFallback && credentials == null)
				credentials = deriveServiceKeys();
			break;

		case 0: // '\0'
			// Service keys are required first; without them the mode fails before any ticket
			// lookup or KDC request is made.
			Credentials derivedCreds = null;
			derivedCreds = acquireKeytabCreds();
			if(allowKeyFallback && derivedCreds == null)
				derivedCreds = deriveServiceKeys();
			if(derivedCreds == null)
			{
				if(debug.on(5))
				{
					String msgComp = allowKeyFallback ? STRINGS[149] : STRINGS[151];
					debug.out(5, (new StringBuilder(String.valueOf(msgComp))).append(STRINGS[150]).toString());
				}
				succeeded = false;
				return false;
			}
			credentials = acquireTgtFromCache();
			// A ticket is requested with the service keys only when no cache is configured at all.
			// A configured cache that yields nothing leaves credentials null, and the login fails.
			if(ticketCacheUrl == null && !useTicketCache && credentials == null)
				credentials = acquireTgtFromServiceKeys(derivedCreds);
			if(credentials != null)
				try
				{
					// Attaching the keys lets the key conversion below treat mode 0 like mode 2.
					credentials.setServiceKeys(derivedCreds.getServiceKeys());
				}
				catch(Exception e)
				{
					I18NException.throwLoginException(STRINGS[148], new String[] {
						e.toString()
					});
				}
			break;

		default:
			I18NException.throwLoginException(STRINGS[95], new Integer[] {
				new Integer(credentialSource)
			});
			break;
		}
		// Null credentials give false rather than an exception; login then wipes the password and
		// reports failure.
		if(credentials == null)
		{
			if(debug.on(5))
				debug.out(5, STRINGS[147]);
			return false;
		}
		try
		{
			// The principal is built from the credentials' client name, so it reflects what the
			// cache, keytab or KDC returned rather than the typed name.
			kerberosPrincipal = new KerberosPrincipal(credentials.getClient().toString());
			// A ticket exists only in the modes that obtained one; in mode 2 kerberosTicket stays
			// null.
			if(credentialSource == 1 || credentialSource == 0)
				kerberosTicket = new KerberosTicket(credentials.getEncoded(), kerberosPrincipal, new KerberosPrincipal(credentials.getServer().toString()), credentials.getSessionKey().getBytes(), credentials.getSessionKey().getEType(), credentials.getFlags(), credentials.getAuthTime(), credentials.getStartTime(), credentials.getEndTime(), credentials.getRenewTill(), credentials.getClientAddresses());
			if(credentialSource == 2 || credentialSource == 0)
			{
				EncryptionKey serviceKeys[] = credentials.getServiceKeys();
				if(serviceKeys == null)
					I18NException.throwFailedLoginException(STRINGS[153]);
				kerberosKeys = new KerberosKey[serviceKeys.length];
				for(int i = 0; i < serviceKeys.length; i++)
				{
					// A key with no version number is given version 0.
					Integer keyVer = serviceKeys[i].getKeyVersionNumber();
					kerberosKeys[i] = new KerberosKey(kerberosPrincipal, serviceKeys[i].getBytes(), serviceKeys[i].getEType(), keyVer != null ? keyVer.intValue() : 0);
				}

			}
			// Publishes the results for later modules; clearState removes these entries again on
			// failure, abort or logout.
			if(storeState)
			{
				sharedState.put(KERBEROS_PRINCIPAL_KEY, kerberosPrincipal);
				if(kerberosKeys != null)
					sharedState.put(KERBEROS_KEYS_KEY, kerberosKeys);
				if(kerberosTicket != null)
					sharedState.put(KERBEROS_TICKET_KEY, kerberosTicket);
				if(kerberosPrincipal != null)
					sharedState.put(KERBEROS_PRINCIPAL_KEY, kerberosPrincipal);
			}
		}
		catch(LoginException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			I18NException.throwFailedLoginException(STRINGS[152], new String[] {
				e.toString()
			});
		}
		// The name is replaced by the canonical client name so that login stores that form in the
		// shared state.
		if(storePass)
			username = kerberosPrincipal.getName();
		return true;
	}
	
	/**
	 * Asks the handler whether to use the default keytab. Returns STRINGS[16], which
	 * parseKeytabOption treats as off, when the handler supplies no text or fails. A null handler
	 * throws, but the callers catch every Throwable, so in practice the option ends up treated as
	 * off.
	 */
	private String promptKeytab()
	throws LoginException, FailedLoginException
	{
		if(callbackHandler == null)
			throw new LoginException(STRINGS[1]);
		String returnVal = STRINGS[16];
		TextInputCallback keytab = null;
		try
		{
			String prompt = PropertyResource.getGeneralInstance().getString(STRINGS[15]);
			keytab = new DefaultKeytabTextInputCallback(prompt);
			if(callbacks == null || callbacks.length == 0)
				callbacks = new Callback[1];
			callbacks[0] = keytab;
			callbackHandler.handle(callbacks);
			String text = keytab.getText();
			if(text != null)
				returnVal = text;
		}
		catch(Exception _ex)
		{
			if(debug.on(5));
		}
		return returnVal;
	}
	
	/**
	 * Asks for a keytab location and returns the raw text, or null when none was given or the
	 * handler failed; the caller treats null or blank as no URL.
	 */
	private String promptKeytabFile()
	throws LoginException, FailedLoginException
	{
		if(callbackHandler == null)
			throw new LoginException(STRINGS[1]);
		String returnVal = null;
		TextInputCallback keytab = null;
		try
		{
			String prompt = PropertyResource.getGeneralInstance().getString(STRINGS[0]);
			keytab = new DefaultKeytabTextInputCallback(prompt);
			if(callbacks == null || callbacks.length == 0)
				callbacks = new Callback[1];
			callbacks[0] = keytab;
			callbackHandler.handle(callbacks);
			returnVal = keytab.getText();
		}
		catch(Exception _ex)
		{
			if(debug.on(5));
		}
		return returnVal;
	}
	
	/**
	 * Asks whether to use the default credential cache. Any handler failure returns STRINGS[16],
	 * the off spelling, and null text keeps that default too.
	 */
	private String promptCcache()
	throws LoginException, FailedLoginException
	{
		if(callbackHandler == null)
			throw new LoginException(STRINGS[1]);
		String returnVal = STRINGS[16];
		TextInputCallback ccache = null;
		try
		{
			String prompt = PropertyResource.getGeneralInstance().getString(STRINGS[126]);
			ccache = new DefaultCcacheTextInputCallback(prompt);
			if(callbacks == null || callbacks.length == 0)
				callbacks = new Callback[1];
			callbacks[0] = ccache;
			callbackHandler.handle(callbacks);
			String text = ccache.getText();
			if(text != null)
				returnVal = text;
		}
		catch(Exception _ex)
		{
			if(debug.on(5));
			return STRINGS[16];
		}
		return returnVal;
	}
	
	/**
	 * Asks for a cache location through a CcacheFileTextInputCallback. Returns null on no answer
	 * or on failure, which leaves ticketCacheUrl null.
	 */
	private String promptCcacheFile()
	throws LoginException, FailedLoginException
	{
		if(callbackHandler == null)
			throw new LoginException(STRINGS[1]);
		String returnVal = null;
		TextInputCallback ccache = null;
		try
		{
			String prompt = PropertyResource.getGeneralInstance().getString(STRINGS[14]);
			ccache = new CcacheFileTextInputCallback(prompt);
			if(callbacks == null || callbacks.length == 0)
				callbacks = new Callback[1];
			callbacks[0] = ccache;
			callbackHandler.handle(callbacks);
			returnVal = ccache.getText();
		}
		catch(Exception _ex)
		{
			if(debug.on(5));
		}
		return returnVal;
	}
	
	/**
	 * On success, runs a CommitAction built on this module inside doPrivileged, so it executes
	 * with this code's permissions. The checked failure is unwrapped into the LoginException
	 * message, and committed is set only when the action completes.
	 */
	public boolean commit()
	throws LoginException
	{
		// A failed login leaves nothing to add to the subject, so state is wiped and false
		// returned.
		if(!succeeded)
		{
			clearState();
			return false;
		}
		try
		{
			AccessController.doPrivileged(new CommitAction(this));
		}
		catch(PrivilegedActionException pae)
		{
			throw new LoginException(pae.getException().toString());
		}
		catch(Exception ae)
		{
			throw new LoginException(ae.toString());
		}
		committed = true;
		return true;
	}
	
	/**
	 * After a commit, logout undoes what was added to the subject; before one, wiping local state
	 * is enough. Always returns true.
	 */
	public boolean abort()
	throws LoginException
	{
		if(committed)
			logout();
		else
			clearState();
		return true;
	}
	
	/**
	 * Removes this module's principal from the subject, removes Kerberos tickets and keys from its
	 * private credentials, destroys the local copies, and resets the cycle flags. Always returns
	 * true unless destroying fails.
	 */
	public boolean logout()
	throws LoginException
	{
		boolean retval = true;
		// A read-only subject's sets reject modification, so the ticket and keys are destroyed
		// before the removals below are tried.
		if(subject.isReadOnly())
		{
			clearTickets();
		}
		subject.getPrincipals().remove(kerberosPrincipal);
		// Every KerberosTicket and KerberosKey in the private credentials is removed, not only
		// those this module added.
		for(Iterator it = subject.getPrivateCredentials().iterator(); it.hasNext();)
		{
			Object o = it.next();
			if((o instanceof KerberosTicket) || (o instanceof KerberosKey))
			{
				if(o instanceof KerberosKey)
					debug.out(5, (new StringBuilder(STRINGS[102])).append((KerberosKey)o).append(STRINGS[104]).toString());
				else
					debug.out(5, STRINGS[103]);
				it.remove();
			}
		}
		
		// clearTickets runs again here; after the read-only branch it finds the fields null and
		// does nothing.
		clearTickets();
		clearState();
		succeeded = false;
		committed = false;
		return retval;
	}
	
	/**
	 * Validates option names, then reads each option with strict on/off parsing, sets up the cache
	 * and keytab sources, checks combinations and decides whether the password fallbacks are
	 * allowed. The order matters: the cache and keytab parsers need credentialSource, the conflict
	 * check needs every flag and URL, and allowKeyFallback depends on the URLs.
	 */
	private void parseOptions(Map map)
	throws LoginException
	{
		validateOptions(map);
		// The debug option replaces the Debug instance: the on spellings STRINGS[4] or STRINGS[70]
		// give a BitSet with bit 1 set, the off spellings STRINGS[16] or STRINGS[61] one with bit
		// 2 set, and anything else is rejected.
		String value = (String)map.get(STRINGS[49]);
		if(value != null)
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
			{
				BitSet debugPrinters = new BitSet();
				debugPrinters.set(1);
				debug = new Debug(debugPrinters);
			} else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
			{
				BitSet debugPrinters = new BitSet();
				debugPrinters.set(2);
				debug = new Debug(debugPrinters);
			} else
			{
				I18NException.throwLoginException(STRINGS[52], new String[] {
					value
				});
			}
			if(debug.on(5))
				debug.out(5, (new StringBuilder(STRINGS[45])).append(value).toString());
		}
		// An explicit name option sets username, which later suppresses the name prompt and the
		// shared-state name lookup.
		value = (String)map.get(STRINGS[63]);
		if(value != null)
		{
			username = value;
			if(debug.on(5))
				debug.out(5, (new StringBuilder(STRINGS[37])).append(username).toString());
		}
		// Maps the mode option to 2, 1 or 0 by case-insensitive match, accepting two spellings for
		// 0. An absent option keeps the current value, which after clearState is 1.
		value = (String)map.get(STRINGS[54]);
		if(value != null)
		{
			if(value.equalsIgnoreCase(STRINGS[65]))
				credentialSource = 2;
			else
			if(value.equalsIgnoreCase(STRINGS[55]))
				credentialSource = 1;
			else
			if(value.equalsIgnoreCase(STRINGS[48]) || value.equalsIgnoreCase(STRINGS[40]))
				credentialSource = 0;
			else
				I18NException.throwLoginException(STRINGS[74], new String[] {
					value
				});
			if(debug.on(5))
				debug.out(5, (new StringBuilder(STRINGS[66])).append(getModeLabel(credentialSource)).toString());
		} else
		if(debug.on(5))
			debug.out(5, (new StringBuilder(STRINGS[66])).append(getModeLabel(credentialSource)).append(STRINGS[56]).toString());
		parseTicketCacheOption(map);
		parseKeytabOption(map);
		// A fresh KDCOptions is made on each parse, so bits from an earlier login on this instance
		// are not carried over.
		kdcOptions = new KDCOptions();
		value = (String)map.get(STRINGS[47]);
		if(value != null)
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
			{
				// Only the on spelling changes anything; an off spelling just logs and leaves the
				// field as it was.
				forwardable = true;
				kdcOptions.set(1, true);
				if(debug.on(5))
					debug.out(5, (new StringBuilder(STRINGS[46])).append(forwardable).toString());
			} else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
			{
				if(debug.on(5))
					debug.out(5, STRINGS[38]);
			} else
			{
				I18NException.throwLoginException(STRINGS[72], new String[] {
					value
				});
			}
		} else
		if(debug.on(5))
			debug.out(5, (new StringBuilder(STRINGS[46])).append(forwardable).append(STRINGS[56]).toString());
		value = (String)map.get(STRINGS[33]);
		if(value != null)
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
			{
				renewable = true;
				// renewable sets bit 8 of the KDC options, forwardable bit 1 and proxiable bit 3.
				kdcOptions.set(8, true);
				if(debug.on(5))
					debug.out(5, (new StringBuilder(STRINGS[64])).append(renewable).toString());
			} else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
			{
				if(debug.on(5))
					debug.out(5, STRINGS[60]);
			} else
			{
				I18NException.throwLoginException(STRINGS[72], new String[] {
					value
				});
			}
		} else
		if(debug.on(5))
			debug.out(5, (new StringBuilder(STRINGS[64])).append(renewable).append(STRINGS[56]).toString());
		value = (String)map.get(STRINGS[73]);
		if(value != null)
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
			{
				proxiable = true;
				kdcOptions.set(3, true);
				if(debug.on(5))
					debug.out(5, (new StringBuilder(STRINGS[51])).append(proxiable).toString());
			} else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
			{
				if(debug.on(5))
					debug.out(5, STRINGS[43]);
			} else
			{
				I18NException.throwLoginException(STRINGS[35], new String[] {
					value
				});
			}
		} else
		if(debug.on(5))
			debug.out(5, (new StringBuilder(STRINGS[51])).append(proxiable).append(STRINGS[56]).toString());
		value = (String)map.get(STRINGS[39]);
		if(value != null)
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
			{
				// noAddresses has no KDC option bit; it only stops the ticket requests from
				// sending local host addresses.
				noAddresses = true;
				if(debug.on(5))
					debug.out(5, (new StringBuilder(STRINGS[68])).append(noAddresses).toString());
			} else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
			{
				if(debug.on(5))
					debug.out(5, STRINGS[59]);
			} else
			{
				I18NException.throwLoginException(STRINGS[50], new String[] {
					value
				});
			}
		} else
		if(debug.on(5))
			debug.out(5, (new StringBuilder(STRINGS[68])).append(noAddresses).append(STRINGS[56]).toString());
		value = (String)map.get(STRINGS[32]);
		if(value != null)
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
			{
				// Options from here on are logged without a debug.on check, so the message is
				// built on every login.
				storePass = true;
				if(debug.on(5))
					debug.out(5, (new StringBuilder(STRINGS[44])).append(storePass).toString());
			} else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
			{
				if(debug.on(5))
					debug.out(5, STRINGS[36]);
			} else
			{
				I18NException.throwLoginException(STRINGS[69], new String[] {
					value
				});
			}
		} else
		{
			debug.out(5, (new StringBuilder(STRINGS[44])).append(storePass).append(STRINGS[56]).toString());
		}
		value = (String)map.get(STRINGS[57]);
		if(value != null)
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
			{
				useFirstPass = true;
				debug.out(5, (new StringBuilder(STRINGS[42])).append(useFirstPass).toString());
			} else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
				debug.out(5, STRINGS[34]);
			else
				I18NException.throwLoginException(STRINGS[67], new String[] {
					value
				});
		} else
		{
			debug.out(5, (new StringBuilder(STRINGS[42])).append(useFirstPass).append(STRINGS[56]).toString());
		}
		value = (String)map.get(STRINGS[41]);
		if(value != null)
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
			{
				showInfoMessage = true;
				debug.out(5, (new StringBuilder(STRINGS[58])).append(showInfoMessage).toString());
			} else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
				debug.out(5, STRINGS[71]);
			else
				I18NException.throwLoginException(STRINGS[62], new String[] {
					value
				});
		} else
		{
			debug.out(5, (new StringBuilder(STRINGS[58])).append(showInfoMessage).append(STRINGS[56]).toString());
		}
		// Combination rules run only after every flag and URL is known, and they also open the
		// cache and keytab streams.
		checkOptionConflicts();
		// Example: mode 1 with no cache setting gives true, enabling the name and password
		// prompts; mode 1 with a cache URL gives false, and a cache miss then fails the login.
		allowKeyFallback = hasNoCredentialSource();
		debug.out(5, (new StringBuilder(STRINGS[53])).append(allowKeyFallback ? STRINGS[70] : STRINGS[61]).toString());
	}
	
	/**
	 * Sets useTicketCache and ticketCacheUrl. When the mode uses a cache and the options leave
	 * them blank, the handler is asked. Example: mode 1 with no cache options and a handler that
	 * answers nothing gives STRINGS[16], so useTicketCache is false, and then a null file answer,
	 * so ticketCacheUrl is null.
	 */
	private void parseTicketCacheOption(Map map)
	throws LoginException
	{
		String value = (String)map.get(STRINGS[94]);
		// Prompting happens only in modes 1 and 0; in mode 2 a blank option simply means off.
		if((value == null || "".equals(value.trim())) && (credentialSource == 1 || credentialSource == 0))
		{
			String prompt = STRINGS[16];
			try
			{
				prompt = promptCcache();
			}
			catch(Throwable th) { }
			if(prompt != null)
				value = prompt;
		}
		// A blank value after prompting also means off; a non-blank value must be one of the four
		// on/off spellings.
		if(value != null && !"".equals(value.trim()))
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
				useTicketCache = true;
			else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
				useTicketCache = false;
			else
				I18NException.throwLoginException(STRINGS[92], new String[] {
					value
				});
			if(debug.on(5))
				debug.out(5, (new StringBuilder(STRINGS[91])).append(useTicketCache).toString());
		} else
		{
			useTicketCache = false;
			if(debug.on(5))
				debug.out(5, STRINGS[90]);
		}
		String urlString = (String)map.get(STRINGS[93]);
		// The location is requested only when the default cache is not in use; otherwise
		// checkOptionConflicts would reject having both.
		if(!useTicketCache && (urlString == null || "".equals(urlString.trim())) && (credentialSource == 1 || credentialSource == 0))
		{
			String prompt = null;
			try
			{
				prompt = promptCcacheFile();
			}
			catch(Throwable th) { }
			if(prompt != null)
				urlString = prompt;
		}
		// Blank text is normalised to null, which the other methods use to mean no cache URL.
		if(urlString != null && !"".equals(urlString.trim()))
			ticketCacheUrl = urlString;
		else
			ticketCacheUrl = null;
		if(debug.on(5))
			debug.out(5, (new StringBuilder(STRINGS[89])).append(ticketCacheUrl).toString());
	}
	
	/**
	 * Mirrors the cache parser for the keytab: a prompted or configured on/off choice for the
	 * default keytab, then a location, prompting only in modes 2 and 0 when the options are blank.
	 */
	private void parseKeytabOption(Map map)
	throws LoginException
	{
		String value = (String)map.get(STRINGS[121]);
		if((value == null || "".equals(value.trim())) && (credentialSource == 2 || credentialSource == 0))
		{
			String prompt = STRINGS[16];
			try
			{
				prompt = promptKeytab();
			}
			catch(Throwable th) { }
			if(prompt != null)
				value = prompt;
		}
		if(value != null && !"".equals(value.trim()))
		{
			if(value.equalsIgnoreCase(STRINGS[4]) || value.equalsIgnoreCase(STRINGS[70]))
				useKeytab = true;
			else
			if(value.equalsIgnoreCase(STRINGS[16]) || value.equalsIgnoreCase(STRINGS[61]))
				useKeytab = false;
			else
				I18NException.throwLoginException(STRINGS[120], new String[] {
					value
				});
			if(debug.on(5))
				debug.out(5, (new StringBuilder(STRINGS[125])).append(useKeytab).toString());
		} else
		{
			useKeytab = false;
			if(debug.on(5))
				debug.out(5, STRINGS[124]);
		}
		String urlString = (String)map.get(STRINGS[122]);
		// Unlike the cache case, the file prompt's answer replaces urlString directly, and a null
		// answer is handled by the blank check below.
		if(!useKeytab && (urlString == null || "".equals(urlString.trim())) && (credentialSource == 2 || credentialSource == 0))
		{
			try
			{
				urlString = promptKeytabFile();
			}
			catch(Throwable th) { }
		}
		if(urlString != null && !"".equals(urlString.trim()))
			keytabUrl = urlString;
		else
			keytabUrl = null;
		if(debug.on(5))
			debug.out(5, (new StringBuilder(STRINGS[123])).append(keytabUrl).toString());
	}
	
	/**
	 * Rejects any option name not listed in VALID_OPTIONS, so a misspelled key fails the login
	 * instead of being silently ignored.
	 */
	private void validateOptions(Map map)
	throws LoginException
	{
		Set keys = map.keySet();
		if(keys == null)
			return;
		String key = null;
		for(Iterator I = keys.iterator(); I.hasNext();)
		{
			try
			{
				// A key that is not a String fails the cast, and the failure is reported as a
				// LoginException that quotes it.
				key = (String)I.next();
			}
			catch(Exception e)
			{
				I18NException.throwLoginException(STRINGS[101], new String[] {
					e.toString()
				});
			}
			if(!VALID_OPTIONS.containsKey(key))
				I18NException.throwLoginException(STRINGS[100], new String[] {
					key
				});
		}
	}
	
	/**
	 * Destroys held keys and the ticket, removes this module's entries from the shared state, and
	 * resets the parsed source settings to their defaults. The ticket flags, storePass,
	 * useFirstPass, showInfoMessage and hasPassword are not touched.
	 */
	private void clearState()
	{
		clearPassword();
		if(kerberosKeys != null)
		{
			try
			{
				// If destroy throws partway, the remaining keys are not destroyed, but the array
				// is dropped anyway.
				for(int i = 0; i < kerberosKeys.length; i++)
				{
					kerberosKeys[i].destroy();
					kerberosKeys[i] = null;
				}
			}
			catch(Exception _ex) { }
			kerberosKeys = null;
			// Shared entries are removed only when local keys exist; the principal entry below is
			// removed unconditionally.
			if(sharedState != null && sharedState.containsKey(KERBEROS_KEYS_KEY))
				sharedState.remove(KERBEROS_KEYS_KEY);
		}
		if(kerberosTicket != null)
		{
			try
			{
				kerberosTicket.destroy();
			}
			catch(Exception _ex) { }
			kerberosTicket = null;
			if(sharedState != null && sharedState.containsKey(KERBEROS_TICKET_KEY))
				sharedState.remove(KERBEROS_TICKET_KEY);
		}
		if(sharedState != null && sharedState.containsKey(KERBEROS_PRINCIPAL_KEY))
			sharedState.remove(KERBEROS_PRINCIPAL_KEY);
		if(callbacks != null)
		{
			Arrays.fill(callbacks, null);
			callbacks = null;
		}
		// These defaults match a fresh instance, so the next parseOptions starts from mode 1 with
		// no cache or keytab.
		credentialSource = 1;
		kerberosPrincipal = null;
		username = null;
		kdcOptions = null;
		ticketCacheUrl = null;
		keytabUrl = null;
		useKeytab = false;
		useTicketCache = false;
		noAddresses = false;
		allowKeyFallback = true;
		ticketCacheStream = null;
		keytabStream = null;
	}

	/**
	 * Returns true when the mode's own source is unset, which allows prompting and password
	 * fallbacks. Mode 0 checks only the keytab, because its ticket half falls back through
	 * acquireTgtFromServiceKeys instead of a password. An unknown mode is reported as an error.
	 */
	private boolean hasNoCredentialSource()
	throws LoginException
	{
		switch(credentialSource)
		{
		case 1: // '\001'
			if(ticketCacheUrl == null && !useTicketCache)
				return true;
			else
				return false;

		case 2: // '\002'
			if(keytabUrl == null && !useKeytab)
				return true;
			else
				return false;

		case 0: // '\0'
			if(keytabUrl == null && !useKeytab)
				return true;
			else
				return false;
		}
		I18NException.throwLoginException(STRINGS[95], new Integer[] {
			new Integer(credentialSource)
		});
		return false;
	}
	
	/**
	 * Rejects option combinations that cannot work, then opens the configured cache and keytab
	 * URLs. Streams are opened only after every check has passed, so a rejected combination opens
	 * nothing.
	 */
	private void checkOptionConflicts()
	throws LoginException
	{
		// Outside mode 0, configuring a cache and a keytab together is an error; mode 0 allows
		// both.
		if(credentialSource != 0 && (ticketCacheUrl != null || useTicketCache) && (keytabUrl != null || useKeytab))
			I18NException.throwLoginException(STRINGS[139]);
		// Each single-source mode forbids the other source: a keytab in mode 1, a cache in mode 2.
		if(credentialSource == 1)
		{
			if(keytabUrl != null || useKeytab)
				I18NException.throwLoginException(STRINGS[137]);
		} else
		if(credentialSource == 2 && (ticketCacheUrl != null || useTicketCache))
			I18NException.throwLoginException(STRINGS[135]);
		// The default cache and a cache URL are mutually exclusive, and so are the default keytab
		// and a keytab URL.
		if(ticketCacheUrl != null && useTicketCache)
			I18NException.throwLoginException(STRINGS[134]);
		// Renewal happens only inside acquireTgtFromCache, so renewIfExpired needs some cache to
		// be configured.
		if(ticketCacheUrl == null && renewIfExpired && !useTicketCache)
			I18NException.throwLoginException(STRINGS[132]);
		if(keytabUrl != null && useKeytab)
			I18NException.throwLoginException(STRINGS[131]);
		// Forwardable, proxiable and renewable reach the KDC only through a ticket request, which
		// never happens with a configured cache or in mode 2, so those combinations are refused.
		if(forwardable || proxiable || renewable)
		{
			if(ticketCacheUrl != null || useTicketCache)
				I18NException.throwLoginException(STRINGS[130]);
			if(credentialSource == 2)
				I18NException.throwLoginException(STRINGS[129], new String[] {
					describeMode(credentialSource)
				});
		}
		// Address suppression matters only for a ticket request, so it is refused in mode 2 and
		// with a configured cache.
		if(noAddresses)
		{
			if(credentialSource == 2)
				I18NException.throwLoginException(STRINGS[128]);
			if(ticketCacheUrl != null || useTicketCache)
				I18NException.throwLoginException(STRINGS[127]);
		}
		// useFirstPass requires the password path, so any cache or keytab setting conflicts with
		// it.
		if(useFirstPass && (ticketCacheUrl != null || keytabUrl != null || useTicketCache || useKeytab))
			I18NException.throwLoginException(STRINGS[138]);
		// A malformed URL and an I/O failure are reported with different messages, both quoting
		// the URL.
		if(ticketCacheUrl != null)
			try
			{
				ticketCacheStream = (new URL(ticketCacheUrl)).openStream();
			}
			catch(MalformedURLException e)
			{
				I18NException.throwLoginException(STRINGS[136], new String[] {
					ticketCacheUrl, e.toString()
				});
			}
			catch(IOException e)
			{
				I18NException.throwLoginException(STRINGS[133], new String[] {
					ticketCacheUrl, e.toString()
				});
			}
		if(keytabUrl != null)
			try
			{
				keytabStream = (new URL(keytabUrl)).openStream();
			}
			catch(MalformedURLException e)
			{
				I18NException.throwLoginException(STRINGS[136], new String[] {
					keytabUrl, e.toString()
				});
			}
			catch(IOException e)
			{
				I18NException.throwLoginException(STRINGS[133], new String[] {
					keytabUrl, e.toString()
				});
			}
	}
	
	/**
	 * Requests a ticket from the KDC with the password after prompting for whatever is missing.
	 * promptCredentials runs outside the try, so its LoginException passes through unchanged,
	 * while every failure inside becomes FailedLoginException.
	 */
	private Credentials acquireTgtFromPassword()
	throws LoginException, FailedLoginException
	{
		promptCredentials();
		Credentials credentials = null;
		try
		{
			debug.out(5, (new StringBuilder(STRINGS[107])).append(principal).toString());
			String realmString = principal.getRealmString();
			// This LoginException is caught by the generic handler below and resurfaces as a
			// FailedLoginException.
			if(realmString == null)
				throw new LoginException((new StringBuilder(STRINGS[142])).append(principal).toString());
			// The server principal is STRINGS[106] followed by the client's realm, so the request
			// targets that realm's KDC.
			PrincipalName nameFromKDC = new PrincipalName((new StringBuilder(STRINGS[106])).append(realmString).toString());
			StringBuffer pwStr = new StringBuffer();
			// A null password leaves the buffer empty rather than failing here.
			if(password != null)
				pwStr.append(password);
			HostAddresses hostAddrs = null;
			// Local addresses are sent unless noAddresses is set; null asks for an address-less
			// ticket.
			if(!noAddresses)
				hostAddrs = HostAddresses.getLocalAddresses();
			debug.out(5, (new StringBuilder(STRINGS[141])).append(principal).toString());
			credentials = Credentials.acquireTGT(pwStr, kdcOptions, principal, nameFromKDC, null, null, null, null, hostAddrs, null, realmString);
		}
		catch(KrbException e)
		{
			if(debug.on(5));
			I18NException.throwFailedLoginException(STRINGS[12], new String[] {
				e.toString()
			});
		}
		catch(Exception e)
		{
			if(debug.on(5));
			I18NException.throwFailedLoginException(STRINGS[12], new String[] {
				e.toString()
			});
		}
		debug.out(5, STRINGS[108]);
		return credentials;
	}
	
	/**
	 * Requests a ticket using keys already obtained from a keytab or password derivation, trying
	 * each key in order until the KDC accepts one. Example: with three keys where the first throws
	 * KrbException and the second succeeds, the loop stops and the third is never tried.
	 */
	private Credentials acquireTgtFromServiceKeys(Credentials derivedKeys)
	throws LoginException, FailedLoginException
	{
		try
		{
			PrincipalName client = derivedKeys.getClient();
			String realmString = client.getRealmString();
			if(realmString == null)
				I18NException.throwFailedLoginException(STRINGS[105], new String[] {
					client.toString()
				});
			PrincipalName nameFromKDC = new PrincipalName((new StringBuilder(STRINGS[106])).append(realmString).toString());
			// The realm is also set explicitly on the server name.
			nameFromKDC.setRealm(realmString);
			debug.out(5, (new StringBuilder(STRINGS[107])).append(client).toString());
			EncryptionKey serviceKeys[] = derivedKeys.getServiceKeys();
			// An empty key list fails at once instead of sending no request.
			if(serviceKeys == null || serviceKeys.length == 0)
				I18NException.throwFailedLoginException(STRINGS[110]);
			int eTypes[] = null;
			Vector vector = new Vector(serviceKeys.length);
			for(int i = 0; i < serviceKeys.length; i++)
			{
				Integer eType = new Integer(serviceKeys[i].getEType());
				if(vector.indexOf(eType) == -1)
					vector.add(eType);
			}

			Integer eTypeList[] = (Integer[])vector.toArray(new Integer[0]);
			eTypes = new int[eTypeList.length];
			for(int i = 0; i < eTypes.length; i++)
				eTypes[i] = eTypeList[i].intValue();

			HostAddresses hostAddrs = null;
			if(!noAddresses)
				hostAddrs = HostAddresses.getLocalAddresses();
			Credentials credentials = null;
			KrbException retException = null;
			for(int i = 0; i < serviceKeys.length; i++)
			{
				debug.out(5, (new StringBuilder(STRINGS[109])).append(EncryptedData.encTypeToString(serviceKeys[i].getEType())).toString());
				try
				{
					credentials = Credentials.acquireTGT(serviceKeys[i], kdcOptions, client, nameFromKDC, null, null, null, null, hostAddrs, null, realmString);
					break;
				}
				catch(KrbException e)
				{
					// Only the last failure is kept; if every key fails, its message is the one
					// reported.
					retException = e;
				}
			}

			// A KrbException thrown here is caught below and wrapped, and a FailedLoginException
			// is rethrown as is.
			if(credentials == null)
				if(retException != null)
					throw retException;
				else
					I18NException.throwFailedLoginException(STRINGS[12]);
			debug.out(5, STRINGS[108]);
			return credentials;
		}
		catch(FailedLoginException fle)
		{
			throw fle;
		}
		catch(KrbException e)
		{
			I18NException.throwFailedLoginException(STRINGS[12], new String[] {
				e.toString()
			});
		}
		catch(Exception e)
		{
			I18NException.throwFailedLoginException(STRINGS[12], new String[] {
				e.toString()
			});
		}
		return null;
	}
	
	/**
	 * Looks up a ticket in the default cache, or in the configured cache stream with the default
	 * cache and native credentials as fallbacks. Expired tickets are renewed or dropped. Returns
	 * null when nothing usable is found or no cache is configured.
	 */
	private Credentials acquireTgtFromCache()
	throws FailedLoginException, LoginException
	{
		debug.out(5, (new StringBuilder(STRINGS[85])).append(username).toString());
		// In mode 1 without a cache this prompts for the name and password before a lookup that
		// finds nothing, and acquireTgtFromPassword then reuses them. With a configured cache,
		// allowKeyFallback is false, so it returns at once.
		promptCredentials();
		try
		{
			PrincipalName clientPrinc = null;
			// A blank or absent name leaves clientPrinc null, meaning any client in the cache is
			// accepted.
			if(username != null && !"".equals(username.trim()))
				clientPrinc = new PrincipalName(username);
			Credentials credentials = null;
			if(useTicketCache)
			{
				credentials = Credentials.acquireTGTFromCache(clientPrinc, (String)null);
				if(credentials == null)
				{
					credentials = Credentials.getDefaultNativeCreds();
					if(credentials != null)
					{
						PrincipalName defClientPrinc = credentials.getClient();
						// Native credentials for a different client are discarded when a name was
						// given; with no name they are accepted.
						if(clientPrinc != null && !defClientPrinc.equals(clientPrinc))
						{
							credentials = null;
							debug.out(5, (new StringBuilder(STRINGS[83])).append(defClientPrinc).append(STRINGS[80]).append(clientPrinc).append(STRINGS[79]).toString());
						}
					}
				}
			} else
			if(ticketCacheUrl != null)
			{
				try
				{
					// Read or parse failures on the configured stream are only logged, and the
					// lookup falls back to the default cache and then to native credentials.
					credentials = Credentials.acquireTGTFromCache(clientPrinc, ticketCacheStream);
				}
				catch(IOException e)
				{
					debug.out(5, (new StringBuilder(STRINGS[78])).append(ticketCacheStream.toString()).toString());
				}
				catch(Exception e)
				{
					debug.out(5, (new StringBuilder(STRINGS[78])).append(ticketCacheStream.toString()).toString());
				}
				if(credentials == null)
				{
					debug.out(5, STRINGS[88]);
					credentials = Credentials.acquireTGTFromCache(clientPrinc, (String)null);
				}
				if(credentials == null)
				{
					debug.out(5, STRINGS[87]);
					credentials = Credentials.getDefaultNativeCreds();
					if(credentials != null)
					{
						PrincipalName defClientPrinc = credentials.getClient();
						if(clientPrinc != null && !defClientPrinc.equals(clientPrinc))
						{
							credentials = null;
							debug.out(5, (new StringBuilder(STRINGS[83])).append(defClientPrinc).append(STRINGS[80]).append(clientPrinc).append(STRINGS[79]).toString());
						}
					}
				}
			}
			// Example: a ticket that ended an hour ago with renewIfExpired off becomes null, so
			// tryLogin in mode 1 returns false.
			if(credentials != null && !isNotExpired(credentials))
				if(renewIfExpired)
				{
					credentials = renewCredentials(credentials);
				} else
				{
					credentials = null;
					if(debug.on(5))
						debug.out(5, STRINGS[86]);
				}
			if(debug.on(5))
				if(credentials != null)
					debug.out(5, STRINGS[84]);
				else
				if(username != null)
					debug.out(5, (new StringBuilder(STRINGS[82])).append(username).toString());
				else
					debug.out(5, STRINGS[81]);
			return credentials;
		}
		catch(KrbException e)
		{
			I18NException.throwFailedLoginException(STRINGS[12], new String[] {
				e.toString()
			});
		}
		catch(Exception e)
		{
			I18NException.throwFailedLoginException(STRINGS[12], new String[] {
				e.toString()
			});
		}
		return null;
	}
	
	/**
	 * Loads service keys from the default keytab or from the configured keytab stream, falling
	 * back to the default keytab by name when the stream yields nothing. Returns null when neither
	 * source is configured. Any other failure becomes FailedLoginException.
	 */
	private Credentials acquireKeytabCreds()
	throws FailedLoginException
	{
		debug.out(5, (new StringBuilder(STRINGS[13])).append(username).toString());
		try
		{
			Credentials credentials = null;
			if(useKeytab)
			{
				// username may be null here; which entry is chosen then is left to
				// Credentials.getServiceCreds.
				credentials = Credentials.getServiceCreds(username, null);
			} else
			if(keytabUrl != null)
			{
				PrincipalName realName = null;
				if(username != null)
				{
					// The name is parsed with name type 3 only for the stream lookup; the fallback
					// below passes the plain string.
					realName = new PrincipalName(username, 3);
					if(debug.on(5))
						debug.out(5, (new StringBuilder(STRINGS[10])).append(realName).toString());
				}
				try
				{
					credentials = Credentials.getServiceCreds(realName, keytabStream);
					if(debug.on(5))
						debug.out(5, (new StringBuilder(STRINGS[7])).append(keytabStream.toString()).toString());
				}
				catch(Exception _ex) { }
				if(credentials == null)
				{
					if(debug.on(5))
						debug.out(5, STRINGS[6]);
					credentials = Credentials.getServiceCreds(username, null);
				}
			}
			if(debug.on(5))
				if(credentials != null)
					debug.out(5, STRINGS[11]);
				else
				if(username != null)
					debug.out(5, (new StringBuilder(STRINGS[9])).append(username).toString());
				else
					debug.out(5, STRINGS[8]);
			return credentials;
		}
		catch(Exception e)
		{
			I18NException.throwFailedLoginException(STRINGS[12], new String[] {
				e.toString()
			});
		}
		return null;
	}
	
	/**
	 * Builds service keys locally from the prompted password and the principal's salt, with no KDC
	 * contact. It makes one key per configured default encryption type, or a single default key
	 * when none is configured. Example: a configured list of two types gives an array of two keys.
	 */
	private Credentials deriveServiceKeys()
	throws LoginException
	{
		// promptCredentials is outside the try, so its LoginException propagates unchanged.
		promptCredentials();
		debug.out(5, (new StringBuilder(STRINGS[75])).append(principal).toString());
		Credentials derivedCredentials = null;
		try
		{
			int eTypes[] = Config.getInstance().defaultEtype(STRINGS[77]);
			if(eTypes == null || eTypes.length == 0)
			{
				// A missing or empty password leaves password null, and String.valueOf on a null
				// char array throws; that surfaces below as a LoginException.
				EncryptionKey encKey = new EncryptionKey(String.valueOf(password), principal.getSalt());
				derivedCredentials = new Credentials(principal, encKey);
			} else
			{
				EncryptionKey encKeys[] = new EncryptionKey[eTypes.length];
				for(int i = 0; i < encKeys.length; i++)
					encKeys[i] = new EncryptionKey(String.valueOf(password), principal.getSalt(), eTypes[i]);

				derivedCredentials = new Credentials(principal, encKeys);
			}
		}
		catch(Exception e)
		{
			I18NException.throwLoginException(STRINGS[76], new String[] {
				e.toString()
			});
		}
		return derivedCredentials;
	}
	
	/**
	 * Returns renewed credentials, or null on any failure so that the caller treats the ticket as
	 * unusable. Example: with the renew-till time at 10:00 and the current time 10:05, the check
	 * throws internally and the result is null.
	 */
	private Credentials renewCredentials(Credentials credentials)
	{
		Credentials renewedCredentials = null;
		try
		{
			if(!credentials.isRenewable())
				I18NException.throwFailedLoginException(STRINGS[17]);
			long currentTime = System.currentTimeMillis();
			long tillTime = credentials.getRenewTill().getTime();
			// Renewal is refused once the current time is past the renew-till limit; a null limit
			// also ends in the catch and gives null.
			if(currentTime > tillTime)
				I18NException.throwFailedLoginException(STRINGS[17]);
			renewedCredentials = credentials.renew();
			if(debug.on(5))
				debug.out(5, STRINGS[19]);
		}
		catch(Exception e)
		{
			renewedCredentials = null;
			if(debug.on(5))
				debug.out(5, (new StringBuilder(STRINGS[18])).append(e.getMessage()).toString());
		}
		return renewedCredentials;
	}
	
	/**
	 * A ticket with no end time counts as valid, and one whose end time equals the current
	 * millisecond still counts as valid.
	 */
	private boolean isNotExpired(Credentials credentials)
	{
		boolean retVal = true;
		Date endTime = credentials.getEndTime();
		if(endTime != null)
		{
			long currTime = System.currentTimeMillis();
			long endTimeValue = endTime.getTime();
			retVal = currTime <= endTimeValue;
		}
		return retVal;
	}
	
	/**
	 * Collects a missing name and, when no cache is configured, a missing password through the
	 * handler, and builds principal from the name. It does nothing when allowKeyFallback is false,
	 * so cache and keytab logins never prompt here.
	 */
	private void promptCredentials()
	throws LoginException
	{
		boolean getName = username == null;
		boolean getPasswd = password == null;
		if(!allowKeyFallback)
		{
			debug.out(5, STRINGS[27]);
			return;
		}
		// Prompting needs a handler; without one the login fails, with the message noting whether
		// the name was missing.
		if((getName || getPasswd) && callbackHandler == null)
			throw new LoginException((new StringBuilder(STRINGS[26])).append(username == null ? STRINGS[24] : " ").append(STRINGS[22]).toString());
		PasswordCallback pwdCallback = null;
		Callback temp[] = new Callback[1];
		// An optional information message is shown first; a handler failure here is only logged.
		if(showInfoMessage)
			try
			{
				temp[0] = new TextOutputCallback(0, STRINGS[21]);
				callbackHandler.handle(temp);
			}
			catch(Exception e)
			{
				debug.out(5, (new StringBuilder(STRINGS[31])).append(e).toString());
			}
		try
		{
			if(getName)
			{
				String prompt = PropertyResource.getGeneralInstance().getString(STRINGS[30]);
				temp[0] = new NameCallback(prompt);
				callbackHandler.handle(temp);
				NameCallback nameCallback = (NameCallback)temp[0];
				username = nameCallback.getName();
			}
			// Name type 1 is used in mode 1 and name type 3 otherwise; a null name after the
			// callback is an error.
			if(username != null)
				principal = new PrincipalName(username, credentialSource == 1 ? 1 : 3);
			else
				I18NException.throwLoginException(STRINGS[29]);
			if(principal == null)
				I18NException.throwLoginException(STRINGS[28]);
			// A password is asked for only when none is held and no cache is configured, since a
			// cache login never uses one.
			if(password == null && ticketCacheUrl == null && !useTicketCache)
			{
				String prompt = null;
				String tmpString = principal.toString();
				// Principal strings longer than 40 characters get the STRINGS[25] prompt template
				// instead of STRINGS[23]; the name is then filled into the chosen template.
				if(tmpString.length() > 40)
					prompt = STRINGS[25];
				else
					prompt = STRINGS[23];
				prompt = PropertyResource.getGeneralInstance().getFormattedString(prompt, new String[] {
					tmpString.toString()
				});
				pwdCallback = new PasswordCallback(prompt, false);
				temp[0] = pwdCallback;
				callbackHandler.handle(temp);
				char tmpPassword[] = pwdCallback == null ? null : pwdCallback.getPassword();
				// An empty answer is not stored, so password stays null and later steps see no
				// password.
				if(tmpPassword != null && tmpPassword.length > 0)
				{
					password = new char[tmpPassword.length];
					System.arraycopy(tmpPassword, 0, password, 0, tmpPassword.length);
				}
			}
		}
		catch(LoginException e)
		{
			if(debug.on(5));
			throw e;
		}
		catch(Exception e)
		{
			if(debug.on(5));
			throw new LoginException(e.toString());
		}
		finally
		{
			// The callback's own copy is cleared whether prompting succeeded or failed, leaving
			// only the copy in password.
			if(pwdCallback != null)
				pwdCallback.clearPassword();
		}
	}
	
	/**
	 * Gives a localized label for a mode, used in the mode 2 ticket-option error; an unknown value
	 * is formatted into the STRINGS[144] template with the number.
	 */
	private String describeMode(int c)
	{
		PropertyResource resource = PropertyResource.getGeneralInstance();
		switch(c)
		{
		case 1: // '\001'
			return resource.getString(STRINGS[145]);

		case 2: // '\002'
			return resource.getString(STRINGS[143]);

		case 0: // '\0'
			return resource.getString(STRINGS[146]);
		}
		return resource.getFormattedString(STRINGS[144], new Integer[] {
			new Integer(c)
		});
	}
	
	/**
	 * Gives a fixed label for a mode in debug output; an unknown value gets STRINGS[97] followed
	 * by the number.
	 */
	private String getModeLabel(int mode)
	{
		switch(mode)
		{
		case 1: // '\001'
			return STRINGS[96];

		case 2: // '\002'
			return STRINGS[99];

		case 0: // '\0'
			return STRINGS[98];
		}
		return (new StringBuilder(STRINGS[97])).append(mode).toString();
	}
	
	/**
	 * Destroys the ticket and every key, then drops them and the principal. A destroy failure
	 * throws before the fields are nulled, so they remain set.
	 */
	private void clearTickets()
	throws LoginException
	{
		try
		{
			if(kerberosTicket != null)
				kerberosTicket.destroy();
			if(kerberosKeys != null)
				for(int i = 0; i < kerberosKeys.length; i++)
					kerberosKeys[i].destroy();

		}
		catch(Exception _ex)
		{
			throw new LoginException(STRINGS[140]);
		}
		kerberosTicket = null;
		kerberosKeys = null;
		kerberosPrincipal = null;
	}

	/**
	 * These package-level accessors let other classes in this package read the private fields
	 * without widening their access.
	 */
	static Subject getSubject(Krb5LoginModule krb5lm)
	{
		return krb5lm.subject;
	}

	static KerberosPrincipal getKerberosPrincipal(Krb5LoginModule krb5lm)
	{
		return krb5lm.kerberosPrincipal;
	}

	static Debug getDebug(Krb5LoginModule krb5lm)
	{
		return krb5lm.debug;
	}

	static KerberosTicket getKerberosTicket(Krb5LoginModule krb5lm)
	{
		return krb5lm.kerberosTicket;
	}

	static KerberosKey[] getKerberosKeys(Krb5LoginModule krb5lm)
	{
		return krb5lm.kerberosKeys;
	}

	/**
	 * Message, prompt and option text indexed by number throughout the class; built once by the
	 * static initializer.
	 */
	private static final String STRINGS[];

	// Decodes the shared-state keys first, then the string table.
	static
	{
		// The table has 154 slots, and the state machine below fills slots 0 to 153 in order, one
		// literal per step.
		String decoded[] = new String[154];
		String target[] = decoded;
		int slot = 0;
		String encoded = "";
		// Starting at state 153 sends the first five literals to the shared-state key variables.
		// State -1 then reaches the default case, which fills slot 0.
		int state = 153;
		String ticketKey = null;
		String keysKey = null;
		String kerberosPrincipalKey = null;
		String principalKey = null;
		String passwordKey = null;
		decode:
		while(true)
		{
			int current = state;
			// Each outer pass turns the current literal into a char array, transforms it in place
			// and dispatches on the saved state.
			char chars[] = encoded.toCharArray();
			int length = chars.length;
			int index = 0;
			// checkEnd alternates between testing for the end of the array and transforming one
			// character, so each inner iteration handles at most one position.
			boolean checkEnd = length > 1;
			while(true)
			{
				if(!checkEnd)
				{
					int pos = index;
					while(true)
					{
						int key;
						// Each character is combined by XOR with one of five fixed constants,
						// chosen by its position modulo five.
						switch(index % 5)
						{
						case 0:
							key = 99;
							break;

						case 1:
							key = 53;
							break;

						case 2:
							key = 18;
							break;

						case 3:
							key = 88;
							break;

						default:
							key = 27;
							break;
						}
						chars[pos] = (char)(chars[pos] ^ key);
						index++;
						if(length != 0)
							break;
						pos = length;
					}
					checkEnd = true;
					continue;
				}
				if(length <= index)
				{
					// Interning makes every table entry share the canonical String instance.
					String value = (new String(chars)).intern();
					switch(current)
					{
					// Each numbered case stores the value in the current slot, advances the slot
					// by one and moves to the next state, so state n writes slot n + 1.
					case 0:
						target[slot] = value;
						target = decoded;
						slot = 2;
						encoded = "";
						state = 1;
						continue decode;

					case 1:
						target[slot] = value;
						target = decoded;
						slot = 3;
						encoded = "";
						state = 2;
						continue decode;

					case 2:
						target[slot] = value;
						target = decoded;
						slot = 4;
						encoded = "";
						state = 3;
						continue decode;

					case 3:
						target[slot] = value;
						target = decoded;
						slot = 5;
						encoded = "";
						state = 4;
						continue decode;

					case 4:
						target[slot] = value;
						target = decoded;
						slot = 6;
						encoded = "";
						state = 5;
						continue decode;

					case 5:
						target[slot] = value;
						target = decoded;
						slot = 7;
						encoded = "";
						state = 6;
						continue decode;

					case 6:
						target[slot] = value;
						target = decoded;
						slot = 8;
						encoded = "";
						state = 7;
						continue decode;

					case 7:
						target[slot] = value;
						target = decoded;
						slot = 9;
						encoded = "";
						state = 8;
						continue decode;

					case 8:
						target[slot] = value;
						target = decoded;
						slot = 10;
						encoded = "";
						state = 9;
						continue decode;

					case 9:
						target[slot] = value;
						target = decoded;
						slot = 11;
						encoded = "";
						state = 10;
						continue decode;

					case 10:
						target[slot] = value;
						target = decoded;
						slot = 12;
						encoded = "";
						state = 11;
						continue decode;

					case 11:
						target[slot] = value;
						target = decoded;
						slot = 13;
						encoded = "";
						state = 12;
						continue decode;

					case 12:
						target[slot] = value;
						target = decoded;
						slot = 14;
						encoded = "";
						state = 13;
						continue decode;

					case 13:
						target[slot] = value;
						target = decoded;
						slot = 15;
						encoded = "";
						state = 14;
						continue decode;

					case 14:
						target[slot] = value;
						target = decoded;
						slot = 16;
						encoded = "";
						state = 15;
						continue decode;

					case 15:
						target[slot] = value;
						target = decoded;
						slot = 17;
						encoded = "";
						state = 16;
						continue decode;

					case 16:
						target[slot] = value;
						target = decoded;
						slot = 18;
						encoded = "";
						state = 17;
						continue decode;

					case 17:
						target[slot] = value;
						target = decoded;
						slot = 19;
						encoded = "";
						state = 18;
						continue decode;

					case 18:
						target[slot] = value;
						target = decoded;
						slot = 20;
						encoded = "";
						state = 19;
						continue decode;

					case 19:
						target[slot] = value;
						target = decoded;
						slot = 21;
						encoded = "";
						state = 20;
						continue decode;

					case 20:
						target[slot] = value;
						target = decoded;
						slot = 22;
						encoded = "";
						state = 21;
						continue decode;

					case 21:
						target[slot] = value;
						target = decoded;
						slot = 23;
						encoded = "";
						state = 22;
						continue decode;

					case 22:
						target[slot] = value;
						target = decoded;
						slot = 24;
						encoded = "";
						state = 23;
						continue decode;

					case 23:
						target[slot] = value;
						target = decoded;
						slot = 25;
						encoded = "";
						state = 24;
						continue decode;

					case 24:
						target[slot] = value;
						target = decoded;
						slot = 26;
						encoded = "";
						state = 25;
						continue decode;

					case 25:
						target[slot] = value;
						target = decoded;
						slot = 27;
						encoded = "";
						state = 26;
						continue decode;

					case 26:
						target[slot] = value;
						target = decoded;
						slot = 28;
						encoded = "";
						state = 27;
						continue decode;

					case 27:
						target[slot] = value;
						target = decoded;
						slot = 29;
						encoded = "";
						state = 28;
						continue decode;

					case 28:
						target[slot] = value;
						target = decoded;
						slot = 30;
						encoded = "";
						state = 29;
						continue decode;

					case 29:
						target[slot] = value;
						target = decoded;
						slot = 31;
						encoded = "";
						state = 30;
						continue decode;

					case 30:
						target[slot] = value;
						target = decoded;
						slot = 32;
						encoded = "";
						state = 31;
						continue decode;

					case 31:
						target[slot] = value;
						target = decoded;
						slot = 33;
						encoded = "";
						state = 32;
						continue decode;

					case 32:
						target[slot] = value;
						target = decoded;
						slot = 34;
						encoded = "";
						state = 33;
						continue decode;

					case 33:
						target[slot] = value;
						target = decoded;
						slot = 35;
						encoded = "";
						state = 34;
						continue decode;

					case 34:
						target[slot] = value;
						target = decoded;
						slot = 36;
						encoded = "";
						state = 35;
						continue decode;

					case 35:
						target[slot] = value;
						target = decoded;
						slot = 37;
						encoded = "";
						state = 36;
						continue decode;

					case 36:
						target[slot] = value;
						target = decoded;
						slot = 38;
						encoded = "";
						state = 37;
						continue decode;

					case 37:
						target[slot] = value;
						target = decoded;
						slot = 39;
						encoded = "";
						state = 38;
						continue decode;

					case 38:
						target[slot] = value;
						target = decoded;
						slot = 40;
						encoded = "";
						state = 39;
						continue decode;

					case 39:
						target[slot] = value;
						target = decoded;
						slot = 41;
						encoded = "";
						state = 40;
						continue decode;

					case 40:
						target[slot] = value;
						target = decoded;
						slot = 42;
						encoded = "";
						state = 41;
						continue decode;

					case 41:
						target[slot] = value;
						target = decoded;
						slot = 43;
						encoded = "";
						state = 42;
						continue decode;

					case 42:
						target[slot] = value;
						target = decoded;
						slot = 44;
						encoded = "";
						state = 43;
						continue decode;

					case 43:
						target[slot] = value;
						target = decoded;
						slot = 45;
						encoded = "";
						state = 44;
						continue decode;

					case 44:
						target[slot] = value;
						target = decoded;
						slot = 46;
						encoded = "";
						state = 45;
						continue decode;

					case 45:
						target[slot] = value;
						target = decoded;
						slot = 47;
						encoded = "";
						state = 46;
						continue decode;

					case 46:
						target[slot] = value;
						target = decoded;
						slot = 48;
						encoded = "";
						state = 47;
						continue decode;

					case 47:
						target[slot] = value;
						target = decoded;
						slot = 49;
						encoded = "";
						state = 48;
						continue decode;

					case 48:
						target[slot] = value;
						target = decoded;
						slot = 50;
						encoded = "";
						state = 49;
						continue decode;

					case 49:
						target[slot] = value;
						target = decoded;
						slot = 51;
						encoded = "";
						state = 50;
						continue decode;

					case 50:
						target[slot] = value;
						target = decoded;
						slot = 52;
						encoded = "";
						state = 51;
						continue decode;

					case 51:
						target[slot] = value;
						target = decoded;
						slot = 53;
						encoded = "";
						state = 52;
						continue decode;

					case 52:
						target[slot] = value;
						target = decoded;
						slot = 54;
						encoded = "";
						state = 53;
						continue decode;

					case 53:
						target[slot] = value;
						target = decoded;
						slot = 55;
						encoded = "";
						state = 54;
						continue decode;

					case 54:
						target[slot] = value;
						target = decoded;
						slot = 56;
						encoded = "";
						state = 55;
						continue decode;

					case 55:
						target[slot] = value;
						target = decoded;
						slot = 57;
						encoded = "";
						state = 56;
						continue decode;

					case 56:
						target[slot] = value;
						target = decoded;
						slot = 58;
						encoded = "";
						state = 57;
						continue decode;

					case 57:
						target[slot] = value;
						target = decoded;
						slot = 59;
						encoded = "";
						state = 58;
						continue decode;

					case 58:
						target[slot] = value;
						target = decoded;
						slot = 60;
						encoded = "";
						state = 59;
						continue decode;

					case 59:
						target[slot] = value;
						target = decoded;
						slot = 61;
						encoded = "";
						state = 60;
						continue decode;

					case 60:
						target[slot] = value;
						target = decoded;
						slot = 62;
						encoded = "";
						state = 61;
						continue decode;

					case 61:
						target[slot] = value;
						target = decoded;
						slot = 63;
						encoded = "";
						state = 62;
						continue decode;

					case 62:
						target[slot] = value;
						target = decoded;
						slot = 64;
						encoded = "";
						state = 63;
						continue decode;

					case 63:
						target[slot] = value;
						target = decoded;
						slot = 65;
						encoded = "";
						state = 64;
						continue decode;

					case 64:
						target[slot] = value;
						target = decoded;
						slot = 66;
						encoded = "";
						state = 65;
						continue decode;

					case 65:
						target[slot] = value;
						target = decoded;
						slot = 67;
						encoded = "";
						state = 66;
						continue decode;

					case 66:
						target[slot] = value;
						target = decoded;
						slot = 68;
						encoded = "";
						state = 67;
						continue decode;

					case 67:
						target[slot] = value;
						target = decoded;
						slot = 69;
						encoded = "";
						state = 68;
						continue decode;

					case 68:
						target[slot] = value;
						target = decoded;
						slot = 70;
						encoded = "";
						state = 69;
						continue decode;

					case 69:
						target[slot] = value;
						target = decoded;
						slot = 71;
						encoded = "";
						state = 70;
						continue decode;

					case 70:
						target[slot] = value;
						target = decoded;
						slot = 72;
						encoded = "";
						state = 71;
						continue decode;

					case 71:
						target[slot] = value;
						target = decoded;
						slot = 73;
						encoded = "";
						state = 72;
						continue decode;

					case 72:
						target[slot] = value;
						target = decoded;
						slot = 74;
						encoded = "";
						state = 73;
						continue decode;

					case 73:
						target[slot] = value;
						target = decoded;
						slot = 75;
						encoded = "";
						state = 74;
						continue decode;

					case 74:
						target[slot] = value;
						target = decoded;
						slot = 76;
						encoded = "";
						state = 75;
						continue decode;

					case 75:
						target[slot] = value;
						target = decoded;
						slot = 77;
						encoded = "";
						state = 76;
						continue decode;

					case 76:
						target[slot] = value;
						target = decoded;
						slot = 78;
						encoded = "";
						state = 77;
						continue decode;

					case 77:
						target[slot] = value;
						target = decoded;
						slot = 79;
						encoded = "";
						state = 78;
						continue decode;

					case 78:
						target[slot] = value;
						target = decoded;
						slot = 80;
						encoded = "";
						state = 79;
						continue decode;

					case 79:
						target[slot] = value;
						target = decoded;
						slot = 81;
						encoded = "";
						state = 80;
						continue decode;

					case 80:
						target[slot] = value;
						target = decoded;
						slot = 82;
						encoded = "";
						state = 81;
						continue decode;

					case 81:
						target[slot] = value;
						target = decoded;
						slot = 83;
						encoded = "";
						state = 82;
						continue decode;

					case 82:
						target[slot] = value;
						target = decoded;
						slot = 84;
						encoded = "";
						state = 83;
						continue decode;

					case 83:
						target[slot] = value;
						target = decoded;
						slot = 85;
						encoded = "";
						state = 84;
						continue decode;

					case 84:
						target[slot] = value;
						target = decoded;
						slot = 86;
						encoded = "";
						state = 85;
						continue decode;

					case 85:
						target[slot] = value;
						target = decoded;
						slot = 87;
						encoded = "";
						state = 86;
						continue decode;

					case 86:
						target[slot] = value;
						target = decoded;
						slot = 88;
						encoded = "";
						state = 87;
						continue decode;

					case 87:
						target[slot] = value;
						target = decoded;
						slot = 89;
						encoded = "";
						state = 88;
						continue decode;

					case 88:
						target[slot] = value;
						target = decoded;
						slot = 90;
						encoded = "";
						state = 89;
						continue decode;

					case 89:
						target[slot] = value;
						target = decoded;
						slot = 91;
						encoded = "";
						state = 90;
						continue decode;

					case 90:
						target[slot] = value;
						target = decoded;
						slot = 92;
						encoded = "";
						state = 91;
						continue decode;

					case 91:
						target[slot] = value;
						target = decoded;
						slot = 93;
						encoded = "";
						state = 92;
						continue decode;

					case 92:
						target[slot] = value;
						target = decoded;
						slot = 94;
						encoded = "";
						state = 93;
						continue decode;

					case 93:
						target[slot] = value;
						target = decoded;
						slot = 95;
						encoded = "";
						state = 94;
						continue decode;

					case 94:
						target[slot] = value;
						target = decoded;
						slot = 96;
						encoded = "";
						state = 95;
						continue decode;

					case 95:
						target[slot] = value;
						target = decoded;
						slot = 97;
						encoded = "";
						state = 96;
						continue decode;

					case 96:
						target[slot] = value;
						target = decoded;
						slot = 98;
						encoded = "";
						state = 97;
						continue decode;

					case 97:
						target[slot] = value;
						target = decoded;
						slot = 99;
						encoded = "";
						state = 98;
						continue decode;

					case 98:
						target[slot] = value;
						target = decoded;
						slot = 100;
						encoded = "";
						state = 99;
						continue decode;

					case 99:
						target[slot] = value;
						target = decoded;
						slot = 101;
						encoded = "";
						state = 100;
						continue decode;

					case 100:
						target[slot] = value;
						target = decoded;
						slot = 102;
						encoded = "";
						state = 101;
						continue decode;

					case 101:
						target[slot] = value;
						target = decoded;
						slot = 103;
						encoded = "";
						state = 102;
						continue decode;

					case 102:
						target[slot] = value;
						target = decoded;
						slot = 104;
						encoded = "";
						state = 103;
						continue decode;

					case 103:
						target[slot] = value;
						target = decoded;
						slot = 105;
						encoded = "";
						state = 104;
						continue decode;

					case 104:
						target[slot] = value;
						target = decoded;
						slot = 106;
						encoded = "";
						state = 105;
						continue decode;

					case 105:
						target[slot] = value;
						target = decoded;
						slot = 107;
						encoded = "";
						state = 106;
						continue decode;

					case 106:
						target[slot] = value;
						target = decoded;
						slot = 108;
						encoded = "";
						state = 107;
						continue decode;

					case 107:
						target[slot] = value;
						target = decoded;
						slot = 109;
						encoded = "";
						state = 108;
						continue decode;

					case 108:
						target[slot] = value;
						target = decoded;
						slot = 110;
						encoded = "";
						state = 109;
						continue decode;

					case 109:
						target[slot] = value;
						target = decoded;
						slot = 111;
						encoded = "";
						state = 110;
						continue decode;

					case 110:
						target[slot] = value;
						target = decoded;
						slot = 112;
						encoded = "";
						state = 111;
						continue decode;

					case 111:
						target[slot] = value;
						target = decoded;
						slot = 113;
						encoded = "";
						state = 112;
						continue decode;

					case 112:
						target[slot] = value;
						target = decoded;
						slot = 114;
						encoded = "";
						state = 113;
						continue decode;

					case 113:
						target[slot] = value;
						target = decoded;
						slot = 115;
						encoded = "";
						state = 114;
						continue decode;

					case 114:
						target[slot] = value;
						target = decoded;
						slot = 116;
						encoded = "";
						state = 115;
						continue decode;

					case 115:
						target[slot] = value;
						target = decoded;
						slot = 117;
						encoded = "";
						state = 116;
						continue decode;

					case 116:
						target[slot] = value;
						target = decoded;
						slot = 118;
						encoded = "";
						state = 117;
						continue decode;

					case 117:
						target[slot] = value;
						target = decoded;
						slot = 119;
						encoded = "";
						state = 118;
						continue decode;

					case 118:
						target[slot] = value;
						target = decoded;
						slot = 120;
						encoded = "";
						state = 119;
						continue decode;

					case 119:
						target[slot] = value;
						target = decoded;
						slot = 121;
						encoded = "";
						state = 120;
						continue decode;

					case 120:
						target[slot] = value;
						target = decoded;
						slot = 122;
						encoded = "";
						state = 121;
						continue decode;

					case 121:
						target[slot] = value;
						target = decoded;
						slot = 123;
						encoded = "";
						state = 122;
						continue decode;

					case 122:
						target[slot] = value;
						target = decoded;
						slot = 124;
						encoded = "";
						state = 123;
						continue decode;

					case 123:
						target[slot] = value;
						target = decoded;
						slot = 125;
						encoded = "";
						state = 124;
						continue decode;

					case 124:
						target[slot] = value;
						target = decoded;
						slot = 126;
						encoded = "";
						state = 125;
						continue decode;

					case 125:
						target[slot] = value;
						target = decoded;
						slot = 127;
						encoded = "";
						state = 126;
						continue decode;

					case 126:
						target[slot] = value;
						target = decoded;
						slot = 128;
						encoded = "";
						state = 127;
						continue decode;

					case 127:
						target[slot] = value;
						target = decoded;
						slot = 129;
						encoded = "";
						state = 128;
						continue decode;

					case 128:
						target[slot] = value;
						target = decoded;
						slot = 130;
						encoded = "";
						state = 129;
						continue decode;

					case 129:
						target[slot] = value;
						target = decoded;
						slot = 131;
						encoded = "";
						state = 130;
						continue decode;

					case 130:
						target[slot] = value;
						target = decoded;
						slot = 132;
						encoded = "";
						state = 131;
						continue decode;

					case 131:
						target[slot] = value;
						target = decoded;
						slot = 133;
						encoded = "";
						state = 132;
						continue decode;

					case 132:
						target[slot] = value;
						target = decoded;
						slot = 134;
						encoded = "";
						state = 133;
						continue decode;

					case 133:
						target[slot] = value;
						target = decoded;
						slot = 135;
						encoded = "";
						state = 134;
						continue decode;

					case 134:
						target[slot] = value;
						target = decoded;
						slot = 136;
						encoded = "";
						state = 135;
						continue decode;

					case 135:
						target[slot] = value;
						target = decoded;
						slot = 137;
						encoded = "";
						state = 136;
						continue decode;

					case 136:
						target[slot] = value;
						target = decoded;
						slot = 138;
						encoded = "";
						state = 137;
						continue decode;

					case 137:
						target[slot] = value;
						target = decoded;
						slot = 139;
						encoded = "";
						state = 138;
						continue decode;

					case 138:
						target[slot] = value;
						target = decoded;
						slot = 140;
						encoded = "";
						state = 139;
						continue decode;

					case 139:
						target[slot] = value;
						target = decoded;
						slot = 141;
						encoded = "";
						state = 140;
						continue decode;

					case 140:
						target[slot] = value;
						target = decoded;
						slot = 142;
						encoded = "";
						state = 141;
						continue decode;

					case 141:
						target[slot] = value;
						target = decoded;
						slot = 143;
						encoded = "";
						state = 142;
						continue decode;

					case 142:
						target[slot] = value;
						target = decoded;
						slot = 144;
						encoded = "";
						state = 143;
						continue decode;

					case 143:
						target[slot] = value;
						target = decoded;
						slot = 145;
						encoded = "";
						state = 144;
						continue decode;

					case 144:
						target[slot] = value;
						target = decoded;
						slot = 146;
						encoded = "";
						state = 145;
						continue decode;

					case 145:
						target[slot] = value;
						target = decoded;
						slot = 147;
						encoded = "";
						state = 146;
						continue decode;

					case 146:
						target[slot] = value;
						target = decoded;
						slot = 148;
						encoded = "";
						state = 147;
						continue decode;

					case 147:
						target[slot] = value;
						target = decoded;
						slot = 149;
						encoded = "";
						state = 148;
						continue decode;

					case 148:
						target[slot] = value;
						target = decoded;
						slot = 150;
						encoded = "";
						state = 149;
						continue decode;

					case 149:
						target[slot] = value;
						target = decoded;
						slot = 151;
						encoded = "";
						state = 150;
						continue decode;

					case 150:
						target[slot] = value;
						target = decoded;
						slot = 152;
						encoded = "";
						state = 151;
						continue decode;

					case 151:
						target[slot] = value;
						target = decoded;
						slot = 153;
						encoded = "";
						state = 152;
						continue decode;

					// The last table state writes slot 153 and leaves the loop.
					case 152:
						target[slot] = value;
						break decode;

					// States 153 to 157 fill the five key variables without touching the table,
					// and the fifth hands over to the table through state -1.
					case 153:
						ticketKey = value;
						encoded = "";
						state = 154;
						continue decode;

					case 154:
						keysKey = value;
						encoded = "";
						state = 155;
						continue decode;

					case 155:
						kerberosPrincipalKey = value;
						encoded = "";
						state = 156;
						continue decode;

					case 156:
						principalKey = value;
						encoded = "";
						state = 157;
						continue decode;

					case 157:
						passwordKey = value;
						encoded = "";
						state = -1;
						continue decode;

					// Reached once, after the keys; slot is still 0, so this writes the first
					// table entry and moves to state 0.
					default:
						target[slot] = value;
						target = decoded;
						slot = 1;
						encoded = "";
						state = 0;
						continue decode;
					}
				}
				checkEnd = false;
			}
		}
		// STRINGS must be assigned before VALID_OPTIONS because the option names come from the
		// table.
		STRINGS = decoded;
		// Seventeen option names are put, including the three that initialize reads directly.
		VALID_OPTIONS = new HashMap<>(20);
		VALID_OPTIONS.put(STRINGS[63], null);
		VALID_OPTIONS.put(STRINGS[54], null);
		VALID_OPTIONS.put(STRINGS[47], null);
		VALID_OPTIONS.put(STRINGS[39], null);
		VALID_OPTIONS.put(STRINGS[73], null);
		VALID_OPTIONS.put(STRINGS[94], null);
		VALID_OPTIONS.put(STRINGS[93], null);
		VALID_OPTIONS.put(STRINGS[122], null);
		VALID_OPTIONS.put(STRINGS[121], null);
		VALID_OPTIONS.put(STRINGS[49], null);
		VALID_OPTIONS.put(STRINGS[41], null);
		VALID_OPTIONS.put(STRINGS[32], null);
		VALID_OPTIONS.put(STRINGS[57], null);
		VALID_OPTIONS.put(STRINGS[5], null);
		VALID_OPTIONS.put(STRINGS[3], null);
		VALID_OPTIONS.put(STRINGS[33], null);
		VALID_OPTIONS.put(STRINGS[2], null);
		// The key constants are assigned last, from the values captured during the key states.
		KERBEROS_TICKET_KEY = ticketKey;
		KERBEROS_KEYS_KEY = keysKey;
		KERBEROS_PRINCIPAL_KEY = kerberosPrincipalKey;
		PRINCIPAL_KEY = principalKey;
		PASSWORD_KEY = passwordKey;
	}
}
