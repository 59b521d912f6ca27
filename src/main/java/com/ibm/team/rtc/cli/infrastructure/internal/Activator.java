package com.ibm.team.rtc.cli.infrastructure.internal;

import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in of the command line infrastructure.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.team.rtc.cli.infrastructure"; //$NON-NLS-1$

	private static Activator fgPlugin;

	public Activator() {
		fgPlugin = this;
	}

	/**
	 * Returns the shared instance, made when the platform starts the plug-in.
	 */
	public static Activator getDefault() {
		return fgPlugin;
	}
}
