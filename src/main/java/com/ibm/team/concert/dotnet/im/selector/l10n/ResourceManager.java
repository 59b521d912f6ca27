/*
 * Holds the localized installer messages as public static String fields, which are filled once
 * when the class is first loaded.
 */
package com.ibm.team.concert.dotnet.im.selector.l10n;

import org.eclipse.osgi.util.NLS;

public class ResourceManager extends NLS  {
    static {
		// NLS reads the properties bundle whose base name is this class's fully qualified name and
		// sets each field from the key that matches its name, so a field and its key must be
		// renamed together.
		NLS.initializeMessages(ResourceManager.class.getName(), ResourceManager.class);
	}

    private ResourceManager() {

	}

	public static String DotnetMinFrameworkNotInstalled;

	public static String NoSupportedVSInstalled;
	
	public static String NoVS2015Installed;
	
	public static String NoVS2017Installed;

	public static String NoVS2019Installed;

	public static String VS2019Unsupported;

	public static String RtcNetAlreadyInstalled;
	
	public static String RtcNetAlreadyInstalledforVS2015;
	
	public static String RtcNetAlreadyInstalledforVS2017;

	public static String RtcNetAlreadyInstalledforVS2019;

	public static String UninstallWarningMessage;
	
	public static String InstallWarningMessage;
	
	public static String WinShellIntgAlreadyInstalled;
	
	public static String PanelName;
	
	public static String PanelDescription_Admin;
	
	public static String PanelDescription_NonAdmin;
	
	public static String SSOPanel_EnableSSOSelection;

}
