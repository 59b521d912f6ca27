/*
 * Supplies SametimeProvider with its own provider id, localized name and port constant; all
 * behavior is inherited.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;

/**
 * Provider for sametime version 8.
 *
 */
public final class Sametime8Provider extends SametimeProvider {
	
	private static final int PORT_NUMBER = 51883;
	
	public Sametime8Provider() {
		super("com.ibm.team.collaboration.provider.sametime8", SametimeMessages.SametimeChatProvider_3, PORT_NUMBER); //$NON-NLS-1$
	}
}
