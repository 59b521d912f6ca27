/*
 * Runs at workbench early startup and has the default FeedManager load its feed configurers.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.FeedManager;

import org.eclipse.ui.IStartup;

public class FeedStartup implements IStartup {
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		FeedManager feedManager = FeedManager.getDefault();
		feedManager.loadFeedConfigurers();
	}
}
