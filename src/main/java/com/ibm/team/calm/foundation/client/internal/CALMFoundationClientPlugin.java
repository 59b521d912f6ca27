package com.ibm.team.calm.foundation.client.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in of the CALM foundation client; it writes the client's failures to the plug-in log.
 */
public class CALMFoundationClientPlugin extends Plugin {

	private static CALMFoundationClientPlugin fgDefault;

	public CALMFoundationClientPlugin() {
		super();
		// getDefault returns null until the framework has constructed the plug-in.
		fgDefault = this;
	}

	public static CALMFoundationClientPlugin getDefault() {
		return fgDefault;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}
}
