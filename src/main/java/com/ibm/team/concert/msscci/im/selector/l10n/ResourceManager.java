/*
 * Holds localized messages: the static initializer uses NLS to fill each public static String
 * field from the bundle named after this class, matching property keys to field names.
 */
package com.ibm.team.concert.msscci.im.selector.l10n;

import org.eclipse.osgi.util.NLS;

public class ResourceManager extends NLS {

    public static String Dotnet35SP1FrameworkNotInstalled;
    public static String DotnetFrameworkNotInstalled;
    public static String UninstallWarningMessage;
	public static String JazzMSSCCIProviderAlreadyInstalled;
	public static String UninstallMsScciUsedWarningMessage;
	public static String DetectedBits;
	public static String ReviewOtherBits;

	static {
		// initialize resource bundle
		NLS.initializeMessages(ResourceManager.class.getName(), ResourceManager.class);
	}

	/**
	 * The fields are read statically, so no instance is ever needed.
	 */
	private ResourceManager() {
	}
}
