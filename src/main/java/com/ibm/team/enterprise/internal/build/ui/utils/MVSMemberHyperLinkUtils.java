package com.ibm.team.enterprise.internal.build.ui.utils;

import com.ibm.team.enterprise.build.ui.Activator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * A singleton that determines the particular hyperlink handler style for MVS files.
 */
public class MVSMemberHyperLinkUtils {
	public static String ENGINE_HOST_NAME = "buildEngineHostName"; //$NON-NLS-1$
	public static final String SLASH_SLASH = "://"; //$NON-NLS-1$
	public static final char SLASH = '/';

	public static final String MVS_SCHEME = "mvs"; //$NON-NLS-1$
	public static final String MVS_COMPACTED_SCHEME = "mvsc"; //$NON-NLS-1$
	
	// The java class name for the traditional MVS hyperlink handler
	private static String MVSMEMBER_HYPERLINK_NAME = "com.ibm.teamz.interop.ui.HyperlinkHandler"; //$NON-NLS-1$
	// The java class name for the compacted MVS hyperlink handler
	private static String MVSMEMBER_COMPACTED_HYPERLINK_NAME = "com.ibm.teamz.zide.ui.actions.OpenMVSCHyperlinkHandler"; //$NON-NLS-1$

	private static MVSMemberHyperLinkUtils _instance;
	private boolean isMVSMemberHyperLink = false;
	private boolean isMVSCMemberHyperLink = false;

	/**
	 * Constructor.
	 */
	private MVSMemberHyperLinkUtils() {		
		// The extension registry is scanned once, in the constructor. Both flags are then fixed
		// for the lifetime of the singleton.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("com.ibm.team.foundation.rcp.core.hyperlinkHandler"); //$NON-NLS-1$
		IConfigurationElement[] members = extensionPoint.getConfigurationElements();
		for(int m = 0; m < members.length; m++) {
			IConfigurationElement member = members[m];
			// Once a flag is true it is not rechecked, so a later element cannot reset it.
			if (!isMVSMemberHyperLink) {
				try {
					isMVSMemberHyperLink = foundMVSHyperLinkHandler(member);
				}
				catch (Exception e) {
					// A failure on one element is logged and scanning continues with the next
					// element.
					Activator.getDefault().logError(e);
				}
			}
			if (!isMVSCMemberHyperLink) {
				try {
					isMVSCMemberHyperLink = foundMVSCHyperLinkHandler(member);
				}
				catch (Exception e) {
					Activator.getDefault().logError(e);
				}
			}
			// The scan stops early once both handlers are found.
			if (isMVSMemberHyperLink && isMVSCMemberHyperLink) {
				break;
			}
		}
	}
	
	/**
	 * Indicates whether the given configuration element represents a 
	 * zOS hyperlink handler.  That is if the particular teamz extensions
	 * are installed.
	 * @param element the configuration element.
	 * @return true if the element represents a zOS hyperlink handler, false otherwise.
	 */
	private boolean foundMVSHyperLinkHandler(IConfigurationElement element) throws ClassNotFoundException {		
		boolean result = false;
		// Handlers are matched by an exact comparison of the "name" attribute with the handler
		// class name. Elements without a name never match.
		String mvsHyperName = element.getAttribute("name"); //$NON-NLS-1$
		if (mvsHyperName != null) {
			if (mvsHyperName.equals(MVSMEMBER_HYPERLINK_NAME)) {
				result = true;
			}			
		}
		return result;		
	}

	/**
	 * Indicates whether the given configuration element represents a 
	 * compacted zOS hyperlink handler.  That is if the particular teamz extensions
	 * are installed.
	 * @param element the configuration element.
	 * @return true if the element represents a compacted zOS hyperlink handler, false otherwise.
	 */
	private boolean foundMVSCHyperLinkHandler(IConfigurationElement element) throws ClassNotFoundException {		
		boolean result = false;
		String mvsHyperName = element.getAttribute("name"); //$NON-NLS-1$
		if (mvsHyperName != null) {
			if (mvsHyperName.equals(MVSMEMBER_COMPACTED_HYPERLINK_NAME)) {
				result = true;
			}			
		}
		return result;		
	}

	/**
	 * Creates a singleton instance of this class.
	 * @return the singleton instance of this class.
	 */
	public static MVSMemberHyperLinkUtils getInstance() {
		// The instance is created lazily on first use and reused afterwards.
		if (_instance == null) {
			_instance = new MVSMemberHyperLinkUtils();
		}
		return _instance;
	}

	/**
	 * Indicates whether the traditional MVS hyperlink facility is installed.
	 * @return true if the feature is installed, false otherwise.
	 */
	public boolean isMVSMemberHyperLink() {
		return isMVSMemberHyperLink;
	}

	/**
	 * Indicates whether the compacted MVS hyperlink facility is installed.
	 * @return true if the feature is installed, false otherwise.
	 */
	public boolean isMVSCMemberHyperLink() {
		return isMVSCMemberHyperLink;
	}
}
