package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.session.CollaborationUser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * Google Talk account information.
 */
public final class GoogleTalkAccountInfo extends AbstractJabberAccountInfo {

	public static final String	SERVICE_NAME	= "gmail.com";			//$NON-NLS-1$
	public static final String	SERVER_NAME		= "talk.google.com";	//$NON-NLS-1$
	/**
	 * 5222 is the standard XMPP client port.
	 */
	public static final int		SERVER_PORT		= 5222;

	private static final String	VERSION_TAG		= "1.0";                //$NON-NLS-1$

	/**
	 * Private constructor.
	 * 
	 * @param user
	 *            User associated with this account info.
	 * @param userId
	 *            User id.
	 * @param password
	 *            User password.
	 * @param resource
	 *            Resource or <code>null</code>.
	 * @param isDefault
	 *            <code>true</code> if this account info is the user's default.
	 */
	private GoogleTalkAccountInfo(CollaborationUser user, String userId, String password, String resource, boolean isDefault) {
		// Used by clone to pass on the stored password without an encryption flag.
		super("com.ibm.team.collaboration.provider.google", user, userId, password, resource, isDefault); //$NON-NLS-1$
	}

	/**
	 * Constructor.
	 * 
	 * @param user
	 *            User associated with this account info.
	 * @param userId
	 *            User id.
	 * @param password
	 *            User password.
	 * @param resource
	 *            Resource or <code>null</code>.
	 * @param isDefault
	 *            <code>true</code> if this account info is the user's default.
	 * @param encrypted
	 *            <code>true</code> if the password is to be encrypted, <code>false</code> if it is not.
	 */
	public GoogleTalkAccountInfo(CollaborationUser user, String userId, String password, String resource, boolean isDefault, boolean encrypted) {
		super("com.ibm.team.collaboration.provider.google", user, userId, password, resource, isDefault, encrypted); //$NON-NLS-1$
	}

	/**
	 * Create a copy of this account info.
	 */
	@Override
	public CollaborationAccountInfo clone() {
		// Copies the stored password and resource into a new instance.
		return new GoogleTalkAccountInfo(getUser(), getUserId(), fPassword, fResource, isDefault());
	}

	/**
	 * Return the password and, if set, the resource of this account.
	 */
	protected Map<String, String> doGetAttributeMap() {

		// Construct data map.
		Map<String, String> dataMap = new HashMap<String, String>(2);
		// The password is always stored; the resource key is present only when a resource is set.
		dataMap.put("password", fPassword); //$NON-NLS-1$
		if (fResource != null) {
			dataMap.put("resource", fResource); //$NON-NLS-1$
		}
		return dataMap;
	}

	/**
	 * Return the server URI.
	 */
	public URI getServer() {
		try {
			// A bare host name parses as a scheme-less URI, so the catch branch does not run for
			// this constant.
			return new URI(SERVER_NAME);
		} catch (URISyntaxException e) {

			// Should never occur.
			Assert.isTrue(false);
			return null;
		}
	}

	/**
	 * Return the version tag.
	 */
	public String getVersion() {
		return VERSION_TAG;
	}
}
