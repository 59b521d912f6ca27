package com.ibm.team.concert.winshell.im.selector.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the localized user messages as static fields, which are filled by NLS from a resource
 * bundle named after this class. Each field takes the bundle entry with the same name.
 * Placeholders are filled in later through NLS bind calls.
 */
public class ResourceManager extends NLS {
	
	public static String Dotnet35FrameworkNotInstalled;
	public static String Dotnet35SP1FrameworkNotInstalled;
	public static String Dotnet40FrameworkNotInstalled;
	public static String MinDotNetReqsNotMet;
	public static String AdminPrivilegesReq;
	public static String WinShellIntgAlreadyInstalled;
	public static String UnSupportedConfigurationDetected;
	public static String UnSupportedOS;
	public static String DetectedBits;
	public static String ReviewOtherBits;
	public static String InstallableOnlyOn64Bit;
	public static String NotInstallableOn64Bit;
	public static String TooManyIconOverlays;
	
	/**
	 * Various strings for the panels
	 */
	public static String PanelName;
	public static String PanelDescription_Admin;
	public static String PanelDescription_NonAdmin;
	public static String SSOPanel_EnableSSOSelection;
	
	
	/**
	 * The private constructor means the messages are reached only through the static fields.
	 */
	private ResourceManager() {
		// cannot create new objects
	}

	static {
		// This runs when the class is first used, so every field is loaded before any caller reads
		// it.
		initializeMessages(ResourceManager.class.getName(), ResourceManager.class);
	}
}
