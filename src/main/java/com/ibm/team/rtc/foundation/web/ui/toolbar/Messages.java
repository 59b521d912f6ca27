/*
 * Default English labels for the loading and load-error placeholder entries, and for the alert
 * shown when a deferred action cannot run, where ${0} takes the action name.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String ErrorMenuItem_LABEL      = "Error while loading Data"; //$NON-NLS-1$
	public static final String PendingMenuItem_LABEL    = "Loading..."; //$NON-NLS-1$
	public static final String DeferredToolBarActionItem_CANNOT_EXECUTE_ACTION = "'${0}' cannot be executed"; //$NON-NLS-1$
}
