/*
 * Looks up localized strings from one resource bundle in three ways: client-facing text through
 * ClientMessages, server text straight from the bundle, and text tied to a process area through
 * ProcessAreaMessages.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.service.ProcessAreaMessages;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class for NLS message lookups.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.interop.service.internal.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes, so a missing bundle fails class loading rather than
	 * a later lookup.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getClientString(String key) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key comes back wrapped in exclamation marks instead of throwing; for
			// example, key foo yields !foo!.
			return '!' + key + '!';
		}
	}

	public static String getProcessAreaString(String key, IProcessAreaHandle areaHandle, IRepositoryItemService repositoryItemService) {
		// With no process area handle there is nothing to localize against, so the lookup falls
		// back to the server bundle.
		if (areaHandle != null)
			return ProcessAreaMessages.getString(Messages.class, BUNDLE_NAME, key, areaHandle, repositoryItemService);
		else
			return getServerString(key);
	}
}
