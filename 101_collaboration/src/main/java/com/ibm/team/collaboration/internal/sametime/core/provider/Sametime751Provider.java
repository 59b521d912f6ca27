/*
 * Supplies SametimeProvider with a fixed provider id, a localized display name and its own port
 * constant; all behavior comes from the superclass.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;

/**
 * Provider for Sametime version 7.5.1
 *
 */
public final class Sametime751Provider extends SametimeProvider {

	private static final int PORT_NUMBER = 1883;

	public Sametime751Provider() {
		super("com.ibm.team.collaboration.provider.sametime", //$NON-NLS-1$
				SametimeMessages.SametimeChatProvider_0, PORT_NUMBER);
	}

}
