/*
 * Holds one constant: a provider id string, distinct from the other interface's id.
 */
package com.ibm.team.collaboration.jabber.core;

public interface IJabberProviderConstants {

	/** The provider id. */
	public static final String PROVIDER_ID = "com.ibm.team.collaboration.provider.jabber";
}
