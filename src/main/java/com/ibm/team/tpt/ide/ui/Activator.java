package com.ibm.team.tpt.ide.ui;

import com.ibm.team.foundation.common.util.FoundationLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in activator of the time tracking and risk user interface of the rich client; logs the
 * errors of the plug-in.
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	private static final String PLUGIN_ID = "com.ibm.team.tpt.ide.ui"; //$NON-NLS-1$

	/**
	 * Logs the throwable as an error of this plug-in, with its message (the empty text when it has
	 * none).
	 * 
	 * @param e the throwable to log
	 */
	public static void log(Throwable e) {
		String message = e.getMessage();
		if (message == null)
			message = ""; //$NON-NLS-1$
		FoundationLog.log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, e));
	}
}
