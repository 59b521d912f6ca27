package com.ibm.team.repotools.commands.upgrade.gc;

import com.ibm.team.repotools.commands.upgrade.AbstractModelledApplicationUpdateConfigurationFiles;

/**
 * Updates JTS configuration files if needed after running Repotools upgrade command
 * for applications.
 * 
 *
 */
public class GCUpdateConfigurationFilesCommand extends AbstractModelledApplicationUpdateConfigurationFiles {

	/**
	 * Overrides the inherited hook with an empty body, so this command logs nothing here.
	 */
	@Override
	protected void log30To3xJTSFilesNotUpdated() {
	}
}
