package com.ibm.teamp.internal.build.ant;

/**
 * Contains definition of 'Rational Team Concert for zBuild' specific
 * constants.
 *
 */
public final class TeamConstants {

	/**
	 * Antz build toolkit version
	 *
	 */
	public static final String ANT_TEAMZ_VERSION = "4.0.0"; //$NON-NLS-1$

	/**
	 * Prefix for public properties
	 */
	public static final String ANT_PUBLIC_PREFIX = "antrtcz"; //$NON-NLS-1$

	/**
	 * Antz name for build toolkit name
	 */
	public static final String ANT_TEAMZ_NAME = "Antz"; //$NON-NLS-1$

	/**
	 * The IBM Rational Team Concert (zBuild) name prefix in custom Java task properties
	 */
	public static final char ANT_TEAMZ_PROPERTY_PREFIX = '@';

} // TeamConstants
