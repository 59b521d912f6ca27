package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberCorePlugin;
import com.ibm.team.collaboration.internal.jabber.core.JabberMessages;

import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Implements a provider that connects to the Google Talk server via Jabber.
 * 
 */
public final class GoogleTalkProvider extends AbstractJabberChatProvider {

	/**
	 * Creates a new provider instance.
	 */
	public GoogleTalkProvider() {
		super("com.ibm.team.collaboration.provider.google", JabberMessages.GoogleTalkProvider_0); //$NON-NLS-1$
	}

	/*
	 * Creates the account information from the given attribute map.
	 */
	public final CollaborationAccountInfo createAccountInfo(CollaborationUser user, Map<String, String> arguments) {
		// "userId", "password" and "default" are required, and a missing one yields null rather
		// than an exception. "resource" may be absent and is passed on as null.
		Assert.isNotNull(user);
		Assert.isNotNull(arguments);

		String userId= arguments.get("userId"); //$NON-NLS-1$
		String password= arguments.get("password"); //$NON-NLS-1$
		String resource= arguments.get("resource"); //$NON-NLS-1$
		String defaultt= arguments.get("default"); //$NON-NLS-1$
		if (userId == null || password == null || defaultt == null) {
			return null;
		} else {
			try {
				// Boolean.parseBoolean gives true only for a case-insensitive "true". Any other
				// value, such as "yes", makes a non-default account.
				return new GoogleTalkAccountInfo(user, userId, password, resource, Boolean.parseBoolean(defaultt), false);
			} catch (NumberFormatException e) {
				JabberCorePlugin.getInstance().log(e);
				return null;
			}
		}
	}

	/*
	 * @see AbstractJabberChatProvider#doCreateConnection(CollaborationAccountInfo)
	 */
	protected final XMPPConnection doCreateConnection(CollaborationAccountInfo accountInfo) throws XMPPException {
		Assert.isNotNull(accountInfo);

		// Host, port and service name are fixed here, so only the null check touches the account
		// info. None of its fields reach the connection.
		final ConnectionConfiguration configuration= new ConnectionConfiguration("talk.google.com", 5222, "gmail.com"); //$NON-NLS-1$ //$NON-NLS-2$
		return new XMPPConnection(configuration);
	}

	/*
	 * Creates a Jabber chat session for the given user and account.
	 */
	protected final CollaborationSession doCreateSession(CollaborationUser user, String accountId) {
		Assert.isNotNull(user);
		Assert.isNotNull(accountId);
		return new JabberChatSession(this, user, accountId);
	}

	/*
	 * @see AbstractJabberChatProvider#getCapabilities()
	 */
	public final int getCapabilities() {
		return 5;
	}

	/*
	 * @see AbstractJabberChatProvider#getServerType()
	 */
	protected final String getServerType() {
		return JabberMessages.GoogleTalkProvider_0;
	}
}
