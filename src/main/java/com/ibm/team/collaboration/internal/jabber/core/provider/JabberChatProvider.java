/*
 * Turns a string attribute map into a JabberAccountInfo, opens an XMPP connection to the server
 * that account names, and creates chat sessions bound to this provider. The connection hook works
 * only with the JabberAccountInfo type that createAccountInfo produces.
 */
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
 * Implements a provider that connects to a Jabber server.
 * 
 */
public final class JabberChatProvider extends AbstractJabberChatProvider {

	/**
	 * Creates a new provider instance.
	 */
	public JabberChatProvider() {
		super("com.ibm.team.collaboration.provider.jabber", JabberMessages.JabberChatProvider_0); //$NON-NLS-1$
	}

	/*
	 * Creates the account information from the given attribute map.
	 */
	public final CollaborationAccountInfo createAccountInfo(CollaborationUser user, Map<String, String> arguments) {
		Assert.isNotNull(user);
		Assert.isNotNull(arguments);

		String server= arguments.get(JabberAccountInfo.ATTRIBUTE_SERVER);
		String userId= arguments.get("userId"); //$NON-NLS-1$
		String password= arguments.get("password"); //$NON-NLS-1$
		String resource= arguments.get("resource"); //$NON-NLS-1$
		String defaultt= arguments.get("default"); //$NON-NLS-1$
		// Missing server, user id, password or default flag yields null rather than an error; only
		// the resource may be absent and is passed on as null.
		if (server == null || userId == null || password == null || defaultt == null) {
			return null;
		} else {
			try {
				// Boolean.parseBoolean never throws, so a default value such as "yes" simply
				// becomes false; any NumberFormatException would come from the JabberAccountInfo
				// constructor.
				return new JabberAccountInfo(user, server, userId, password, resource, Boolean.parseBoolean(defaultt), false);
			} catch (NumberFormatException e) {
				// After logging, returns null, so callers see the same result as for a missing
				// attribute.
				JabberCorePlugin.getInstance().log(e);
				return null;
			}
		}
	}

	/*
	 * @see AbstractJabberChatProvider#doCreateConnection(CollaborationAccountInfo)
	 */
	protected final XMPPConnection doCreateConnection(CollaborationAccountInfo accountInfo) throws XMPPException {
		// Only a JabberAccountInfo carries a server, so any other account info gives a null
		// connection instead of an exception.
		if (accountInfo instanceof JabberAccountInfo) {
			JabberAccountInfo extended= (JabberAccountInfo)accountInfo;
			// Unlike GoogleTalkProvider's fixed host and port, only the service name is given
			// here, converted with toString.
			String server= extended.getServer().toString();
			return new XMPPConnection(new ConnectionConfiguration(server));
		}
		return null;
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
		return 1541;
	}

	/*
	 * @see AbstractJabberChatProvider#getServerType()
	 */
	protected final String getServerType() {
		// Unlike GoogleTalkProvider, no server type name is supplied.
		return null;
	}
}
