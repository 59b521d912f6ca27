package com.ibm.team.workitem.setup.junit.internal;

import org.eclipse.core.runtime.Plugin;

/**
 * The activator of the JUnit example project's setup plug-in, whose bundle holds the files the
 * setup reads (the initial process state and the users' photos).
 */
public class JUnitRepositorySetupPlugin extends Plugin {

	/**
	 * The symbolic name of the plug-in's bundle.
	 */
	private static final String PLUGIN_ID = "com.ibm.team.workitem.setup.junit"; //$NON-NLS-1$

	/**
	 * @return the symbolic name of the plug-in's bundle
	 */
	public static String getPluginId() {
		return PLUGIN_ID;
	}
}
