package com.ibm.team.filesystem.rcp.core.internal.operations.share;

import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreManager;
import com.ibm.team.filesystem.rcp.core.operations.ShareDilemmaHandler;

/**
 * Share projects with version control maintained ignore files. 
 */
public class ShareProjectsOperationWithIgnores extends ShareProjectsOperation {

	/**
	 * Shares projects and configures them to use version controlled ignore files.
	 * @param problemHandler
	 */
	public ShareProjectsOperationWithIgnores(ShareDilemmaHandler problemHandler) {
		super(problemHandler);
	}

	public DefaultIgnoreProvider getIgnoreProvider() {
		// The cast fails with a ClassCastException if the provider registered under "default" is
		// not a DefaultIgnoreProvider.
		return (DefaultIgnoreProvider) IgnoreManager.getInstance().getIgnoreProvider("default");
	}

}
