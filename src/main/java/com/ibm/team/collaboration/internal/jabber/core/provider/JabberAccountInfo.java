package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberCorePlugin;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * This is an implementation of {@link CollaborationAccountInfo} for Jabber
 * accounts.
 * 
 */
public final class JabberAccountInfo extends AbstractJabberAccountInfo {

	/**
	 * Property name with a value that points to the server of the Jabber account.
	 */
	public static final String ATTRIBUTE_SERVER= "server"; //$NON-NLS-1$

	/**
	 * The protocol version of the account.
	 */
	private static final String VERSION_TAG= "1.0"; //$NON-NLS-1$

	/**
	 * The URI of the server associated to this account in the form of a string.
	 */
	private final String fServer;


	/**
	 * Creates a new account object. It is cloned based on given account information.
	 * 
	 * <p>
	 * This method assumes that the password is already encrypted.
	 * </p>
	 * 
	 * @param user
	 *            A valid user.
	 * @param server
	 *            A valid server.
	 * @param userId
	 *            A valid user identifier.
	 * @param password
	 *            A valid password.
	 * @param resource
	 *            A valid resource.
	 * @param isDefault
	 *            Flags whether this account is to become the default account.
	 */
	private JabberAccountInfo(CollaborationUser user, String server, String userId, String password, String resource, boolean isDefault) {
		// Only clone() calls this constructor. It passes the password on in its stored form so the
		// encrypting super constructor is skipped. The server comes from an account that already
		// passed the null check.
		super("com.ibm.team.collaboration.provider.jabber", user, userId, password, resource, isDefault); //$NON-NLS-1$
		fServer= server;
	}

	/**
	 * Creates a new account object based on given account information.
	 * 
	 * @param user
	 *            A valid user.
	 * @param server
	 *            A valid server.
	 * @param userId
	 *            A valid user identifier.
	 * @param password
	 *            A valid password.
	 * @param resource
	 *            A valid resource.
	 * @param isDefault
	 *            Flags whether this account is to become the default account.
	 * @param encryptPassword
	 *            Whether or not the password must be encrypted.
	 */
	public JabberAccountInfo(CollaborationUser user, String server, String userId, String password, String resource, boolean isDefault, boolean encryptPassword) {
		super("com.ibm.team.collaboration.provider.jabber", user, userId, password, resource, isDefault, encryptPassword); //$NON-NLS-1$
		// equals and hashCode dereference fServer, so a null server must be rejected. The super
		// constructor has already run when this check fires.
		Assert.isNotNull(server);
		fServer= server;
	}

	/*
	 * @see CollaborationAccountInfo#clone()
	 */
	public final CollaborationAccountInfo clone() {
		// Passes the stored fPassword through the private constructor so the password is not
		// encrypted a second time.
		return new JabberAccountInfo(getUser(), fServer, getUserId(), fPassword, fResource, isDefault());
	}

	/*
	 * @see AbstractJabberAccountInfo#doGetAttributeMap()
	 */
	protected final Map<String, String> doGetAttributeMap() {
		Map<String, String> arguments= new HashMap<String, String>(5);
		// Holds the server, password and resource. Resource is left out when null instead of being
		// stored as a null value, and the keys must match what
		// JabberChatProvider.createAccountInfo reads back.
		arguments.put(ATTRIBUTE_SERVER, fServer);
		arguments.put("password", fPassword); //$NON-NLS-1$
		if (fResource != null)
			arguments.put("resource", fResource); //$NON-NLS-1$
		return arguments;
	}

	/*
	 * @see AbstractJabberAccountInfo#equals(Object)
	 */
	public final boolean equals(Object object) {
		if (object instanceof JabberAccountInfo) {
			JabberAccountInfo info= (JabberAccountInfo)object;
			// Accounts are equal only when the base fields and the server string both match. The
			// strings are compared literally, so "Host" and "host" differ.
			if (super.equals(info))
				return fServer.equals(info.fServer);
		}
		return false;
	}

	/*
	 * Returns the server URI, falling back to localhost if it is malformed.
	 */
	public final URI getServer() {
		try {
			// The string is parsed on every call. A bare host name parses as a relative URI, so
			// toString() returns it unchanged.
			return new URI(fServer);
		} catch (URISyntaxException e) {
			JabberCorePlugin.getInstance().log(e);
			try {
				// A malformed server string is logged and replaced, so the connection goes to
				// localhost instead of failing.
				return new URI("localhost"); //$NON-NLS-1$
			} catch (URISyntaxException unexpected) {
				Assert.isTrue(false);
			}
		}
		return null;
	}

	/*
	 * @see AbstractJabberAccountInfo#getVersion()
	 */
	public final String getVersion() {
		return VERSION_TAG;
	}

	/*
	 * @see AbstractJabberAccountInfo#hashCode()
	 */
	public final int hashCode() {
		// Adding the server hash keeps this consistent with equals, which also compares fServer.
		return super.hashCode() + 31 * fServer.hashCode();
	}
}
