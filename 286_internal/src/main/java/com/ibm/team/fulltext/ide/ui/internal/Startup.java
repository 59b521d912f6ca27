package com.ibm.team.fulltext.ide.ui.internal;

import com.ibm.team.fulltext.client.internal.FullTextClientPlugin;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	/**
	 * Runs once after workbench startup. The returned instance is not used.
	 */
	public void earlyStartup() {
		// Accessing the client plugin triggers its activation.
		FullTextClientPlugin.getDefault();
	}

}
