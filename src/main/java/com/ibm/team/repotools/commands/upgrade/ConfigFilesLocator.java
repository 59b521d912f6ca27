package com.ibm.team.repotools.commands.upgrade;

/**
 * Locator for configuration (properties) files to be migrated.
 *
 */
public class ConfigFilesLocator implements IConfigFilesLocator {
	@SuppressWarnings("unused")
	private final String baseDir;
	@SuppressWarnings("unused")
	private final String contextRoot;

	public ConfigFilesLocator(String baseDir, String contextRoot) {
		this.baseDir = baseDir;
		this.contextRoot = contextRoot;
	}

	/**
	 * Leaves the context unchanged, so calling scan has no effect on the plan.
	 */
	@Override
	public void scan(IUpgradeExecutionContext context) {
		// scanning does nothing
	}

}
