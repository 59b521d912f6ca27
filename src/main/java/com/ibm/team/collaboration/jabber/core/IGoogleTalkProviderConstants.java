/*
 * Holds one constant: the string id that identifies this collaboration provider.
 */
package com.ibm.team.collaboration.jabber.core;

public interface IGoogleTalkProviderConstants {
	/** The provider id. */
	public static final String PROVIDER_ID = "com.ibm.team.collaboration.provider.google";
}
